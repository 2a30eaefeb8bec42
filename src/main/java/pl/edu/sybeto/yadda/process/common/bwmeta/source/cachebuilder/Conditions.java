package pl.edu.sybeto.yadda.process.common.bwmeta.source.cachebuilder;

import java.util.Date;

/**
 * Class that should hold set of conditions (tipically retrieved from env. properties). Based on this conditions element ids should be validated.
 * 		
 *
 */
public class  Conditions  {
	
	/**
	 * Maximum time of processing (element created/updated before this time will be processed).
	 */
	
	private Date toDate;
	
	/**
	 * Elements last processed after this date are not refreshed.
	 */
	private Date cutoffDate;
	
	/**
	 * Should children be processed?
	 */
	
	private boolean processChildren;
	
	/**
	 * Should be only changes deleted to be processed?.
	 */
	private boolean onlyDeleted;
	
    /**
     * Should the processing be forced (timestamps won't be checked)?
     */
    private boolean forceProcess;
	
	/**
	 * Should the processing be forced (id timestamp won't be checked?).
	 */
	private boolean forceProcessAll;
    
    /**
     * Should processing of children be forced?
     */
    private boolean forceProcessChildren;

	/**
	 * Should publisher institution contributors be processed?.
	 */
	private boolean processContributorInstitutions;
	
	/**
	 * Should only elements with already computed ancestors be processed?.
	 */
	private boolean onlyPreprocessed;
	
	
	/**
	 * All flags are false and both dates null. So toDate sets no upper limit, and the refresh rule
	 * compares against the element timestamp.
	 */
	public Conditions() {
	}
	
	/**
	 * With onlyPreprocessed left false, a true forceProcessAll sends CollectNextId down its plain
	 * forced path. That path reads only these two flags.
	 */
	public Conditions(boolean forceProcessAll, boolean processContributorInstitutions) {
		this.forceProcessAll = forceProcessAll;
		this.processContributorInstitutions = processContributorInstitutions;
	}

    public Conditions(boolean onlyPreprocessed, Date toDate, Date cutoffDate,
            boolean processChildren, boolean onlyDeleted, boolean forceProcessAll,
            boolean processContributorInstitutions, boolean forceProcessChildren) {
        super();
        this.onlyPreprocessed = onlyPreprocessed;
        this.toDate = toDate;
        this.cutoffDate = cutoffDate;
        this.processChildren = processChildren;
        this.onlyDeleted = onlyDeleted;
        this.forceProcessAll = forceProcessAll;
        this.processContributorInstitutions = processContributorInstitutions;
        this.forceProcessChildren = forceProcessChildren;
        // forceProcess is reset explicitly so this constructor always leaves it false.
        this.setForceProcess(false);
    }

    public Conditions(boolean onlyPreprocessed, Date toDate, Date cutoffDate,
            boolean processChildren, boolean onlyDeleted, boolean forceProcessAll,
            boolean processContributorInstitutions, boolean forceProcessChildren, boolean forceProcess) {
        // Sets everything else first, then overrides the forceProcess reset made by the delegated
        // constructor.
        this(onlyPreprocessed, toDate, cutoffDate, processChildren, onlyDeleted, forceProcessAll,
                processContributorInstitutions, forceProcessChildren);
        this.setForceProcess(forceProcess);
    }

    /**
	 * @return the toDate
	 */
	public Date getToDate() {
		// A null value lets every timestamp pass the upper-limit check.
		return toDate;
	}
	/**
	 * @param toDate the toDate to set
	 */
	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
	
    /**
     * @return the cutoffDate
     */
    public Date getCutoffDate() {
        // When null, refresh means the element changed after it was last processed. When set, it
        // means it was last processed at or before this date.
        return cutoffDate;
    }

    /**
     * @param cutoffDate the cutoffDate to set
     */
    public void setCutoffDate(Date cutoffDate) {
        this.cutoffDate = cutoffDate;
    }
    /**
	 * @return the processChildren
	 */
	public boolean isProcessChildren() {
		return processChildren;
	}
	/**
	 * @param processChildren the processChildren to set
	 */
	public void setProcessChildren(boolean processChildren) {
		this.processChildren = processChildren;
	}
	/**
	 * @return the onlyDeleted
	 */
	public boolean isOnlyDeleted() {
		// When true, only deleted entries are accepted.
		return onlyDeleted;
	}
	/**
	 * @param onlyDeleted the onlyDeleted to set
	 */
	public void setOnlyDeleted(boolean onlyDeleted) {
		this.onlyDeleted = onlyDeleted;
	}
	
	
	/**
	 * @return the forceProcessAll
	 */
	public boolean isForceProcessAll() {
		// Besides bypassing timestamps, a true value stops all child collection. Combined with a
		// false onlyPreprocessed, it skips catalog reads entirely.
		return forceProcessAll;
	}
	/**
	 * @param forceProcessAll the forceProcessAll to set
	 */
	public void setForceProcessAll(boolean forceProcessAll) {
		this.forceProcessAll = forceProcessAll;
	}
	
	/*
	 * @return the processContributorInstitutions
	 */
	public boolean isProcessContributorInstitutions() {
		return processContributorInstitutions;
	}
	/**
	 * @param processContributorInstitutions the processContributorInstitutions to set
	 */
	public void setProcessContributorInstitutions(boolean processContributorInstitutions) {
		this.processContributorInstitutions = processContributorInstitutions;
	}
	
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Conditions [toDate=");
        builder.append(toDate);
        builder.append(", cutoffDate=");
        builder.append(cutoffDate);
        builder.append(", processChildren=");
        builder.append(processChildren);
        builder.append(", onlyDeleted=");
        builder.append(onlyDeleted);
        builder.append(", forceProcess=");
        builder.append(forceProcess);
        builder.append(", forceProcessAll=");
        builder.append(forceProcessAll);
        builder.append(", forceProcessChildren=");
        builder.append(forceProcessChildren);
        builder.append(", processContributorInstitutions=");
        builder.append(processContributorInstitutions);
        builder.append(", onlyPreprocessed=");
        builder.append(onlyPreprocessed);
        builder.append("]");
        return builder.toString();
    }

    /**
     * @return the onlyPreprocessed
     */
    public boolean isOnlyPreprocessed() {
        // When true, elements without stored ancestors are rejected. It also turns off the plain
        // forced path.
        return onlyPreprocessed;
    }

    /**
     * @param onlyPreprocessed the onlyPreprocessed to set
     */
    public void setOnlyPreprocessed(boolean onlyPreprocessed) {
        this.onlyPreprocessed = onlyPreprocessed;
    }

    /**
     * @return the forceProcessChildren
     */
    public boolean isForceProcessChildren() {
        return forceProcessChildren;
    }

    /**
     * @param forceProcessChildren the forceProcessChildren to set
     */
    public void setForceProcessChildren(boolean forceProcessChildren) {
        this.forceProcessChildren = forceProcessChildren;
    }

    /**
     * @return the forceProcess
     */
    public boolean isForceProcess() {
        // Bypasses timestamp and refresh checks like forceProcessAll, but children may still be
        // collected.
        return forceProcess;
    }

    /**
     * @param forceProcess the forceProcess to set
     */
    public void setForceProcess(boolean forceProcess) {
        this.forceProcess = forceProcess;
    }
	
}
