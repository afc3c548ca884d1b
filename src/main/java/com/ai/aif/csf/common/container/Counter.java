/*
 * Keeps a thread-safe long count per string key. A key is created at zero on its first increment
 * or decrement. get on an unseen key reads 0 without creating it, and toMap copies the current
 * values into a new map.
 */
package com.ai.aif.csf.common.container;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 按键计数，每个键一个long。
 */
public class Counter {
    private final ConcurrentHashMap<String, AtomicLong> counts = new ConcurrentHashMap<String, AtomicLong>();

    /**
     * Get-or-create: putIfAbsent lets one AtomicLong win when threads race, and the re-read
     * returns that winner, so no update is lost on a discarded counter.
     */
    private AtomicLong counter(String key) {
        AtomicLong c = counts.get(key);
        if (c == null) {
            counts.putIfAbsent(key, new AtomicLong());
            c = counts.get(key);
        }
        return c;
    }

    public long get(String key) {
        AtomicLong c = counts.get(key);
        return c == null ? 0 : c.get();
    }

    public long increasment(String key) {
        return counter(key).incrementAndGet();
    }

    public long decreasment(String key) {
        // Counts can go below zero; decrementing a new key gives -1.
        return counter(key).decrementAndGet();
    }

    public Map<String, Long> toMap() {
        // A separate map, so callers cannot change the live counts; values are read one by one,
        // not at a single instant.
        Map<String, Long> map = new HashMap<String, Long>();
        for (Map.Entry<String, AtomicLong> e : counts.entrySet()) {
            map.put(e.getKey(), e.getValue().get());
        }
        return map;
    }
}
