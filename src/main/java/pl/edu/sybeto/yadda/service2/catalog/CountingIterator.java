package pl.edu.sybeto.yadda.service2.catalog;

import java.util.Iterator;

/**
 * Iterator over the results of a service query.
 */
public interface CountingIterator<T> extends Iterator<T> {
}
