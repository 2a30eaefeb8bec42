package pl.edu.sybeto.yadda.client.browser.views.book;

/**
 * The browse view of book publishers: one row per publisher element.
 */
public class BookPublisherView {
}
