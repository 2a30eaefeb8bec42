package pl.edu.sybeto.yadda.client.browser.views.journal;

/**
 * The browse view of journal publishers: one row per name of a publisher element.
 */
public class PublisherView {
}
