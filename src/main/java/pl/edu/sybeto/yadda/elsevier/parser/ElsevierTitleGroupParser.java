package pl.edu.sybeto.yadda.elsevier.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

import pl.edu.sybeto.yadda.common.utils.DateUtils;

/**
 * Reads a titlegroup file: which journals (by ISSN) each titlegroup holds and for which years.
 * <p>
 * The file is UTF-8 text, one entry a line: {@code titlegroupId;ISSN;firstYear;lastYear}.
 * The years are inclusive; an empty year leaves that end open. Blank lines and lines starting
 * with {@code #} are skipped. A journal with both an ISSN and an EISSN has a line for each, and
 * a journal appears once in a titlegroup.
 */
public class ElsevierTitleGroupParser {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Parses the titlegroup file.
     *
     * @param file the titlegroup file
     * @param canonizeIssns true to key the journals by canonized ISSN (see {@link #canonizeIssn(String)}),
     *        false to keep the ISSNs as written (trimmed)
     * @return titlegroups by titlegroup id, in file order
     * @throws ParserException when the file can't be read or a line breaks the format
     */
    public Map<String, TitleGroupEntry> process(Resource file, boolean canonizeIssns) throws ParserException {
        Map<String, TitleGroupEntry> result = new LinkedHashMap<String, TitleGroupEntry>();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            int lineNo = 0;
            while ((line = reader.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split(";", -1);
                if (fields.length != 4) {
                    throw new ParserException(file.getDescription() + ", line " + lineNo
                            + ": 4 fields expected (titlegroupId;ISSN;firstYear;lastYear): " + line);
                }
                String titleGroupId = fields[0].trim();
                String issn = canonizeIssns ? canonizeIssn(fields[1]) : fields[1].trim();
                if (titleGroupId.isEmpty() || issn.isEmpty()) {
                    throw new ParserException(file.getDescription() + ", line " + lineNo
                            + ": titlegroup id and ISSN must not be empty: " + line);
                }
                Integer firstYear = parseYear(fields[2], file, lineNo);
                Integer lastYear = parseYear(fields[3], file, lineNo);

                TitleGroupEntry titleGroup = result.get(titleGroupId);
                if (titleGroup == null) {
                    titleGroup = new TitleGroupEntry(titleGroupId);
                    result.put(titleGroupId, titleGroup);
                }
                if (titleGroup.getJournal(issn) != null) {
                    throw new ParserException(file.getDescription() + ", line " + lineNo
                            + ": journal " + issn + " given twice in titlegroup " + titleGroupId);
                }
                titleGroup.addJournal(new JournalEntry(issn, firstYear, lastYear));
            }
        } catch (IOException e) {
            throw new ParserException("cannot read titlegroup file " + file.getDescription(), e);
        }
        log.debug("parsed {} titlegroups from {}", result.size(), file.getDescription());
        return result;
    }

    /**
     * Canonical ISSN: upper case, every '-' removed, outer white space trimmed
     * (" 0028-083x " gives "0028083X").
     */
    private static String canonizeIssn(String issn) {
        return issn.toUpperCase().replace("-", "").trim();
    }

    private Integer parseYear(String field, Resource file, int lineNo) throws ParserException {
        String year = field.trim();
        if (year.isEmpty()) {
            return null;
        }
        try {
            return Integer.valueOf(year);
        } catch (NumberFormatException e) {
            throw new ParserException(file.getDescription() + ", line " + lineNo + ": bad year: " + year, e);
        }
    }

    /**
     * A titlegroup: its journals by ISSN.
     */
    public static class TitleGroupEntry {

        private final String id;

        private final Map<String, JournalEntry> journals = new HashMap<String, JournalEntry>();

        public TitleGroupEntry(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id + " " + journals.keySet();
        }

        public void addJournal(JournalEntry journal) {
            journals.put(journal.getIssn(), journal);
        }

        /**
         * @param canonicalIssn ISSN or EISSN in the form the file was parsed with
         * @return the journal, or null when it is not in the titlegroup
         */
        public JournalEntry getJournal(String canonicalIssn) {
            return journals.get(canonicalIssn);
        }
    }

    /**
     * A journal of a titlegroup and the years (inclusive, null = open) the titlegroup covers.
     */
    public static class JournalEntry {

        private final String issn;

        private final Integer firstYear;

        private final Integer lastYear;

        public JournalEntry(String issn, Integer firstYear, Integer lastYear) {
            this.issn = issn;
            this.firstYear = firstYear;
            this.lastYear = lastYear;
        }

        public String getIssn() {
            return issn;
        }

        /**
         * True when the year of the date is within the covered years. An unknown (null) date
         * counts as in range: the journal is in the titlegroup.
         */
        public boolean isDateInRange(Date publDate) {
            if (publDate == null) {
                return true;
            }
            Calendar calendar = DateUtils.getCalendar();
            calendar.setTime(publDate);
            int year = calendar.get(Calendar.YEAR);
            return (firstYear == null || year >= firstYear) && (lastYear == null || year <= lastYear);
        }
    }
}
