package pl.edu.sybeto.yadda.process.common.cache.dao.ehcache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory cache holding at most maxElements values; when full, the value used longest ago
 * is dropped. Safe for use by several threads.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class SimpleCacheWrapper<K, V> implements CacheWrapper<K, V> {

    private final Map<K, V> values;

    public SimpleCacheWrapper(final int maxElements) {
        this.values = new LinkedHashMap<K, V>(16, 0.75f, true) {

            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxElements;
            }
        };
    }

    @Override
    public synchronized V get(K key) {
        return values.get(key);
    }

    @Override
    public synchronized void put(K key, V value) {
        values.put(key, value);
    }

    @Override
    public synchronized void removeAll() {
        values.clear();
    }
}
