/*
 * Reads go to the map without locking. A miss takes the instance lock, so loads for all keys of
 * one cache run one at a time.
 */
package com.ai.aif.csf.common.container;

import com.ai.aif.csf.common.exception.CsfException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 懒加载缓存：缺少的键在第一次get时由加载器加载一次；加载结果为null时不缓存。
 */
public class LazyLoadCacheMap<K, V> {

    public interface IValueLoader<K, V> {
        V loadByKey(K key) throws CsfException;
    }

    private final ConcurrentHashMap<K, V> cache = new ConcurrentHashMap<K, V>();
    private final IValueLoader<K, V> loader;

    public LazyLoadCacheMap(IValueLoader<K, V> loader) {
        this.loader = loader;
    }

    public V get(K key) throws CsfException {
        V value = cache.get(key);
        if (value != null) {
            return value;
        }
        synchronized (this) {
            // Second check under the lock skips the load if another thread cached the key while
            // this one waited.
            value = cache.get(key);
            if (value == null) {
                // A loader exception propagates and nothing is cached, so a later get loads again;
                // a null result is likewise reloaded on each get.
                value = loader.loadByKey(key);
                if (value != null) {
                    cache.put(key, value);
                }
            }
        }
        return value;
    }
}
