/*
 * Callback for messages of type T, used for StreamDispatcher listeners.
 */
package com.talrelia.driver.callback;

public abstract class TypedCallback<T> extends LoggingErrorHandler {
    public abstract void onMessage(T object);
}
