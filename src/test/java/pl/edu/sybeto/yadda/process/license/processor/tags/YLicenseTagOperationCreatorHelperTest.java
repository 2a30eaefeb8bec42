/*
 * Tests prepareTagOperation, which compares an element's licences with sets to remove and to add.
 * It returns one TagOperation on the element, or null when nothing changes. Entries of those sets
 * may be plain licence names, "*", a processor key from processors or a picker key from pickers,
 * and every tag gets the given prefix. addRemove reduces a result to the sets [added, removed].
 */
package pl.edu.sybeto.yadda.process.license.processor.tags;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.process.common.license.holder.YComplexEditorStorageBatchHolder;
import pl.edu.sybeto.yadda.process.common.license.holder.YLicenseCollectionHolder;
import pl.edu.sybeto.yadda.process.common.license.processor.ILicenseProcessorModule;
import pl.edu.sybeto.yadda.process.common.license.processor.YLicenseProcessingContext;
import pl.edu.sybeto.yadda.process.common.license.processor.picker.ILicensePicker;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.service2.editor.TagOperation;

class YLicenseTagOperationCreatorHelperTest {

    static final String TGX = "aas.security.license.elsevier:titlegroup:x", TGY = "aas.security.license.elsevier:titlegroup:y";

    EnrichedPayload<YElement> payload = new EnrichedPayload<>("e", new YElement("e"), Set.of("c"), new HashSet<>(Set.of("a", "b")));
    YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> ctx =
            new YLicenseProcessingContext<>(payload, new YComplexEditorStorageBatchHolder(), null, null);
    Map<String, ILicenseProcessorModule<EnrichedPayload<YElement>, YLicenseCollectionHolder>> processors =
            Map.of("#m", c -> c.getBatchHolder().addAllLicenses(Set.of("a", "y")));
    Map<String, ILicensePicker> pickers = Map.of("#tg", new YElsevierTitlegroupsLicensePicker());

    static List<Set<String>> addRemove(TagOperation op) {
        if (op == null) {
            return null;
        }
        assertEquals("e", op.getObject().getId());
        // A null tag array counts as empty.
        return List.of(set(op.getTagsToAdd()), set(op.getTagsToRemove()));
    }

    static Set<String> set(String[] tags) {
        return tags == null ? Set.of() : Set.of(tags);
    }

    List<Set<String>> op(Set<String> source, Set<String> remove, Set<String> add) throws Exception {
        return addRemove(YLicenseTagOperationCreatorHelper.prepareTagOperation(source, "p:", remove, add, processors, pickers, ctx));
    }

    @Test
    void removesAllButKeptAndAddsMissingLicencesOfTheElement() throws Exception {
        // This overload takes the licences a and b from the payload: "*" removes a, b is kept, and
        // c is added.
        assertEquals(List.of(Set.of("license:c"), Set.of("license:a")), addRemove(YLicenseTagOperationCreatorHelper
                .prepareTagOperation(ctx, "license:", Set.of("*"), Set.of("b", "c"), processors, pickers)));
    }

    @Test
    void plainNamesProcessorKeysAndNoChange() throws Exception {
        // Only a is removed; z is absent and is ignored.
        assertEquals(List.of(Set.of(), Set.of("p:a")), op(Set.of("a", "b"), Set.of("a", "z"), null));
        // Removing and adding a cancel out, so no operation results.
        assertNull(op(Set.of("a"), Set.of("z"), Set.of("a")));
        assertNull(op(Set.of("a"), Set.of(), Set.of()));
        // no licences yet: removals are moot, processor keys resolved, unknown keys skipped
        assertEquals(List.of(Set.of("p:x", "p:a", "p:y"), Set.of()), op(Set.of(), Set.of("*"), Set.of("x", "#m", "#none")));
        // a licence the processor gives is kept though "*" removes
        assertEquals(List.of(Set.of("p:y"), Set.of("p:b")), op(Set.of("a", "b"), Set.of("*"), Set.of("#m")));
        // a is already held, so only c and the processor's y are added.
        assertEquals(List.of(Set.of("p:c", "p:y"), Set.of()), op(Set.of("a"), Set.of(), Set.of("a", "c", "#m")));
    }

    @Test
    void pickerKeyRemovesOnlyPickedLicences() throws Exception {
        // The picker takes the titlegroup licences. TGY is added back, so only TGX is removed, and
        // the unknown key is skipped.
        assertEquals(List.of(Set.of(), Set.of("p:" + TGX)), op(Set.of("a", TGX, TGY), Set.of("#tg", "#none"), Set.of(TGY)));
        ILicensePicker picker = pickers.get("#tg");
        assertNull(picker.pick(null, null));
        // Null and empty input give null, not an empty set.
        assertNull(picker.pick(Set.of(), null));
        assertEquals(Set.of(TGX), picker.pick(List.of("a", TGX), null));
    }
}
