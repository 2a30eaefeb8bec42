package pl.edu.sybeto.yadda.service2.catalog;

import java.util.Date;

/**
 * The catalog: stores the repository's objects with their tags, timestamps and flags.
 *
 * @param <T> type of the returned ids
 */
public interface ICatalogFacade<T> {

	/**
	 * Ids of the objects (deleted ones included) modified at or after from and before to that
	 * carry every given tag.
	 *
	 * @param from start of the period, inclusive
	 * @param to end of the period, exclusive
	 * @param tags required tags; null or empty means any
	 */
	CountingIterator<T> queryIds(Date from, Date to, String[] tags);

	/**
	 * Ids of the objects flagged dirty that carry every given tag (null or empty means any).
	 */
	CountingIterator<T> queryDirtyIds(String[] tags);
}
