/*
 * Creates heap-backed buffers; the HeapBuffer constructor is package-private, so other packages
 * come through here.
 */
package com.talrelia.driver.buffer;

public class BufferFactory {
    // 分配
    public static Buffer allocate(int capacity) {
        return new HeapBuffer(capacity);
    }
}
