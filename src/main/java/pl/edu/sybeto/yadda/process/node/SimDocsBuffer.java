package pl.edu.sybeto.yadda.process.node;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.service2.similarity.SimilarityDocument;

/**
 * Collects similarity documents grouped by language and then by category, keeping the order in
 * which they were added.
 */
class SimDocsBuffer {

    private final Map<String, Map<String, List<SimilarityDocument>>> documents = new LinkedHashMap<String, Map<String, List<SimilarityDocument>>>();

    public void add(SimilarityDocument document) {
        Map<String, List<SimilarityDocument>> byCategory = documents.get(document.getLanguage());
        if (byCategory == null) {
            byCategory = new LinkedHashMap<String, List<SimilarityDocument>>();
            documents.put(document.getLanguage(), byCategory);
        }
        List<SimilarityDocument> list = byCategory.get(document.getCategory());
        if (list == null) {
            list = new ArrayList<SimilarityDocument>();
            byCategory.put(document.getCategory(), list);
        }
        list.add(document);
    }

    public Iterable<String> getLanguages() {
        return documents.keySet();
    }

    /**
     * @return the categories of the documents in the language (none for an unknown language)
     */
    public Iterable<String> getCategories(String lang) {
        Map<String, List<SimilarityDocument>> byCategory = documents.get(lang);
        return byCategory != null ? byCategory.keySet() : new ArrayList<String>();
    }

    /**
     * @return the documents of the language and category (an empty list when there are none)
     */
    public List<SimilarityDocument> getDocuments(String lang, String category) {
        Map<String, List<SimilarityDocument>> byCategory = documents.get(lang);
        List<SimilarityDocument> list = byCategory != null ? byCategory.get(category) : null;
        return list != null ? list : new ArrayList<SimilarityDocument>();
    }
}
