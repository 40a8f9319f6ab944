/*
 * Chainable setup for decoding dispatchers: a decoder for T, plus listeners inserted at the front
 * or the back. The size is passed on to DispatchBase.
 */
package com.talrelia.driver.dispatch;

import com.talrelia.driver.callback.ObjectCallback;
import com.talrelia.driver.event.Decoder;

public abstract class DispatchBuilder<T> extends DispatchBase {
    public DispatchBuilder(int size) {
        super(size);
    }

    public abstract DispatchBuilder setDecoder(Decoder<T> decoder);

    public abstract DispatchBuilder addFirst(String name, ObjectCallback callback);

    public abstract DispatchBuilder addLast(String name, ObjectCallback callback);
}
