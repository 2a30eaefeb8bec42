package pl.edu.sybeto.yadda.process.bwmeta.index.converter;

import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.search.model.SElement;

/**
 * A step run on every converted SElement before it is indexed.
 */
public interface SElementPlugin {

    void process(SElement element) throws YaddaException;
}
