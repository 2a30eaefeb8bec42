/*
 * Builds one row for the category view from a YCategory and its ancestor list. Each value is
 * placed at the index that the inherited fieldIdx gives for its field name, in an array sized to
 * the inherited fields list. Up to six ancestors fill the numbered ancestor columns, and every
 * slot left null becomes "__null__".
 */
package pl.edu.sybeto.yadda.process.common.browser.views.category;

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
        // Construct the resulting object array, one slot per view field.
	    Serializable[] res = new Serializable[fields.size()];

        // Prepare the result object array.
        String name = cat.getOneName()==null?null:cat.getOneName().getText();
        // Every field name used here must be present in fieldIdx, because the Integer it returns
        // is unboxed as an array index.
        res[fieldIdx.get("name")]		        = name;
        res[fieldIdx.get("extId")]             = cat.getId();
        res[fieldIdx.get("code")]              = cat.getCode();
        res[fieldIdx.get("classExtId")]        = cat.getClassification();
        // The name is prefix-swapped with no language code, then passed to ModelUtils.trimString
        // with 1000 as its bound.
        res[fieldIdx.get("sortkey")]           = ModelUtils.trimString(ViewConstants.prefixSwapper.swapPrefix(name, null), 1000);

        // ancestors must be non-null. Its first entry supplies parentCode, and an empty list
        // leaves that slot to become "__null__".
        if (ancestors.size() > 0) {
            res[fieldIdx.get("parentCode")]    = ancestors.get(0).getCode();
        }

        res[fieldIdx.get("parentExtId")]       = cat.getParent();
        // Only the first six ancestors are written. With eight ancestors, indices 0 to 5 fill
        // columns and 6 and 7 are dropped.
        for (int i=0; i<ancestors.size() && i<6; i++) {
            CategoryInfo ci = ancestors.get(i);
            res[fieldIdx.get(FIELDS_ANCESTOR_NAME[i])]     = ci.getName();
            res[fieldIdx.get(FIELDS_ANCESTOR_CODE[i])]     = ci.getCode();
            res[fieldIdx.get(FIELDS_ANCESTOR_EXT_ID[i])]   = ci.getExtId();
        }
        res[fieldIdx.get("name")]		= name;

        // No null fields allowed
        for (int i=0; i<res.length; i++) {
            // This also fills ancestor columns beyond the list's length and any field not assigned
            // above.
            if (res[i] == null) {
                res[i] = "__null__";
            }
        }
        return res;
    }
}
