package pl.edu.sybeto.yadda.service2;

import java.io.Serializable;

/**
 * Id of an object of the repository. Two ids are equal when their id strings are.
 */
public class YaddaObjectID implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	public YaddaObjectID(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof YaddaObjectID)) {
			return false;
		}
		String otherId = ((YaddaObjectID) obj).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
