/*
 * Clears previously imported metadata for each non-null payload in a batch by passing the
 * payload's id to the metadata importer; the payload's object and deletion flag are not consulted.
 */
package pl.edu.sybeto.yadda.process.node;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.tools.mdi.MetadataImporter;

public class MetadataCleanerNode implements ICollectionWriterNode<EnrichedPayload<YElement>> {

    protected final Logger log = LoggerFactory.getLogger(MetadataCleanerNode.class);
    
    private MetadataImporter metadataImporter;

    public void setMetadataImporter(MetadataImporter metadataImporter) {
        this.metadataImporter = metadataImporter;
    }

    @Override
    public void store(Collection<EnrichedPayload<YElement>> data, ProcessContext ctx) throws Exception {
        for (EnrichedPayload<YElement> payload : data) {
            // Null entries are skipped, so one gap in the batch does not stop the rest from being
            // cleaned.
            if (payload == null) {
                continue;
            }
            String extId = payload.getId();
            metadataImporter.cleanMetadata(extId);
        }
    }

}
