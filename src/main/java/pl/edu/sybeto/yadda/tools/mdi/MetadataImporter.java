package pl.edu.sybeto.yadda.tools.mdi;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.common.YaddaException;

/**
 * Imports element metadata into an external metadata store and matches elements against it.
 */
public interface MetadataImporter {

    /**
     * Removes what the store holds for the object with this ext id.
     */
    void cleanMetadata(String extId) throws YaddaException;

    /**
     * Matches the element (with its ancestors, may be null) against the stored metadata.
     */
    void matchMetadata(YElement element, Ancestors ancestors) throws YaddaException;

    /**
     * Stores the element's metadata (with its ancestors, may be null).
     */
    void importMetadata(YElement element, Ancestors ancestors) throws YaddaException;
}
