/*
 * Builds CPU-card and SAM commands as events and passes each one to the MessageHandler given at
 * construction. Every event is stamped with arg1 32 and takes the next shared sequence number as
 * its channel.
 */
package com.talrelia.driver.command;

import com.talrelia.driver.ICpuCardOperate;
import com.talrelia.driver.broadcast.SequenceCounter;
import com.talrelia.driver.dispatch.MessageHandler;
import com.talrelia.driver.event.Event;

/**
 * CPU卡指令发送器
 */
public class CpuCardSender implements ICpuCardOperate {

    private final SequenceCounter sequence;
    private MessageHandler<Event> channel;


    public CpuCardSender(MessageHandler<Event> channel) {
        this.sequence = SequenceCounter.getInstance();
        this.channel = channel;
    }

    /**
     * Sends arg2 39; BroadcastDispatcher broadcasts an arg1 32 event with arg2 39 that is not ok
     * as EVENT_RFID_APDU.
     */
    @Override
    public void cpuApdu(byte[] bytes) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 39);
        event.setData(bytes);
        channel.onMessage(event);
    }

    @Override
    public void samActive(byte samIndex, int interval) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 35);
        // Data is the SAM index followed by interval as four little-endian bytes: 1000 (0x3E8)
        // becomes {samIndex, 0xE8, 0x03, 0x00, 0x00}.
        event.setData(new byte[]{samIndex, (byte) interval, (byte) (interval >> 8), (byte) (interval >> 16), (byte) (interval >> 24)});
        channel.onMessage(event);
    }

    @Override
    public void samApdu(byte samIndex, byte[] bytes) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 38);
        // One extra leading byte holds samIndex, so a 5-byte APDU becomes a 6-byte payload.
        byte[] dt = new byte[bytes.length + 1];
        dt[0] = samIndex;
        System.arraycopy(bytes, 0, dt, 1, bytes.length);
        event.setData(dt);
        channel.onMessage(event);
    }


}
