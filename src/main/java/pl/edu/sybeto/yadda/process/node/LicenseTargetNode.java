/*
 * Applies license tags to a bibliographic element and to the archive objects its content points
 * at, following a license configuration chosen per collection. initialize reads the processing
 * flag, registers one module per data type ("bwmeta", "fulltext", "content") in processorsMap,
 * parses the license configuration and stores a copy in the process context under
 * "license_config_parsed". process reads that copy back and, for each collection of the element,
 * picks a configuration entry and runs the matching data-type modules. The modules gather tag
 * operations and storage operations into a batch holder made for that call, and process then
 * appends them to the payload. initialize must run on the same context before process, because
 * process depends on processorsMap and on the stored configuration.
 */
package pl.edu.sybeto.yadda.process.node;

import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.xml.sax.SAXException;

import pl.edu.sybeto.yadda.bwmeta.model.YContentDirectory;
import pl.edu.sybeto.yadda.bwmeta.model.YContentEntry;
import pl.edu.sybeto.yadda.bwmeta.model.YContentFile;
import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.common.YaddaException;
import pl.edu.sybeto.yadda.license.conf.CollectionConfigurationElement;
import pl.edu.sybeto.yadda.license.conf.DataTypeConfigurationElement;
import pl.edu.sybeto.yadda.license.conf.LicenseConfigurationParser;
import pl.edu.sybeto.yadda.process.common.license.helpers.YLicenseProcessorModuleHelper;
import pl.edu.sybeto.yadda.process.common.license.holder.YComplexEditorStorageBatchHolder;
import pl.edu.sybeto.yadda.process.common.license.holder.YLicenseCollectionHolder;
import pl.edu.sybeto.yadda.process.common.license.processor.ILicenseProcessorModule;
import pl.edu.sybeto.yadda.process.common.license.processor.YLicenseProcessingContext;
import pl.edu.sybeto.yadda.process.common.license.processor.picker.ILicensePicker;
import pl.edu.sybeto.yadda.process.license.processor.tags.YLicenseTagOperationCreatorHelper;
import pl.edu.sybeto.yadda.process.ctx.ProcessContext;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.process.stats.error.fatality.InterruptProcessingException;
import pl.edu.sybeto.yadda.service2.catalog.CountingIterator;
import pl.edu.sybeto.yadda.service2.editor.TagOperation;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service2.storage.operation.StorageOperation;
import pl.edu.sybeto.yadda.service3.ArchiveObject2Meta;
import pl.edu.sybeto.yadda.service3.ArchiveObjectFacade;
import pl.edu.sybeto.yadda.service3.ArchiveObjectPath;
import pl.edu.sybeto.yadda.service3.archive.IArchiveFacade2;
import pl.edu.sybeto.yadda.service3.storage.IStorageFacade2;

/**
 * Processes licenses for bwmeta, fulltext and content data types.
 * 
 * Processing of particular data type is done by ILicenseProcessorModule implementation.
 * Processing is defined in anonymous inner classes. Modules are bound to each data type by internal map field.
 * Binding takes place in initialize method. To run license processing process context must contain
 * true value bound to processLicenses key in auxiliary parameters (otherwise defaultProcessingFlag is used).
 * Implementers must ensure node's initialize method is invoked prior to process invocation as this 
 * node instantiates its processors there and stores parsed configuration in process context.
 * 
 * Licenses configuration is read by default from defaultLicenseConfigLocation spring
 * bean field. Invoker could override this configuration externally by storing resource path of
 * new licenses configuration under the license_config_loc aux param key. Resource path is resolved
 * by spring's ResourceLoader.
 * If license_config_loc is not set in auxiliary parameters the default one is used.
 * Invoker could also store whole licenses configuration content under the license_config_content key.
 * In such a case neither resource specified by license_config_loc 
 * nor defaultLicenseConfigLocation is used.
 * 
 * Different behaviour of LicenseTargetNode can be set via injectable fields defined in spring context:
 * 1) defaultProcessingFlag - default value of processLicenses auxiliary parameter, by default set to false,
 * 2) processOnlyUnlicensed - set to true if unlicensed elements should be processed only,
 * 3) interruptWhenNoLicensingForCollection - set to true if processing should be interrupted when
 *    no licensing for collection found,
 * 4) defaultLicenseConfigLocation - resource with license configuration XML,
 * 5) licenseConfigSchemaLocation - location of licenses configuration XML Schema,
 * 6) licensePickersMap - initial map of ILicensePicker's,
 * 7) licenseProcessorsMap - initial map of ILicenseProcessorModule's,
 * 8) archiveFacade - IArchiveFacade2 service is required to query yadda archive objects,
 * 9) storageFacade - IStorageFacade2 service is required for storage operations in case of file and directories contents.
 */
public class LicenseTargetNode implements IInitializableFinalizableNode, 
	IProcessingNode<EnrichedPayload<YElement>, EnrichedPayload<YElement>>, ResourceLoaderAware {

	protected final Logger log = LoggerFactory.getLogger(LicenseTargetNode.class);
	
	/**
	 * Set by Spring through ResourceLoaderAware, and used only to resolve the "license_config_loc"
	 * path in initialize.
	 */
	protected ResourceLoader resourceLoader;
	
	/**
	 * Fallback used by doPerformProcessing when the context has no "processLicenses" aux param; it
	 * is consulted in both initialize and process.
	 */
	protected boolean defaultProcessingFlag = false;
	
	/**
	 * When true, process skips any element whose license collection is non-null and non-empty.
	 */
	protected boolean processOnlyUnlicensed = false;
	
	/**
	 * When true, a collection with neither its own configuration entry nor a "*" entry ends
	 * processing with InterruptProcessingException; when false, it is only logged as a warning.
	 */
	protected boolean interruptWhenNoLicensingForCollection = false;
	
	/**
	 * Read only when neither "license_config_content" nor "license_config_loc" is present in the
	 * aux params.
	 */
	protected Resource defaultLicenseConfigLocation;
	
	/**
	 * Passed to the LicenseConfigurationParser constructor, which checks the parsed XML against
	 * it.
	 */
	protected String licenseConfigSchemaLocation;
	
	/**
	 * Not used directly here; it is handed to YLicenseTagOperationCreatorHelper each time a tag
	 * operation is built.
	 */
	private Map<String, ILicensePicker> licensePickersMap;

	/**
	 * Injected modules that are passed through to the tag operation helper and are never invoked
	 * directly by this class; they are separate from processorsMap.
	 */
	private Map<String, ILicenseProcessorModule<EnrichedPayload<YElement>, YLicenseCollectionHolder>> licenseProcessorsMap;
	
	/**
	 * Data-type modules keyed "bwmeta", "fulltext" and "content", filled in initialize only when
	 * processing is enabled, and shared by every later process call on this node.
	 */
	private Map<String, ILicenseProcessorModule<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder>> processorsMap;
	
	protected IArchiveFacade2 archiveFacade;

	protected IStorageFacade2 storageFacade;
	
	/**
	 * Config source precedence is inline "license_config_content", then the "license_config_loc"
	 * resource, then defaultLicenseConfigLocation. SAX and IO failures during parsing are rethrown
	 * unchecked as RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initialize(ProcessContext ctx) throws Exception {
		try {
			boolean doProcessLicenses = doPerformProcessing(ctx);
			
			if(doProcessLicenses) {			
				// A new map is built on each enabled initialize, replacing any modules registered
				// by an earlier run.
				this.processorsMap = new HashMap<String, ILicenseProcessorModule<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder>>();
		
				/*
				 * preparing bwmeta data type module
				 */
				processorsMap.put("bwmeta", new ILicenseProcessorModule<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder>() {
				    // The bwmeta module diffs the element's own licenses against the data-type
				    // config under the "license:" prefix, mirrors the result into the element's
				    // auxiliary licenses and queues it as an editor operation. A null tag
				    // operation means nothing changes.
				    @Override
					public void process(YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> ctx)
					throws Exception
					{
				    	try {
					    	// Uses the "bwmeta" entry of the collection's data types, or the "*"
					    	// entry when "bwmeta" is absent.
					    	DataTypeConfigurationElement dataType = getProperDataType(ctx.getLicenseConfig().getDataTypesMap(), "bwmeta");
					    	
					    	TagOperation tagOp = YLicenseTagOperationCreatorHelper.prepareTagOperation(ctx,
					    			"license:", dataType.getLicensesToBeRemoved(), dataType.getLicensesToBeAdded(), 
					    			licenseProcessorsMap, licensePickersMap);
					    
					    	if(tagOp != null) {
					    		YLicenseProcessorModuleHelper.updateAuxilaryLicenses(ctx.getElement(), tagOp, "license:");
					    		
					    		/*
					    		 * updating editor operation in global batch holder
					    		 */
					    		ctx.getBatchHolder().putEditorOperation(tagOp);
					    	}
				    	} catch (YaddaException e) {
				    		// Wrapped as a plain Exception so that the dispatcher in process logs
				    		// it and goes on with the other data types.
				    		throw new Exception(e);
				    	}
					}
				});
				
				
				/*
				 * preparing fulltext data type module
				 */
				processorsMap.put("fulltext", new ILicenseProcessorModule<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder>() {
				    // The fulltext module turns each plain-text file location of the element into
				    // storage operations that retag the matching archive objects.
				    @Override
					public void process(YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> ctx)
					throws Exception
					{
				    	try {
					    	// A set, so that a location listed by several content entries yields
					    	// its storage operations only once.
					    	Set<String> uris = new HashSet<String>();
					    	
					    	if(ctx.getElement().getObject() != null && ctx.getElement().getObject().getContents() != null) {
						    	for(YContentEntry<?> contentEntry : ctx.getElement().getObject().getContents()) {
						    		
						    		/*
						    		 * collecting fulltext locations only
						    		 */
						    		uris.addAll(getFulltextContentURIsOnly(contentEntry));
						    	}
					    	}
					    	
					    	if(uris.isEmpty()) {
					    		// Only used in the log message; a missing object leaves it empty.
					    		String extId = "";
					    		if(ctx.getElement().getObject() != null) {
					    			extId = ctx.getElement().getObject().getId();
					    		}
					    		log.debug("[storage] no URIs localisations found for fulltexts of element " + extId);
					    	} else {
					    		try {
					    			DataTypeConfigurationElement dataType = getProperDataType(ctx.getLicenseConfig().getDataTypesMap(), "fulltext");
					    		
							    	// Passes null for the license DTO, so, unlike the content
							    	// module, no auxiliary-license candidates are gathered here.
							    	Collection<StorageOperation> storageOperations = prepareOperations(uris,
							    			dataType.getLicensesToBeAdded(), dataType.getLicensesToBeRemoved(), ctx, null);
							    	
							    	
							    	if(storageOperations != null && storageOperations.size() > 0) {
							    		/*
							    		 * updating storage operations in global batch holder
							    		 */
							    		ctx.getBatchHolder().putAllStorageOperation(storageOperations);
							    	}
					    		} catch (ServiceException e) {
					    			throw new Exception(e);
					    		}
					    	}
				    	} catch (YaddaException e) {
				    		throw new Exception(e);
				    	}
					}
				});
				
				
				// The content module handles every file that is not plain-text. It queues storage
				// operations for those locations, then builds an editor tag operation over the
				// element's content licenses under the "content-license:" prefix.
				processorsMap.put("content",  new ILicenseProcessorModule<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder>() {
					@Override
					public void process(YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> ctx)
					throws Exception
					{
						Set<String> uris = new HashSet<String>();
				    	try {
				    		
					    	if(ctx.getElement().getObject() != null && ctx.getElement().getObject().getContents() != null) {
						    	for(YContentEntry<?> contentEntry : ctx.getElement().getObject().getContents()) {
						    		
						    		/*
						    		 * filter out fulltexts, handled by the fulltext data type
						    		 */
						    		uris.addAll(getNonFulltextContentURIs(contentEntry));
						    	}
					    	}
				    	} catch (Exception e) {
				    		throw e;
				    	}
				    	
				    	if(uris.isEmpty()) {
				    		String extId = "";
				    		if(ctx.getElement().getObject() != null) {
				    			extId = ctx.getElement().getObject().getId();
				    		}
				    		log.debug("[storage] no URIs localisations found for element " + extId);
				    	} else {
				    		
				    		try {
				    			DataTypeConfigurationElement dataType = getProperDataType(ctx.getLicenseConfig().getDataTypesMap(), "content");
				    		
				    			// Receives, for each archive object queried in prepareOperations,
				    			// the licenses returned by updateAuxilaryLicenses.
				    			Set<String> contentLicensesDTO = new HashSet<String>();
					    		Collection<StorageOperation> storageOperations = prepareOperations(uris,
					    				dataType.getLicensesToBeAdded(), dataType.getLicensesToBeRemoved(), ctx, contentLicensesDTO);
					    		
					    		if(storageOperations != null && storageOperations.size() > 0) {
						    		/*
						    		 * updating storage operations in global batch holder
						    		 */
						    		ctx.getBatchHolder().putAllStorageOperation(storageOperations);
						    	}
					    		
						    	// This helper overload takes the source licenses first and the
						    	// context last. The source here is the element's content licenses,
						    	// not the archive objects' tags.
						    	TagOperation tagOp = YLicenseTagOperationCreatorHelper.prepareTagOperation(ctx.getElement().getContentLicenses(), "content-license:", 
						    			dataType.getLicensesToBeRemoved(), dataType.getLicensesToBeAdded(), licenseProcessorsMap, licensePickersMap, ctx);
						    	
						    	if(tagOp != null) {
						    		YLicenseProcessorModuleHelper.updateAuxilaryContentLicenses(ctx.getElement(), tagOp, "content-license:");
						    		
						    		/*
						    		 * updating editor operation in global batch holder
						    		 */
						    		ctx.getBatchHolder().putEditorOperation(tagOp);
						    	}
				    		} catch (ServiceException e) {
				    			throw new Exception(e);
				    		} catch (YaddaException e) {
				    			throw new Exception(e);
				    		}
				    	}
					}
				});
				
				
				/*
				 * Common parts
				 */
				
				LicenseConfigurationParser configParser = new LicenseConfigurationParser(licenseConfigSchemaLocation);
				
				Map<String, CollectionConfigurationElement> licenseConfig;
				
				// The inline content wins even if "license_config_loc" is also set.
				if(ctx.containsAuxParam("license_config_content")) {
					licenseConfig = configParser.parseContent((String)ctx.getAuxParam("license_config_content"));
				} else {
					Resource licenseConfigResource;
					if(ctx.containsAuxParam("license_config_loc")) {
						licenseConfigResource = resourceLoader.getResource((String)ctx.getAuxParam("license_config_loc"));
					} else {
						licenseConfigResource = defaultLicenseConfigLocation;
					}
					log.info("Reading license configuration from {}", licenseConfigResource);
					licenseConfig = configParser.parse(licenseConfigResource);
				}
				
				// process reads this key back and casts it to the same map type, so the key and
				// the type must stay in step.
				ctx.storeAuxParam("license_config_parsed", new HashMap<String, CollectionConfigurationElement>(licenseConfig));
			} else {
				log.debug("generic licenses processing is disabled");
			}
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * A Boolean value is used as it is. A String goes through Boolean.valueOf, so "TRUE" gives
	 * true while "yes" or "1" give false. Any other type, such as Integer 1, raises
	 * InvalidParameterException, and an absent key gives defaultProcessingFlag.
	 */
	protected boolean doPerformProcessing(ProcessContext ctx) {
		if(ctx.containsAuxParam("processLicenses")) {
			Serializable value = ctx.getAuxParam("processLicenses");
			
			if(value instanceof Boolean) {
				return (Boolean)value;
			} else
			if(value instanceof String) {
				return Boolean.valueOf((String)value);
			} else {
				throw new InvalidParameterException("bad processLicenses value: " + value);
			}
		} else {
			return defaultProcessingFlag;
		}
	}
	
	/**
	 * Holds no per-run resources, so there is nothing to release.
	 */
	@Override
	public void finalize(ProcessContext ctx)
	throws Exception
	{
	}
	
	/**
	 * Directories never match; only a file whose type equals "plain-text" counts as fulltext.
	 */
	protected static boolean isFulltextContent(YContentEntry<?> contentEntry) {
		// is a fulltext (i.e. text of a plain-text representation)
		return contentEntry.isFile() && "plain-text".equals(((YContentFile)contentEntry).getType());
	}
	
	/*
	 * collects locations of plain-text fulltexts, descending into directories
	 */
	protected static Set<String> getFulltextContentURIsOnly(YContentEntry<?> contentEntry) {
		// Recurses through nested directories; a directory with null or empty entries, or a file
		// of another type, adds nothing.
		if(isFulltextContent(contentEntry)) {
			return new HashSet<String>(((YContentFile)contentEntry).getLocations());
		} else if(contentEntry.isDirectory()) {
			YContentDirectory dir = (YContentDirectory)contentEntry;
			if(dir.getEntries() == null || dir.getEntries().isEmpty()) {
				return Collections.emptySet();
			} else {
				Set<String> uris = new HashSet<String>();
				
				for(YContentEntry<?> listedEntry : dir.getEntries()) {
					uris.addAll(getFulltextContentURIsOnly(listedEntry));
				}
				
				return uris;
			}
		} else {
			return Collections.emptySet();
		}
	}
	
	/**
	 * The complement of getFulltextContentURIsOnly. For a directory holding plain-text file A and
	 * a PDF file B, the fulltext walk yields A's locations and this one yields B's. Any entry that
	 * is neither fulltext nor a directory is cast to YContentFile.
	 */
	protected static Set<String> getNonFulltextContentURIs(YContentEntry<?> contentEntry) {
		if(isFulltextContent(contentEntry)) {
			return Collections.emptySet();
		} else if(contentEntry.isDirectory()) {
			YContentDirectory dir = (YContentDirectory)contentEntry;
			if(dir.getEntries() != null && !dir.getEntries().isEmpty()) {
				Set<String> uris = new HashSet<String>();
				
				for(YContentEntry<?> listedEntry : dir.getEntries()) {
					uris.addAll(getNonFulltextContentURIs(listedEntry));
				}
				return uris;
			} else {
				return Collections.emptySet();
			}
		} else {
			return new HashSet<String>(((YContentFile)contentEntry).getLocations());
		}
	}
	
	/**
	 * Runs the licensing for one element and returns the same payload instance with the gathered
	 * operations appended. It relies on processorsMap and "license_config_parsed" having been set
	 * up by initialize on this context.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public EnrichedPayload<YElement> process(EnrichedPayload<YElement> input, ProcessContext ctx) 
	throws Exception 
	
	{
		// Made fresh for each call; it gathers operations from every collection and data type
		// before they are copied into the payload.
		YComplexEditorStorageBatchHolder batchHolder = new YComplexEditorStorageBatchHolder();
				
		Map<String, CollectionConfigurationElement> licenseConfig = (Map<String, CollectionConfigurationElement>)ctx.getAuxParam("license_config_parsed");
				
		// Stays empty when the element has no object or no id; it only feeds messages.
		String extId = "";
		
		if(input.getObject() != null && input.getObject().getId() != null) {
			extId = input.getObject().getId();
		}
		
		
		if(doPerformProcessing(ctx)) {
		
			// Runs when collections exist and the unlicensed filter allows it. For example, with
			// processOnlyUnlicensed true and licenses {"cc-by"}, the element is skipped with no
			// log.
			if(input.getCollections() != null && (!processOnlyUnlicensed || input.getLicenses() == null || input.getLicenses().isEmpty())) {
				
				// One context serves all collections: only its license config is swapped per
				// iteration, so the single batch holder accumulates across collections.
				YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> licenceContext = new YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder>(input, batchHolder, null, ctx);
		
				for(String currentCollection : input.getCollections()) {
					
					// A collection id with no entry falls back to the "*" entry; if that is absent
					// too the result is null.
					CollectionConfigurationElement currentLicenseConfig = licenseConfig.containsKey(currentCollection) ? licenseConfig.get(currentCollection) : licenseConfig.get("*");
					
					if(currentLicenseConfig != null) {
						
						licenceContext.setLicenseConfig(currentLicenseConfig);
				
						ILicenseProcessorModule<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> relatedModule = new ILicenseProcessorModule<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder>() {

							@Override
							public void process(YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> ctx)
									throws Exception {
								
								if(ctx.getLicenseConfig() != null && ctx.getLicenseConfig().getDataTypesMap().size() > 0) {
							    	
									StringBuffer errorsStrBuff = new StringBuffer();
						    		Exception caughtException = null;
							    	// A config whose data-type keys are exactly {"*"} runs every
							    	// registered module; otherwise only the listed keys run. For
							    	// example, {"bwmeta","pdf"} runs bwmeta and records "pdf" as
							    	// unsupported.
							    	Set<String> dataTypesSet = doProcessAllDataTypes(ctx.getLicenseConfig().getDataTypesMap().keySet()) ? (processorsMap.keySet()) : ctx.getLicenseConfig().getDataTypesMap().keySet();
							    	
							    	// A failing module does not stop the loop; the other data
							    	// types still run and only the last exception is kept.
							    	for(String currentDataType: dataTypesSet) {
							            if(processorsMap.containsKey(currentDataType)) {
							            	try {
								    			processorsMap.get(currentDataType).process(ctx);
							            	} catch (Exception e) {
								    			log.error("Exception occured when performing processing for data type: " + currentDataType 
								    					+ ". Storing exception and trying to perform processing for other data types.", e);
								    			/*
								    			 * storing last caught exception
								    			 */
								    			caughtException = e;
									    	}
							            } else {
							            	errorsStrBuff.append(currentDataType + " data type is unsupported by " + getClass().getName() + " module! ");
							            }
							    	}
							    	
							    	// Unsupported data types are reported first, ahead of any
							    	// stored module exception.
							    	if(errorsStrBuff.length() > 0) {
										throw new Exception(errorsStrBuff.toString());
									}
							    	
							    	if(caughtException != null) {
							    		throw caughtException;
							    	}
								} else {
									log.debug("no data type defined in license configuration for collection " + ctx.getLicenseConfig().getCollectionId());
								}
							}				
						};
				
						if(relatedModule != null) {
							try{
								relatedModule.process(licenceContext);
							} catch (Exception e) {
								// Adds the element id and collection to the message; throwing here
								// also skips the remaining collections.
								throw new Exception("exception occurred when processing element: " + extId + " with module " + relatedModule + " for collection " + currentCollection, e);
							}
						} else {
							log.warn("no license processing module defined for collection " + currentCollection);
						}
					} else {
						String failureMessage = "no license configuration found for collection " + currentCollection + "; element extId: " + extId;
						
						if(interruptWhenNoLicensingForCollection) {
							throw new InterruptProcessingException(failureMessage);
						} else {
							log.warn(failureMessage);
						}
					}
				}
				
				
				if(input.getCollections().size() > 1) {
				}
				
			} else if(input.getCollections() == null) {
				log.warn("no collection defined for element " + extId);
			}
		} else {
			log.debug("license processing is disabled");
		}
		
		/*
		 * adding merged operations to element's one
		 */
		
		input.getEditorOperations().addAll(batchHolder.getEditorBatchToRead());
		
		// Both batches are appended even when processing is disabled or skipped, and in that case
		// the holder was never filled.
		input.getStorageOperations().addAll(batchHolder.getStorageBatchToRead());
		
		return input;
	}
	
	/**
	 * The key is trimmed, so " * " counts, but {"*","bwmeta"} gives false, and "*" is then treated
	 * as an unsupported data-type name.
	 */
	private boolean doProcessAllDataTypes(Set<String> dataTypes) {
		if(dataTypes.size() == 1 && "*".equals(dataTypes.iterator().next().trim())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the exact type entry, else the "*" entry, else null; a null map also gives null.
	 */
	private DataTypeConfigurationElement getProperDataType(Map<String, DataTypeConfigurationElement> map, String typeName) {
		if(map != null) {
			return map.containsKey(typeName) ? map.get(typeName) : map.get("*");
		} else {
			return null;
		}
	}
	
	
	/**
	 * Joins the per-URI results in iteration order, skipping URIs that return null such as
	 * external locations; a null set gives null.
	 */
	protected Collection<StorageOperation> prepareOperations(Set<String> uris, Set<String> licensesToBeAdded, Set<String> licensesToBeRemoved, 
			YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> ctx, Set<String> licensesDTO) 
	throws Exception
	{
		if(uris != null) {
			List<StorageOperation> operations = new ArrayList<StorageOperation>();
			
			for(String currentURI : uris) {
			
	    		Collection<StorageOperation> opers4URI = prepareOperations(currentURI, licensesToBeAdded, licensesToBeRemoved, ctx, licensesDTO);
	    		
	    		if(opers4URI != null) {
	    			operations.addAll(opers4URI);
	    		}
			}
	    	
	    	return operations;
		} else {
			return null;
		}
	}

	/*
	 * returns null if uri does not point to the Yadda Archive objects namespace or 
	 * collection of storage operations to record for given uri,
	 * 
	 */
	protected Collection<StorageOperation> prepareOperations(String uri, Set<String> licensesToBeAdded, Set<String> licensesToBeRemoved, 
			YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> ctx, Set<String> licensesDTO) 
	throws Exception
	{
		if(uri != null) {
			
			List<StorageOperation> result = new ArrayList<StorageOperation>();
			
			// Locations outside the archive object path space yield null, which the set overload
			// skips.
			if(!ArchiveObjectPath.isValid(uri)) {
				log.debug(uri + " is not an object from the yadda archive (probably external object)");
				return null;
			}
			
			// Each archive object returned for the URI gets its own license diff and, if its tags
			// change, its own save operation.
			CountingIterator<ArchiveObject2Meta> metasIt = archiveFacade.queryObjects(uri, true);
			
			
			if(metasIt != null) {
				
				while(metasIt.hasNext()) {
					
					ArchiveObject2Meta meta = metasIt.next();
					
		    		// The object's current licenses are read from its tags carrying the "license:"
		    		// prefix.
		    		Set<String> sourceLicenses = YLicenseProcessorModuleHelper.extractLicenses(meta.getTags(), "license:");
		    		
			    	TagOperation tagOp = YLicenseTagOperationCreatorHelper.prepareTagOperation(sourceLicenses, 
			    			"license:", licensesToBeRemoved, licensesToBeAdded, licenseProcessorsMap, licensePickersMap, ctx);
			    	
			    	/*
		    		 * Licenses DTO stores licenses which should be reflected in auxiliary license tags
		    		 */
		    		if(licensesDTO != null) {
		    			// Only the content module passes a DTO; the licenses that would show as
		    			// auxiliary tags are added to it.
		    			Collection<String> candidates = YLicenseProcessorModuleHelper.updateAuxilaryLicenses(sourceLicenses, tagOp, "license:");
		    			if(candidates != null) {
		    				licensesDTO.addAll(candidates);
		    			}
		    		}
			    	
			    	if(tagOp != null) {
		
			    		log.debug("[storage] preparing new tags in storage: " + logArrayContent(tagOp.getTagsToAdd()) + ". Dropping tags: " + logArrayContent(tagOp.getTagsToRemove()) + ". Already existing tags: " + logArrayContent(meta.getTags()));
			    		
			    		// The save operation carries the tags to add through the facade built from
			    		// the meta, and passes the tags to drop as its last argument.
			    		ArchiveObjectFacade archObjFacade = new ArchiveObjectFacade(meta);
			    	
			    		archObjFacade.setTags(tagOp.getTagsToAdd());
			    		
			    		result.add(storageFacade.buildSaveOperation(uri, archObjFacade, null, tagOp.getTagsToRemove()));
			    	} else {
			    		log.debug("no changes in tags for uri: " + uri + ", meta id: " + (meta.getId() != null && meta.getId().getId() != null ? meta.getId().getId() : null));
			    	}
				}
				return result;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Renders each element in brackets separated by commas, e.g. {"a", null} gives "[a],[null]"; a
	 * null array gives "null" and an empty array gives "".
	 */
	protected String logArrayContent(Object[] array) {
		if(array == null) {
			return "null";
		} else {
			StringBuffer strBuff = new StringBuffer();
			for(int i = 0; i < array.length; i++) {
				if(i > 0) {
					strBuff.append(",");
				}
				strBuff.append('[');
				strBuff.append(array[i] != null ? array[i] : "null");
				strBuff.append(']');
			}
			return strBuff.toString();
		}
	}

	/*
	 * setters
	 */
	
	public void setArchiveFacade(IArchiveFacade2 archiveFacade) {
		this.archiveFacade = archiveFacade;
	}

	public void setStorageFacade(IStorageFacade2 storageFacade) {
		this.storageFacade = storageFacade;
	}
	
	public void setDefaultProcessingFlag(boolean defaultProcessingFlag) {
		this.defaultProcessingFlag = defaultProcessingFlag;
	}
	
	public void setProcessOnlyUnlicensed(boolean processOnlyUnlicensed) {
		this.processOnlyUnlicensed = processOnlyUnlicensed;
	}
	
	public void setResourceLoader(ResourceLoader resourceLoader) {
		this.resourceLoader = resourceLoader;
	}
	
	public void setDefaultLicenseConfigLocation(Resource defaultLicenseConfigLocation) {
		this.defaultLicenseConfigLocation = defaultLicenseConfigLocation;
	}

	public void setLicenseConfigSchemaLocation(String licenseConfigSchemaLocation) {
		this.licenseConfigSchemaLocation = licenseConfigSchemaLocation;
	}
	
	public void setLicensePickersMap(Map<String, ILicensePicker> licensePickersMap) {
		this.licensePickersMap = licensePickersMap;
	}
	
	public void setLicenseProcessorsMap(Map<String, ILicenseProcessorModule<EnrichedPayload<YElement>, YLicenseCollectionHolder>> licenseProcessorsMap) {
		this.licenseProcessorsMap = licenseProcessorsMap;
	}
	
	public void setInterruptWhenNoLicensingForCollection(boolean interruptWhenNoLicensingForCollection) {
		this.interruptWhenNoLicensingForCollection = interruptWhenNoLicensingForCollection;
	}

}
