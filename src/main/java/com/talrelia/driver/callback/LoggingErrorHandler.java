/*
 * Gives callbacks a default onError that passes a fixed label, the throwable's message and the
 * throwable to LogUtil.error.
 */
package com.talrelia.driver.callback;

import com.talrelia.driver.util.LogUtil;

public abstract class LoggingErrorHandler implements ThrowableCallback {
    @Override
    public void onError(Throwable e) {
        LogUtil.error("未处理异常", e.getMessage(), e);
    }
}
