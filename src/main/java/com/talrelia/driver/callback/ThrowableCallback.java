/*
 * Contract for taking an exception that a dispatcher caught from a callback.
 */
package com.talrelia.driver.callback;

public interface ThrowableCallback {
    public void onError(Throwable throwable);
}
