package pl.edu.sybeto.yadda.client.browser.views.type;

/**
 * The browse view of object types: one row (id, name, type) per catalog object.
 */
public class TypeView {

    /** Name of the view. */
    public static final String VIEW_NAME = "type";
}
