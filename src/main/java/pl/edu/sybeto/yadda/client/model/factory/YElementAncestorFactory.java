/*
 * Builds the Ancestor summary of a bwmeta element. createAncestor copies the id, level and
 * timestamp it is given, then derives names, contributors, published date, identifiers and a
 * remote-content flag from the element, with hasRemoteContent scanning content file locations for
 * the last.
 */
package pl.edu.sybeto.yadda.client.model.factory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.bwmeta.model.YContentEntry;
import pl.edu.sybeto.yadda.bwmeta.model.YContentFile;
import pl.edu.sybeto.yadda.bwmeta.model.YContributor;
import pl.edu.sybeto.yadda.bwmeta.model.YDate;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.bwmeta.model.YId;
import pl.edu.sybeto.yadda.bwmeta.model.YName;
import pl.edu.sybeto.yadda.bwmeta.utils.YContributorUtils;
import pl.edu.sybeto.yadda.client.model.Ancestor;
import pl.edu.sybeto.yadda.client.model.IContributor;
import pl.edu.sybeto.yadda.client.utils.contributor.ContributorUtils;
import pl.edu.sybeto.yadda.desklight.model.Contributor;
import pl.edu.sybeto.yadda.desklight.model.CustomDate;
import pl.edu.sybeto.yadda.service3.ArchiveObjectPath;

/**
 * Makes the {@link Ancestor} entry of a {@link YElement}: its id, the given level and timestamp,
 * its default name (first name) and other names, contributors, "published" date, identifiers by id
 * class (the first value of each class) and whether any content file lies outside the archive.
 */
public class YElementAncestorFactory implements AncestorFactory<YElement> {

    @Override
    public Ancestor createAncestor(YElement element, Date timestamp, String level) {
        Ancestor result = new Ancestor();
        result.setExtid(element.getId());
        result.setLevelExtid(level);
        result.setTimestamp(timestamp);

        // Names equal to this one are left out of the additional names, while the default name
        // text itself comes from YContributorUtils.
        YName defaultName = element.getOneName();
        result.setDefaultName(YContributorUtils.getDefaultName(element));
        List<YName> additionalNames = new ArrayList<YName>();
        for (YName name : element.getNames()) {
            if (!name.equals(defaultName)) {
                additionalNames.add(name);
            }
        }
        result.setAdditionalNames(additionalNames);

        List<IContributor> contributors = new ArrayList<IContributor>();
        for (YContributor yContributor : element.getContributors()) {
            // A contributor that is not an institution is recorded as a person; forenames and
            // surname are the texts of its first names of those types, or null.
            Contributor contributor = new Contributor(
                    yContributor.isInstitution() ? Contributor.CONTRIBUTOR_TYPE.INSTITUTION : Contributor.CONTRIBUTOR_TYPE.PERSON,
                    yContributor.getRole(), ContributorUtils.getTextOf(yContributor),
                    ContributorUtils.nameText(yContributor.getOneName("forenames")),
                    ContributorUtils.nameText(yContributor.getOneName("surname")));
            // The ext id is the contributor's identity, set after construction because the
            // constructor takes no id.
            contributor.setExtId(yContributor.getIdentity());
            contributors.add(contributor);
        }
        result.setContributors(contributors);

        YDate published = YContributorUtils.getPublishedDate(element);
        // A year of 0 counts as no date; a month or day of 0 shortens the text, so 2005, 3, 0
        // gives 2005-03.
        if (published != null && published.getYear() != 0) {
            result.setPublishedDate(new CustomDate(published.getYear(), published.getMonth(), published.getDay()));
        }

        Map<String, String> identifiers = new HashMap<String, String>();
        for (YId id : element.getIds()) {
            // Only the first id of each scheme is kept, later ids of the same scheme are dropped,
            // and the HashMap keeps no order.
            if (!identifiers.containsKey(id.getScheme())) {
                identifiers.put(id.getScheme(), id.getValue());
            }
        }
        result.setAdditionalIdentifiers(identifiers);

        result.setRemoteContent(hasRemoteContent(element));
        return result;
    }

    /**
     * Returns true at the first location of any file entry that ArchiveObjectPath rejects;
     * non-file entries and files without locations leave the result false.
     */
    private boolean hasRemoteContent(YElement element) {
        for (YContentEntry<?> entry : element.getContents()) {
            if (entry.isFile()) {
                // The cast relies on isFile having confirmed the entry is a content file.
                for (String location : ((YContentFile) entry).getLocations()) {
                    if (!ArchiveObjectPath.isValid(location)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
