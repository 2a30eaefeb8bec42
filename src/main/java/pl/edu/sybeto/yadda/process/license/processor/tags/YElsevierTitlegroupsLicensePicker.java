/*
 * Filters a collection of license strings down to those beginning with the Elsevier titlegroup
 * prefix and returns them as a set. Null or empty input yields null, while non-empty input with no
 * matches yields an empty set.
 */
package pl.edu.sybeto.yadda.process.license.processor.tags;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.edu.sybeto.yadda.process.common.license.processor.picker.ILicensePicker;

/**
 * 
 * Elsevier-specific picker. Picks only "titlegroup" licenses from the list.
 * 
 */
public class YElsevierTitlegroupsLicensePicker implements ILicensePicker {

	@Override
	public Collection<String> pick(Collection<String> source, Map<String, Object> attrs) {
		if (source != null && source.size()>0){
			Set<String> result = new HashSet<String>();
			for (String currentSource:source){
				// Matching is by prefix only, and the attrs map is never read.
				if (currentSource.startsWith("aas.security.license.elsevier:titlegroup:")){
					result.add(currentSource);
				}
			}
			return result;
		} else {
			return null;
		}
	}

}
