/*
 * Contract for a handler that is given firmware and receives messages of type T.
 */
package com.talrelia.driver.dispatch;

import com.talrelia.driver.firmware.Firmware;

public abstract class MessageHandler<T> {
    public abstract void setFirmware(Firmware firmware);

    public abstract void onMessage(T object);
}
