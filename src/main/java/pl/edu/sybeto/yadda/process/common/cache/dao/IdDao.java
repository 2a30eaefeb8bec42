package pl.edu.sybeto.yadda.process.common.cache.dao;

/**
 * A store of ids kept outside memory, read in the order of adding.
 */
public interface IdDao {

    /**
     * @return the oldest id, removed from the store, or null when the store is empty
     */
    String poll();

    /**
     * @return true when the id was added
     */
    boolean add(String id);

    int size();

    void clear();

    boolean contains(String id);
}
