package pl.edu.sybeto.yadda.process.common.cache.dao.ehcache;

/**
 * A key-value cache.
 *
 * @param <K> key type
 * @param <V> value type
 */
public interface CacheWrapper<K, V> {

    /**
     * @return the cached value, or null when there is none
     */
    V get(K key);

    void put(K key, V value);

    void removeAll();
}
