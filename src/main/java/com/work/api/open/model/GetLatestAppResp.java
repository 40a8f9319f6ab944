/*
 * The common code answer, plus data: the latest app's version code and URL.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenLatestApp;

public class GetLatestAppResp extends BaseResp {
    private OpenLatestApp data;

    public OpenLatestApp getData() {
        return data;
    }
}
