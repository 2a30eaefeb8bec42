package pl.edu.sybeto.yadda.process.common.helpers;

/**
 * Attributes the id collection attaches to the ids it gathers (see IdCache.addAttribute).
 */
public final class ProcessFlags {

    /**
     * The id is the publisher of a collected element.
     */
    public static final String ROLE_PUBLISHER = "publisher";

    private ProcessFlags() {
    }
}
