package pl.edu.sybeto.yadda.process.model;

import pl.edu.sybeto.yadda.process.iterator.IIdExtractor;

/**
 * The id of a payload is the id of its catalog object.
 */
public class EnrichedPayloadIdExtractor implements IIdExtractor<EnrichedPayload<Object>> {

    @Override
    public String getId(EnrichedPayload<Object> item) {
        return item.getId();
    }
}
