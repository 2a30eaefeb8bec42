/*
 * Asks the metadata importer to match metadata for each element in a batch, passing the payload's
 * ancestors along. Unlike the import node it runs on every call, with no context flag to turn it
 * off.
 */
package pl.edu.sybeto.yadda.process.node;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.tools.mdi.MetadataImporter;

public class MetadataMatcherNode implements ICollectionWriterNode<EnrichedPayload<YElement>> {

    protected final Logger log = LoggerFactory.getLogger(MetadataMatcherNode.class);

    private MetadataImporter metadataImporter;

    public void setMetadataImporter(MetadataImporter metadataImporter) {
        this.metadataImporter = metadataImporter;
    }

    @Override
    public void store(Collection<EnrichedPayload<YElement>> data, ProcessContext ctx) throws Exception {
        for (EnrichedPayload<YElement> payload : data) {
            // Null payloads are skipped here, and payloads whose element is null are skipped
            // below; neither stops the rest of the batch.
            if (payload == null) {
                continue;
            }
            YElement element = payload.getObject();
            if (element != null) {
                Ancestors ancestors = payload.getAncestors();
                metadataImporter.matchMetadata(element, ancestors);
            }
        }
    }

}
