/*
 * Builds one row for the category view from a category and its ancestor list. Each value goes to
 * the index that the inherited fieldIdx map gives for its field name, and any slot left null
 * becomes __null__.
 */
package pl.edu.sybeto.yadda.process.browser.views.category;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.YCategory;
import pl.edu.sybeto.yadda.client.browser.views.ViewConstants;
import pl.edu.sybeto.yadda.client.browser.views.category.CategoryView;
import pl.edu.sybeto.yadda.client.category.CategoryInfo;
import pl.edu.sybeto.yadda.repo.model.ModelUtils;

public class YCategoryView extends CategoryView {

	protected static final Logger log = LoggerFactory.getLogger(YCategoryView.class);
	
public static Serializable[] asTuple(YCategory cat, List<CategoryInfo> ancestors) {
		
		Serializable[] res = new Serializable[fields.size()];
		
		String name = cat.getOneName()==null ? null : cat.getOneName().getText();
		
		res[fieldIdx.get("name")] = name;
		res[fieldIdx.get("extId")] = cat.getId();
		res[fieldIdx.get("code")] = cat.getCode();
		res[fieldIdx.get("classExtId")] = cat.getClassification();
		// The sort key is the name after prefix swapping with no language, passed to trimString
		// with a limit of 1000.
		res[fieldIdx.get("sortkey")] = ModelUtils.trimString(ViewConstants.prefixSwapper.swapPrefix(name, null), 1000);
		// ancestors.get(0) supplies the parent code; an empty list leaves that slot as __null__.
		if (ancestors.size()>0) {
			res[fieldIdx.get("parentCode")] = ancestors.get(0).getCode();
		}
		res[fieldIdx.get("parentExtId")] = cat.getParent();
		
		// At most six ancestors are copied into the numbered ancestor fields; with two ancestors,
		// positions 0 and 1 are filled and the rest end up __null__.
		for (int i=0; i<ancestors.size() && i<6; i++) {
			CategoryInfo ci = ancestors.get(i);
			res[fieldIdx.get(FIELDS_ANCESTOR_NAME[i])] = ci.getName();
			res[fieldIdx.get(FIELDS_ANCESTOR_CODE[i])] = ci.getCode();
			res[fieldIdx.get(FIELDS_ANCESTOR_EXT_ID[i])] = ci.getExtId();
		}
		
		res[fieldIdx.get("name")] = name;

		for (int i=0; i<res.length; i++) {
			if (res[i] == null) {
				res[i] = "__null__"; // fake value instead of null
			}
		}
		
		return res;
	}
}
