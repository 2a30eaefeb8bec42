package pl.edu.sybeto.yadda.process.common.license.holder;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects the licenses a license processor module finds for an element.
 */
public class YLicenseCollectionHolder implements IDataHolder {

    private final Set<String> licenses = new HashSet<String>();

    public void addAllLicenses(Collection<String> licenses) {
        this.licenses.addAll(licenses);
    }

    public Set<String> getLicenses() {
        return licenses;
    }
}
