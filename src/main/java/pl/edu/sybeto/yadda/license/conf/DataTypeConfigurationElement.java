package pl.edu.sybeto.yadda.license.conf;

import java.io.Serializable;
import java.util.Set;

/**
 * Licence configuration of one data type of a collection: the licences to remove and to add.
 * Entries are "*" (remove all), licence names or "#key" of a picker (remove) or processor (add).
 */
public class DataTypeConfigurationElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final Set<String> licensesToBeRemoved;

	private final Set<String> licensesToBeAdded;

	/**
	 * @param name data type ("bwmeta", "fulltext", "content"; "*" = all)
	 */
	public DataTypeConfigurationElement(String name, Set<String> licensesToBeRemoved, Set<String> licensesToBeAdded) {
		this.name = name;
		this.licensesToBeRemoved = licensesToBeRemoved;
		this.licensesToBeAdded = licensesToBeAdded;
	}

	public String getName() {
		return name;
	}

	public Set<String> getLicensesToBeRemoved() {
		return licensesToBeRemoved;
	}

	public Set<String> getLicensesToBeAdded() {
		return licensesToBeAdded;
	}
}
