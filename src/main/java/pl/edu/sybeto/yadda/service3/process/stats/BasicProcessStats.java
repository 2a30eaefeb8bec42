package pl.edu.sybeto.yadda.service3.process.stats;

/**
 * Status of a process and its processed counts ([0] is the number of processed items).
 */
public class BasicProcessStats {

	private final StatusType status;

	private final int[] processedCount;

	public BasicProcessStats(StatusType status, int[] processedCount) {
		this.status = status;
		this.processedCount = processedCount;
	}

	public StatusType getStatus() {
		return status;
	}

	/**
	 * @return processed counts, [0] being the items processed so far; may be null
	 */
	public int[] getProcessedCount() {
		return processedCount;
	}
}
