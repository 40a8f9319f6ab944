/*
 * Thrown by StreamDispatcher's build when no encoder has been set.
 */
package com.talrelia.driver.dispatch;

public class MissingWriterException extends DispatchException {

}
