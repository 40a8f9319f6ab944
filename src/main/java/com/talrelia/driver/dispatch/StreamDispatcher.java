/*
 * Outgoing side of the shared buffer. Callers chain add and then run. run is synchronized, so two
 * run calls never interleave their draining. For each event, every listener sees it before it is
 * encoded. A listener or encoder failure goes to that object's onError without ending the loop.
 * Once the queue is empty, the same WriterThread instance is submitted to the executor, so the
 * bytes are written off the caller's thread.
 */
package com.talrelia.driver.dispatch;

import com.talrelia.driver.callback.TypedCallback;
import com.talrelia.driver.event.Encoder;
import com.talrelia.driver.event.Event;
import com.talrelia.driver.io.WriterThread;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues outgoing events, shows each to the listeners, and encodes it into the buffer. The
 * writer task then runs on a single-thread executor.
 */
public class StreamDispatcher extends StreamBuilder<Event> {
    private LinkedList<StreamListenerEntry> listeners = new LinkedList<>();
    private LinkedList<Event> queue;
    private Encoder<Event> encoder;
    private WriterThread output;
    private ExecutorService executor;

    public StreamDispatcher(int size, OutputStream target) {
        super(size);
        // The writer shares the buffer that encode fills.
        output = new WriterThread(target, getBuffer());
        // A single-thread executor runs the submitted writer tasks one at a time, in the order
        // they were submitted.
        executor = Executors.newSingleThreadExecutor();
        queue = new LinkedList<>();
    }

    @Override
    public StreamBuilder add(Event object) {
        queue.add(object);
        return this;
    }

    @Override
    public StreamBuilder setEncoder(Encoder<Event> encoder) {
        this.encoder = encoder;
        return this;
    }

    @Override
    public StreamBuilder addFirst(String name, TypedCallback callback) {
        listeners.addFirst(new StreamListenerEntry(name, callback));
        return this;
    }

    @Override
    public DispatchBase build() {
        if (encoder == null) throw new MissingWriterException();
        return this;
    }

    @Override
    public DispatchBase remove(String name) {
        // Matches on name alone; only the first entry with that name is removed.
        listeners.remove(new StreamListenerEntry(name, null));
        return this;
    }

    @Override
    public StreamBuilder addLast(String name, TypedCallback callback) {
        listeners.addLast(new StreamListenerEntry(name, callback));
        return this;
    }

    @Override
    public synchronized DispatchBase run() {
        // run does not call build, so setEncoder must be called before the first run that has
        // queued events.
        while (!queue.isEmpty()) {
            Event event = queue.pop();

            if (!listeners.isEmpty()) {
                for (StreamListenerEntry entry : listeners) {
                    try {
                        entry.listener.onMessage(event);
                    } catch (Exception e) {
                        entry.listener.onError(e);
                    }
                }
            }

            // Encoding happens after all listeners have run, so each listener sees the event
            // before its bytes reach the buffer.
            try {
                encoder.encode(getBuffer(), event);
            } catch (Exception e) {
                encoder.onError(e);
            }
        }

        // The writer is submitted on every run, including one that found the queue empty.
        executor.submit(output);
        return this;
    }

    private static class StreamListenerEntry {
        private String name;
        private TypedCallback<Event> listener;

        private StreamListenerEntry(String name, TypedCallback<Event> listener) {
            this.name = name;
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            // Equality uses the name only and calls equals on this entry's name, so entries need a
            // non-null name.
            return o instanceof StreamListenerEntry && name.equals(((StreamListenerEntry) o).name);
        }
    }
}
