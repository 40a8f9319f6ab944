package com.work.api.open.model.client;

/**
 * The latest app on the server: its version code and where to download it.
 */
public class OpenLatestApp {
    private int code;
    private String appUrl;

    public int getCode() {
        return code;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
