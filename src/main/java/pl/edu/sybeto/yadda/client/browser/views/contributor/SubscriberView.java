package pl.edu.sybeto.yadda.client.browser.views.contributor;

/**
 * The browse view of subscribers (libraries) of elements: one row per subscriber of an element.
 */
public class SubscriberView {

    /** Levels whose ancestors count as the top element of a row. */
    protected static final String[] TOP_LEVEL_EXTIDS = new String[] {
            "bwmeta1.level.hierarchy_Journal_Journal",
            "bwmeta1.level.hierarchy_Book_Book"};

    /** Contributor roles that make a subscriber row. */
    protected static final String[] ACCEPTED_ROLES = new String[] {"subscriber"};
}
