/*
 * Hashes a string to MD5 hex: the text is encoded as UTF-8, digested, and the digest bytes are
 * turned into hex by HexUtil.
 */
package com.talrelia.driver.instruction;

import com.talrelia.driver.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Checksum {

    /**
     * MD5 of the text as 32 lowercase hex digits.
     */
    public static String computeChecksum(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return HexUtil.toHex(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a digest that every Java platform must provide, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }
}
