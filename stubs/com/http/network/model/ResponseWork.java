/*
 * Stand-in for the vendor's HTTP library (not served by any registry): the base of every answer.
 * message is read from the JSON answer, or says why the request failed.
 */
package com.http.network.model;

public class ResponseWork {
    private transient boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
