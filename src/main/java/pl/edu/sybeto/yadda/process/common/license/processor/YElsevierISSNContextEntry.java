/*
 * Keeps a journal's ISSN and EISSN together with a map from external id to publication date. The
 * map is filled through putDateForExtId and read through getDateForExtId.
 */
package pl.edu.sybeto.yadda.process.common.license.processor;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class YElsevierISSNContextEntry {

	private final String issn;
	
	private final String eissn;

	protected Map<String, Date> extIdToPublDateMap;
	
	public YElsevierISSNContextEntry(String issn, String eissn) {
		if (issn==null && eissn==null) {
			throw new InvalidParameterException("either ISSN or EISSN number should be not null!");
		}
		// The numbers are upper-cased so that a lower-case check character compares equal. Only
		// one of the two numbers may be null.
		this.issn = (issn!=null ? issn.toUpperCase() : null);
		this.eissn = (eissn!=null ? eissn.toUpperCase() : null);
		this.extIdToPublDateMap = new HashMap<String, Date>();
	}
	
	/**
	 * A second date for the same id replaces the first. An unknown id reads back as null.
	 */
	public void putDateForExtId(String extId, Date date) {
		extIdToPublDateMap.put(extId, date);
	}
	
	public Date getDateForExtId(String extId) {
		return extIdToPublDateMap.get(extId);
	}

	public String getIssn() {
		return issn;
	}

	public String getEissn() {
		return eissn;
	}
	
	
}
