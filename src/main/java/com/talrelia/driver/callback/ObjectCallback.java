/*
 * Callback for messages of type T, used for BatchDispatcher listeners.
 */
package com.talrelia.driver.callback;

public abstract class ObjectCallback<T> extends LoggingErrorHandler {
    public abstract void onMessage(T object);
}
