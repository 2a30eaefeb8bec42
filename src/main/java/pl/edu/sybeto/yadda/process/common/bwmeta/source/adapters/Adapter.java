package pl.edu.sybeto.yadda.process.common.bwmeta.source.adapters;

import pl.edu.sybeto.yadda.process.model.EnrichedPayload;

/**
 * Reads one object of a data source as a payload.
 */
public interface Adapter {

    /**
     * @return the payload of the object (a deleted payload for a deleted object), or null when
     *         the object cannot be read
     */
    EnrichedPayload<Object> read(String id);
}
