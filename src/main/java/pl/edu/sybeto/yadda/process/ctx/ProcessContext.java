package pl.edu.sybeto.yadda.process.ctx;

import java.io.Serializable;
import java.util.Map;

/**
 * The context of one process run: its id and name, and the auxiliary parameters the process was
 * started with. The parameter map is the one given, so values stored by one node are seen by the
 * nodes run after it.
 */
public class ProcessContext {

    private final String processId;

    private final String processName;

    private final Map<String, Serializable> auxParams;

    public ProcessContext(String processId, String processName, Map<String, Serializable> auxParams) {
        this.processId = processId;
        this.processName = processName;
        this.auxParams = auxParams;
    }

    public String getProcessId() {
        return processId;
    }

    public String getProcessName() {
        return processName;
    }

    /**
     * @return the value stored under the key, or null when there is none
     */
    public Serializable getAuxParam(String key) {
        return auxParams.get(key);
    }

    /**
     * True when the key is present, even if a null value is stored under it.
     */
    public boolean containsAuxParam(String key) {
        return auxParams.containsKey(key);
    }

    /**
     * Stores a value under the key, replacing an earlier one.
     */
    public void storeAuxParam(String key, Serializable value) {
        auxParams.put(key, value);
    }
}
