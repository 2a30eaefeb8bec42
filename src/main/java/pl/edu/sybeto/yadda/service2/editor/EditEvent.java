package pl.edu.sybeto.yadda.service2.editor;

import java.io.Serializable;

import pl.edu.sybeto.yadda.service2.YaddaObjectID;

/**
 * Reports editor operations done on objects of the repository. The additional data are
 * parallel to the object ids (entry i belongs to id i).
 */
public class EditEvent {

	private final String userId;

	private final EditorOperation[] operations;

	private final YaddaObjectID[] objectIDs;

	private final Serializable[] additionalData;

	/**
	 * @param userId who made the change, may be null
	 * @param operations the operations done, may be null
	 * @param objectIDs ids of the changed objects
	 * @param additionalData data per changed object, parallel to objectIDs
	 */
	public EditEvent(String userId, EditorOperation[] operations, YaddaObjectID[] objectIDs, Serializable[] additionalData) {
		this.userId = userId;
		this.operations = operations;
		this.objectIDs = objectIDs;
		this.additionalData = additionalData;
	}

	public String getUserId() {
		return userId;
	}

	public EditorOperation[] getOperations() {
		return operations;
	}

	public YaddaObjectID[] getObjectIDs() {
		return objectIDs;
	}

	public Serializable[] getAdditionalData() {
		return additionalData;
	}
}
