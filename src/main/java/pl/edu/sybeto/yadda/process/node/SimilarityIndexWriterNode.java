/*
 * Writes batches of enriched, categorized elements into a similarity index, but only when the
 * context parameter "processSimilarity" is true. store sorts each item. Deleted items give ids for
 * a single delete session. Live items with both language and category are converted and buffered,
 * then read back per language and category. Items holding only a working copy are skipped, and any
 * other item raises an exception. Deletions are committed first, then each language–category pair
 * gets its own add session. initialize can empty the whole index when "forceProcessAll" is set.
 */
package pl.edu.sybeto.yadda.process.node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.process.bwmeta.simcat.YElementToSimilarityDocumentConverter;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedCategorizedYElement;
import pl.edu.sybeto.yadda.service2.session.ISessionFacade;
import pl.edu.sybeto.yadda.service2.similarity.ISimilarityIndexFacade;
import pl.edu.sybeto.yadda.service2.similarity.SimilarityDocument;

/**
 * This class is responsible for storing similarity information in the similarity index.
 */
public class SimilarityIndexWriterNode implements ICollectionWriterNode<EnrichedCategorizedYElement>, IInitializableFinalizableNode {

    /*--- Variables ---*/

    /** Class logger */
    protected final Logger log                          = LoggerFactory.getLogger(SimilarityIndexWriterNode.class);

    /** Facade responsible for storing similarity information in the similarity index. */
    private ISimilarityIndexFacade similarityIndexFacade;

    /**
     * store fails the whole batch with an exception when this converter returns null for an
     * element.
     */
    private YElementToSimilarityDocumentConverter converter;

    @Override
    public void store(Collection<EnrichedCategorizedYElement> data, ProcessContext ctx) throws Exception {
        // A missing parameter disables the node. Otherwise Boolean.parseBoolean is true only for
        // "true", ignoring case, so "TRUE" enables it but "yes" or "1" does not.
        Serializable enableSimilarityNodeFlag = ctx.getAuxParam("processSimilarity");
        boolean nodeEnabled =
                enableSimilarityNodeFlag != null ? Boolean.parseBoolean(enableSimilarityNodeFlag.toString()) : false;
        if (nodeEnabled) {
            SimDocsBuffer buffer = new SimDocsBuffer();
            List<String> toBeDeletedIds = new ArrayList<String>();
            for (EnrichedCategorizedYElement enrichedPayload : data) {
                YElement element = enrichedPayload.getObject();
                // The deleted flag is tested before the object, so a deleted item is removed from
                // the index even if it still carries an element.
                if (enrichedPayload.isDeleted()) {
                    toBeDeletedIds.add(enrichedPayload.getId());
                } else if (element != null) {
                    // Elements lacking a language or category are only logged and skipped. They
                    // never fail the batch.
                    if (StringUtils.isEmpty(enrichedPayload.getLanguage()) || StringUtils.isEmpty(enrichedPayload.getCategory())) {
                        log.debug("Element " + enrichedPayload.getId() + " has no language or category and is ignored");
                    } else {
                        SimilarityDocument doc = converter.convert(enrichedPayload);
                        if (doc == null) {
                            // This throw happens before any session is opened, so nothing from the
                            // batch is written or deleted.
                            throw new YaddaException("Catalog element " + element.getId() + " could not be converted to SimilarityDocument");
                        } else {
                            buffer.add(doc);
                        }
                    }
                } else if (enrichedPayload.getWorkingCopyObject() != null) {
                    // only a working copy is present, skip it
                    continue;
                } else {
                    // Reached only when the item is not deleted and has neither an element nor a
                    // working copy.
                    throw new YaddaException("Null YElement received.");
                }
            }
            // All deletions go through one session opened without a language or category, and they
            // run before any additions.
            if (!toBeDeletedIds.isEmpty()) {
                ISessionFacade<SimilarityDocument> session = null;
                try {
                    session = this.similarityIndexFacade.connect();
                    session.delete(toBeDeletedIds);
                    session.commit();
                    // Clearing the reference after commit marks success, so the finally block
                    // rolls back only when delete or commit threw.
                    session = null;
                } finally {
                    if (session != null) {
                        try {
                            // A failing rollback is swallowed so that the original exception is
                            // the one that propagates.
                            session.rollback();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }
            // Each pair commits on its own. If a later pair fails, pairs already committed stay in
            // the index.
            for (String lang : buffer.getLanguages()) {
                for (String category : buffer.getCategories(lang)) {
                    ISessionFacade<SimilarityDocument> session = null;
                    try {
                        session = this.similarityIndexFacade.connect(lang, category);
                        session.add(buffer.getDocuments(lang, category));
                        session.commit();
                        session = null;
                    } finally {
                        if (session != null) {
                            try {
                                session.rollback();
                            } catch (Exception e) {
                                // ignore
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same parsing rule as store: a missing value yields defaultResult, and only "true"
     * (any case) yields true.
     */
    private boolean getBooleanContextParam(ProcessContext ctx, String paramName, boolean defaultResult) {
        Serializable flag = ctx.getAuxParam(paramName);
        return flag != null ? Boolean.parseBoolean(flag.toString()) : defaultResult;
    }

    /**
     * Setter for the {@link ISimilarityIndexFacade} implementation storing similarity information.
     * 
     * @param similarityFacade
     *            similarity information facade
     */
    @Required
    public void setSimilarityIndexFacade(ISimilarityIndexFacade similarityFacade) {
        this.similarityIndexFacade = similarityFacade;
    }

    /**
     * @param converter
     *            the converter to set
     */
    @Required
    public void setConverter(YElementToSimilarityDocumentConverter converter) {
        this.converter = converter;
    }

    @Override
    public void initialize(ProcessContext ctx) throws Exception {
        boolean forceProcessAll = getBooleanContextParam(ctx, "forceProcessAll", false);
        if (forceProcessAll) {
            // Emptying the index before any batch is stored lets a forced run rebuild it from the
            // incoming data alone.
            similarityIndexFacade.dropAllDocuments();
        }
    }

    /**
     * Holds no resources, so there is nothing to release after processing.
     */
    @Override
    public void finalize(ProcessContext ctx) throws Exception {
    }
}
