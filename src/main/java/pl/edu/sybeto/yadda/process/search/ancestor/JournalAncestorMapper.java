/*
 * Copies a journal-level ancestor into the search element as a journal descendant info holding the
 * ancestor's default name and identity, and adds that name to the element's ancestor names.
 */
package pl.edu.sybeto.yadda.process.search.ancestor;

import pl.edu.sybeto.yadda.bwmeta.model.YAncestor;
import pl.edu.sybeto.yadda.bwmeta.utils.YContributorUtils;
import pl.edu.sybeto.yadda.repo.id.YaddaIdConstants;
import pl.edu.sybeto.yadda.search.model.SElement;
import pl.edu.sybeto.yadda.search.model.SJournalDescendantInfo;

public class JournalAncestorMapper extends AbstractAncestorMapper {

    public JournalAncestorMapper() {
		super(YaddaIdConstants.ID_LEVEL_JOURNAL_JOURNAL);
    }


	@Override
	public void process(SElement el, YAncestor ancestor) {
        // Any element qualifies here; only the ancestor's level is checked, not the element's own
        // levels.
        if (isHandledAncestor(ancestor)) {
            SJournalDescendantInfo jdi = new SJournalDescendantInfo();
            jdi.setJournalName(YContributorUtils.getDefaultName(ancestor));
            jdi.setJournalExtId(ancestor.getIdentity());
            el.addInfo(jdi);
            el.addAncestorName(jdi.getJournalName());
        }
	}
}
