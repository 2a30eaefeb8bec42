package pl.edu.sybeto.yadda.service3.storage;

import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service2.storage.operation.StorageOperation;
import pl.edu.sybeto.yadda.service3.ArchiveObjectFacade;

/**
 * The storage: writes archive objects.
 */
public interface IStorageFacade2 {

	/**
	 * Builds, without executing it, an operation saving the object at the path: the object's tags
	 * are added, the listed tags removed.
	 *
	 * @param path archive path of the object
	 * @param object the object with the tags to add
	 * @param content new content, null to keep the stored content
	 * @param tagsToRemove tags to remove, may be null
	 */
	StorageOperation buildSaveOperation(String path, ArchiveObjectFacade object, byte[] content, String[] tagsToRemove)
			throws ServiceException;
}
