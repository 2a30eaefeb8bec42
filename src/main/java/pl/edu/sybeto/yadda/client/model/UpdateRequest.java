package pl.edu.sybeto.yadda.client.model;

import java.io.Serializable;

/**
 * A request to process (update the derived data of) one catalog object.
 */
public class UpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * @return id of the object to process
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
