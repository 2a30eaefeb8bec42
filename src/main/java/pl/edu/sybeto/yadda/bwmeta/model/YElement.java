/*
 * Holds an element's id plus lists of languages, structures, contributors, affiliations, tag
 * lists, relations, category refs and content entries. Each list keeps insertion order, and its
 * getter returns the live list, so adding through the list or the add method has the same effect.
 * Lookups scan one list and return the first match, or null when nothing matches.
 */
package pl.edu.sybeto.yadda.bwmeta.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A bibliographic element (journal, volume, article, book...): its names, descriptions, ids,
 * dates and attributes, its place in hierarchies, contributors, keywords, relations, categories
 * and content.
 */
public class YElement extends AbstractElementInfo<YElement> implements YExportable {

    private static final long serialVersionUID = 1L;

    /**
     * Not final, unlike the lists; setId can replace it after construction, and toString reflects
     * the change.
     */
    private String id;
    private final List<YLanguage> languages = new ArrayList<YLanguage>();
    private final List<YStructure> structures = new ArrayList<YStructure>();
    private final List<YContributor> contributors = new ArrayList<YContributor>();
    private final List<YAffiliation> affiliations = new ArrayList<YAffiliation>();
    private final List<YTagList> tagLists = new ArrayList<YTagList>();
    private final List<YRelation> relations = new ArrayList<YRelation>();
    private final List<YCategoryRef> categoryRefs = new ArrayList<YCategoryRef>();
    private final List<YContentEntry<?>> contents = new ArrayList<YContentEntry<?>>();

    public YElement(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<YLanguage> getLanguages() {
        return languages;
    }

    public void addLanguage(YLanguage language) {
        languages.add(language);
    }

    /**
     * @return the first language, or null
     */
    public YLanguage getOneLanguage() {
        // The first language added counts as the element's main one, e.g. "en" for the example
        // article.
        return languages.isEmpty() ? null : languages.get(0);
    }

    public List<YStructure> getStructures() {
        return structures;
    }

    public void addStructure(YStructure structure) {
        structures.add(structure);
    }

    /**
     * @return the structure in this hierarchy, or null
     */
    public YStructure getStructure(String hierarchy) {
        // Null-safe match: a null hierarchy finds a structure whose hierarchy is null. When two
        // structures share a hierarchy, only the first is returned.
        for (YStructure structure : structures) {
            String h = structure.getHierarchy();
            if (h == null ? hierarchy == null : h.equals(hierarchy)) {
                return structure;
            }
        }
        return null;
    }

    public List<YContributor> getContributors() {
        return contributors;
    }

    public void addContributor(YContributor contributor) {
        contributors.add(contributor);
    }

    public List<YAffiliation> getAffiliations() {
        return affiliations;
    }

    public void addAffiliation(YAffiliation affiliation) {
        affiliations.add(affiliation);
    }

    /**
     * @return the affiliation with this id, or null
     */
    public YAffiliation getAffiliation(String ref) {
        // Contributors' affiliation refs are resolved here by id. A null ref matches nothing, even
        // an affiliation whose id is null.
        for (YAffiliation affiliation : affiliations) {
            if (ref != null && ref.equals(affiliation.getId())) {
                return affiliation;
            }
        }
        return null;
    }

    public List<YTagList> getTagLists() {
        return tagLists;
    }

    public void addTagList(YTagList tagList) {
        tagLists.add(tagList);
    }

    public List<YRelation> getRelations() {
        return relations;
    }

    public void addRelation(YRelation relation) {
        relations.add(relation);
    }

    public List<YCategoryRef> getCategoryRefs() {
        return categoryRefs;
    }

    public void addCategoryRef(YCategoryRef categoryRef) {
        categoryRefs.add(categoryRef);
    }

    public List<YContentEntry<?>> getContents() {
        return contents;
    }

    public void addContent(YContentEntry<?> content) {
        contents.add(content);
    }

    @Override
    public String toString() {
        // Shows only the id, e.g. YElement[bwmeta1.element.example-article], and none of the
        // lists.
        return "YElement[" + id + "]";
    }
}
