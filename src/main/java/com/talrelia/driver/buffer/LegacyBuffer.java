/*
 * Declares an empty deprecated class with no members.
 */
package com.talrelia.driver.buffer;

@Deprecated
public class LegacyBuffer {
}
