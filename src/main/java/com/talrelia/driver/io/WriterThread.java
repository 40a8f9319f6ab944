/*
 * Drains the buffer once, sending each frame from its start byte through its end byte to the
 * output stream. An escape byte causes the following byte to be skipped, so an escaped end byte
 * does not close the frame. A frame whose seventh and eighth bytes are both spaces is followed by
 * a 100 ms pause instead of 5 ms. The method returns when the buffer is empty, and any exception
 * is logged and stops the drain.
 */
package com.talrelia.driver.io;

import com.talrelia.driver.buffer.Buffer;
import com.talrelia.driver.util.LogUtil;

import java.io.OutputStream;

public class WriterThread extends Thread {
    private static final byte startByte = 0x2;

    private static final byte endByte = 0x3;

    private static final byte escapeByte = 0x10;

    private OutputStream output;

    private Buffer frameBuffer;

    public WriterThread(OutputStream outputStream, Buffer buffer) {
        this.frameBuffer = buffer;
        this.output = outputStream;
    }

    @Override
    public void run() {
        super.run();
        if (this.frameBuffer != null) {
            try {
                // 从缓存中获得有效的数据并且处理写入的数据
                while (this.frameBuffer.readableBytes() > 0) {
                    if (this.frameBuffer.matchesByte(startByte)) {
                        // 找到起始帧，标记起始位置
                        this.frameBuffer.markRead();
                    }
                    byte b = this.frameBuffer.readByte();
                    if (b == escapeByte) {
                        // 当前字节转义，跳过下一个字节，避免错误结束帧
                        this.frameBuffer.readByte();
                    }
                    if (b == endByte) { //  当结束帧出现时, 发送数据
                        // The marked length is read before resetRead, and that many bytes are then
                        // copied out as one frame.
                        int readableBytes = this.frameBuffer.readMarkedBytes();
                        this.frameBuffer.resetRead();
                        if (readableBytes > 0) {
                            byte[] buffer = new byte[readableBytes];
                            this.frameBuffer.readBytes(buffer, 0, readableBytes);
                            LogUtil.debugBytes("SEND", buffer, 0, buffer.length);
                            output.write(buffer);

                            // Indexes 6 and 7 are read without a length check, so a frame shorter
                            // than 8 bytes throws, and the catch below ends the drain.
                            if (buffer[6] == ' ' && buffer[7] == ' ') {
                                // 第7、8字节均为空格时，加长发送间隔
                                Thread.sleep(100L);
                            } else {
                                Thread.sleep(5L);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.error("写入数据异常", e.getMessage(), e);
            }
        }
    }
}
