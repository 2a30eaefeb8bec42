/*
 * Immutable row of the process manager's list, holding a process id, its process definition name,
 * and the StatusType the process had when the entry was built.
 */
package pl.edu.sybeto.yadda.service3.process.protocol;

import pl.edu.sybeto.yadda.service3.process.stats.StatusType;

/**
 * A process in the list of the process manager.
 */
public class ListProcessesEntry {

	private final String processId;

	private final String processName;

	/**
	 * Fixed at construction, so it does not track later status changes of the process.
	 */
	private final StatusType status;

	public ListProcessesEntry(String processId, String processName, StatusType status) {
		this.processId = processId;
		this.processName = processName;
		this.status = status;
	}

	public String getProcessId() {
		return processId;
	}

	public String getProcessName() {
		return processName;
	}

	public StatusType getStatus() {
		return status;
	}
}
