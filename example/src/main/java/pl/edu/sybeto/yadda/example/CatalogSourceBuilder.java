package pl.edu.sybeto.yadda.example;

import pl.edu.sybeto.yadda.process.common.bwmeta.source.EnrichedPayloadSourceIteratorFactory;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.iterator.IIdExtractor;
import pl.edu.sybeto.yadda.process.iterator.ISourceIterator;
import pl.edu.sybeto.yadda.process.iterator.ISourceIteratorBuilder;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.process.model.EnrichedPayloadIdExtractor;

/**
 * The process engine's part of the example: the source of a flow, built by the factory from the
 * process context - the date range of the context ({@code updateRequests} false) or the update
 * requests under "updateRequest" ({@code updateRequests} true).
 */
public class CatalogSourceBuilder implements ISourceIteratorBuilder<EnrichedPayload<Object>> {

    private EnrichedPayloadSourceIteratorFactory sourceIteratorFactory;

    private boolean updateRequests;

    @Override
    public ISourceIterator<EnrichedPayload<Object>> build(ProcessContext ctx) throws Exception {
        if (updateRequests) {
            return sourceIteratorFactory.createUpdateRequestSourceIterator(ctx, false, false, false);
        }
        return sourceIteratorFactory.createDateRangeSourceIterator(ctx, false, false, true);
    }

    @Override
    public IIdExtractor<EnrichedPayload<Object>> getIdExtractor() {
        return new EnrichedPayloadIdExtractor();
    }

    public void setSourceIteratorFactory(EnrichedPayloadSourceIteratorFactory sourceIteratorFactory) {
        this.sourceIteratorFactory = sourceIteratorFactory;
    }

    public void setUpdateRequests(boolean updateRequests) {
        this.updateRequests = updateRequests;
    }
}
