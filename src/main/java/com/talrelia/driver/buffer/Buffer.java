/*
 * Declares the buffer contract used by the encoders and decoders. Public methods read, write, mark
 * and compact, while the protected hooks take absolute indices and do no index bookkeeping. Most
 * mutating methods return the buffer so calls chain, as in resetRead().clearReadMark().
 */
package com.talrelia.driver.buffer;

public abstract class Buffer {

    // 跳过ｎ个字节
    public abstract Buffer skip(int length);

    // 写字节
    public abstract Buffer writeBytes(byte[] arr);

    // 复制数据
    public abstract Buffer writeBytes(byte[] arr, int srcOff, int arrLen);
    /**
     * The destination index comes before the source index, the reverse of System.arraycopy's
     * order.
     */
    protected abstract Buffer copyFrom(byte[] src, int dstIndex, int srcIndex, int length);
    public abstract boolean matchesByte(byte b);
    public abstract Buffer clearReadMark();
    public abstract Buffer writeByte(byte b);
    protected abstract Buffer setAt(byte b, int off);

    // 确保长度
    public abstract Buffer ensureCapacity(int length);
    public abstract Buffer readBytes(byte[] arr);
    public abstract Buffer readBytes(byte[] arr, int off, int arrLen);
    /**
     * Here the source offset comes first, unlike copyFrom.
     */
    protected abstract Buffer copyTo(byte[] dst, int srcOff, int dstOff, int length);
    protected abstract byte byteAt(int off);
    public abstract Buffer clearWriteMark();
    public abstract int getCapacity();
    public abstract int writableBytes();
    public abstract int readableBytes();
    public abstract int discardableBytes();
    public abstract Buffer clear();
    public abstract Buffer markRead();
    public abstract Buffer resetRead();
    public abstract int readMarkedBytes();
    public abstract Buffer markWrite();
    public abstract int writeMarkedBytes();
    public abstract Buffer resetWrite();
    public abstract int getReaderIndex();
    public abstract int getWriterIndex();
    public abstract int getReadMark();
    public abstract int getWriteMark();
    public abstract boolean hasReadMark();
    public abstract boolean hasWriteMark();
    public abstract Buffer skipByte();

    // 压缩
    public abstract Buffer compact();

    public abstract byte readByte();
    public abstract void release();
}
