/*
 * Keeps read and write positions for a byte buffer whose storage comes from subclass hooks such as
 * copyFrom, setAt and byteAt. Bytes from readIndex to writeIndex are readable, and bytes from
 * writeIndex to capacity are writable. Bytes before both readIndex and any read mark can be
 * discarded. Writes that do not fit call compact(), which moves the kept bytes to index 0 and
 * shifts the indices and marks with them. readBytes may also compact or clear the buffer
 * afterwards.
 */
package com.talrelia.driver.buffer;

public abstract class BaseBuffer extends Buffer {

    // 缓冲区容量
    private int capacity;

    protected boolean alive = true;

    // 读写标记与读写索引
    private int readMark;
    /**
     * Both marks hold capacity to mean unset, which is what hasReadMark and hasWriteMark test.
     */
    private int writeMark;
    private int readIndex;
    private int writeIndex;

    // 构造方法
    public BaseBuffer(int len) {
        // Capacity is set first because the clear*Mark calls store it as the unset value.
        capacity = len;
        readIndex = 0;
        writeIndex = 0;
        clearReadMark();
        clearWriteMark();
    }

    // 确保可写入
    private void ensureWritable(int length) {
        // 如果指定长度大于可写入的字节数
        if (length > writableBytes()) {
            // 如果指定长度不超过可写入字节数加上可删除的字节数
            if (length <= writableBytes() + discardableBytes()) {
                // 压缩
                compact();
            } else {
                // Reached only when compacting could not free enough room either; capacity is
                // never grown here, since that needs ensureCapacity.
                throw new ArrayIndexOutOfBoundsException("ensureWritable");
            }
        }
    }

    // 确保可读取
    private void ensureReadable(int length) {
        // 如果指定长度大于可读取的字节数
        if (length > readableBytes()) {
            // 抛出异常
            throw new ArrayIndexOutOfBoundsException("ensureReadable");
        }
    }

    // 压缩
    private void maybeCompact() {
        // 如果没有可读取字节，也没有读写标记
        if (writeIndex == readIndex && !hasWriteMark() && !hasReadMark())
            // 清空
            clear();
            // 如果可删除的字节数大于可写入和可读取的字节数
        else if (discardableBytes() > writableBytes() + readableBytes())
            // 压缩
            compact();
    }


    // 扩容：更新容量，未设置的标记仍等于容量
    protected void setCapacity(int len) {
        // Mark state is read before capacity changes, because an unset mark still at the old
        // capacity would otherwise count as set.
        boolean readMarked = hasReadMark();
        boolean writeMarked = hasWriteMark();
        capacity = len;
        if (!readMarked)
            clearReadMark();
        if (!writeMarked)
            clearWriteMark();
    }

    @Override
    public Buffer skip(int length) {
        ensureReadable(length);
        // 加上长度
        readIndex += length;
        return this;
    }


    @Override
    public Buffer writeBytes(byte[] array) {
        // 写入字节数组
        return writeBytes(array, 0, array.length);

    }

    @Override
    public Buffer writeBytes(byte[] array, int offset, int length) {
        // Example: capacity 16, readIndex 10, writeIndex 14 and no mark give writable 2 and
        // discardable 10, so writing 5 bytes compacts first, leaving writeIndex 4, and then writes
        // at 4.
        ensureWritable(length);
        copyFrom(array, writeIndex, offset, length);
        writeIndex += length;
        return this;
    }

    /**
     * No readability check is made here, so callers confirm readableBytes() > 0 first, as
     * EventDecoder's scan loop does.
     */
    @Override
    public boolean matchesByte(byte item) {
        // 是否匹配字节
        return matchesAt(item, readIndex);
    }

    protected abstract boolean matchesAt(byte item, int offset);

    protected abstract byte[] getBytes();


    @Override
    public Buffer clearReadMark() {
        // 设置读标记
        readMark = capacity;
        return this;
    }

    @Override
    public Buffer writeByte(byte item) {
        // 确保可写入一个字节
        ensureWritable(1);
        // 在写入索引处设置一个字节
        setAt(item, writeIndex);
        // 写索引加１
        writeIndex++;
        return this;
    }

    @Override
    public Buffer readBytes(byte[] arr) {
        // 读取字节
        readBytes(arr, 0, arr.length);
        return this;
    }

    /**
     * Afterwards maybeCompact clears the buffer if nothing is readable and no mark is set.
     * Otherwise it compacts when discardable bytes exceed writable plus readable ones (capacity
     * 16, readIndex 10, writeIndex 12: 10 > 6), so index values taken earlier may be stale.
     */
    @Override
    public Buffer readBytes(byte[] arr, int arrOff, int arrLen) {
        // 确保可读取
        ensureReadable(arrLen);
        // 复制到字节数组
        copyTo(arr, readIndex, arrOff, arrLen);
        // 读索引加上长度
        readIndex += arrLen;
        // 尝试压缩
        maybeCompact();
        return this;
    }

    @Override
    public Buffer clearWriteMark() {
        // 写标记
        writeMark = capacity;
        return this;
    }

    @Override
    public int getCapacity() {
        // 返回容量
        return capacity;
    }

    @Override
    public int writableBytes() {
        // 容量减去写索引
        return capacity - writeIndex;
    }

    @Override
    public int readableBytes() {
        // 返回可读取字节数 写索引减去读索引
        return writeIndex - readIndex;
    }

    /**
     * Returns the smaller of readIndex and readMark, so bytes from a read mark onward are kept.
     */
    @Override
    public int discardableBytes() {
        // 如果读索引大于读标记
        if (readIndex > readMark)
            // 返回读标记
            return readMark;
        else
            // 返回读索引
            return readIndex;
    }

    @Override
    public Buffer clear() {
        // 清空读写标记
        clearReadMark();
        clearWriteMark();
        readIndex = 0;
        writeIndex = 0;
        return this;
    }

    @Override
    public Buffer markRead() {
        // 读取标记
        readMark = readIndex;
        return this;
    }

    @Override
    public Buffer resetRead() {
        // 有读标记
        if (hasReadMark())
            // 读索引设定为读标记
            readIndex = readMark;
        return this;

    }

    @Override
    public int readMarkedBytes() {
        // 没有读标记
        if (!hasReadMark())
            return 0;
        return readIndex - readMark;
    }

    @Override
    public Buffer markWrite() {
        writeMark = writeIndex;
        return this;
    }

    @Override
    public int writeMarkedBytes() {
        // 没有写标记
        if (!hasWriteMark())
            return 0;
        return writeIndex - writeMark;
    }

    /**
     * Clamping means this reset cannot make readableBytes negative: writeMark 3 with readIndex 5
     * sets writeIndex to 5.
     */
    @Override
    public Buffer resetWrite() {
        // 如果有写标记
        if (hasWriteMark()) {
            // 如果写标记小于读索引
            if (writeMark < readIndex)
                writeIndex = readIndex;
            else
                writeIndex = writeMark;
        }
        return this;
    }

    @Override
    public int getReaderIndex() {
        return readIndex;
    }

    @Override
    public int getWriterIndex() {
        return writeIndex;
    }

    @Override
    public int getReadMark() {
        return readMark;
    }

    @Override
    public int getWriteMark() {
        return writeMark;
    }

    @Override
    public boolean hasReadMark() {
        // 是否拥有读标记：读标记不等于容量
        return readMark != capacity;
    }

    @Override
    public boolean hasWriteMark() {
        // 是否拥有写标记：写标记不等于容量
        return writeMark != capacity;
    }


    @Override
    public Buffer skipByte() {
        // 缓冲区跳过一个字节
        skip(1);
        return this;
    }


    /**
     * The in-place move relies on System.arraycopy handling overlapping ranges. With readMark 4,
     * readIndex 7 and writeIndex 10, bytes 4..9 move to 0..5, giving writeIndex 6, readIndex 3 and
     * readMark 0.
     */
    @Override
    public Buffer compact() {
        int srcMark = readIndex;
        // 如果读索引小于读标记（没有读标记）
        boolean hasMark = readIndex < readMark;
        // 否则从读标记处开始保留
        if (!hasMark)
            srcMark = readMark;
        // 计算需要保留的字节长度
        int length = writeIndex - srcMark;
        // 如果长度为零
        if (length == 0) {
            clear();
            // 否则，不为零
        } else {
            // 复制字节
            copyFrom(getBytes(), 0, srcMark, length);
            // 如果有写标记
            if (hasWriteMark())
                // 写标记随保留的字节前移
                writeMark -= srcMark;
            writeIndex = length;
            // The read index was before the mark, so no mark is set and none is kept.
            if (hasMark) {
                readIndex = 0;
                // 清空读标记
                clearReadMark();
            } else {
                readIndex -= readMark;
                readMark = 0;
            }
        }
        return this;
    }

    /**
     * readByte and skip do not compact, so the bytes they free are reclaimed only by a later
     * compaction or clear.
     */
    @Override
    public byte readByte() {
        ensureReadable(1);
        byte item = byteAt(readIndex);
        readIndex++;
        return item;
    }
}
