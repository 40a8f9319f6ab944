/*
 * Declares no fields of its own beyond what RequestWork holds.
 */
package com.work.api.open.model;

import com.http.network.model.RequestWork;

public class GetLatestAppReq extends RequestWork {
}
