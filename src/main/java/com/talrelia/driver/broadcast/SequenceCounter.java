/*
 * A single process-wide counter that hands out wrapping sequence numbers.
 */
package com.talrelia.driver.broadcast;

/**
 * 循环序号,从0开始,取值0到126
 */
public class SequenceCounter {

    private static final SequenceCounter instance = new SequenceCounter();

    private byte counter = 0;

    private SequenceCounter() {
    }

    public static SequenceCounter getInstance() {
        return instance;
    }

    //每个线程取一个,线程安全
    public synchronized byte nextSequence() {
        // The reset runs before the post-increment, so 127 is never returned: after 126, the next
        // call yields 0.
        if (counter >= Byte.MAX_VALUE) {
            counter = 0;
        }
        return  counter++ ;
    }

}
