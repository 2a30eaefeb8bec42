package pl.edu.sybeto.yadda.process.common.cache.dao.ehcache;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import pl.edu.sybeto.yadda.desklight.model.reference.Serializer;

/**
 * Keeps values in an Ehcache cache of the given name on the given CacheManager; the cache is
 * created with the given limits if the manager has none of that name. With a Serializer, values
 * are kept in their text form.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class EhcacheWrapper<K, V> implements CacheWrapper<K, V> {

    private final Ehcache cache;

    private final Serializer<Object> serializer;

    /**
     * @param maxInMemory the most values kept in memory
     * @param timeToIdle seconds a value is kept after its last use (unless eternal)
     * @param eternal whether values never expire
     * @param physical whether values over the memory limit go to disk
     */
    public EhcacheWrapper(String cacheName, CacheManager cacheManager, Serializer<Object> serializer, int maxInMemory,
            long timeToIdle, boolean eternal, boolean physical) {
        this.serializer = serializer;
        this.cache = cacheManager.addCacheIfAbsent(new Cache(cacheName, maxInMemory, physical, eternal, 0, timeToIdle));
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(K key) {
        Element element = cache.get(key);
        if (element == null) {
            return null;
        }
        Object value = element.getObjectValue();
        if (serializer != null && value != null) {
            return (V) serializer.deserialize((String) value);
        }
        return (V) value;
    }

    @Override
    public void put(K key, V value) {
        Object stored = (serializer != null && value != null) ? serializer.serialize(value) : value;
        cache.put(new Element(key, stored));
    }

    @Override
    public void removeAll() {
        cache.removeAll();
    }
}
