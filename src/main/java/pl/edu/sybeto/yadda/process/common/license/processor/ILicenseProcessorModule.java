package pl.edu.sybeto.yadda.process.common.license.processor;

import pl.edu.sybeto.yadda.process.common.license.holder.IDataHolder;

/**
 * Data-stream modules able to license process.
 * @see YLicenseProcessingContext
 *
 * @param <Element>
 * @param <BatchHolder>
 */
public interface ILicenseProcessorModule<Element, BatchHolder extends IDataHolder> {

	/**
	 * Failures propagate as exceptions; handling them is left to the caller.
	 */
	public void process(YLicenseProcessingContext<Element, BatchHolder> context) throws Exception;
	
}
