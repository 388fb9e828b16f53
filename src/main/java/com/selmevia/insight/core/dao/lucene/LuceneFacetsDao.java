package com.selmevia.insight.core.dao.lucene;

import com.selmevia.insight.core.dao.FacetsDao;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.logic.Maintainable;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.SearchValue;
import com.selmevia.insight.core.domain.search.W4SearchFieldValue;
import com.selmevia.insight.core.lucene.LuceneConnector;
import com.selmevia.insight.core.lucene.LuceneConnectorFactory;
import com.selmevia.insight.core.search.facet.Facet;
import com.selmevia.insight.core.search.facet.FacetComparator;
import com.selmevia.insight.core.search.facet.Facets;
import com.selmevia.insight.core.search.facet.W4Facets;
import com.selmevia.insight.core.utils.ParsingUtils;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;

/**
 * Builds an in-memory cache, per Lucene document, of ids for the facet values split out of the
 * given media fields. It then counts those ids over a search result to produce facets. The cache
 * is built once by initialize and discarded by startMaintenance.
 */
public class LuceneFacetsDao implements FacetsDao, Maintainable {

    private static final int MAX_INITIALIZATION_ERRORS = 10; //Max acceptable errors during cache initialization.

    private Log log = LogFactory.getLog(LuceneFacetsDao.class);

    /**
     * Indexed as [docId][fieldIndex][position]. A 0 entry means no value, so each innermost array
     * has room for maximumNumberOfValuesPerGivenField ids even when most slots are unused.
     */
    protected int[][][] mapDocIdToFieldIndexToUniqueValueId;

    /**
     * Flattened per-document list of unique value ids, used while filtering by facets. It is built alongside
     * mapDocIdToFieldIndexToUniqueValueId; a value is stored at position fieldIndex * maximumNumberOfValuesPerGivenField + value position.
     */
    protected int[][] mapDocIdToUniqueValueIds;

    /**
     * Contains an enumerated list of unique identified facet values. The ids stored in the caches are the list index plus 1, since 0 is
     * used for empty array positions; subtract 1 to look up the actual value.
     */
    protected List<String> uniqueValues;

    //A value is only returned as a facet when its count exceeds this threshold.
    protected int threshold;

    /**
     * Contains the list of all media fields. This is initialized during initialize of this class.
     */
    protected List<MediaField> mediaFields;

    /**
     * A simple listing of unique values from this enumerated list.
     */
    protected List<String> sortedUniqueValues;

    /**
     * A mapping of the actual type of the given unique value.
     */
    protected List<MediaField.W4Type> mapUniqueValueToFecetType;

    protected boolean initialized;

    protected LuceneConnectorFactory luceneConnectorFactory;

    /**
     * Only generateCache reads this, to size both caches and compute flattened slots, so a change
     * takes effect only at the next rebuild.
     */
    protected int maximumNumberOfValuesPerGivenField = 20;

    protected List<String> facetValueDelimeter;

    /**
     * Set the lucene connector factory.
     * 
     * @param luceneConnectorFactory luceneConnectorFactory
     */
    public void setLuceneConnectorFactory(LuceneConnectorFactory luceneConnectorFactory) {
        this.luceneConnectorFactory = luceneConnectorFactory;
    }

    /**
     * Sets the count a value must exceed to be returned as a facet.
     * 
     * @param threshold threshold
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * The given max number of facet values per given field. If the parsing of a given media field yields at least this many values then
     * an error will be logged indicating the docId and the field values. Values beyond this limit are not saved in the cache as possible
     * facets.
     * 
     * @param maximumNumberOfValuesPerGivenField maximumNumberOfValuesPerGivenField
     */
    public void setMaximumNumberOfValuesPerGivenField(int maximumNumberOfValuesPerGivenField) {
        this.maximumNumberOfValuesPerGivenField = maximumNumberOfValuesPerGivenField;
    }

    /**
     * The facet value delimeters control how a given field value is split into individual facet values.
     * 
     * @param facetValueDelimeter facetValueDelimeter
     */
    public void setFacetValueDelimeter(List<String> facetValueDelimeter) {
        this.facetValueDelimeter = facetValueDelimeter;
    }


    /**
     * Keeps only result documents whose ids include every id derived from the criteria. Criteria
     * values not in the cache add no id, so they do not narrow the result. A null result or null
     * criteria, or no cache, gives an empty array.
     */
    public int[] filterByFacets(MediaSearchResult searchResult) {
        List<Integer> filteredIds = new ArrayList<Integer>();

        if (initialized && searchResult != null && searchResult.getSearchCriteria() != null) {
            // This list holds ids (list position plus 1), not strings, and it shadows the field of
            // the same name.
            List<Integer> uniqueValues = geUniqueValuesIndexes(searchResult.getSearchCriteria());

            for (int docId : searchResult.getResultIds()) {
                int[] uniqueValueIndexes = mapDocIdToUniqueValueIds[docId];
                if (!ArrayUtils.isEmpty(uniqueValueIndexes)) {
                    if (ParsingUtils.containsAll(uniqueValueIndexes, uniqueValues)) {
                        filteredIds.add(docId);
                    }
                }
            }
        }

        return ArrayUtils.toPrimitive(filteredIds.toArray(new Integer[0]));
    }

    public Facets generateFacets(MediaSearchResult searchResult) throws DataAccessException, InvalidParameterException {
        if (searchResult == null) {
            throw new InvalidParameterException("SearchResult cannot be null!");
        }

        W4Facets facets = new W4Facets();
        // Before the cache exists, an empty facet set is returned rather than an error.
        if (!initialized) {
            return facets;
        }

        logInfo("Begining Facet generation. ");

        int[] ids = searchResult.getResultIds();
        if (ids != null && ids.length > 0) {

            logInfo("Begining Facet generation count.");

            //Array position indicates the unique id value.
            //Created the mapping of unique id's and count, array position - count tuple.
            int[] counts = new int[uniqueValues.size()];

            //Iterate over all search results identified
            for (int i = 0; i < ids.length; i++) {
                int docId = ids[i];

                //Iterate over all fields retrieving all unique value ids and incrementing the count at the position of each id
                //(minus 1) in the counts array.
                for (int fieldIndex = 0; fieldIndex < mediaFields.size(); fieldIndex++) {
                    int[] uniqueValueIndexes = mapDocIdToFieldIndexToUniqueValueId[docId][fieldIndex];
                    if (!ArrayUtils.isEmpty(uniqueValueIndexes)) {
                        for (int uniqueValueIndex : uniqueValueIndexes) {
                            // 0 marks an empty slot, including slots left by duplicate values, so
                            // only positive ids are counted. A value is stored once per document,
                            // so each count is a number of documents, not of occurrences.
                            if (uniqueValueIndex > 0) {
                                uniqueValueIndex--;
                                counts[uniqueValueIndex] = ++counts[uniqueValueIndex];
                            }
                        }
                    }
                }
            }

            logInfo("Creating facets from counts.");

            //Iterate over all unique values and create appropriate Facet objects based on threshold.
            for (int i = 0; i < uniqueValues.size(); i++) {
                // The comparison is strict, so with a threshold of 0 a value needs at least one
                // document. The type is the one recorded when the value first entered the cache.
                if (counts[i] > threshold) {
                    facets.add(new Facet(mapUniqueValueToFecetType.get(i), uniqueValues.get(i), counts[i]));
                }
            }
        }

        return facets;
    }

    public Facets generateFacets(MediaSearchResult searchResult, FacetComparator.Sort sort) throws DataAccessException,
            InvalidParameterException {
        Facets facets = generateFacets(searchResult);
        facets.sort(sort);
        return facets;
    }

    public Facets generateFacets(MediaSearchResult searchResult, FacetComparator.Sort sort, FacetComparator.SortOrder order)
            throws DataAccessException, InvalidParameterException {
        Facets facets = generateFacets(searchResult);
        facets.sort(sort, order);
        return facets;
    }

    public List<String> getFacetValues(List<MediaField> mediaFields) throws DataAccessException {
        // The sorted copy is built lazily and kept until a rebuild empties it. The mediaFields
        // argument is not consulted.
        if (CollectionUtils.isEmpty(sortedUniqueValues)) {
            sortedUniqueValues = new ArrayList<String>(uniqueValues);
            Collections.sort(sortedUniqueValues);
        }

        return sortedUniqueValues;
    }

    /**
     * Builds the cache on the first call only. Later calls do nothing until startMaintenance
     * resets initialized. An IOException is rethrown as Spring's unchecked
     * DataRetrievalFailureException.
     */
    public void setAllW4MediaFields(List<MediaField> allW4MediaFields) {
        try {
            initialize(allW4MediaFields);
        } catch (IOException e) {
            log.error(e);
            throw new DataRetrievalFailureException("Unable to set all media field values!", e);
        }
    }

    private List<Integer> geUniqueValuesIndexes(MediaSearchCriteria criteria) {
        List<Integer> toReturn = new ArrayList<Integer>();

        if (criteria != null && !CollectionUtils.isEmpty(criteria.getW4SearchFieldValue())) {
            for (W4SearchFieldValue sfv : criteria.getW4SearchFieldValue()) {
                if (sfv != null) {
                    for (SearchValue sv : sfv.getSearchValues()) {
                        int index = uniqueValues.indexOf(sv.getValue());
                        if (index >= 0) {
                            toReturn.add(index + 1);//See note above!
                        }
                    }
                }
            }

        }

        return toReturn;
    }

    /**
     * Synchronized so that concurrent callers build the cache once. initialized is set only after
     * generateCache returns, so if it throws, the flag stays false and the next call tries again.
     */
    synchronized void initialize(List<MediaField> allW4MediaFields) throws IOException {
        if (!initialized) {
            generateCache(allW4MediaFields);
            initialized = true;
        }
    }

    /**
     * Generates the cache of facets for all results. For a given docId and field index the array structure contains the ids of the
     * facet values found in that field. The field index follows the order of the given media fields list. Each id is the position of the
     * value in the list of unique facet values plus 1; subtract 1 to look the value up.
     * 
     * The MediaFields list matches exactly, in terms of order, the field indexes that exist within the cache. Iterating over this list
     * you can determine the name of the field for a given set of array indexes, i.e., the value at
     * mapDocIdToFieldIndexToUniqueValueId[docId] from 0->size().
     * 
     * @param mediaFields mediaFields
     * @throws java.io.IOException exception
     */
    protected synchronized void generateCache(List<MediaField> mediaFields) throws IOException {
        LuceneConnector connector = luceneConnectorFactory.getConnector();
        IndexReader reader = connector.getReader();
        List valuesForDoc = new ArrayList();

        try {
            logInfo("Generating Facet ObjectCache. ");

            //maxDoc covers every document slot, including deleted ones skipped below.
            int totalDocuments = reader.maxDoc();
            uniqueValues = new ArrayList<String>();
            sortedUniqueValues = new ArrayList<String>();
            mapUniqueValueToFecetType = new ArrayList<MediaField.W4Type>();
            // Memory grows as docs × fields × max for each structure. For example, 100,000 docs,
            // 10 fields and a max of 20 give 20,000,000 ints, about 80 MB each and 160 MB for
            // both.
            mapDocIdToFieldIndexToUniqueValueId =
                    new int[totalDocuments][mediaFields.size()][maximumNumberOfValuesPerGivenField];
            mapDocIdToUniqueValueIds = new int[totalDocuments][mediaFields.size() * maximumNumberOfValuesPerGivenField];

            int errors = 0;

            logInfo("Created cache variables, beging caching process. Total Number of Docs: " + totalDocuments);

            for (int docId = 0; docId < totalDocuments; docId++) {
                if (docId % 10000 == 0) {
                    logInfo("FacetCache on docId " + docId + " of " + totalDocuments);
                }

                try {
                    // Deleted documents keep all-zero rows, so they never match a filter or add to
                    // a count.
                    if (!reader.isDeleted(docId)) {
                        Document doc = reader.document(docId);
                        // valuesForDoc applies to the whole document, not to one field. A value
                        // that appears in two fields of one document is stored only under the
                        // first, leaving 0 in the later field's slot.
                        valuesForDoc.clear();

                        if (doc != null) {
                            //Iterate over all Media Fields.
                            for (int fieldIndex = 0; fieldIndex < mediaFields.size(); fieldIndex++) {
                                MediaField mediaField = mediaFields.get(fieldIndex);

                                // Fields without a type are skipped, and their slots stay 0.
                                if (mediaField != null && mediaField.getType() != null) {
                                    //retrieve the document field values.
                                    String fieldName = mediaField.getFieldName();
                                    // doc.get yields null for a missing field, and
                                    // parseFieldValues turns that into an empty array.
                                    String[] fieldValues = parseFieldValues(doc.get(fieldName));

                                    //Log error if yields more than the maximum expected values per given field.
                                    if (fieldValues.length >= maximumNumberOfValuesPerGivenField) {
                                        log.error("DocId: " + docId + "[ " + ArrayUtils.toString(fieldValues)
                                                + "] exceeds the maximum number of values per given field of "
                                                + maximumNumberOfValuesPerGivenField);
                                    }

                                    //Iterate over all fieldValues creating the object cache to map field type to unique id thats
                                    //within the resulting Facet.
                                    int i = 0;
                                    // Values past the limit are dropped, not stored. Position i
                                    // still advances over skipped duplicates, so gaps of 0 can
                                    // appear between stored ids.
                                    while (i < fieldValues.length && i < maximumNumberOfValuesPerGivenField) {
                                        String fieldValue = fieldValues[i];

                                        if (!valuesForDoc.contains(fieldValue)) {
                                            // A value seen in several fields gets one id, and its
                                            // type is that of the field where it first appeared.
                                            if (!uniqueValues.contains(fieldValue)) {
                                                uniqueValues.add(fieldValue);
                                                mapUniqueValueToFecetType.add(mediaField.getType());
                                            }

                                            // Both caches receive the same id. With a max of 20,
                                            // field 2 and position 3, the flattened slot is 2 * 20
                                            // + 3 = 43.
                                            int uniqueValueIndex = uniqueValues.indexOf(fieldValue);
                                            uniqueValueIndex++;//Note keep values starting at 1. Since 0 is reserved for consistent
                                            // arrays.

                                            mapDocIdToUniqueValueIds[docId][(fieldIndex * maximumNumberOfValuesPerGivenField) + i] =
                                                    uniqueValueIndex;
                                            mapDocIdToFieldIndexToUniqueValueId[docId][fieldIndex][i] = uniqueValueIndex;
                                            valuesForDoc.add(fieldValue);
                                        }

                                        i++;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (log.isErrorEnabled()) {
                        log.error("FacetCache on docId "
                                + docId
                                + " of "
                                + totalDocuments
                                + ". "
                                + Runtime.getRuntime().freeMemory()
                                / 1048576L + "Mb free; ", e);
                    }

                    // After 10 failed documents the loop stops. Later documents stay all-zero, yet
                    // initialize still marks the cache as built.
                    if (++errors >= MAX_INITIALIZATION_ERRORS) {
                        break;
                    }
                }
            }

            // Assigned only after the loop, so the field order here matches the indexes used to
            // fill the cache.
            this.mediaFields = mediaFields;
        } finally {
            // Released in finally so that the connector returns to the factory even when the build
            // throws.
            luceneConnectorFactory.release(connector);
            logInfo("Completed facets cache generation: uniqueValues[" + uniqueValues.size() + "]", true);
        }
    }

    protected String[] parseFieldValues(String fieldValue) {
        String[] fieldValues = new String[0];

        // With no delimiters configured, or an empty field value, no values are produced, so the
        // cache holds no facets.
        if (!CollectionUtils.isEmpty(facetValueDelimeter) && StringUtils.isNotEmpty(fieldValue)) {
            fieldValues = ParsingUtils.splitIgnoreCaseTrim(fieldValue, facetValueDelimeter);
        }

        return fieldValues;
    }

    protected void logInfo(String message) {
        logInfo(message, true);
    }

    /**
     * Memory figures are bytes divided by 1048576, which gives whole MB rounded down.
     */
    protected void logInfo(String message, boolean includeMemory) {
        if (log.isInfoEnabled()) {
            if (includeMemory) {
                message +=
                        Runtime.getRuntime().freeMemory() / 1048576L + "Mb free of "
                                + Runtime.getRuntime().totalMemory() / 1048576L + "Mb available";
            }

            log.info(message);
        }
    }

    /**
     * Drops the cache and closes the factory's reader. generateFacets returns empty facets until
     * setAllW4MediaFields builds the cache again.
     */
    public void startMaintenance() throws Exception {
        //Clear all previously cached data.
        mediaFields = new ArrayList<MediaField>();
        uniqueValues = new ArrayList<String>();
        sortedUniqueValues = new ArrayList<String>();
        mapUniqueValueToFecetType = new ArrayList<MediaField.W4Type>();
        mapDocIdToFieldIndexToUniqueValueId = new int[0][0][0];
        mapDocIdToUniqueValueIds = new int[0][0];
        luceneConnectorFactory.closeReader();
        initialized = false;
    }

    public void endMaintenance() throws Exception {
        //Nothing to recache here; the cache is rebuilt on the next call to setAllW4MediaFields.
    }
}
