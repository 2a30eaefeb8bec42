package pl.edu.sybeto.yadda.process.node;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.process.common.bwmeta.source.cache.AncestorCache;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;

/**
 * Node that fills payload with ancestors information. Ancestors data are read from a cache.
 * Deleted payloads are passed through unchanged.
 *
 */
public class AncestorsGeneratorNode implements IProcessingNode<EnrichedPayload<YElement>, EnrichedPayload<YElement>> {
    private AncestorCache ancestorCache;

    /**
     * Changes the payload in place and returns the same instance.
     */
    @Override
    public EnrichedPayload<YElement> process(EnrichedPayload<YElement> input, ProcessContext ctx) throws Exception {
        // Deleted payloads skip the cache lookup, so their ancestors stay as they were. For any
        // other payload the cache must be set first.
        if (!input.isDeleted()) {
            Ancestors ancestors = ancestorCache.getAncestors(input.getId());
            input.setAncestors(ancestors);
        }
        return input;
    }

	public void setAncestorCache(AncestorCache ancestorCache) {
		this.ancestorCache = ancestorCache;
	}

}
