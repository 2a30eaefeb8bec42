/*
 * Maps a model object to a fixed type label by testing its class against the bwmeta model types in
 * sequence; YTypeView uses the result as the type column of its tuples.
 */
package pl.edu.sybeto.yadda.process.browser.views.type;

import pl.edu.sybeto.yadda.bwmeta.model.YCategory;
import pl.edu.sybeto.yadda.bwmeta.model.YClassification;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YHierarchy;
import pl.edu.sybeto.yadda.bwmeta.model.YInstitution;
import pl.edu.sybeto.yadda.bwmeta.model.YLevel;
import pl.edu.sybeto.yadda.bwmeta.model.YLicense;
import pl.edu.sybeto.yadda.bwmeta.model.YPerson;

public class YTypes {

	public static final String TYPE_ELEMENT = "ELEMENT";
	public static final String TYPE_PERSON = "PERSON";
	public static final String TYPE_INSTITUTION = "INSTITUTION";
	public static final String TYPE_LEVEL = "LEVEL";
	public static final String TYPE_HIERARCHY = "HIERARCHY";
	public static final String TYPE_IDENTIFIER_CLASS = "IDENTIFIER_CLASS";
	public static final String TYPE_CATEGORY_CLASS = "CATEGORY_CLASS";
	public static final String TYPE_CATEGORY = "CATEGORY";
	public static final String TYPE_LICENSE = "LICENSE";

	public static String resolveType(Object e){
		// The first matching instanceof check wins, so if one of these classes extends another,
		// reordering the checks changes the label returned.
		if ( e instanceof YElement )
			return TYPE_ELEMENT;
		else if ( e instanceof YPerson )
			return TYPE_PERSON;
		else if ( e instanceof YInstitution )
			return TYPE_INSTITUTION;
		else if ( e instanceof YLevel )
			return TYPE_LEVEL;
		else if ( e instanceof YHierarchy )
			return TYPE_HIERARCHY;
		else if ( e instanceof YClassification )
			return TYPE_CATEGORY_CLASS;
		else if ( e instanceof YCategory )
			return TYPE_CATEGORY;
		else if (e instanceof YLicense)
			return TYPE_LICENSE;

		// An object of any class not tested above, such as a plain string, ends in this exception
		// rather than a default label.
		throw new IllegalStateException("Unknown DL type" + e.getClass());
	}

}
