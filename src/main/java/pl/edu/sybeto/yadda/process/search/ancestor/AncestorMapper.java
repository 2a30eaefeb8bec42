package pl.edu.sybeto.yadda.process.search.ancestor;

import pl.edu.sybeto.yadda.bwmeta.model.YAncestor;
import pl.edu.sybeto.yadda.search.model.SElement;

/**
 * Extract relevant ancestor information from the current ancestor element.
 */
public interface AncestorMapper {

	/**
	 * May leave el unchanged when the ancestor is not one this mapper handles.
	 */
	void process(SElement el, YAncestor ancestor);

	String getAncestorLevel();

}
