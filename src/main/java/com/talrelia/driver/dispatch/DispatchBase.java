package com.talrelia.driver.dispatch;

import com.talrelia.driver.buffer.Buffer;
import com.talrelia.driver.buffer.BufferFactory;

/**
 * Allocates the shared buffer once at the given size. getBuffer returns that same buffer on every
 * call.
 */
public abstract class DispatchBase {

    private Buffer buffer;

    public DispatchBase(int size) {
        buffer = BufferFactory.allocate(size);
    }

    public abstract DispatchBase build();

    public abstract DispatchBase remove(String name);

    public abstract DispatchBase run();

    public Buffer getBuffer() {
        return buffer;
    }
}
