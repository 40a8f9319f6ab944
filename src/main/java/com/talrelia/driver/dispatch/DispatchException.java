/*
 * Unchecked parent of the dispatcher setup errors for a missing decoder or encoder.
 */
package com.talrelia.driver.dispatch;

public class DispatchException extends RuntimeException {

}
