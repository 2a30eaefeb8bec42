package pl.edu.sybeto.yadda.process.license.processor.tags;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.edu.sybeto.yadda.bwmeta.model.YElement;
import pl.edu.sybeto.yadda.process.common.license.holder.YComplexEditorStorageBatchHolder;
import pl.edu.sybeto.yadda.process.common.license.holder.YLicenseCollectionHolder;
import pl.edu.sybeto.yadda.process.common.license.processor.ILicenseProcessorModule;
import pl.edu.sybeto.yadda.process.common.license.processor.YLicenseProcessingContext;
import pl.edu.sybeto.yadda.process.common.license.processor.picker.ILicensePicker;
import pl.edu.sybeto.yadda.process.model.EnrichedPayload;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.editor.TagOperation;

/**
 * 
 * Contains logic necessary to create tag operations that allow correct update of tags on the source element. 
 * This class doesn't know anything about elements from repo. It can only calculate what changes in tags should be made based on the current ones and filters.
 * 
 *
 */
public class YLicenseTagOperationCreatorHelper {
	protected static final Logger log = LoggerFactory.getLogger(YLicenseTagOperationCreatorHelper.class);
	/**
	 * Prepares tag operation (remove and add tags in one simple operation) that will enable correct tag update on the element
	 * @param ctx current process context
	 * @param licenseTagPrefix prefix attached to each processed license 
	 * @param licensesToBeRemoved list of licenses to be removed. There are three types of values handled here - first one is just a license name (e.g. "aas.security.license.elsevier:cat") 
	 * which is removed if the processed element has it. The second one is a single "*" value which means that all licenses of the processed element are to be removed.
	 * The third type of values are the pickers' keys (keys of licensePickersMap) that have the following syntax: #pickerId
	 * For example '#elsevierTitlegroupsPicker'.
	 * Module logic removes or adds tags based on the result of evaluation of license picker inputs vs current tags.
	 * @param licensesToBeAdded similar to the licensesToBeRemoved list, but works a bit different. Value here has two syntax. First one is the {@code licenseId} which is added if it
	 * doesn't present on the list of the element's tags. Second type are the keys refering to {@link ILicenseProcessorModule}s. They are called in this case in order to get the list of 
	 * licenses assigned to the current element. Licenses to be added that the element already has are not removed even if they were selected for removal.
	 * @param licenseProcessorsMap possible map of processors - used to populate list of tags to be added
	 * @param licensePickersMap possible map of pickers - used for the picking phase of reduction the list of tags to be removed  
	 * @return TagOperation object that contains finally processed list of tags to be removed and to be added.
	 * @throws Exception
	 */
	public static TagOperation prepareTagOperation(YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> ctx,
			String licenseTagPrefix, Set<String> licensesToBeRemoved,
			Set<String> licensesToBeAdded, Map<String, ILicenseProcessorModule<EnrichedPayload<YElement>, YLicenseCollectionHolder>> licenseProcessorsMap, Map<String, ILicensePicker> licensePickersMap) throws Exception {
		// Uses the element's current licenses as the source set, so all comparisons below are
		// against those names.
		return prepareTagOperation(ctx.getElement().getLicenses(),licenseTagPrefix,licensesToBeRemoved,licensesToBeAdded,licenseProcessorsMap,licensePickersMap, ctx);
	}
	
	/**
	 * works on the given source licenses - check {@link #prepareTagOperation(YLicenseProcessingContext, String, Set, Set, Map, Map)} for details
	 */
	public static TagOperation prepareTagOperation(Set<String> sourceLicenses, String licenseTagPrefix, Set<String> licensesToBeRemoved,Set<String> licensesToBeAdded,Map<String, ILicenseProcessorModule<EnrichedPayload<YElement>, YLicenseCollectionHolder>> licenseProcessorsMap, Map<String, ILicensePicker> licensePickersMap, YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> ctx) throws Exception {
		// An element with no licenses takes this branch first, so licensesToBeRemoved is ignored
		// and the result can only add tags. Plain names are not checked against the source here,
		// which is empty anyway.
		if (sourceLicenses == null || sourceLicenses.size() == 0){
			// case no sourceLicenses - return add list
			String[] toBeAddedTagsArray = prepareValidTags(sourceLicenses, licenseTagPrefix,licensesToBeAdded, false, licensePickersMap, licenseProcessorsMap, ctx);
			if (toBeAddedTagsArray != null && toBeAddedTagsArray.length>0){
				EnrichedPayload<YElement> payload = ctx.getElement();
				if (payload.getObject() == null){
					log.warn("got null YElement!");
					return null;
				}
				return new TagOperation(new YaddaObjectID(payload.getObject().getId()),toBeAddedTagsArray,new String[0]);
			} else {
				return null;
			} // nothing to be processed
		} else if (licensesToBeRemoved != null && licensesToBeRemoved.size()>0){
			// case tags to be removed are present
			Set<String> toBeRemovedLicensesFinal = null;
			// "*" marks every current license for removal. Any other entries in
			// licensesToBeRemoved are then ignored, and only the add loop below can keep a
			// license.
			if (licensesToBeRemoved.contains("*")){
				// case if ALL (except dedicated "to be added") should be removed
				toBeRemovedLicensesFinal = new HashSet<String>(sourceLicenses);
			} else {
				// case if just some of licenses should be passed
				toBeRemovedLicensesFinal = new HashSet<String>();
				// build final list of tags that are to be removed based on picking done by the picker
				for (String currentToBeRemovedCandidate:licensesToBeRemoved){
					// '#' entries are picker keys and are looked up with the '#' included. A
					// missing picker only logs a warning and adds nothing.
					if (currentToBeRemovedCandidate.startsWith("#")){
						Collection<String> licSubset = fetchLicensesToBeRemoved(currentToBeRemovedCandidate, sourceLicenses, licensePickersMap);
						if (licSubset != null){ 
							for (String currentSubLic:licSubset){
								// Only licenses the element actually has are kept, so whatever a
								// picker returns can never widen the removal set.
								if (sourceLicenses.contains(currentSubLic)){
									toBeRemovedLicensesFinal.add(currentSubLic);
								} // only valid if source element contains these projected values
							}
						}
					} else {
						if (sourceLicenses.contains(currentToBeRemovedCandidate)){
							toBeRemovedLicensesFinal.add(currentToBeRemovedCandidate);
						} // if tags to be removed doesn't have the current entry - no need to be removed
					}
				}
			}
			// prepare temporary list of add operations
			Set<String> toBeAddedLicensesFinal = new HashSet<String>();
			// An add candidate the element already has cancels its removal; one it lacks is queued
			// for adding. Example: source {a,b}, remove {"*"}, add {b,c} gives removal {a} and add
			// {c}.
			if (licensesToBeAdded!=null){
				for (String currentToBeAddedCandidate:licensesToBeAdded){
					if (currentToBeAddedCandidate.startsWith("#")){
						// Runs the processor module now. Its licenses go through the same
						// keep-or-add rule as plain names.
						Collection<String> licSubset = fetchLicensesToBeAdded(currentToBeAddedCandidate, licenseProcessorsMap, ctx);
						if (licSubset != null){
							for (String currentSubLic:licSubset){
								if (sourceLicenses.contains(currentSubLic)){
									// check in case of delete to be overriden
									if (toBeRemovedLicensesFinal.contains(currentSubLic)){
										toBeRemovedLicensesFinal.remove(currentSubLic);
									} // in case has to be removed check
								} else {
									toBeAddedLicensesFinal.add(currentSubLic);
								} // only added if source doesn't have it yet
							}
						}
					} else {
						if (sourceLicenses.contains(currentToBeAddedCandidate)){
							// check in case of delete to be overriden
							if (toBeRemovedLicensesFinal.contains(currentToBeAddedCandidate)){
								toBeRemovedLicensesFinal.remove(currentToBeAddedCandidate);
							} // in case has to be removed check
						} else {
							toBeAddedLicensesFinal.add(currentToBeAddedCandidate);
						} // only added if source doesn't have it yet
					}
				}
			}
			// filter removed items by the add list if apply
			Iterator<String> toBeRemovedFinalIt = toBeRemovedLicensesFinal.iterator();
			while(toBeRemovedFinalIt.hasNext()){
				if (toBeAddedLicensesFinal.contains(toBeRemovedFinalIt.next())){
					toBeRemovedFinalIt.remove();
				}
			}
			// Returns null when nothing changes, so callers must treat null as "no update".
			if (toBeRemovedLicensesFinal.isEmpty() && toBeAddedLicensesFinal.isEmpty()){
				return null;
			} else {
				EnrichedPayload<YElement> payload = ctx.getElement();
				// The tag operation needs the element id. Without a YElement a warning is logged
				// and no operation is built.
				if (payload.getObject() == null){
					log.warn("got null YElement!");
					return null;
				}
				// Names are compared unprefixed and the prefix is added only here. Either array is
				// null when its set is empty, because prepareValidTags returns null for no tags.
				return new TagOperation(new YaddaObjectID(payload.getObject().getId()),prepareValidTags(sourceLicenses, licenseTagPrefix,toBeAddedLicensesFinal, false, licensePickersMap, licenseProcessorsMap, ctx),prepareValidTags(sourceLicenses, licenseTagPrefix,toBeRemovedLicensesFinal, true,licensePickersMap, licenseProcessorsMap, ctx));
			}
		} else if (licensesToBeAdded != null && licensesToBeAdded.size()>0){
			// Only additions are requested. Each one gets the prefix immediately and is skipped if
			// the element already has it.
			Set<String> toBeAddedTagsFinal = new HashSet<String>();
			for (String currentToBeAddedCandidate:licensesToBeAdded){
				if (currentToBeAddedCandidate.startsWith("#")){
					Collection<String> licSubset = fetchLicensesToBeAdded(currentToBeAddedCandidate, licenseProcessorsMap, ctx);
					if (licSubset != null){
						for (String currentSubLic:licSubset){
							if (!sourceLicenses.contains(currentSubLic)){
								// licenses already set are just skipped
								toBeAddedTagsFinal.add(licenseTagPrefix+currentSubLic);
							}
						}
					}
				} else {
					if (!sourceLicenses.contains(currentToBeAddedCandidate)){
						toBeAddedTagsFinal.add(licenseTagPrefix+currentToBeAddedCandidate);
					}
				}
			}
			if (!toBeAddedTagsFinal.isEmpty()){
				EnrichedPayload<YElement> payload = ctx.getElement();
				if (payload.getObject() == null){
					log.warn("got null YElement!");
					return null;
				}
				return new TagOperation(new YaddaObjectID(payload.getObject().getId()),toBeAddedTagsFinal.toArray(new String[toBeAddedTagsFinal.size()]),new String[0]);
			} else {
				return null;
			}
		} else {
			// Non-empty source with neither removals nor additions yields no operation.
			return null;
		}
		
	}
	
	/**
	 * prepares list of tags based on list of input params.
	 * @param sourceLicenses licenses of the processed element
	 * @param licenseTagPrefix
	 * @param toBeProcessed
	 * @param toBeRemovedFlag whether pickers (true) or processors (false) resolve the "#" keys
	 * @param licensePickersMap
	 * @param licenseProcessorsMap
	 * @param ctx
	 * @return prefixed tags or null if there are none
	 * @throws Exception
	 */
	protected static String[] prepareValidTags(Set<String> sourceLicenses, String licenseTagPrefix, Set<String> toBeProcessed, boolean toBeRemovedFlag, Map<String, ILicensePicker> licensePickersMap, Map<String, ILicenseProcessorModule<EnrichedPayload<YElement>, YLicenseCollectionHolder>> licenseProcessorsMap, YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> ctx) throws Exception {
		Collection<String> licSubset;
		// Builds the prefixed tag array from the given names and resolves any '#' key on the way.
		// A Set is used, so duplicates from several keys collapse to one tag. A null input or an
		// empty result returns null.
		if (toBeProcessed != null){
			Set<String> resultTags = new HashSet<String>();
			for (String currentLicense:toBeProcessed){
				if (currentLicense.startsWith("#")){
					licSubset = null;
					// The flag decides which map resolves '#' keys. Removal uses pickers over the
					// source licenses; addition runs processor modules.
					if (toBeRemovedFlag){
						licSubset = fetchLicensesToBeRemoved(currentLicense, sourceLicenses, licensePickersMap);
					} else {
						licSubset = fetchLicensesToBeAdded(currentLicense, licenseProcessorsMap, ctx);
					}
					if (licSubset != null){
						for (String currentSubLic:licSubset){
							resultTags.add(licenseTagPrefix+currentSubLic);
						}
					}
				} else {
					// Plain names are prefixed as they are, with no check against the source
					// licenses.
					resultTags.add(licenseTagPrefix+currentLicense);
				}
			}
			if (resultTags.size()>0){
				return resultTags.toArray(new String[resultTags.size()]);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * returns list of licenses to be added by the processor module indicated by the moduleId
	 */
	protected static Collection<String> fetchLicensesToBeAdded(String moduleId, Map<String,ILicenseProcessorModule<EnrichedPayload<YElement>,YLicenseCollectionHolder>> licenseProcessorsMap, YLicenseProcessingContext<EnrichedPayload<YElement>, YComplexEditorStorageBatchHolder> ctx) throws Exception {
		ILicenseProcessorModule<EnrichedPayload<YElement>, YLicenseCollectionHolder> processor = null;
		// Looks the key up with its '#' included. A null map or a missing module logs a warning
		// and returns null, which every caller skips.
		if (licenseProcessorsMap != null && (processor = licenseProcessorsMap.get(moduleId)) != null){
			// just pass the original args in this case
			YLicenseCollectionHolder holder = new YLicenseCollectionHolder();
			// Each call uses a fresh holder and runs the module again. It sees the same element,
			// license config and process context, but not the editor batch holder.
			processor.process(new YLicenseProcessingContext<EnrichedPayload<YElement>, YLicenseCollectionHolder>(ctx.getElement(), holder, ctx.getLicenseConfig(), ctx.getProcessContext()));
			return holder.getLicenses();
		} else {
			log.warn("couldn't find processor module for license: "+moduleId);
			return null;
		}
	}
	
	/**
	 * returns list of licenses to be removed as indicated by the picker declated under the moduleId
	 */
	protected static Collection<String> fetchLicensesToBeRemoved(String moduleId, Set<String> sourceLicenses, Map<String, ILicensePicker> licensePickersMap){
		ILicensePicker picker = null;
		if (licensePickersMap != null && (picker = licensePickersMap.get(moduleId)) != null){
			// The picker always receives the full source set and null attributes.
			return picker.pick(sourceLicenses, null); // no attributes are passed
		} else {
			log.warn("couldn't find picker module for moduleId: "+moduleId);
			return null;
		}
	}
	
}
