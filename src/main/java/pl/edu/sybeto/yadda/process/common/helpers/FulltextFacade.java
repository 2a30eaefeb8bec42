package pl.edu.sybeto.yadda.process.common.helpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.YContentDirectory;
import pl.edu.sybeto.yadda.bwmeta.model.YContentEntry;
import pl.edu.sybeto.yadda.bwmeta.model.YContentFile;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.repo.model.LocalizedText;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service3.ArchiveObjectPath;
import pl.edu.sybeto.yadda.service3.archive.IArchiveFacade2;

/**
 * Reads the full texts of an element from the archive: the contents of its plain-text files
 * (also inside content directories) stored at archive locations, decoded as UTF-8. Locations
 * outside the archive are not read.
 */
public class FulltextFacade {

    private static final Logger log = LoggerFactory.getLogger(FulltextFacade.class);

    private static final String PLAIN_TEXT = "plain-text";

    private IArchiveFacade2 archiveFacade;

    /**
     * @param lang language code given to the texts (may be null)
     * @return the texts in the order of the element's contents; a file that cannot be read is
     *         logged and left out
     */
    public List<LocalizedText> getFulltexts(YElement element, String lang) {
        List<String> locations = new ArrayList<String>();
        if (element.getContents() != null) {
            for (YContentEntry<?> entry : element.getContents()) {
                collectLocations(entry, locations);
            }
        }
        List<LocalizedText> result = new ArrayList<LocalizedText>();
        for (String location : locations) {
            try {
                byte[] content = archiveFacade.getContent(location);
                if (content != null) {
                    result.add(new LocalizedText(lang, new String(content, StandardCharsets.UTF_8)));
                }
            } catch (ServiceException e) {
                log.warn("Cannot read fulltext of element " + element.getId() + " from " + location, e);
            }
        }
        return result;
    }

    private void collectLocations(YContentEntry<?> entry, List<String> locations) {
        if (entry.isFile()) {
            YContentFile file = (YContentFile) entry;
            if (PLAIN_TEXT.equals(file.getType())) {
                for (String location : file.getLocations()) {
                    if (ArchiveObjectPath.isValid(location)) {
                        locations.add(location);
                    }
                }
            }
        } else if (entry.isDirectory()) {
            List<YContentEntry<?>> entries = ((YContentDirectory) entry).getEntries();
            if (entries != null) {
                for (YContentEntry<?> listed : entries) {
                    collectLocations(listed, locations);
                }
            }
        }
    }

    public void setArchiveFacade(IArchiveFacade2 archiveFacade) {
        this.archiveFacade = archiveFacade;
    }
}
