/*
 * Turns the bytes in the shared buffer into Events and fans each one out to an ordered, named list
 * of ObjectCallback listeners. The setup calls return this so they can be chained. run checks
 * through build that a decoder is set, lets the decoder fill the queue, then drains the queue. A
 * failure in the decoder or in a listener goes to that object's onError instead of being thrown,
 * so it does not stop later listeners or later events.
 */
package com.talrelia.driver.dispatch;

import com.talrelia.driver.callback.ObjectCallback;
import com.talrelia.driver.event.Decoder;
import com.talrelia.driver.event.Event;
import java.util.LinkedList;

/**
 * Decodes events from the buffer into a queue, then hands each one to every listener in
 * list order.
 */
public class BatchDispatcher extends DispatchBuilder<Event> {
    private LinkedList<BatchListenerEntry> listeners = new LinkedList<>();
    private LinkedList<Event> queue = new LinkedList<>();
    private Decoder<Event> decoder;

    public BatchDispatcher(int size) {
        super(size);
    }

    @Override
    public DispatchBuilder setDecoder(Decoder<Event> decoder) {
        this.decoder = decoder;
        return this;
    }

    @Override
    public DispatchBuilder addFirst(String name, ObjectCallback callback) {
        listeners.addFirst(new BatchListenerEntry(name, callback));
        return this;
    }

    @Override
    public DispatchBase build() {
        if (decoder == null) throw new MissingHandlerException();
        return this;
    }

    @Override
    public DispatchBase remove(String name) {
        // The probe matches on name alone, so its null listener does not matter; only the first
        // entry with that name is removed.
        listeners.remove(new BatchListenerEntry(name, null));
        return this;
    }

    @Override
    public DispatchBuilder addLast(String name, ObjectCallback callback) {
        listeners.addLast(new BatchListenerEntry(name, callback));
        return this;
    }

    @Override
    public DispatchBase run() {
        // Throws MissingHandlerException before any decoding if setDecoder was never called.
        build();
        try {
            // If decoding fails partway, the events already queued are still delivered below.
            decoder.decode(getBuffer(), queue);
        } catch (Exception e) {
            decoder.onError(e);
        }

        while (!queue.isEmpty()) {
            Event event = queue.pop();

            if (!listeners.isEmpty()) {
                // Each listener gets its own try, so one that throws does not keep the next one
                // from seeing the same event.
                for (BatchListenerEntry entry : listeners) {
                    try {
                        entry.listener.onMessage(event);
                    } catch (Exception e) {
                        entry.listener.onError(e);
                    }
                }
            }
        }

        return this;
    }

    private static class BatchListenerEntry {
        private String name;
        private ObjectCallback<Event> listener;

        private BatchListenerEntry(String name, ObjectCallback<Event> listener) {
            this.name = name;
            this.listener = listener;
        }

        /**
         * Equality uses the name only and calls equals on this entry's name, so entries need a
         * non-null name.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof BatchListenerEntry && name.equals(((BatchListenerEntry) o).name);
        }
    }
}
