package pl.edu.sybeto.yadda.service2.storage.operation;

/**
 * An operation on the storage, built by the storage service and executed later by a writer.
 */
public interface StorageOperation {
}
