/*
 * Base for encoders that write one object into a buffer; onError just prints the stack trace.
 */
package com.talrelia.driver.event;

import com.talrelia.driver.buffer.Buffer;
import com.talrelia.driver.callback.ThrowableCallback;

public abstract class Encoder<T> implements ThrowableCallback {

    public abstract void encode(Buffer buffer, T param);

    @Override
    public void onError(Throwable cause) {
        cause.printStackTrace();
    }
}
