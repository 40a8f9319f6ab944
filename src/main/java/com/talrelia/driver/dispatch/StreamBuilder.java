/*
 * Chainable setup for writing dispatchers: an encoder for T, a queue filled by add, and
 * TypedCallback listeners at the front or the back. The size is passed to DispatchBase.
 */
package com.talrelia.driver.dispatch;

import com.talrelia.driver.callback.TypedCallback;
import com.talrelia.driver.event.Encoder;

public abstract class StreamBuilder<T> extends DispatchBase {
    public StreamBuilder(int size) {
        super(size);
    }

    public abstract StreamBuilder setEncoder(Encoder<T> encoder);

    public abstract StreamBuilder add(T object);

    public abstract StreamBuilder addFirst(String name, TypedCallback callback);

    public abstract StreamBuilder addLast(String name, TypedCallback callback);
}
