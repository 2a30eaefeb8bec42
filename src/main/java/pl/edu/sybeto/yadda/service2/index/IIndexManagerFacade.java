package pl.edu.sybeto.yadda.service2.index;

import pl.edu.sybeto.yadda.service.search.indexing.IndexDocument;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service2.session.ISessionFacade;

/**
 * The search index manager.
 */
public interface IIndexManagerFacade {

	/**
	 * Opens a transactional session on one search index.
	 *
	 * @param indexName name of the index
	 */
	ISessionFacade<IndexDocument> connect(String indexName) throws ServiceException;
}
