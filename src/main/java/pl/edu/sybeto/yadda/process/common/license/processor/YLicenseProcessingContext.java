package pl.edu.sybeto.yadda.process.common.license.processor;

import pl.edu.sybeto.yadda.license.conf.CollectionConfigurationElement;
import pl.edu.sybeto.yadda.process.common.license.holder.IDataHolder;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;

/**
 * Most important structure in license processing.
 * It is used by every license application module:
 * <br>- read context - complete package inside one transaction,
 * <br>- creates few meta-structures needed by licensing algorithm,
 * <br>- creates all licensing information as editor or storage batch, 
 * <br>- implementations must process every phase of context (may allow *quick* pass)<br>
 * @see ILicenseProcessorModule
 * 
 * @param <Element>
 * @param <BatchHolder>
 */
public class YLicenseProcessingContext<Element, BatchHolder extends IDataHolder> {
	
	private final Element element;
	private final BatchHolder batchHolder;
	
	/**
	 * Not final, so a module can replace the configuration and later readers of this context see
	 * the new value.
	 */
	private CollectionConfigurationElement licenseConfig;

	private final ProcessContext processContext;
	
	/**
	 * Arguments are stored without null checks. Every module given this context gets the same
	 * holder, so they all append to one batch.
	 */
	public YLicenseProcessingContext(Element element, BatchHolder batchHolder, CollectionConfigurationElement licenseConfig, ProcessContext processContext) {
		this.element = element;
		this.batchHolder = batchHolder;
		this.licenseConfig = licenseConfig;
		this.processContext = processContext;
	}
	
	public Element getElement() {
		return element;
	}

	public BatchHolder getBatchHolder() {
		return batchHolder;
	}

	public CollectionConfigurationElement getLicenseConfig() {
		return licenseConfig;
	}
	
	public void setLicenseConfig(CollectionConfigurationElement licenseConfig) {
		this.licenseConfig = licenseConfig;
	}

	public ProcessContext getProcessContext() {
		return processContext;
	}

}
