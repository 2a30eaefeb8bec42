package pl.edu.sybeto.yadda.client.browser.views.element;

/**
 * The browse view linking elements to their publishers.
 */
public class ElementPublisherView {
}
