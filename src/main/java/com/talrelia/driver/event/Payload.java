/*
 * Declares the serialized-bytes contract that Event implements for EventEncoder.
 */
package com.talrelia.driver.event;

public abstract class Payload {

    public abstract byte[] toBytes();
}
