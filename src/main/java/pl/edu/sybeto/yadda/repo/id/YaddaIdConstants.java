/*
 * Holds the ext ids of hierarchy levels as string constants, each built by appending a hierarchy
 * name and a level name, joined by an underscore, to one shared prefix; for example, the journal
 * article level is bwmeta1.level.hierarchy_Journal_Article.
 */
package pl.edu.sybeto.yadda.repo.id;

/**
 * Ext ids of the levels of the hierarchies: {@code bwmeta1.level.hierarchy_<Hierarchy>_<Level>}.
 */
public final class YaddaIdConstants {

    private static final String LEVEL_PREFIX = "bwmeta1.level.hierarchy_";

    /**
     * Journal hierarchy levels, listed from publisher down to article and part.
     */
    public static final String ID_LEVEL_JOURNAL_PUBLISHER = LEVEL_PREFIX + "Journal_Publisher";
    public static final String ID_LEVEL_JOURNAL_JOURNAL = LEVEL_PREFIX + "Journal_Journal";
    public static final String ID_LEVEL_JOURNAL_YEAR = LEVEL_PREFIX + "Journal_Year";
    public static final String ID_LEVEL_JOURNAL_VOLUME = LEVEL_PREFIX + "Journal_Volume";
    public static final String ID_LEVEL_JOURNAL_NUMBER = LEVEL_PREFIX + "Journal_Number";
    public static final String ID_LEVEL_JOURNAL_ARTICLE = LEVEL_PREFIX + "Journal_Article";
    public static final String ID_LEVEL_JOURNAL_PART = LEVEL_PREFIX + "Journal_Part";

    /**
     * The book hierarchy has just the publisher and book levels in this class.
     */
    public static final String ID_LEVEL_BOOK_PUBLISHER = LEVEL_PREFIX + "Book_Publisher";
    public static final String ID_LEVEL_BOOK_BOOK = LEVEL_PREFIX + "Book_Book";

    /**
     * Scientific hierarchy levels: institution, entity and work.
     */
    public static final String ID_LEVEL_SCIENTIFIC_INSTITUTION = LEVEL_PREFIX + "Scientific_Institution";
    public static final String ID_LEVEL_SCIENTIFIC_ENTITY = LEVEL_PREFIX + "Scientific_Entity";
    public static final String ID_LEVEL_SCIENTIFIC_WORK = LEVEL_PREFIX + "Scientific_Work";

    private YaddaIdConstants() {
    }
}
