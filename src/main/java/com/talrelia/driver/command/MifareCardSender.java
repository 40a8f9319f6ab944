/*
 * Builds Mifare card commands as events and hands each one to the MessageHandler given at
 * construction. Each method takes the next number from the shared SequenceCounter as the event
 * channel, uses arg1 32 with an arg2 from 40 to 47, and packs its arguments into the data bytes.
 * Where there is data, a block or sector byte comes first. These arg2 codes are the ones
 * BroadcastDispatcher maps to the EVENT_MIFARE_* actions when such an event is not ok.
 */
package com.talrelia.driver.command;

import com.talrelia.driver.IMifareCardOperate;
import com.talrelia.driver.broadcast.SequenceCounter;
import com.talrelia.driver.dispatch.MessageHandler;
import com.talrelia.driver.event.Event;

public class MifareCardSender implements IMifareCardOperate {
    private final SequenceCounter sequence;
    private MessageHandler<Event> channel;

    public MifareCardSender(MessageHandler<Event> channel) {
        this.sequence = SequenceCounter.getInstance();
        this.channel = channel;
    }

    @Override
    public void mifareBlockAddValue(byte block, int value) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 44);
        // The value follows the block as four bytes, lowest first: 300 (0x12C) gives {block, 0x2C,
        // 0x01, 0x00, 0x00}, and -1 gives four 0xFF bytes from the two's-complement shifts.
        event.setData(new byte[]{block, (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
        channel.onMessage(event);
    }

    @Override
    public void mifareBlockMinusValue(byte block, int value) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 45);
        // Same layout as mifareBlockAddValue; only arg2 45 tells the two operations apart.
        event.setData(new byte[]{block, (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
        channel.onMessage(event);
    }

    @Override
    public void mifareCopyBlockData(byte sourceBlock, byte targetBlock) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 46);
        // Target comes before source in the payload, the reverse of the parameter order, so
        // copying block 4 into block 5 sends {5, 4}.
        event.setData(new byte[]{targetBlock, sourceBlock});
        channel.onMessage(event);
    }

    @Override
    public void mifareReadBlockData(byte block) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 42);
        // The payload is a single byte holding only the block number.
        event.setData(new byte[]{block});
        channel.onMessage(event);
    }

    @Override
    public void mifareSleep() {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        // No data is set; arg2 alone identifies the command.
        event.setArg2((byte) 47);
        channel.onMessage(event);
    }

    @Override
    public void mifareValidateSectorByKeyA(byte sector, byte[] keyA) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 40);
        // The payload is the sector byte followed by the whole key array; the key length is not
        // checked, so a 6-byte key gives 7 bytes.
        byte[] dt = new byte[keyA.length + 1];
        dt[0] = sector;
        System.arraycopy(keyA, 0, dt, 1, keyA.length);
        event.setData(dt);
        channel.onMessage(event);
    }

    @Override
    public void mifareValidateSectorByKeyB(byte sector, byte[] keyB) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 41);
        // Same layout as key A; only arg2 differs (41 instead of 40).
        byte[] dt = new byte[keyB.length + 1];
        dt[0] = sector;
        System.arraycopy(keyB, 0, dt, 1, keyB.length);
        event.setData(dt);
        channel.onMessage(event);
    }

    @Override
    public void mifareWriteBlockData(byte block, byte[] data) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 43);
        // Block number first, then all of data as given; no length is enforced here, so a 16-byte
        // block write sends 17 bytes.
        byte[] dt = new byte[data.length + 1];
        dt[0] = block;
        System.arraycopy(data, 0, dt, 1, data.length);
        event.setData(dt);
        channel.onMessage(event);
    }

}
