/*
 * Backs BaseBuffer with a Java byte array sized to the capacity, implementing the raw hooks by
 * direct indexing and System.arraycopy.
 */
package com.talrelia.driver.buffer;

public class HeapBuffer extends BaseBuffer {

    private byte[] bytes;

    HeapBuffer(int capacity) {
        super(capacity);
        bytes = new byte[capacity];
    }

    @Override
    protected Buffer copyFrom(byte[] src, int dstIndex, int srcIndex, int length) {
        // System.arraycopy(source, sourceIndex, dest, destIndex, count): this copies from
        // src[srcIndex] into bytes[dstIndex].
        System.arraycopy(src, srcIndex, bytes, dstIndex, length);
        return this;
    }

    @Override
    protected boolean matchesAt(byte item, int offset) {
        return item == bytes[offset];
    }

    @Override
    protected byte[] getBytes() {
        return bytes;
    }

    @Override
    protected Buffer setAt(byte item, int index) {
        bytes[index] = item;
        return this;
    }

    @Override
    public Buffer ensureCapacity(int length) {
        // Only positive sizes below Integer.MAX_VALUE pass. A size at or below the current
        // capacity returns unchanged, and a larger one copies the old bytes into a new array of
        // exactly that size.
        if (length < Integer.MAX_VALUE && length > 0) {
            if (length > getCapacity()) {
                byte[] grown = new byte[length];
                System.arraycopy(bytes, 0, grown, 0, bytes.length);
                bytes = grown;
                // setCapacity keeps unset marks equal to the new capacity, so they still read as
                // unset after growth.
                setCapacity(length);
            }
            return this;
        } else
            throw new ArrayIndexOutOfBoundsException("Capacity");
    }

    @Override
    protected Buffer copyTo(byte[] dst, int srcOff, int dstOff, int length) {
        System.arraycopy(bytes, srcOff, dst, dstOff, length);
        return this;
    }

    @Override
    protected byte byteAt(int off) {
        return bytes[off];
    }

    @Override
    public void release() {
        // Once the array is null, any further read or write throws NullPointerException.
        bytes = null;
        alive = false;
    }
}
