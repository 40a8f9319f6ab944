/*
 * Sets up and runs a card-reader driver over a pair of byte streams. init must come first: it
 * fixes the log settings and builds an inbound queue with a decoder, fed by a reader, and an
 * outbound pipeline with an encoder, writing to the output stream. Both pipelines meet in one
 * transport that receives decoded events and carries outgoing commands. start runs the reader on a
 * single-thread executor, and stop interrupts it while leaving the driver able to start again.
 * Callers send commands through the CardOperations facade, whose three senders all share that
 * transport.
 */
package com.talrelia.driver.core;

import android.app.Application;

import com.talrelia.driver.ICpuCardOperate;
import com.talrelia.driver.IMifareCardOperate;
import com.talrelia.driver.ISystemOperate;
import com.talrelia.driver.Loggers;
import com.talrelia.driver.broadcast.BroadcastDispatcher;
import com.talrelia.driver.callback.ForwardingHandler;
import com.talrelia.driver.command.CpuCardSender;
import com.talrelia.driver.command.MifareCardSender;
import com.talrelia.driver.command.SystemSender;
import com.talrelia.driver.dispatch.BatchDispatcher;
import com.talrelia.driver.dispatch.DispatchBuilder;
import com.talrelia.driver.dispatch.MessageHandler;
import com.talrelia.driver.dispatch.ScannerProtocolHandler;
import com.talrelia.driver.dispatch.StreamBuilder;
import com.talrelia.driver.dispatch.StreamDispatcher;
import com.talrelia.driver.event.Event;
import com.talrelia.driver.event.EventDecoder;
import com.talrelia.driver.event.EventEncoder;
import com.talrelia.driver.firmware.Firmware;
import com.talrelia.driver.io.ReaderThread;
import com.talrelia.driver.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CardDriver {

    /**
     * Floor for the frame length; init raises any smaller request to this, so 0 or 1024 become
     * 20480 while 40000 is kept.
     */
    private static final int bufferSize = 20480;
    /**
     * Set once init finishes; later init calls do nothing, so the streams, logger and level given
     * first stay in force.
     */
    private boolean initialized = false;

    /**
     * True from start until stop; while set, start does nothing, so the reader is never submitted
     * twice.
     */
    private boolean started;

    private ReaderThread reader;

    private ExecutorService executor;

    private CardOperations operations;

    private MessageHandler<Event> transport;

    /**
     * Needs init first, since executor and reader are null until then. The reader is submitted as
     * a Runnable, so its loop runs on the pool thread, not as a thread of its own.
     */
    public void start() {
        if (!started) {
            executor.submit(reader);
            LogUtil.info("驱动启动", "启动成功");

            started = true;
        }
    }

    /**
     * Each object built here is created once per driver, and stop does not clear initialized, so a
     * stop and start cycle reuses them.
     */
    public void init(int frameLength, InputStream iStream, OutputStream oStream, Application context,
                     Loggers syncLogger, int loggerLevel) {
        if (!initialized) {
            if (syncLogger != null) {
                LogUtil.setLogger(syncLogger);
            }
            LogUtil.setLogLevel(loggerLevel);

            executor = Executors.newSingleThreadExecutor();

            if (frameLength < bufferSize) {
                frameLength = bufferSize;
            }

            DispatchBuilder<Event> queue = new BatchDispatcher(frameLength);
            StreamBuilder<Event> pipeline = new StreamDispatcher(frameLength, oStream);
            final BroadcastDispatcher broadcastDispatcher = new BroadcastDispatcher(context);
            // This transport is the single hub shared by the queue handler, the three senders and
            // updateDevice.
            transport = new ScannerProtocolHandler(pipeline, broadcastDispatcher);

            EventDecoder decoder = new EventDecoder();
            EventEncoder encoder = new EventEncoder();

            // Registered first on the queue so that decoded inbound events reach the same
            // transport used for sending.
            ForwardingHandler queueHandler = new ForwardingHandler(this.transport);

            queue.setDecoder(decoder);
            queue.addFirst("msgHandler", queueHandler);

            pipeline.setEncoder(encoder);

            // The reader writes into the queue's buffer and then runs the queue, so decoding
            // happens on the reader's thread.
            reader = new ReaderThread(queue, iStream);

            operations = new CardOperations(new SystemSender(transport), new MifareCardSender(this.transport), new CpuCardSender(this.transport));
            LogUtil.info("驱动初始化", "初始化成功");

            initialized = true;
        }
    }

    /**
     * Returns true whenever parsing and handing over the firmware do not throw; an exception from
     * either propagates to the caller.
     */
    public boolean updateDevice(byte[] bytes) {
        Firmware firmware = Firmware.parse(bytes);
        this.transport.setFirmware(firmware);
        return true;
    }

    /**
     * shutdownNow interrupts the pool thread, which ends the reader's loop. A fresh executor
     * replaces it so that a later start can resubmit the same reader.
     */
    public void stop() {
        executor.shutdownNow();
        // 为再次 start 准备新的线程池
        executor = Executors.newSingleThreadExecutor();
        LogUtil.info("驱动关闭", "成功关闭");
        started = false;
    }

    public CardOperations getOperations() {
        return operations;
    }

    /**
     * Single entry point for system, Mifare and CPU/SAM commands, each call passing straight to
     * the matching sender. Its constructor is private, so only CardDriver.init creates one.
     */
    public static class CardOperations implements ICpuCardOperate, IMifareCardOperate, ISystemOperate {
        private ISystemOperate systemOps;

        private IMifareCardOperate mifareOps;

        private ICpuCardOperate cpuOps;

        private CardOperations(ISystemOperate systemOps, IMifareCardOperate mifareOps, ICpuCardOperate cpuOps) {
            this.systemOps = systemOps;
            this.mifareOps = mifareOps;
            this.cpuOps = cpuOps;

        }

        @Override
        public void cpuApdu(byte[] instruct) {
            cpuOps.cpuApdu(instruct);
        }

        @Override
        public void getSystemConfig() {
            systemOps.getSystemConfig();
        }

        @Override
        public void mifareBlockAddValue(byte blockNum, int value) {
            mifareOps.mifareBlockAddValue(blockNum, value);
        }

        @Override
        public void mifareBlockMinusValue(byte blockNum, int value) {
            mifareOps.mifareBlockMinusValue(blockNum, value);
        }

        @Override
        public void mifareCopyBlockData(byte sourceBlockNum, byte targetBlockNum) {
            mifareOps.mifareCopyBlockData(sourceBlockNum, targetBlockNum);
        }

        @Override
        public void mifareReadBlockData(byte blockNum) {
            mifareOps.mifareReadBlockData(blockNum);
        }

        @Override
        public void mifareSleep() {
            mifareOps.mifareSleep();
        }

        @Override
        public void mifareValidateSectorByKeyA(byte sector, byte[] key) {
            mifareOps.mifareValidateSectorByKeyA(sector, key);
        }

        @Override
        public void mifareValidateSectorByKeyB(byte sector, byte[] key) {
            mifareOps.mifareValidateSectorByKeyB(sector, key);
        }

        @Override
        public void mifareWriteBlockData(byte blockNumber, byte[] blockData) {
            mifareOps.mifareWriteBlockData(blockNumber, blockData);
        }

        @Override
        public void openCardScanner() {
            systemOps.openCardScanner();
        }

        @Override
        public void openIdCardScanner() {
        }

        @Override
        public void samActive(byte samNumber, int baudRate) {
            cpuOps.samActive(samNumber, baudRate);
        }

        @Override
        public void samApdu(byte samNumber, byte[] instruct) {
            cpuOps.samApdu(samNumber, instruct);
        }

        @Override
        public void sendCustomBytes(byte firstByte, byte secondByte, byte[] bytes) {
            systemOps.sendCustomBytes(firstByte, secondByte, bytes);
        }

        @Override
        public void sendToPort232(byte[] data) {
            systemOps.sendToPort232(data);
        }

        @Override
        public void sendToPort485(byte[] data) {
            systemOps.sendToPort485(data);
        }

        @Override
        public void setSystemConfig(byte[] config) {
            systemOps.setSystemConfig(config);
        }

        @Override
        public void validateHardware() {
            systemOps.validateHardware();
        }
    }

}
