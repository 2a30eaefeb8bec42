package pl.edu.sybeto.yadda.service3;

import pl.edu.sybeto.yadda.service2.YaddaObjectID;

/**
 * Metadata of an object stored in the archive: its id, its path and its tags.
 */
public class ArchiveObject2Meta {

	private final YaddaObjectID id;

	private final String path;

	private final String[] tags;

	public ArchiveObject2Meta(YaddaObjectID id, String path, String[] tags) {
		this.id = id;
		this.path = path;
		this.tags = tags;
	}

	public YaddaObjectID getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	/**
	 * @return the object's tags, e.g. "license:&lt;id&gt;"; may be null
	 */
	public String[] getTags() {
		return tags;
	}
}
