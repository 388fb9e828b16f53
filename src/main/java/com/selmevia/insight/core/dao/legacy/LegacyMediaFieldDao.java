/*
 * Reads media fields and their values for collections by combining a remote collection service,
 * reached through InsightSmartClient, with database rows read and written through the base DAO's
 * constructObjects, deleteObjects and batchInsert. Field lists and values are held in per-instance
 * caches keyed by collection id, media id or a collection/standard-field pair. The database-backed
 * W4, summary, preview and display-title lists are filled together by one fetch, and
 * getAllMediaFields merges whichever of them are already cached with the field standard's
 * mappings. Each remote call opens its own client and closes it in a finally block. initialize
 * loads the standard fields and applies cache sizes, and startMaintenance followed by
 * endMaintenance clears every cache and loads them again.
 */
package com.selmevia.insight.core.dao.legacy;

import com.luna.insight.server.CriterionValue;
import com.luna.insight.server.Field;
import com.luna.insight.server.FieldMapping;
import com.luna.insight.server.FieldStandard;
import com.luna.insight.server.FieldValue;
import com.luna.insight.server.InsightSmartClient;
import com.luna.insight.server.MediaMetaData;
import com.luna.insight.server.TrinityCollectionInfo;
import com.selmevia.insight.core.dao.MediaFieldDao;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.core.domain.SharedMediaCollection;
import com.selmevia.insight.core.domain.SharedMediaField;
import com.selmevia.insight.core.domain.StandardMediaField;
import com.selmevia.insight.core.domain.cache.LRUCache;
import com.selmevia.insight.core.domain.cache.UnboundCache;
import com.selmevia.insight.core.domain.logic.Maintainable;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;

/**
 * Implements both the field DAO and the maintenance hooks, so the instance whose caches serve
 * reads is the same one that is cleared and reloaded during maintenance.
 */
public class LegacyMediaFieldDao extends LegacyBaseDao implements MediaFieldDao, Maintainable {

	/**
	 * Filled in initialize with one field per W4Type value, using the enum name as both field name
	 * and W4 type; it is static, so every instance shares it.
	 */
	private static List<MediaField> W4MediaFields;

	/**
	 * Constant true, so getAllMediaFields always seeds its result from whatever W4, summary,
	 * preview and display-title fields are already cached.
	 */
	private static final boolean allowUnknowMediaFields = true;

	/**
	 * LRU caches are resized in initialize from the setters below; the unbound caches are emptied
	 * by startMaintenance and saveMediaFields.
	 */
	protected LRUCache mediaFieldCache = new LRUCache();
	protected LRUCache mediaFieldValueCache = new LRUCache();
	protected LRUCache mediaFieldForStandardsCache = new LRUCache();

	protected UnboundCache w4MediaFieldsCache = new UnboundCache();
	protected UnboundCache summaryMediaFieldsCache = new UnboundCache();
	protected UnboundCache previewMediaFieldsCache = new UnboundCache();
	protected UnboundCache standardMediaFieldsCache = new UnboundCache();
	protected UnboundCache displayTitleMediaFieldsCache = new UnboundCache();

	/**
	 * Applied only when greater than zero, and the two sizes below are set under that same check,
	 * so all three are ignored when this one is zero or negative.
	 */
	protected int maximumMediaFieldCache;
	protected int maximumMediaFieldValueCache;
	protected int maximumMediaFieldForStandardsCache;
	/**
	 * Passed unchanged to getUniqueList in getUniqueValues, and it stays -1 unless the setter is
	 * called.
	 */
	protected int unqiueValuesThreshold = -1;
	/**
	 * Lets initialize run only once; startMaintenance clears it, and it stays false if loading
	 * standard fields fails, so a later call tries again.
	 */
	protected boolean initialized = false;

	public void setMaximumMediaFieldCache(int maximumMediaFieldCache) {
		this.maximumMediaFieldCache = maximumMediaFieldCache;
	}

	public void setMaximumMediaFieldValueCache(int maximumMediaFieldValueCache) {
		this.maximumMediaFieldValueCache = maximumMediaFieldValueCache;
	}

	public void setMaximumMediaFieldForStandardsCache(int maximumMediaFieldForStandardsCache) {
		this.maximumMediaFieldForStandardsCache = maximumMediaFieldForStandardsCache;
	}

	public void setUnqiueValuesThreshold(int unqiueValuesThreshold) {
		this.unqiueValuesThreshold = unqiueValuesThreshold;
	}

	/**
	 * Only LunaMedia is handled: any other Media, or a LunaMedia without a collection, yields an
	 * empty list and caches nothing. A cache hit returns the cached list itself, while a miss
	 * builds a new list, stores a copy under the media id and returns the original.
	 */
	@Override
	public List<MediaFieldValue> getMediaFieldValues(Media media) {
		List<MediaFieldValue> toReturn = new ArrayList<MediaFieldValue>();
		if (media instanceof LunaMedia) {
			LunaMedia lm = (LunaMedia) media;
			String key = lm.getId();
			if (mediaFieldValueCache.contains(key)) {
				toReturn = (List<MediaFieldValue>) mediaFieldValueCache.get(key);
			} else {
				InsightSmartClient isc = null;
				if (lm.getCollection() != null) {
					try {
						MediaCollection mc = lm.getCollection();
						TrinityCollectionInfo tci = constructCollectionInfo(mc);
						isc = new InsightSmartClient(tci);
						// Fetches every field value of the object under the collection's standard;
						// entries with a null value or no resolvable field are dropped below.
						List values = isc.getFullInformation(lm.getObjectId(), tci, mc.getStandardName());
						for (Object obj : values) {
							if (obj instanceof FieldValue) {
								FieldValue aField = (FieldValue) obj;
								if (aField.getValue() != null) {
									MediaField mediaField = constructMediaField(mc, aField);
									if (mediaField != null) {
										MediaFieldValue mediaFieldValue = new MediaFieldValue(mediaField, aField.getValue());
										toReturn.add(mediaFieldValue);
									}
								}
							} else {
								log.error("unknow field value type from CollectionManger: field: " + obj);
							}
						}
						// Metadata values come after the field values; getMediaMetaData opens and
						// closes a second client of its own.
						toReturn.addAll(getMediaMetaData(lm));
						mediaFieldValueCache.put(key, new ArrayList<MediaFieldValue>(toReturn));
					} finally {
						// The client is closed even when the fetch throws, and in that case the
						// put above is skipped, so nothing is cached for the media.
						if (isc != null) {
							isc.closeConnections();
						}
					}
				}
			}
		}
		return toReturn;
	}

	/**
	 * Concatenates each collection's fields in list order; a null or empty list gives an empty
	 * result, and no duplicates are removed across collections.
	 */
	@Override
	public List<MediaField> getAllMediaFields(List<MediaCollection> mcs) {
		List<MediaField> toReturn = new ArrayList<MediaField>();
		if (CollectionUtils.isNotEmpty(mcs)) {
			for (MediaCollection mc : mcs) {
				toReturn.addAll(getAllMediaFields(mc));
			}
		}

		return toReturn;
	}

	/**
	 * A cache hit returns a copy of the cached list. On a miss the standard name must be set, or
	 * DataRetrievalFailureException is thrown before any client is opened.
	 */
	@Override
	public List<MediaField> getAllMediaFields(MediaCollection mc) throws DataAccessException {
		List<MediaField> toReturn = new ArrayList<MediaField>();

		if (mc != null) {
			if (mediaFieldCache.contains(mc.getId())) {
				toReturn.addAll((List<MediaField>) mediaFieldCache.get(mc.getId()));
			} else {
				if (mc.getStandardName() == null) {
					throw new DataRetrievalFailureException("Media Collection's standard name can not be null! " + mc);
				}

				InsightSmartClient isc = getInsightSmartClient(mc);
				try {
					// Database-defined fields come first, but only if fetchMediaFields has already
					// cached them for this collection; nothing is fetched here. Calling removeAll
					// before addAll keeps a field that appears in more than one of these lists
					// from being added twice.
					if (allowUnknowMediaFields) {
						if (w4MediaFieldsCache.contains(mc.getId())) {
							toReturn.removeAll((List<MediaField>) w4MediaFieldsCache.get(mc.getId()));
							toReturn.addAll((List<MediaField>) w4MediaFieldsCache.get(mc.getId()));
						}

						if (summaryMediaFieldsCache.contains(mc.getId())) {
							toReturn.removeAll((List<MediaField>) summaryMediaFieldsCache.get(mc.getId()));
							toReturn.addAll((List<MediaField>) summaryMediaFieldsCache.get(mc.getId()));
						}

						if (previewMediaFieldsCache.contains(mc.getId())) {
							toReturn.removeAll((List<MediaField>) previewMediaFieldsCache.get(mc.getId()));
							toReturn.addAll((List<MediaField>) previewMediaFieldsCache.get(mc.getId()));
						}

						// The display title is a single field, so it is removed and added again as
						// one element rather than as a list.
						if (displayTitleMediaFieldsCache.contains(mc.getId())) {
							toReturn.remove(displayTitleMediaFieldsCache.get(mc.getId()));
							toReturn.add((MediaField) displayTitleMediaFieldsCache.get(mc.getId()));
						}
					}

					log.info("Fetching Field Standard found for: " + mc);

					FieldStandard fs = isc.getFieldStandard(mc.getStandardName());
					if (fs != null) {
						List<FieldMapping> fieldMappings = fs.getFieldMappings();
						if (!CollectionUtils.isEmpty(fieldMappings)) {
							// Mappings are added after the cached fields, so a field already
							// present by equality keeps its earlier form and position;
							// constructMediaField prefers the collection's own configured field
							// over a new one built from the mapping.
							for (FieldMapping fm : fieldMappings) {
								if (fm != null) {
									MediaField mediaField = constructMediaField(mc, fm);
									if (mediaField != null && !toReturn.contains(mediaField)) {
										toReturn.add(mediaField);
									}
								}
							}

							// Cached only when the standard has mappings; a missing standard or an
							// empty mapping list leaves the cache unset, so the next call contacts
							// the service again.
							mediaFieldCache.put(mc.getId(), new ArrayList<MediaField>(toReturn));
							log.info("Completed Fetching Field Standard found for: " + mc);
						}
					} else {
						log.info("No Field Standard found for: " + mc + " with standard name: " + mc.getStandardName());
					}
				} catch (InvalidParameterException e) {
					log.error("Error getting media fields for collection: " + mc, e);
					throw new DataRetrievalFailureException("Error getting media fields for collection: " + mc, e);
				} finally {
					if (isc != null) {
						isc.closeConnections();
					}
				}
			}
		}

		return toReturn;

	}

	/**
	 * Builds a fresh copy of each standard field cached by initialize, so aliases added here do
	 * not touch the cached objects. For every collection it then attaches, as an alias, the field
	 * mapped to that standard field id.
	 */
	@Override
	public List<MediaField> getCrossCollectionMediaFields(List<MediaCollection> mcs) throws DataAccessException {
		List<MediaField> toReturn = new ArrayList<MediaField>();
		List<StandardMediaField> smfs = (List<StandardMediaField>) standardMediaFieldsCache.getAll();
		for (StandardMediaField standardMediaField : smfs) {
			StandardMediaField smf = new StandardMediaField();
			smf.setFieldName(standardMediaField.getFieldName());
			smf.setDisplayName(standardMediaField.getDisplayName());
			smf.setFieldId(standardMediaField.getFieldId());
			smf.setDisplayOrder(standardMediaField.getDisplayOrder());
			smf.setFieldType(standardMediaField.getFieldType());
			smf.setW4Type(standardMediaField.getW4Type());

			if (smf != null) {
				for (MediaCollection mc : mcs) {
					try {
						// fetchMediaFields returns null when the collection has no field for this
						// standard id, and that null is passed to addAlias as it is.
						smf.addAlias(mc, fetchMediaFields(mc, smf));
					} catch (InvalidParameterException e) {
						log.error(e);
						throw new DataRetrievalFailureException("Unable to fetch alias field for " + mc + " : " + smf, e);
					} catch (SQLException e) {
						log.error(e);
						throw new DataRetrievalFailureException("Unable to fetch alias field for " + mc + " : " + smf, e);
					}
				}
			}

			toReturn.add(smf);
		}
		return toReturn;
	}

	/**
	 * Asks the service for distinct values of the field that match term, keyed by display value
	 * with the search value as entry. Entries with an empty display or search value are skipped,
	 * and new keys stop being added once maximumToReturn is reached; with a limit of 2 and values
	 * A, B, C the map holds A and B. A repeated display value replaces the earlier search value
	 * only while the map is under the limit.
	 */
	@Override
	public Map<String, String> getUniqueValues(String term, MediaCollection mc, MediaField mf, int maximumToReturn) {
		if (mc == null) {
			throw new DataRetrievalFailureException("Media Collection can not be null! " + mc);
		}

		HashMap<String, String> toReturn = new HashMap<String, String>();
		InsightSmartClient isc = getInsightSmartClient(mc);
		try {
			// The client query takes a FieldMapping, so one is built from the MediaField's id,
			// names and type.
			FieldMapping fieldMapping = new FieldMapping(mf.getFieldId());
			fieldMapping.setDisplayName(mf.getDisplayName());
			fieldMapping.setFieldName(mf.getFieldName());
			fieldMapping.setFieldType(mf.getFieldType());

			CriterionValue[] criterionValues = isc.getUniqueList(fieldMapping, null, 3,
					term, unqiueValuesThreshold, null, null, false);

			if (criterionValues != null) {
				for (CriterionValue cv : criterionValues) {
					if (toReturn.size() < maximumToReturn && cv != null && StringUtils.isNotEmpty(cv.getDisplayValue())
							&& StringUtils.isNotEmpty(cv.getSearchValue())) {
						toReturn.put(cv.getDisplayValue(), cv.getSearchValue());
					}
				}
			}
		} finally {
			if (isc != null) {
				isc.closeConnections();
			}
		}
		return toReturn;
	}

	/**
	 * On a miss this runs fetchMediaFields, which fills the W4, summary and preview caches
	 * together for the collection; W4 fields are those with a non-null type. Returns a new list,
	 * which is empty for a null collection.
	 */
	@Override
	public List<MediaField> getW4MediaFields(MediaCollection mc) throws DataAccessException {
		List<MediaField> toReturn = new ArrayList<MediaField>();
		try {

			if (mc != null && !w4MediaFieldsCache.contains(mc.getId())) {
				fetchMediaFields(mc);
			}

		} catch (InvalidParameterException e) {
			log.error(e);
			// Both checked exceptions become DataRetrievalFailureException.
			throw new DataRetrievalFailureException("Unable to fetch w4 media fields", e);
		} catch (SQLException e) {
			log.error(e);
			throw new DataRetrievalFailureException("Unable to fetch w4 media fields", e);
		}

		List<MediaField> fields = mc != null ? (List<MediaField>) w4MediaFieldsCache.get(mc.getId()) : null;
		if (fields != null) {
			toReturn.addAll(fields);
		}

		return toReturn;
	}

	/**
	 * Skips null collections and concatenates each collection's fields in order.
	 */
	@Override
	public List<MediaField> getW4MediaFields(List<MediaCollection> mcs) throws DataAccessException {
		List<MediaField> toReturn = new ArrayList<MediaField>();
		if (mcs != null) {
			for (MediaCollection mc : mcs) {
				if (mc != null) {
					List<MediaField> fields = getW4MediaFields(mc);
					if (fields != null) {
						toReturn.addAll(fields);
					}
				}
			}
		}

		return toReturn;
	}

	/**
	 * Follows the same flow as the single-collection W4 getter but reads the summary cache, which
	 * holds fields flagged as summary description fields.
	 */
	@Override
	public List<MediaField> getSummaryMediaFields(MediaCollection mc) {
		List<MediaField> toReturn = new ArrayList<MediaField>();
		try {

			if (mc != null && !summaryMediaFieldsCache.contains(mc.getId())) {
				fetchMediaFields(mc);
			}

		} catch (InvalidParameterException e) {
			log.error(e);
			throw new DataRetrievalFailureException("Unable to fetch w4 media fields", e);
		} catch (SQLException e) {
			log.error(e);
			throw new DataRetrievalFailureException("Unable to fetch w4 media fields", e);
		}

		List<MediaField> fields = mc != null ? (List<MediaField>) summaryMediaFieldsCache.get(mc.getId()) : null;
		if (fields != null) {
			toReturn.addAll(fields);
		}

		return toReturn;
	}

	@Override
	public List<MediaField> getSummaryMediaFields(List<MediaCollection> mcs) {
		List<MediaField> toReturn = new ArrayList<MediaField>();
		if (mcs != null) {
			for (MediaCollection mc : mcs) {
				if (mc != null) {
					List<MediaField> fields = getSummaryMediaFields(mc);
					if (fields != null) {
						toReturn.addAll(fields);
					}
				}
			}
		}

		return toReturn;
	}

	/**
	 * A null or empty list changes nothing, so existing rows are kept. Otherwise the collection's
	 * rows are deleted before the insert, so stored fields are replaced rather than added to, and
	 * the cached fields are dropped to be fetched again.
	 */
	@Override
	public void saveMediaFields(List<MediaField> mfs, MediaCollection mc) throws DataAccessException {
		// Delete and insert share one try, so a failed delete skips the insert and leaves the
		// caches as they were.
		if (CollectionUtils.isNotEmpty(mfs)) {
			try {
				deleteMediaFields(mc);
				batchInsert(mfs);
				mediaFieldCache.purge();
				mediaFieldForStandardsCache.purge();
				w4MediaFieldsCache.purge();
				summaryMediaFieldsCache.purge();
				previewMediaFieldsCache.purge();
				displayTitleMediaFieldsCache.purge();
			} catch (SQLException e) {
				throw new DataRetrievalFailureException("Unable to save media fields", e);
			}
		}
	}

	/**
	 * Deletes the rows matched by institution, unique collection and server id, so mc must not be
	 * null. No cache is purged here; saveMediaFields purges after its insert.
	 */
	@Override
	public void deleteMediaFields(MediaCollection mc) throws DataAccessException {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("institutionId", mc.getInstitutionId());
			params.put("uniqueCollectionId", mc.getUniqueCollectionId());
			params.put("serverId", mc.getServerId());

			deleteObjects(MediaField.class, params);
		} catch (SQLException e) {
			throw new DataRetrievalFailureException("Unable to save media fields", e);
		}
	}

	/**
	 * Synchronized so that concurrent callers load the standard fields only once.
	 */
	@Override
	public synchronized void initialize() {
		if (!initialized) {
			log.info("initializing LegacyMediaField Cache(s)");
			try {
				// Standard fields load first; if that query throws, the size limits and the W4
				// list are skipped and initialized stays false.
				initializeStandardFields();
				if (maximumMediaFieldCache > 0) {
					mediaFieldCache.setMaximumSize(maximumMediaFieldCache);
					mediaFieldValueCache.setMaximumSize(maximumMediaFieldValueCache);
					mediaFieldForStandardsCache.setMaximumSize(maximumMediaFieldForStandardsCache);

					// A new list replaces the static one on every pass, so running initialization
					// again does not duplicate entries.
					W4MediaFields = new ArrayList<MediaField>();
					MediaField.W4Type[] values = MediaField.W4Type.values();
					for (MediaField.W4Type w4Type : values) {
						MediaField mf = new MediaField();
						mf.setDisplayName(w4Type.getDisplayName());
						mf.setFieldName(w4Type.name());
						mf.setW4Type(w4Type.name());
						W4MediaFields.add(mf);
					}
				}
				initialized = true;
			} catch (SQLException e) {
				log.error("Unable to initialize the cache", e);
			}
			log.info("completed initializing LegacyMediaField Cache(s)");
		}
	}

	/**
	 * Loads the rows flagged as standard fields into the unbound cache keyed by field name;
	 * getCrossCollectionMediaFields copies from this cache.
	 */
	private void initializeStandardFields() throws SQLException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("standardField", 1);
		List<MediaField> mediaFields = (List<MediaField>) constructObjects(StandardMediaField.class, params);
		for (MediaField mf : mediaFields) {
			if (mf != null) {
				standardMediaFieldsCache.put(mf.getFieldName(), mf);
			}
		}

	}

	/**
	 * Returns the collection's configured field whose name or display name matches the mapping's
	 * field name, ignoring case. Only when none matches is a new field built from the mapping,
	 * including its sortable and date flags. A null mapping gives null.
	 */
	private MediaField constructMediaField(MediaCollection mc, FieldMapping fieldMapping) {
		MediaField toReturn = null;
		if (fieldMapping != null) {
			toReturn = getMediaField(mc.getMediaFields(), fieldMapping.getFieldName());
			if (toReturn == null) {
				toReturn = new MediaField();
				toReturn.setFieldName(fieldMapping.getFieldName());
				toReturn.setDisplayName(fieldMapping.getDisplayName());
				toReturn.setFieldId(fieldMapping.getFieldID());
				toReturn.setDisplayOrder(fieldMapping.getDisplayOrder());
				toReturn.setFieldType(fieldMapping.getFieldType());
				toReturn.setSortable(fieldMapping.isSortable());
				toReturn.setDateField(fieldMapping.isDate());
			}
		}

		return toReturn;
	}

	/**
	 * The FieldValue's own Field takes precedence over its FieldMapping; with neither, null is
	 * returned and getMediaFieldValues drops the value. A field built from Field does not set the
	 * sortable or date flags.
	 */
	private MediaField constructMediaField(MediaCollection mc, FieldValue fieldValue) {
		MediaField toReturn = null;
		if (fieldValue != null) {
			if (fieldValue.getField() != null) {
				toReturn = getMediaField(mc.getMediaFields(), fieldValue.getField().getFieldName());
				if (toReturn == null) {
					Field field = fieldValue.getField();
					toReturn = new MediaField();
					toReturn.setFieldName(field.getFieldName());
					toReturn.setDisplayName(field.getFieldDisplayName());
					toReturn.setFieldId(field.getFieldID());
					toReturn.setDisplayOrder(field.getFieldDisplayOrder());
					toReturn.setFieldType(field.getFieldType());
				}
			} else if (fieldValue.getFieldMapping() != null) {
				toReturn = constructMediaField(mc, fieldValue.getFieldMapping());
			}
		}
		return toReturn;
	}

	/**
	 * Reads the collection's rows by institution and unique collection id, using SharedMediaField
	 * for shared collections, and sorts them into W4, summary and preview lists; one row can land
	 * in several lists. The three lists are cached even when empty, so the getters see the key and
	 * do not query again.
	 */
	private void fetchMediaFields(MediaCollection mc) throws SQLException, InvalidParameterException {
		if (mc != null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("institutionId", mc.getInstitutionId());
			params.put("uniqueCollectionId", mc.getUniqueCollectionId());

			Class beanClass = (mc instanceof SharedMediaCollection) ? SharedMediaField.class : MediaField.class;

			List<MediaField> mediaFields = (List<MediaField>) constructObjects(beanClass, params);
			List<MediaField> w4Fields = new ArrayList<MediaField>();
			List<MediaField> summaryFields = new ArrayList<MediaField>();
			List<MediaField> previewFields = new ArrayList<MediaField>();

			for (MediaField mf : mediaFields) {
				if (mf != null) {
					if (mf.getType() != null) {
						w4Fields.add(mf);
					}

					if (mf.isSummaryDescriptionField()) {
						summaryFields.add(mf);
					}

					if (mf.isPreviewField()) {
						previewFields.add(mf);
					}

					// Stored only when some row is flagged; with several flagged rows, each one is
					// put under the same collection key in row order.
					if (mf.isDisplayTitleField()) {
						displayTitleMediaFieldsCache.put(mc.getId(), mf);
					}
				}

			}
			w4MediaFieldsCache.put(mc.getId(), w4Fields);
			summaryMediaFieldsCache.put(mc.getId(), summaryFields);
			previewMediaFieldsCache.put(mc.getId(), previewFields);
		}
	}

	/**
	 * Looks up the single field mapped to a standard field and caches it under the collection id
	 * and field id joined by a slash, so collection c7 and field 12 give the key c7/12. A null
	 * result is not cached, so a missing mapping is queried again on every call.
	 */
	private MediaField fetchMediaFields(MediaCollection mc, StandardMediaField smf) throws SQLException, InvalidParameterException {
		MediaField mediaField = null;
		if (mc != null && smf != null) {
			String key = mc.getId() + "/" + smf.getFieldId();
			if (mediaFieldForStandardsCache.contains(key)) {
				mediaField = (MediaField) mediaFieldForStandardsCache.get(key);
			} else {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("institutionId", mc.getInstitutionId());
				params.put("uniqueCollectionId", mc.getUniqueCollectionId());
				params.put("standardFieldId", smf.getFieldId());

				Class beanClass = (mc instanceof SharedMediaCollection) ? SharedMediaField.class : MediaField.class;

				mediaField = (MediaField) constructObjectOnly(beanClass, params);
				if (mediaField != null) {
					mediaFieldForStandardsCache.put(key, mediaField);
				}
			}
		}

		return mediaField;
	}

	/**
	 * Returns the first field whose field name or display name equals fieldName, ignoring case; a
	 * null list or name, or no match, returns null and logs the search at info level.
	 */
	private MediaField getMediaField(List<MediaField> mediaFields, String fieldName) {
		MediaField toReturn = null;
		if (mediaFields != null && fieldName != null) {
			for (MediaField mf : mediaFields) {
				if (mf != null
						&& (StringUtils.equalsIgnoreCase(mf.getFieldName(), fieldName) || StringUtils.equalsIgnoreCase(
								mf.getDisplayName(), fieldName))) {
					toReturn = mf;
					break;
				}
			}
		}
		if (toReturn == null) {
			log.info("unable to find MediaField: [" + fieldName + "] within: " + mediaFields);
		}
		return toReturn;
	}

	/**
	 * Each metadata entry becomes a MediaFieldValue flagged as metadata, whose MediaField carries
	 * only a display name taken from the entry's name; entries of other types are skipped.
	 */
	private List<MediaFieldValue> getMediaMetaData(LunaMedia media) {
		List<MediaFieldValue> toReturn = new ArrayList<MediaFieldValue>();
		InsightSmartClient isc = getInsightSmartClient(media.getCollection());
		try {
			TrinityCollectionInfo tci = constructCollectionInfo(media.getCollection());
			MediaMetaData mediaData = isc.getFullMediaData(media.getMediaId(), tci, 0);
			if (mediaData != null) {
				Vector fields = mediaData.getMediaFields();
				if (fields != null) {
					for (int i = 0; i < fields.size(); i++) {
						if (fields.get(i) instanceof com.luna.insight.server.MediaField) {
							com.luna.insight.server.MediaField mf = (com.luna.insight.server.MediaField) fields.get(i);
							MediaField mediaField = new MediaField();
							mediaField.setDisplayName(mf.getName());
							MediaFieldValue mfv = new MediaFieldValue(mediaField, mf.getValue());
							mfv.setMetaData(true);
							toReturn.add(mfv);
						}
					}
				}
			}
		} finally {
			if (isc != null) {
				isc.closeConnections();
			}
		}
		return toReturn;
	}

	/**
	 * Purges every cache, including standard fields and media values, and clears initialized so
	 * that endMaintenance reloads them.
	 */
	@Override
	public void startMaintenance() throws Exception {
		mediaFieldCache.purge();
		mediaFieldValueCache.purge();
		mediaFieldForStandardsCache.purge();
		w4MediaFieldsCache.purge();
		summaryMediaFieldsCache.purge();
		previewMediaFieldsCache.purge();
		standardMediaFieldsCache.purge();
		displayTitleMediaFieldsCache.purge();
		initialized = false;
	}

	/**
	 * Runs initialize again, which reloads standard fields and reapplies the cache sizes now that
	 * initialized is false.
	 */
	@Override
	public void endMaintenance() throws Exception {
		initialize();
	}
}
