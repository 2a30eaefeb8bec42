package pl.edu.sybeto.yadda.repo.id;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Generates ids of desklight objects.
 */
public final class DesklightYaddaIdUtils {

    private DesklightYaddaIdUtils() {
    }

    /**
     * @return the hex MD5 of the contributor's text, forenames and surname (null counts as
     *         empty), joined with '|'
     */
    public static String generateContributorMd5(String text, String forenames, String surname) {
        String source = nz(text) + "|" + nz(forenames) + "|" + nz(surname);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
