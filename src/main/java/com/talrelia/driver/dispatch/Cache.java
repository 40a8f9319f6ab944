/*
 * Keyed store contract with lookup, insert, a scan for entries past a timeout, and a per-key
 * timestamp.
 */
package com.talrelia.driver.dispatch;

import java.util.List;

public abstract class Cache<K, V> {
    public abstract V get(K key);

    public abstract V put(K key, V value);

    public abstract List<V> findExpired(long timeout);

    public abstract long getTimestamp(K key);
}
