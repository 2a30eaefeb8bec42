// Stands in for the licence mapper of the sign-in/authorisation server (ILicenseMapper): licence names to bit positions.
package pl.edu.sybeto.yadda.stubs;

import java.util.ArrayList;
import java.util.List;

import pl.edu.sybeto.yadda.aas.proxy.licenses.ILicenseMapper;

/**
 * Numbers the configured licence names in the order given (the first is 0); any other name is
 * unknown (-1).
 */
public class InMemoryLicenseMapper implements ILicenseMapper {

    private final List<String> licenses = new ArrayList<String>();

    /**
     * @param licenses licence names; a name's (first) position in the list is its id
     */
    public void setLicenses(List<String> licenses) {
        this.licenses.clear();
        this.licenses.addAll(licenses);
    }

    @Override
    public int getLicenseId(String licenseName) {
        return licenses.indexOf(licenseName);
    }
}
