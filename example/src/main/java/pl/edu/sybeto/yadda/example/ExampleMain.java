/*
 * Builds a Spring context from example-context.xml and fills the in-memory catalog with a journal,
 * a volume and an article, archiving the article's full text. It runs the indexing process once
 * and prints the index. It then changes the article, offers an edit event carrying an update
 * request on the editEvents queue, and polls the process manager until the update-request rebuild
 * process reports finished. Last, it prints the article's index document again and the editor
 * operations the recorder collected.
 */
package pl.edu.sybeto.yadda.example;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import pl.edu.sybeto.yadda.bwmeta.model.YAncestor;
import pl.edu.sybeto.yadda.bwmeta.model.YContentFile;
import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.bwmeta.model.YCurrent;
import pl.edu.sybeto.yadda.bwmeta.model.YDate;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YId;
import pl.edu.sybeto.yadda.bwmeta.model.YLanguage;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.bwmeta.model.YStructure;
import pl.edu.sybeto.yadda.bwmeta.model.YTagList;
import pl.edu.sybeto.yadda.client.model.UpdateRequest;
import pl.edu.sybeto.yadda.process.manage.IndexingProcessRunner;
import pl.edu.sybeto.yadda.repo.id.YaddaIdConstants;
import pl.edu.sybeto.yadda.service.search.indexing.IndexDocument;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.editor.EditEvent;
import pl.edu.sybeto.yadda.service2.editor.EditorOperation;
import pl.edu.sybeto.yadda.service3.process.protocol.ListProcessesEntry;
import pl.edu.sybeto.yadda.service3.process.stats.StatusType;
import pl.edu.sybeto.yadda.stubs.InMemoryArchive;
import pl.edu.sybeto.yadda.stubs.InMemoryCatalog;
import pl.edu.sybeto.yadda.stubs.InMemoryProcessManager;
import pl.edu.sybeto.yadda.stubs.InMemorySearchIndex;

/**
 * The example: does the process engine's part (example-context.xml wires the components with the
 * stand-ins), puts a journal, a volume and an article into the stand-in catalog, runs the indexing
 * runner, sends one edit event and prints what the index holds and the licence tag operations.
 */
public class ExampleMain {

    /**
     * Used as the hierarchy of every structure that element() builds, so all three elements sit in
     * one journal hierarchy.
     */
    private static final String HIERARCHY = "bwmeta1.hierarchy-class.hierarchy_Journal";
    private static final String JOURNAL = "bwmeta1.element.example-journal";
    private static final String VOLUME = "bwmeta1.element.example-volume";
    private static final String ARTICLE = "bwmeta1.element.example-article";

    public static void main(String[] args) throws Exception {
        // Try-with-resources closes the context and its beans even when a step throws, including
        // the timeout in waitForFinishedEdit.
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("example-context.xml")) {
            InMemoryCatalog catalog = context.getBean("catalog", InMemoryCatalog.class);
            InMemorySearchIndex index = context.getBean("searchIndex", InMemorySearchIndex.class);
            EditorOperationsRecorder editor = context.getBean("editorOperations", EditorOperationsRecorder.class);

            // The first three puts stamp the elements one hour back (3600 s × 1000 ms). The later
            // edit stamps the article with the current time, so its two versions carry different
            // change dates.
            Date changed = new Date(System.currentTimeMillis() - 3600 * 1000);
            // Ancestors are separate objects from the elements they name. The journal's ISSN is
            // therefore added both to the journal element and to the ancestor record that the
            // volume and article carry.
            YAncestor journalAncestor = ancestor(YaddaIdConstants.ID_LEVEL_JOURNAL_JOURNAL, JOURNAL, "Journal of Examples");
            YAncestor volumeAncestor = ancestor(YaddaIdConstants.ID_LEVEL_JOURNAL_VOLUME, VOLUME, "Volume 1");
            YElement journal = element(JOURNAL, YaddaIdConstants.ID_LEVEL_JOURNAL_JOURNAL, "Journal of Examples");
            journal.addId(new YId("bwmeta1.id-class.ISSN", "2000-0027"));
            journalAncestor.addId(new YId("bwmeta1.id-class.ISSN", "2000-0027"));
            catalog.put(journal, changed, "collection:example");
            // The volume lists only the journal as ancestor, while the article lists the volume
            // before the journal, matching element()'s nearest-first order.
            catalog.put(element(VOLUME, YaddaIdConstants.ID_LEVEL_JOURNAL_VOLUME, "Volume 1", journalAncestor), changed, "collection:example");
            YElement article = element(ARTICLE, YaddaIdConstants.ID_LEVEL_JOURNAL_ARTICLE, "On examples", volumeAncestor, journalAncestor);
            article.addLanguage(new YLanguage("en"));
            article.addDate(new YDate("published", 2020, 5, 1));
            // Each pair gives one person contributor in the author role, with a forenames name and
            // a surname name, both without a language.
            for (String[] name : new String[][] {{"Anna", "Nowak"}, {"Jan", "Kowalski"}}) {
                YContributor author = new YContributor("author", false);
                author.addName(new YName(null, name[0], "forenames"));
                author.addName(new YName(null, name[1], "surname"));
                article.addContributor(author);
            }
            YTagList keywords = new YTagList("keyword", new YLanguage("en"));
            keywords.addValue("examples");
            article.addTagList(keywords);
            YContentFile fulltext = new YContentFile("plain-text");
            fulltext.addLocation("yadda:/example/article.txt");
            article.addContent(fulltext);
            // The full text is stored in the archive under the same path that the content file
            // lists as its location.
            context.getBean("archive", InMemoryArchive.class).put("yadda:/example/article.txt",
                    "The full text of the example article.".getBytes(StandardCharsets.UTF_8));
            catalog.put(article, changed, "collection:example");

            // start() is called before run(), and the index is read only after run() returns.
            IndexingProcessRunner indexing = context.getBean("indexingProcessRunner", IndexingProcessRunner.class);
            indexing.start();
            indexing.run();
            System.out.println("== the index after the indexing run");
            print(index.getDocuments("example-index"));

            // A Polish title without a type is added, and the article is put again with the
            // current time as its change date.
            article.addName(new YName(new YLanguage("pl"), "O przykładach", null));
            catalog.put(article, new Date(), "collection:example");
            @SuppressWarnings("unchecked")
            BlockingQueue<EditEvent> editEvents = context.getBean("editEvents", BlockingQueue.class);
            // The event names the article as its only object, carries no editor operations and
            // holds one empty UpdateRequest.
            editEvents.offer(new EditEvent("example-user", new EditorOperation[0],
                    new YaddaObjectID[] {new YaddaObjectID(ARTICLE)}, new Serializable[] {new UpdateRequest()}));
            // The edit is handled outside this thread, so the index is read only after the rebuild
            // process is seen as finished.
            waitForFinishedEdit(context.getBean("processManager", InMemoryProcessManager.class));
            System.out.println("== the article after the edit event");
            // Only the article's document is printed. Map.of rejects null values, so this line
            // throws if the index holds no document under the article's id.
            print(Map.of(ARTICLE, index.getDocuments("example-index").get(ARTICLE)));

            System.out.println("== licence tag operations");
            for (EditorOperation operation : editor.getOperations()) {
                System.out.println(operation);
            }
        }
    }

    /** An element of the journal hierarchy; its ancestors nearest first. */
    private static YElement element(String id, String level, String name, YAncestor... ancestors) {
        YElement element = new YElement(id);
        element.addName(new YName(new YLanguage("en"), name, "canonical"));
        // Every element gets exactly one structure, in the journal hierarchy, with its own level
        // in YCurrent and the given ancestors in argument order.
        YStructure structure = new YStructure(HIERARCHY);
        structure.setCurrent(new YCurrent(level));
        for (YAncestor ancestor : ancestors) {
            structure.addAncestor(ancestor);
        }
        element.addStructure(structure);
        return element;
    }

    /**
     * Takes the level before the id, the reverse of element()'s order. The name is added as an
     * English canonical name, as for elements.
     */
    private static YAncestor ancestor(String level, String id, String name) {
        YAncestor ancestor = new YAncestor(level, id);
        ancestor.addName(new YName(new YLanguage("en"), name, "canonical"));
        return ancestor;
    }

    /**
     * Prints each document's id, then one line per field indented by four spaces, in the map's
     * iteration order.
     */
    private static void print(Map<String, IndexDocument> documents) {
        for (IndexDocument document : documents.values()) {
            System.out.println(document.getId());
            for (Map.Entry<String, List<String>> field : document.getFields().entrySet()) {
                System.out.println("    " + field.getKey() + " = " + field.getValue());
            }
        }
    }

    /**
     * Polls up to 600 times at 100 ms intervals, about 60 seconds, and returns at the first listed
     * process named UpdateRequestRebuildMetaProcess whose status is FINISHED.
     */
    private static void waitForFinishedEdit(InMemoryProcessManager processManager) throws Exception {
        for (int i = 0; i < 600; i++) {
            for (ListProcessesEntry process : processManager.listRunningProcesses()) {
                if ("UpdateRequestRebuildMetaProcess".equals(process.getProcessName()) && StatusType.FINISHED.equals(process.getStatus())) {
                    return;
                }
            }
            Thread.sleep(100);
        }
        // Reached only after all 600 polls miss.
        throw new IllegalStateException("The edit process did not finish");
    }
}
