package pl.edu.sybeto.yadda.service3.archive;

import pl.edu.sybeto.yadda.service2.catalog.CountingIterator;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service3.ArchiveObject2Meta;

/**
 * The archive: objects stored under archive paths (see ArchiveObjectPath).
 */
public interface IArchiveFacade2 {

	/**
	 * Lists the metadata of every object stored under the path.
	 *
	 * @param path archive path
	 * @param withTags true to fill in the objects' tags
	 * @return the objects' metadata, or null when the path is unknown
	 */
	CountingIterator<ArchiveObject2Meta> queryObjects(String path, boolean withTags) throws ServiceException;

	/**
	 * @param path archive path (a location of the archive)
	 * @return the bytes of the object at the path
	 */
	byte[] getContent(String path) throws ServiceException;
}
