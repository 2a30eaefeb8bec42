package pl.edu.sybeto.yadda.bwmeta.model;

import pl.edu.sybeto.yadda.repo.id.YaddaIdConstants;

/**
 * Ext ids of levels, and attribute keys, the model code compares with.
 */
public final class YConstants {

    public static final String EXT_LEVEL_JOURNAL_PUBLISHER = YaddaIdConstants.ID_LEVEL_JOURNAL_PUBLISHER;
    public static final String EXT_LEVEL_JOURNAL_JOURNAL = YaddaIdConstants.ID_LEVEL_JOURNAL_JOURNAL;
    public static final String EXT_LEVEL_JOURNAL_VOLUME = YaddaIdConstants.ID_LEVEL_JOURNAL_VOLUME;
    /** An issue of a journal is the Number level of the journal hierarchy. */
    public static final String EXT_LEVEL_JOURNAL_ISSUE = YaddaIdConstants.ID_LEVEL_JOURNAL_NUMBER;
    public static final String EXT_LEVEL_BOOK_BOOK = YaddaIdConstants.ID_LEVEL_BOOK_BOOK;

    /** Key of the older form of a category reference: an element attribute with two sub-attributes. */
    public static final String COMPAT_CATEGORY_REF = "category-ref";
    public static final String COMPAT_CATEGORY_REF_CLASSIFICATION = "classification";
    public static final String COMPAT_CATEGORY_REF_CODE = "code";

    private YConstants() {
    }
}
