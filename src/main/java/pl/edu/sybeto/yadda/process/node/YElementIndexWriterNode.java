/*
 * Converts each enriched YElement payload into an index addition or deletion for every index the
 * resolver assigns it to. It gathers all of these per index name before touching any index. store
 * fills a DocumentCollector, then opens one session per index name, applies that index's
 * deletions, then its additions, and commits. On failure it rolls back and rethrows. The four
 * setter-injected collaborators must be set before store runs.
 */
package pl.edu.sybeto.yadda.process.node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.common.utils.DateUtils;
import pl.edu.sybeto.yadda.process.bwmeta.index.ProcessIndexResolver;
import pl.edu.sybeto.yadda.process.bwmeta.index.SObject2IndexDocumentConverter;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.process.common.index.YElementToSElementConverter;
import pl.edu.sybeto.yadda.search.model.SElement;
import pl.edu.sybeto.yadda.service.search.fields.TimestampField;
import pl.edu.sybeto.yadda.service.search.indexing.IndexDocument;
import pl.edu.sybeto.yadda.service2.index.IIndexManagerFacade;
import pl.edu.sybeto.yadda.service2.session.ISessionFacade;

/**
 * Converts {@link YElement}s to {@link IndexDocument}s using {@link YElementToSElementConverter}
 * and {@link SObject2IndexDocumentConverter}, and indexes those documents.
 * 
 */
public class YElementIndexWriterNode implements ICollectionWriterNode<EnrichedPayload<YElement>> {

   private static final Logger log = LoggerFactory.getLogger(YElementIndexWriterNode.class);

   /**
    * Builds the SElement from a payload; it receives the fulltext flag computed in store.
    */
   private YElementToSElementConverter        elementConverter;

   private SObject2IndexDocumentConverter     sobjectConverter;

   private IIndexManagerFacade                indexManagerFacade;

   /**
    * Maps a payload's collections, deletion status and id to the index names it is written to.
    */
   private ProcessIndexResolver               indexResolver;

   @Override
   public void store(Collection<EnrichedPayload<YElement>> elements, ProcessContext context) throws Exception {
      // Computed once per call, so every document in one batch gets the same day-precision date.
      String dateModified = DateUtils.dateToString(new Date(), DateUtils.Precision.DAY);
      // Fulltext indexing stays on unless this aux param reads "true" in any letter case.
      Serializable flag = context.getAuxParam("disable_index_fulltext");
      // Any other value, such as "yes" or "1", makes parseBoolean return false, so fulltext stays
      // on; only a missing param or a "true" string turns it off.
      boolean indexFulltextFlag = flag == null || !Boolean.parseBoolean(flag.toString());
      DocumentCollector collector = new DocumentCollector();

      for (EnrichedPayload<YElement> payload : elements) {
         YElement element = payload.getObject();
         List<String> indexes = indexResolver.resolveIndexes(payload.getCollections(), payload.isDeleted(),
               payload.getId());
         // With an empty list, the loop below never runs, so the payload is dropped after this
         // warning.
         if (indexes.isEmpty()) {
            log.warn("Object " + payload.getId()
                  + " does not belong to any collection index - it will not be indexed");
         }

         for (String index : indexes) {
            // A deleted payload only queues its id for removal from each resolved index; continue
            // skips document building even when the object is present.
            if (payload.isDeleted()) {
               collector.addDeleted(index, payload.getId());
               if (log.isDebugEnabled())
                  log.debug("Document is deleted (YElement id: " + payload.getId());
               continue;
            }

            // A payload that is not deleted but carries no object produces neither an addition nor
            // a deletion.
            if (element != null) {
               IndexDocument doc = createIndexDocument(payload, dateModified, indexFulltextFlag);
               collector.add(index, doc);
            }
         }
      }

      // Covers every index that received a deletion, an addition or both.
      for (String indexName : collector.getIndexNames()) {
         ISessionFacade<IndexDocument> session = indexManagerFacade.connect(indexName);
         try {
            // Deletions go before additions within the same session and commit.
            session.delete(collector.getDeleted(indexName));
            session.add(collector.getDocuments(indexName));
            session.commit();
         } catch (Exception e) {
            // Rollback only covers the current index: indexes handled earlier in this loop stay
            // committed, and later ones are not touched once the exception propagates.
            session.rollback();
            throw e;
         }
      }
   }

   private IndexDocument createIndexDocument(EnrichedPayload<YElement> payload, String dateModified,
         boolean indexFulltextFlag) throws YaddaException {
      SElement sel = elementConverter.convert(payload, indexFulltextFlag);
      IndexDocument doc = sobjectConverter.convert(sel);
      // CREATED and LAST_MODIFIED both receive the batch date, so a freshly built document always
      // has equal timestamps.
      doc.addField(TimestampField.CREATED.getFieldName(), dateModified);
      doc.addField(TimestampField.LAST_MODIFIED.getFieldName(), dateModified);
      return doc;
   }

   @Required
   public void setElementConverter(YElementToSElementConverter elementConverter) {
      this.elementConverter = elementConverter;
   }

   @Required
   public void setSobjectConverter(SObject2IndexDocumentConverter sobjectConverter) {
      this.sobjectConverter = sobjectConverter;
   }

   @Required
   public void setIndexManagerFacade(IIndexManagerFacade indexManagerFacade) {
      this.indexManagerFacade = indexManagerFacade;
   }

   @Required
   public void setIndexResolver(ProcessIndexResolver indexResolver) {
      this.indexResolver = indexResolver;
   }

   /**
    * Groups pending deletions and additions by index name so each index is opened only once per
    * store call.
    */
   private final static class DocumentCollector {
      private final Map<String, List<String>> deletedDocuments = new HashMap<String, List<String>>();
      private final Map<String, List<IndexDocument>> documents = new HashMap<String, List<IndexDocument>>();

      /**
       * Creates the per-index list on first use; repeated ids are kept, not merged.
       */
      public void addDeleted(String indexName, String documentId) {
         List<String> deletedList = deletedDocuments.get(indexName);
         if (deletedList == null) {
            deletedList = new ArrayList<String>();
            deletedDocuments.put(indexName, deletedList);
         }
         deletedList.add(documentId);
      }

      public void add(String indexName, IndexDocument document) {
         List<IndexDocument> addedDocuments = documents.get(indexName);
         if (addedDocuments == null) {
            addedDocuments = new ArrayList<IndexDocument>();
            documents.put(indexName, addedDocuments);
         }
         addedDocuments.add(document);
      }

      /**
       * Builds a new set on each call, the union of both maps' keys, so an index with only
       * deletions or only additions is still included.
       */
      public Set<String> getIndexNames() {
         Set<String> result = new HashSet<String>();
         result.addAll(deletedDocuments.keySet());
         result.addAll(documents.keySet());
         return result;
      }

      /**
       * Returns the collector's own list, or null if nothing was queued for that index.
       */
      public List<String> getDeleted(String indexName) {
         return deletedDocuments.get(indexName);
      }

      public List<IndexDocument> getDocuments(String indexName) {
         return documents.get(indexName);
      }
   }

}
