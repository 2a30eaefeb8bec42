package pl.edu.sybeto.yadda.service3;

/**
 * Paths of the archive namespace. An archive path is written either "yadda:" followed by the
 * path, or as an absolute path starting with "/". Anything else (e.g. "http://...") is a
 * location outside the archive.
 */
public class ArchiveObjectPath {

	/** Scheme of archive paths written as URIs. */
	public static final String ARCHIVE_SCHEME = "yadda:";

	/**
	 * @return true when the location is a path inside the archive namespace
	 */
	public static boolean isValid(String uriOrLocation) {
		return uriOrLocation != null
				&& (uriOrLocation.startsWith(ARCHIVE_SCHEME) || uriOrLocation.startsWith("/"));
	}
}
