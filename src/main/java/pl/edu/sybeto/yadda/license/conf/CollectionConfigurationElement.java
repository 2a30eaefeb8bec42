package pl.edu.sybeto.yadda.license.conf;

import java.io.Serializable;
import java.util.Map;

/**
 * Licence configuration of one collection ("*" = any collection without an entry of its own):
 * its data types by name ("*" = all data types).
 */
public class CollectionConfigurationElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String collectionId;

	private final Map<String, DataTypeConfigurationElement> dataTypesMap;

	public CollectionConfigurationElement(String collectionId, Map<String, DataTypeConfigurationElement> dataTypesMap) {
		this.collectionId = collectionId;
		this.dataTypesMap = dataTypesMap;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public Map<String, DataTypeConfigurationElement> getDataTypesMap() {
		return dataTypesMap;
	}
}
