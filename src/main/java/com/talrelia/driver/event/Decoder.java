/*
 * Base for decoders that append objects parsed from a buffer to a result list; onError just prints
 * the stack trace.
 */
package com.talrelia.driver.event;

import com.talrelia.driver.buffer.Buffer;
import com.talrelia.driver.callback.ThrowableCallback;
import java.io.IOException;
import java.util.List;

public abstract class Decoder<T> implements ThrowableCallback {

    public abstract void decode(Buffer buffer, List<T> result) throws IOException;

    @Override
    public void onError(Throwable cause) {
        cause.printStackTrace();
    }

}
