package pl.edu.sybeto.yadda.model.source;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YExportable;
import pl.edu.sybeto.yadda.bwmeta.model.YInstitution;
import pl.edu.sybeto.yadda.catalog.ModelDataSourceException;
import pl.edu.sybeto.yadda.model.ElementAncestors;
import pl.edu.sybeto.yadda.model.ElementComplete;
import pl.edu.sybeto.yadda.model.EnrichedObject;

/**
 * Source of bwmeta model objects with their catalog record data (tags, timestamps, deleted flag).
 * Every lookup returns null when the catalog holds no record of the given id; a deleted record is
 * returned with {@link EnrichedObject#isDeleted()} set.
 */
public interface YModelSource {

    /**
     * @param extId element id
     * @return the element with its stored ancestors and security entry
     */
    EnrichedObject<ElementComplete<YElement>> getEnrichedElementComplete(String extId) throws ModelDataSourceException;

    /**
     * @param id element id
     * @return the element (and its working copy, if any) with its stored ancestors
     */
    EnrichedObject<ElementAncestors<YElement>> getEnrichedElementWithAncestors(String id) throws ModelDataSourceException;

    /**
     * @param id id of any exportable object (element, person, institution, category...)
     */
    EnrichedObject<YExportable> getEnrichedExportable(String id) throws ModelDataSourceException;

    /**
     * @return the live institution of the given id, or null when there is none
     */
    YInstitution getInstitutionById(String id) throws ModelDataSourceException;
}
