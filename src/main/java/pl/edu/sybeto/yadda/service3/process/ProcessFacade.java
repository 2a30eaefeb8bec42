package pl.edu.sybeto.yadda.service3.process;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service3.process.protocol.ListProcessesEntry;
import pl.edu.sybeto.yadda.service3.process.stats.BasicProcessStats;

/**
 * The process manager: starts named processes and reports on them.
 */
public interface ProcessFacade {

	/**
	 * Starts the named process in the background.
	 *
	 * @param processName name of the process definition
	 * @param auxParams auxiliary parameters of the process context, handed over as they are
	 * @return id of the started process
	 */
	String start(String processName, Map<String, Serializable> auxParams) throws ServiceException;

	/**
	 * @return status and processed count of the process
	 */
	BasicProcessStats getBasicStats(String processId) throws ServiceException;

	/**
	 * Asks the process to stop; it ends with status INTERRUPTED.
	 */
	void interrupt(String processId) throws ServiceException;

	/**
	 * @return the processes known to the manager (finished ones may be included)
	 */
	List<ListProcessesEntry> listRunningProcesses() throws ServiceException;
}
