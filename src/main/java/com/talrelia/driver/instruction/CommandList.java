/*
 * Builds an ordered list of typed text commands. The constructor checks each entry, allowing a
 * type of 0 to 15 and a data length of 1 to 255. toString renders an entry as its hex type, a
 * two-digit hex length and the raw data.
 */
package com.talrelia.driver.instruction;

import java.util.ArrayList;
import java.util.List;

public class CommandList {

    private static final String secretKey = "YOUR_SIGNING_KEY";

    private static final String headerTag = "0755";

    private List<CommandEntry> entries = new ArrayList<>();

    public List<CommandEntry> getEntries() {
        return entries;
    }

    /**
     * The length comes from data.length(). Empty data fails the length check and throws
     * IndexOutOfBoundsException; null data throws NullPointerException.
     */
    public void add(byte type, String data) {
        CommandEntry entry = new CommandEntry(type, data.length());
        entry.data = data;
        entries.add(entry);
    }

    public static class CommandEntry {
        private byte type;

        private int length;

        private String data;

        public CommandEntry(byte type, int length) {
            if (isValidType(type) && isValidLength(length)) {
                this.type = type;
                this.length = length;
            } else {
                throw new IndexOutOfBoundsException("命令格式不正确");
            }
        }

        /**
         * The byte is signed, so values 0x80 to 0xFF arrive negative and are rejected.
         */
        private boolean isValidType(byte type) {
            return type >= 0 && type <= 0xF;
        }

        private boolean isValidLength(int length) {
            return length > 0 && length <= 0xFF;
        }

        public byte getType() {
            return type;
        }

        public int getLength() {
            return length;
        }

        public String getData() {
            return data;
        }


        /**
         * Example: type 3 with data "ABC" gives "3", then "0" and "3" for the length, then "ABC",
         * which is "303ABC". A length of 20 prints as "14" with no zero added.
         */
        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append(Integer.toHexString(type & 0xFF));
            if (length <= 0xF) {
                builder.append(0);
            }
            builder.append(Integer.toHexString(length & 0xFF));
            builder.append(data);

            return builder.toString();
        }

    }

}
