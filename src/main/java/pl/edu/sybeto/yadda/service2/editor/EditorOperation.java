package pl.edu.sybeto.yadda.service2.editor;

/**
 * An operation of the editor on an object of the repository, queued and executed later.
 */
public interface EditorOperation {
}
