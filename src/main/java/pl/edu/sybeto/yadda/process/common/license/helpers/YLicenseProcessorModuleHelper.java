package pl.edu.sybeto.yadda.process.common.license.helpers;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.service2.editor.TagOperation;

/**
 * Helpers of the license processor modules: reading license names from prefixed tags, and
 * reflecting a tag operation in the license sets a payload carries (the auxiliary licenses), so
 * that later nodes see the licenses the operation will leave.
 */
public final class YLicenseProcessorModuleHelper {

    private YLicenseProcessorModuleHelper() {
    }

    /**
     * Applies the operation's tags with the prefix to the payload's licenses.
     */
    public static void updateAuxilaryLicenses(EnrichedPayload<YElement> payload, TagOperation tagOp, String prefix) {
        Collection<String> updated = updateAuxilaryLicenses(payload.getLicenses(), tagOp, prefix);
        payload.getLicenses().clear();
        payload.getLicenses().addAll(updated);
    }

    /**
     * Applies the operation's tags with the prefix to the payload's content licenses.
     */
    public static void updateAuxilaryContentLicenses(EnrichedPayload<YElement> payload, TagOperation tagOp, String prefix) {
        payload.setContentLicenses(new HashSet<String>(updateAuxilaryLicenses(payload.getContentLicenses(), tagOp, prefix)));
    }

    /**
     * @return the license names of the tags that start with the prefix (the prefix cut off);
     *         empty for null tags
     */
    public static Set<String> extractLicenses(String[] tags, String prefix) {
        Set<String> result = new HashSet<String>();
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null && tag.startsWith(prefix)) {
                    result.add(tag.substring(prefix.length()));
                }
            }
        }
        return result;
    }

    /**
     * @return a new set: the source licenses without those the operation removes and with those
     *         it adds (only tags with the prefix count); the source licenses when the operation is
     *         null
     */
    public static Collection<String> updateAuxilaryLicenses(Set<String> sourceLicenses, TagOperation tagOp, String prefix) {
        Set<String> result = new HashSet<String>();
        if (sourceLicenses != null) {
            result.addAll(sourceLicenses);
        }
        if (tagOp != null) {
            result.removeAll(extractLicenses(tagOp.getTagsToRemove(), prefix));
            result.addAll(extractLicenses(tagOp.getTagsToAdd(), prefix));
        }
        return result;
    }
}
