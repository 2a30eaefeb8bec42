package pl.edu.sybeto.yadda.service2.browse.facade;

import java.io.Serializable;
import java.util.List;

import pl.edu.sybeto.yadda.service2.browse.BrowseException;

/**
 * The browse service: the relations between elements and the rows of the browse views.
 */
public interface IBrowserFacade {

	/**
	 * @param id element id
	 * @return ids of the direct children of the element (empty when none)
	 */
	List<String> getChildren(String id) throws BrowseException;

	/**
	 * Stores a row of a view, replacing the row with the same key.
	 *
	 * @param view view name
	 * @param row row values; row[0] is the key (the id)
	 */
	void storeRow(String view, Serializable[] row) throws BrowseException;

	/**
	 * Removes the row with the given key from a view (nothing when there is none).
	 */
	void removeRow(String view, String id) throws BrowseException;
}
