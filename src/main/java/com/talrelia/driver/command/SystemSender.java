/*
 * Builds system-level commands as events and hands them to the MessageHandler given at
 * construction, each with the next shared sequence number as its channel. The fixed commands use
 * arg1 32, and BroadcastDispatcher maps their arg2 values back to EVENT_HARDWARE_VALIDATE,
 * EVENT_SYSTEM_SET_CONFIG, EVENT_SCANNER_START_SCAN_CARD, EVENT_PORT232, EVENT_PORT485 and
 * EVENT_SYSTEM_GET_CONFIG when such an event is not ok.
 */
package com.talrelia.driver.command;

import com.talrelia.driver.ISystemOperate;
import com.talrelia.driver.broadcast.SequenceCounter;
import com.talrelia.driver.dispatch.MessageHandler;
import com.talrelia.driver.event.Event;

public class SystemSender implements ISystemOperate {
    private final SequenceCounter sequence;
    private MessageHandler<Event> channel;


    public SystemSender(MessageHandler<Event> channel) {
        this.sequence = SequenceCounter.getInstance();
        this.channel = channel;
    }

    @Override
    public void getSystemConfig() {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 51);
        channel.onMessage(event);
    }

    @Override
    public void openCardScanner() {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 36);
        channel.onMessage(event);
    }

    @Override
    @Deprecated
    public void openIdCardScanner() {
    }


    /**
     * Passes arg1, arg2 and data through unchanged, so callers can send codes that no fixed method
     * covers; only the channel is filled in here.
     */
    @Override
    public void sendCustomBytes(byte arg1, byte arg2, byte[] data) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1(arg1);
        event.setArg2(arg2);
        event.setData(data);
        channel.onMessage(event);
    }

    /**
     * The serial-port payload goes out exactly as given, with no prefix byte; sendToPort485 works
     * the same way with arg2 50.
     */
    @Override
    public void sendToPort232(byte[] bytes) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 49);
        event.setData(bytes);
        channel.onMessage(event);
    }

    @Override
    public void sendToPort485(byte[] bytes) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 50);
        event.setData(bytes);
        channel.onMessage(event);
    }


    @Override
    public void setSystemConfig(byte[] config) {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 33);
        event.setData(config);
        channel.onMessage(event);
    }



    /**
     * Validation carries no data; arg2 32 under arg1 32 alone identifies it.
     */
    @Override
    public void validateHardware() {
        Event event = Event.createReply();
        event.setChannel(sequence.nextSequence());
        event.setArg1((byte) 32);
        event.setArg2((byte) 32);
        channel.onMessage(event);
    }
}
