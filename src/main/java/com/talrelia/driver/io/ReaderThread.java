/*
 * Reads the input stream in chunks of up to 1024 bytes and appends each non-empty chunk to the
 * dispatcher's buffer. It then runs the dispatcher, pausing 5 ms between reads. The loop ends on
 * interrupt, on a null stream, or on any exception, which is logged.
 */
package com.talrelia.driver.io;

import com.talrelia.driver.buffer.Buffer;
import com.talrelia.driver.dispatch.DispatchBuilder;
import com.talrelia.driver.event.Event;
import com.talrelia.driver.util.LogUtil;

import java.io.InputStream;

public class ReaderThread extends Thread {
    private DispatchBuilder<Event> messageQueue;

    private Buffer frameBuffer;

    private InputStream input;

    public ReaderThread(DispatchBuilder<Event> queue, InputStream inputStream) {

        messageQueue = queue;
        this.input = inputStream;
        // The buffer is taken from the queue itself, so messageQueue.run() sees the bytes written
        // just before it.
        this.frameBuffer = queue.getBuffer();
    }

    @Override
    public void run() {
        super.run();

        byte[] buffer = new byte[1024];
        while (!Thread.currentThread().isInterrupted()) {
            try {
                if (this.input == null) {
                    // 输入流不存在，不用继续，退出线程
                    return;
                }
                // A return of -1 at end of stream is not above zero, so the loop keeps sleeping
                // and retrying until it is interrupted.
                int size = this.input.read(buffer);

                // 读到数据时，写入缓存并交给分发器处理
                if (size > 0) {
                    LogUtil.debugBytes("RECV", buffer, 0, size);
                    frameBuffer.writeBytes(buffer, 0, size);
                    messageQueue.run();
                }
                // An interrupt during this sleep throws InterruptedException, which the catch logs
                // before leaving the loop.
                Thread.sleep(5L);
            } catch (Exception e) {
                LogUtil.error("读取数据异常", e.getMessage(), e);
                break;
            }
        }
    }
}
