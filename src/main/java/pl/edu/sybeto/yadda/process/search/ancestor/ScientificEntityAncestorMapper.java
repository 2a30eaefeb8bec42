/*
 * Records a scientific-entity ancestor on elements marked as scientific works, as an entity info
 * holding the ancestor's default name and identity that is attached to the element.
 */
package pl.edu.sybeto.yadda.process.search.ancestor;

import pl.edu.sybeto.yadda.bwmeta.model.YAncestor;
import pl.edu.sybeto.yadda.bwmeta.utils.YContributorUtils;
import pl.edu.sybeto.yadda.repo.id.YaddaIdConstants;
import pl.edu.sybeto.yadda.search.model.SElement;
import pl.edu.sybeto.yadda.search.model.SScientificEntityInfo;

public class ScientificEntityAncestorMapper extends AbstractAncestorMapper {

    public ScientificEntityAncestorMapper() {
        super(YaddaIdConstants.ID_LEVEL_SCIENTIFIC_ENTITY);
    }
    
	@Override
	public void process(SElement el, YAncestor ancestor) {
        // Both the level match and the scientific-work check must pass; otherwise the element is
        // left unchanged.
        if (isHandledAncestor(ancestor) && isScientificWork(el)) {
            SScientificEntityInfo seInfo = new SScientificEntityInfo();
            // The same name also goes into the element's ancestor names.
            seInfo.setEntityName(YContributorUtils.getDefaultName(ancestor));
            seInfo.setEntityExtId(ancestor.getIdentity());
            el.addInfo(seInfo);
            el.addAncestorName(seInfo.getEntityName());
        }
	}

}
