package pl.edu.sybeto.yadda.desklight.model.reference;

/**
 * Turns objects of one model type into a text form and back (used where objects are stored
 * outside memory, e.g. in a disk-backed cache).
 *
 * @param <T> the type of the serialized objects
 */
public interface Serializer<T> {

    /**
     * @return the text form of the object
     */
    String serialize(T object);

    /**
     * @return the object read back from a text made by {@link #serialize(Object)}
     */
    T deserialize(String data);
}
