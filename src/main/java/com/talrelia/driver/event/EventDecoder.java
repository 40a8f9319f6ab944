/*
 * Scans buffered bytes for frames running from STX to ETX, skipping each ESC together with the
 * byte after it so escaped values are not taken as boundaries. Each complete frame is read out,
 * its check byte cut off and its payload unescaped. When CrcUtil.verifyCrc accepts it, an Event is
 * appended to the result list. An unfinished frame is rewound to its STX and left for the next
 * call; otherwise consumed bytes are compacted away.
 */
package com.talrelia.driver.event;

import com.talrelia.driver.buffer.Buffer;
import com.talrelia.driver.util.CrcUtil;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class EventDecoder extends Decoder<Event> {

    /**
     * Smallest frame: STX, six payload bytes, check byte and ETX, so 1 + 6 + 1 + 1 = 9.
     */
    private static final int MIN_LENGTH = 9;
    private static final byte STX = 0X02;
    private static final byte ETX = 0X03;
    private static final byte ESC = 0X10;


    @Override
    public void decode(Buffer buffer, List<Event> result) throws IOException {
        if (buffer.readableBytes() < MIN_LENGTH)
            return;

        frames:
        do {
            int start = -1;
            while (buffer.readableBytes() > 0) {
                if (buffer.matchesByte(ESC)) {
                    if (buffer.readableBytes() < 2)
                        break;
                    buffer.skip(2);
                    continue;
                }

                // A later STX moves the mark, which drops an unterminated earlier frame; the STX
                // itself is consumed by the readByte below.
                if (buffer.matchesByte(STX)) {
                    start = buffer.getReaderIndex();
                    buffer.markRead();
                }

                if (buffer.readByte() == ETX && start >= 0) {
                    // The length spans STX through ETX; the buffer is rewound to the STX and the
                    // whole frame is read into bytes.
                    int length = buffer.getReaderIndex() - buffer.getReadMark();
                    buffer.resetRead().clearReadMark();
                    byte[] bytes = new byte[length];
                    buffer.readBytes(bytes);

                    // crc sits right before ETX; an escaped crc has an extra ESC in front
                    int crcPos = length - 2;
                    byte crc = bytes[crcPos];
                    if (bytes[crcPos] == ESC || bytes[crcPos] == STX || bytes[crcPos] == ETX) {
                        length -= 3;
                    } else {
                        length -= 2;
                    }

                    // unescape the payload between STX and crc
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    for (int i = 1; i < length; i++) {
                        if ((bytes[i] & 0xFF) == ESC) {
                            ++i;
                        }
                        output.write(bytes[i]);
                    }
                    bytes = output.toByteArray();
                    output.close();

                    // A frame failing this test has already been consumed, so it is dropped
                    // without any error.
                    if (bytes.length >= 6 && CrcUtil.verifyCrc(bytes, crc)) {
                        // The length field is little-endian: 0x0A, 0x00 gives 10.
                        Event event = Event.create();
                        // length
                        event.setLength((bytes[1] & 0xFF) << 8 | (bytes[0] & 0xFF));

                        event.setChannel(bytes[2]);
                        event.setCode(bytes[3]);
                        event.setArg1(bytes[4]);
                        event.setArg2(bytes[5]);

                        // data
                        if (bytes.length > 6) {
                            byte[] data = new byte[bytes.length - 6];
                            System.arraycopy(bytes, 6, data, 0, bytes.length - 6);
                            event.setData(data);
                        }
                        result.add(event);
                    }
                    continue frames;
                }
            }

            // check read mark
            if (start >= 0) {
                // Rewinding leaves the unfinished frame unread, so a later call with more bytes
                // sees it whole.
                buffer.resetRead()
                        .clearReadMark();
                break;
            }

            buffer.compact();

            break;
        } while (true);
    }
}
