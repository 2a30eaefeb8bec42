package pl.edu.sybeto.yadda.service2.similarity;

import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service2.session.ISessionFacade;

/**
 * The similarity index, split in partitions by language and category.
 */
public interface ISimilarityIndexFacade {

	/**
	 * @return a session over the whole index (all partitions)
	 */
	ISessionFacade<SimilarityDocument> connect() throws ServiceException;

	/**
	 * @return a session on the partition of the given language and category
	 */
	ISessionFacade<SimilarityDocument> connect(String language, String category) throws ServiceException;

	/**
	 * Removes every document of every partition.
	 */
	void dropAllDocuments() throws ServiceException;
}
