/*
 * Checks and splits signed text frames. A valid frame has at least 40 characters, starts with
 * "0755", and its last 32 characters equal the checksum of the key followed by everything before
 * them.
 */
package com.talrelia.driver.instruction;

public class CommandParser {

    private static final String secretKey = "YOUR_SIGNING_KEY";

    public static boolean isValid(String frame) {
        if (frame == null || frame.length() < 20 * 2) {
            return false;
        }
        String tag = frame.substring(0, 4);
        if (!"0755".equals(tag)) {
            return false;
        }
        String signedText = frame.substring(0, frame.length() - 32);
        String signature = frame.substring(frame.length() - 32, frame.length());

        String md5Signature = Checksum.computeChecksum(secretKey + signedText);
        return signature.equals(md5Signature);
    }

    /**
     * parse does no checking of its own, so call isValid first. After the tag and signature are
     * stripped, each record is one type digit, two decimal length digits, then the data;
     * "305ABCDE" gives type 3, length 5 and data "ABCDE".
     */
    public static CommandList parse(String frame) {
        CommandList commands = new CommandList();
        String data = frame.substring(4, frame.length() - 32);
        for (int i = 0; i < data.length(); ) {
            byte type = (byte) (data.charAt(i) - '0');
            int length = (data.charAt(i + 1) - '0') * 10 +  (data.charAt(i + 2) - '0');
            i = i + 3;
            commands.add(type, data.substring(i, i + length));
            i = i + length;
        }
        return commands;
    }
}
