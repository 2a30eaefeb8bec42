package pl.edu.sybeto.yadda.service3.process.stats;

/**
 * Status of a process. FINISHED and INTERRUPTED are final; a process stopped by an error or
 * by an interrupt request ends INTERRUPTED.
 */
public enum StatusType {
	RUNNING,
	FINISHED,
	INTERRUPTED
}
