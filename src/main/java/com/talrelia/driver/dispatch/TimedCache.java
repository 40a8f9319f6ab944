package com.talrelia.driver.dispatch;

import com.talrelia.driver.event.Event;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one event per byte key with the time it was stored. Both maps are concurrent.
 */
public class TimedCache extends Cache<Byte, Event> {

    private Map<Byte, Event> values;
    private Map<Byte, Long> timestamps;

    public TimedCache() {
        values = new ConcurrentHashMap<>();
        timestamps = new ConcurrentHashMap<>();
    }

    public Event remove(Byte key) {
        timestamps.remove(key);
        return values.remove(key);
    }

    /**
     * Returns -1 for a missing key, which no stored time can equal.
     */
    @Override
    public long getTimestamp(Byte key) {
        Long time = timestamps.get(key);
        if (time != null) {
            return time;
        } else {
            return -1;
        }
    }

    @Override
    public Event put(Byte key, Event value) {
        // Putting an existing key replaces the event and restarts its age.
        timestamps.put(key, System.currentTimeMillis());
        return values.put(key, value);
    }

    // retrieving an entry also removes it
    @Override
    public Event get(Byte key) {
        return remove(key);
    }

    @Override
    public List<Event> findExpired(long timeout) {
        List<Event> expired = new ArrayList<>();
        for (byte key : timestamps.keySet()) {
            // Entries aged timeout ms or more are listed but left in the cache. With timeout 5000,
            // an entry stored 5000 ms ago is included.
            // Read once each: another thread may remove or store the key meanwhile.
            Long time = timestamps.get(key);
            Event value = values.get(key);
            if (time != null && value != null && System.currentTimeMillis() - time >= timeout) {
                expired.add(value);
            }
        }

        return expired;
    }
}
