/*
 * Records a scientific-institution ancestor on scientific-work elements: an institution info gets
 * the ancestor's identity and default name, is attached to the element, and that name joins the
 * element's ancestor names.
 */
package pl.edu.sybeto.yadda.process.search.ancestor;

import pl.edu.sybeto.yadda.bwmeta.model.YAncestor;
import pl.edu.sybeto.yadda.bwmeta.utils.YContributorUtils;
import pl.edu.sybeto.yadda.repo.id.YaddaIdConstants;
import pl.edu.sybeto.yadda.search.model.SElement;
import pl.edu.sybeto.yadda.search.model.SScientificInstitutionInfo;

public class ScientificInstitutionAncestorMapper extends AbstractAncestorMapper {

    public ScientificInstitutionAncestorMapper() {
        super(YaddaIdConstants.ID_LEVEL_SCIENTIFIC_INSTITUTION);
    }

    @Override
	public void process(SElement el, YAncestor ancestor) {
        if (isHandledAncestor(ancestor) && isScientificWork(el)) {
            SScientificInstitutionInfo siInfo = new SScientificInstitutionInfo();
            siInfo.setInstitutionExtId(ancestor.getIdentity());
            siInfo.setInstitutionName(YContributorUtils.getDefaultName(ancestor));
            el.addInfo(siInfo);
            // The name is read back from the info object, so the ancestor names get the same value
            // stored on the info.
            el.addAncestorName(siInfo.getInstitutionName());
        }
	}
}
