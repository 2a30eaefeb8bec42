package pl.edu.sybeto.yadda.service3;

/**
 * An archive object to be saved: the metadata of a stored object and the tags to put on it.
 */
public class ArchiveObjectFacade {

	private final ArchiveObject2Meta meta;

	private String[] tags;

	public ArchiveObjectFacade(ArchiveObject2Meta meta) {
		this.meta = meta;
	}

	public ArchiveObject2Meta getMeta() {
		return meta;
	}

	/**
	 * @return the tags to put on the object; may be null
	 */
	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}
}
