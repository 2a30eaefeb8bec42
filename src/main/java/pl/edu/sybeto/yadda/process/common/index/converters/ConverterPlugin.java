package pl.edu.sybeto.yadda.process.common.index.converters;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;

/**
 * A configurable step run at the end of a conversion: it completes the result from the payload.
 *
 * @param <T> type of the conversion result
 */
public interface ConverterPlugin<T> {

    void process(EnrichedPayload<YElement> payload, T result) throws YaddaException;
}
