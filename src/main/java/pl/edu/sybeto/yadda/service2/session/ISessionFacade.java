package pl.edu.sybeto.yadda.service2.session;

import java.util.List;

import pl.edu.sybeto.yadda.service2.exception.ServiceException;

/**
 * A transactional session on an index: additions and deletions are staged and made effective
 * by commit (deletions first) or dropped by rollback. A null list is a no-op.
 *
 * @param <T> type of the indexed documents
 */
public interface ISessionFacade<T> {

	/**
	 * Stages the addition (or replacement) of documents.
	 */
	void add(List<T> documents) throws ServiceException;

	/**
	 * Stages the deletion of the documents with the given ids.
	 */
	void delete(List<String> ids) throws ServiceException;

	/**
	 * Applies the staged deletions, then the staged additions.
	 */
	void commit() throws ServiceException;

	/**
	 * Drops the staged changes.
	 */
	void rollback() throws ServiceException;
}
