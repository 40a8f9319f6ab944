package com.work.api.open.model;

import com.http.network.model.ResponseWork;

/**
 * The common answer {code, message}; code -1 asks the user to log in again.
 */
public class BaseResp extends ResponseWork {
    private int code;

    public int getCode() {
        return code;
    }
}
