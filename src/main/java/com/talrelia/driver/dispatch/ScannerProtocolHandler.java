/*
 * Drives a firmware transfer over an event protocol. Incoming events are inspected; some are
 * answered with requests written through the sink, and the rest go to the source's dispatchFrame.
 * setFirmware stores the image and sends a 0x33 request. A successful 0x86 reply whose byte 10
 * matches the scanner type, and whose version differs from the image's, starts sending pages at
 * offset 0 and broadcasts an updating event. Each 0x82 reply then names the offset of the next
 * page, up to CHUNK_SIZE bytes, and an offset at or past the end triggers a 0x30 request. Every
 * outgoing request takes the next SequenceCounter value as its channel and is written at once by
 * calling run on the sink.
 */
package com.talrelia.driver.dispatch;

import com.talrelia.driver.TalreliaScanner;
import com.talrelia.driver.broadcast.FrameDispatcher;
import com.talrelia.driver.broadcast.SequenceCounter;
import com.talrelia.driver.instruction.CommandList;
import com.talrelia.driver.instruction.CommandParser;
import com.talrelia.driver.event.Event;
import com.talrelia.driver.firmware.Firmware;
import com.talrelia.driver.util.HexUtil;

public class ScannerProtocolHandler extends MessageHandler<Event> {
    /**
     * Largest number of firmware bytes sent in one page.
     */
    private final static int CHUNK_SIZE = 1024;

    private Firmware firmware;
    private StreamBuilder<Event> sink;
    private FrameDispatcher<Event> source;
    private Cache<Byte, Event> cache;

    public ScannerProtocolHandler(StreamBuilder<Event> sink, FrameDispatcher<Event> source) {
        this.sink = sink;
        this.source = source;
        this.cache = new TimedCache();
    }

    private void requestStatus() {
        Event event = Event.createReply();
        event.setChannel(SequenceCounter.getInstance().nextSequence());
        event.setArg1((byte) 0x20);
        event.setArg2((byte) 0x30);

        sink.add(event);
        sink.run();
    }

    /**
     * Out-of-range input is ignored without sending anything. The length is clipped to the bytes
     * that remain: with a size of 2500, offset 2048 and length 1024, 452 bytes are sent.
     */
    private void sendPage(int offset, int length) {
        if (offset < 0 || offset >= this.firmware.size() || length <= 0) {
            return;
        }

        if (this.firmware.size() - offset < length) {
            length = this.firmware.size() - offset;
        }

        Event request = Event.createReply();
        byte[] page = this.firmware.slice(offset, length);

        request.setChannel(SequenceCounter.getInstance().nextSequence());
        request.setArg1((byte) 0x20);
        request.setArg2((byte) 0x22);

        // little-endian offset prefix followed by the page bytes
        byte[] data = new byte[page.length + 4];
        data[0] = (byte) offset;
        data[1] = (byte) (offset >> 8);
        data[2] = (byte) (offset >> 16);
        data[3] = (byte) (offset >> 24);

        // Copies the clipped length, which must not be larger than the slice that was returned.
        System.arraycopy(page, 0, data, 4, length);
        request.setData(data);

        sink.add(request).run();
    }

    /**
     * Payload is six bytes: two fixed bytes, then the index converted from hex. The index must fit
     * in the remaining four bytes.
     */
    private void sendFile(String fileIndex) {
        Event request = Event.createReply();
        request.setChannel(SequenceCounter.getInstance().nextSequence());
        request.setArg1((byte) 0x20);
        request.setArg2((byte) 0x21);
        byte[] index = HexUtil.hexToBytes(fileIndex, 4);

        byte[] data = new byte[6];
        data[0] = 0x3;
        data[1] = 0x4;
        System.arraycopy(index, 0, data, 2, index.length);
        request.setData(data);

        sink.add(request);
        sink.run();
    }

    /**
     * Only events with arg1 0x30 are examined. Cases that return have been fully handled here; a
     * break falls through to dispatchFrame at the end.
     */
    private void handleResponse(Event request) {
        if (request.getArg1() == (byte) 0x30) {
            switch (request.getArg2()) {
                case (byte) 0x21:
                    // The payload is decoded with the platform default charset and then trimmed.
                    // Only valid command text is acted on, and invalid text is dispatched.
                    String commandText = new String(request.getData()).trim();
                    if (CommandParser.isValid(commandText)) {
                        for (CommandList.CommandEntry entry : CommandParser.parse(commandText).getEntries()) {
                            switch (entry.getType()) {
                                // Only type 1 entries cause a request, one sendFile per entry;
                                // other types are skipped.
                                case 1:
                                    sendFile(entry.getData());
                                    break;
                            }
                        }

                        return;
                    }

                    break;
                case (byte) 0x82:
                    // Payloads shorter than four bytes, or arriving before any firmware is set,
                    // are dispatched.
                    if (this.firmware == null || request.getData() == null || request.getData().length < 4) {
                        break;
                    }

                    // little-endian offset of the next page to send
                    int offset = (request.getData()[0] & 0xFF) | (request.getData()[1] & 0xFF) << 8 | (request.getData()[2] & 0xFF) << 16 | (request.getData()[3] & 0xFF) << 24;

                    if (offset < 0) {
                        break;
                    }

                    // With a size of 2500, offset 2048 sends a 452-byte page, while offset 2500
                    // sends the 0x30 request from requestStatus.
                    if (offset >= this.firmware.size()) {
                        requestStatus();
                    } else {
                        sendPage(offset, CHUNK_SIZE);
                    }
                    return;
                case (byte) 0x86:
                    if (request.getArg1() != (byte) 0x30 || request.getArg2() != (byte) 0x86) {
                        break;
                    }

                    // A failed reply is answered with the same 0x33 request that setFirmware sends,
                    // and is not dispatched.
                    if (!request.isOk()) {
                        Event r = Event.createReply();
                        r.setChannel(SequenceCounter.getInstance().nextSequence());
                        r.setArg1((byte) 0x20);
                        r.setArg2((byte) 0x33);
                        sink.add(r).run();
                        return;
                    }

                    // Needs more than ten data bytes, byte 10 equal to the scanner type, firmware
                    // already set, and a version from bytes 0 and 1 that differs from the image's.
                    // Otherwise the reply is dispatched.
                    if (request.getData() != null && request.getData().length > 10 && request.getData()[10] == TalreliaScanner.getScannerType() && firmware != null && firmware.getVersion() != Firmware.toUnsignedShort(request.getData()[0], request.getData()[1])) {
                        sendPage(0, CHUNK_SIZE);
                        source.broadcast(TalreliaScanner.EVENT_SYSTEM_UPDATING, true);
                        return;
                    }

                    break;
            }
        }

        source.dispatchFrame(request);
    }

    /**
     * Replies handed in are written out unchanged and right away.
     */
    private void forward(Event request) {
        sink.add(request);
        sink.run();
    }

    @Override
    public void setFirmware(Firmware firmware) {
        // Stored before the request goes out, so the 0x82 and 0x86 handling that follows sees this
        // image.
        this.firmware = firmware;

        Event event = Event.createReply();
        event.setChannel(SequenceCounter.getInstance().nextSequence());
        event.setArg1((byte) 0x20);
        event.setArg2((byte) 0x33);
        sink.add(event).run();
    }

    @Override
    public void onMessage(Event event) {
        // Events go through handleResponse, replies are written to the sink, and any other type is
        // handed to the source.
        switch (event.getType()) {
            case Event.TYPE_EVENT:
                handleResponse(event);
                break;
            case Event.TYPE_REPLY:
                forward(event);
                break;
            default:
                source.dispatchFrame(event);
        }
    }
}
