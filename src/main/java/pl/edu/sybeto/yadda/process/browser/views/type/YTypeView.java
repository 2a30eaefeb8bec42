/*
 * Builds a three-column type tuple of an external id, the normalized default name and the type
 * label from YTypes, for AbstractNDA entities only.
 */
package pl.edu.sybeto.yadda.process.browser.views.type;

import java.io.Serializable;

import pl.edu.sybeto.yadda.bwmeta.model.AbstractNDA;
import pl.edu.sybeto.yadda.client.browser.views.ViewConstants;
import pl.edu.sybeto.yadda.client.browser.views.type.TypeView;

public class YTypeView extends TypeView {

	public static Serializable[] asTuple(String extId, Object entity){
		if ( entity instanceof AbstractNDA ) {

			AbstractNDA<?> e = (AbstractNDA<?>) entity;

			String name = e.getOneName() == null ? null : e.getOneName().getText();
			Serializable[] tuple = new Serializable[] {
					extId,
					ViewConstants.normalize(name, false),
					YTypes.resolveType(entity)
			};

			return tuple;
		}

		// Any other entity, including null, yields null rather than a tuple.
		return null;
	}

}
