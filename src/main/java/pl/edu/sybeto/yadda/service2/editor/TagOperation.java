package pl.edu.sybeto.yadda.service2.editor;

import java.util.Arrays;

import pl.edu.sybeto.yadda.service2.YaddaObjectID;

/**
 * Adds and removes tags of an object. Either array may be null (nothing to add or remove).
 */
public class TagOperation implements EditorOperation {

	private final YaddaObjectID object;

	private final String[] tagsToAdd;

	private final String[] tagsToRemove;

	public TagOperation(YaddaObjectID object, String[] tagsToAdd, String[] tagsToRemove) {
		this.object = object;
		this.tagsToAdd = tagsToAdd;
		this.tagsToRemove = tagsToRemove;
	}

	public YaddaObjectID getObject() {
		return object;
	}

	public String[] getTagsToAdd() {
		return tagsToAdd;
	}

	public String[] getTagsToRemove() {
		return tagsToRemove;
	}

	@Override
	public String toString() {
		return "TagOperation[" + object + ", add " + Arrays.toString(tagsToAdd)
				+ ", remove " + Arrays.toString(tagsToRemove) + "]";
	}
}
