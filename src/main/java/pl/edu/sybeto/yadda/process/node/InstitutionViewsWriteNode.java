/*
 * Keeps the browser view named by YTypeView.VIEW_NAME in step with a batch of enriched payloads. A
 * deleted payload has its row removed by id. A live payload holding an institution gets a row
 * stored through the browser facade.
 */
package pl.edu.sybeto.yadda.process.node;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Required;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YInstitution;
import pl.edu.sybeto.yadda.process.browser.views.type.YTypeView;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.service2.browse.facade.IBrowserFacade;

public class InstitutionViewsWriteNode implements ICollectionWriterNode<EnrichedPayload<YElement>> {

    private IBrowserFacade browserFacade;

    @Required
    public void setBrowserFacade(IBrowserFacade browserFacade) {
        this.browserFacade = browserFacade;
    }

    @Override
    public void store(Collection<EnrichedPayload<YElement>> data, ProcessContext ctx) throws Exception {
        for (EnrichedPayload<YElement> payload : data) {
            Object object = payload.getObject();
            // Deletion is checked first, so a deleted payload's row is removed whatever its object
            // is.
            if (payload.isDeleted()) {
                browserFacade.removeRow(YTypeView.VIEW_NAME, payload.getId());
            } else if (object instanceof YInstitution) {
                // Payloads holding any other kind of element are skipped; the stored row is built
                // from the payload id and the institution itself.
                browserFacade.storeRow(YTypeView.VIEW_NAME, YTypeView.asTuple(payload.getId(), object));
            }
        }
    }

}
