package com.talrelia.pos.model;

/**
 * The param object sent with every request: the store channel and the app's version.
 */
public class UserApi {
    private String store;
    private String version;
    private int versionCode;

    public void setStore(String store) {
        this.store = store;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
