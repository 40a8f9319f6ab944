/*
 * Declares size and copied-slice access to a firmware image.
 */
package com.talrelia.driver.firmware;

public interface FirmwareImage {

    int size();

    byte[] slice(int offset, int length);
}
