/*
 * Turns an enriched payload carrying a YElement into an index document holder that either marks
 * the payload's id for deletion or carries one document to add. A payload that is not deleted
 * passes through two injected converters in turn: element to SElement, then SElement to
 * IndexDocument. The node then appends a day-precision last-modified date and, when present, the
 * element's modification and creation times. Both converters must be set through their setters
 * before process is called.
 */
package pl.edu.sybeto.yadda.process.node;

import java.io.Serializable;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.common.utils.DateUtils;
import pl.edu.sybeto.yadda.process.bwmeta.index.SObject2IndexDocumentConverter;
import pl.edu.sybeto.yadda.process.common.index.YElementToSElementConverter;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.process.model.IndexDocumentHolder;
import pl.edu.sybeto.yadda.search.model.SElement;
import pl.edu.sybeto.yadda.service.search.fields.TimestampField;
import pl.edu.sybeto.yadda.service.search.indexing.IndexDocument;

/**
 * A node that wraps around converters that themselves transform YElement into:
 * model SElement and that one further into IndexDocument. 
 * The main purpose is to provide additional fields.
 * 
 */
public class YElementToIndexDocumentNode implements IProcessingNode<EnrichedPayload<YElement>, IndexDocumentHolder> {

    private final static Logger               log = LoggerFactory.getLogger(YElementToIndexDocumentNode.class);

    private YElementToSElementConverter       elementConverter;

    private SObject2IndexDocumentConverter    sobjectConverter;

    /**
     * {@inheritDoc}
     */
    @Override
    public IndexDocumentHolder process(EnrichedPayload<YElement> payload, ProcessContext context) throws Exception {
        YElement element = payload.getObject();
        IndexDocumentHolder result = emptyDocumentHolder();
        // A live payload without an element yields an empty holder, so nothing is added or deleted
        // for it.
        if (!payload.isDeleted() && element == null) {
            log.warn("Payload not marked as deleted, but no YElement given. id:{}", payload.getId());
            return emptyDocumentHolder();
        }

        if (payload.isDeleted()) {
            // Deletion needs only the id, so the element is not converted even when it is present.
            result.setToDelete(payload.getId());
        } else {
            // Uses the current date, not the element's own timestamp, cut to day precision.
            String dateModified = DateUtils.dateToString(new Date(), DateUtils.Precision.DAY);

            Serializable flag = context.getAuxParam("disable_index_fulltext");
            // Full text is indexed unless the parameter reads "true" in any letter case; a missing
            // value or other text such as "yes" leaves it on.
            boolean indexFulltextFlag = flag != null ? !Boolean.parseBoolean(flag.toString()) : true;

            IndexDocument doc = createIndexDocument(payload, dateModified, indexFulltextFlag);
            result.setToAdd(doc);
        }

        return result;
    }

    private IndexDocumentHolder emptyDocumentHolder() {
        return new IndexDocumentHolder();
    }

    private IndexDocument createIndexDocument(EnrichedPayload<YElement> payload, String dateModified,
            boolean indexFulltextFlag) throws YaddaException {
        SElement sel = elementConverter.convert(payload, indexFulltextFlag);
        IndexDocument doc = sobjectConverter.convert(sel);
        doc.addField(TimestampField.LAST_MODIFIED.getFieldName(), dateModified);

        // Each timestamp is stored as epoch milliseconds in decimal text, so 1000 ms becomes
        // "1000"; a null timestamp adds no field.
        if (payload.getElementTimestamp() != null) {
            doc.addField("intModificationTimestamp", Long.toString(payload.getElementTimestamp()
                    .getTime()));
        }
        if (payload.getCreationTimestamp() != null) {
            doc.addField("intCreationTimestamp",
                    Long.toString(payload.getCreationTimestamp().getTime()));
        }
        return doc;
    }

    /**
     * Must be set before process runs, because it performs the first conversion step.
     */
    @Required
    public void setElementConverter(YElementToSElementConverter elementConverter) {
        this.elementConverter = elementConverter;
    }

    /**
     * Must be set before process runs, because it turns the SElement into the final document.
     */
    @Required
    public void setSobjectConverter(SObject2IndexDocumentConverter sobjectConverter) {
        this.sobjectConverter = sobjectConverter;
    }
}
