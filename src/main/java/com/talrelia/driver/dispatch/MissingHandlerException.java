/*
 * Thrown by BatchDispatcher's build, and so by its run, when no decoder is set.
 */
package com.talrelia.driver.dispatch;

public class MissingHandlerException extends DispatchException {

}
