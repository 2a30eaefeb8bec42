/*
 * Imports metadata for a batch of enriched payloads, but only when the call is switched on. The
 * aux parameter stored under CONTEX_KEY decides this for each call, and processByDefault applies
 * when that parameter is absent. Each non-null payload with a non-null element is then passed,
 * with its ancestors, to the metadata importer.
 */
package pl.edu.sybeto.yadda.process.node;

import java.io.Serializable;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.client.model.Ancestors;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.tools.mdi.MetadataImporter;

public class MetadataImporterNode implements ICollectionWriterNode<EnrichedPayload<YElement>> {

    protected final Logger log = LoggerFactory.getLogger(MetadataImporterNode.class);
    
    private MetadataImporter metadataImporter;
    
    /**
     * Off unless configured, so a call whose context has no flag imports nothing.
     */
    private boolean processByDefault = false;
    
    public static final String CONTEX_KEY = "indexRefmeta";
    
    public void setMetadataImporter(MetadataImporter metadataImporter) {
        this.metadataImporter = metadataImporter;
    }
    
    public void setProcessByDefault(boolean processByDefault) {
        this.processByDefault = processByDefault;
    }

    @Override
    public void store(Collection<EnrichedPayload<YElement>> data, ProcessContext ctx) throws Exception {
        Serializable flag = ctx.getAuxParam(CONTEX_KEY);
        // The flag is read through toString, so only "true" in any case enables import; "yes"
        // disables it even when the default is true.
        boolean storeNode = flag != null ? Boolean.parseBoolean(flag.toString()) : processByDefault;
        if (storeNode) {
            for (EnrichedPayload<YElement> payload : data) {
                if (payload == null) {
                    continue;
                }
                YElement element = payload.getObject();
                if (element != null) {
                    Ancestors ancestors = payload.getAncestors();
                    metadataImporter.importMetadata(element, ancestors);
                }
            }
        }
    }

}
