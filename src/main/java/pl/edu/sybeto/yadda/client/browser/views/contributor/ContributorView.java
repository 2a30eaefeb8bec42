package pl.edu.sybeto.yadda.client.browser.views.contributor;

/**
 * The browse view of contributors: one row per contributor of an element.
 */
public class ContributorView {
}
