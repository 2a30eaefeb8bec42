/*
 * Base for ancestor mappers bound to one level string, given by each subclass's constructor;
 * subclasses call the guards below before copying ancestor data into the search element.
 */
package pl.edu.sybeto.yadda.process.search.ancestor;

import pl.edu.sybeto.yadda.bwmeta.model.YAncestor;
import pl.edu.sybeto.yadda.repo.id.YaddaIdConstants;
import pl.edu.sybeto.yadda.search.model.SElement;

/**
 * Fills ancestor information in given SElement.
 */
abstract class AbstractAncestorMapper implements AncestorMapper {

    private final String ancestorLevel;

    protected AbstractAncestorMapper(String ancestorLevel) {
		this.ancestorLevel = ancestorLevel;
	}

    @Override
    public abstract void process(SElement el, YAncestor ancestor);
    
    @Override
	public String getAncestorLevel() {
    	return ancestorLevel;
    }
   
    protected boolean isHandledAncestor(YAncestor ancestor) {
    	// Calls equals on the stored level, so an ancestor with a null level simply yields false.
    	return ancestorLevel.equals(ancestor.getLevel());
    }
    
	protected boolean isScientificWork(SElement el) {
        return el.getLevels() != null && el.getLevels().contains(YaddaIdConstants.ID_LEVEL_SCIENTIFIC_WORK);
    }
	
}
