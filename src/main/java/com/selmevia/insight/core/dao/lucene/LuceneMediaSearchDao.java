package com.selmevia.insight.core.dao.lucene;

import com.selmevia.insight.core.dao.MediaSearchDao;
import com.selmevia.insight.core.dao.exceptions.InvalidSearchQuery;
import com.selmevia.insight.core.domain.logic.Maintainable;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.lucene.LuceneMediaSearchResult;
import com.selmevia.insight.core.domain.search.lucene.LuceneSearchCriteriaParser;
import com.selmevia.insight.core.domain.search.lucene.LuceneSearchResult;
import com.selmevia.insight.core.domain.search.lucene.MediaResultProcessor;
import com.selmevia.insight.core.lucene.LuceneConnectorFactory;
import com.selmevia.insight.core.lucene.LuceneResultProcessor;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;

/**
 * Runs searches through the shared LuceneConnectorFactory and wraps the processed hits in a
 * LuceneMediaSearchResult that carries the display attribute names.
 */
public class LuceneMediaSearchDao implements MediaSearchDao, Maintainable {

    private Log log = LogFactory.getLog(LuceneMediaSearchDao.class);

    private LuceneConnectorFactory luceneConnectorFactory;

    /**
     * Stays 0 unless set. It is the limit used by the docId variant and by the three-argument
     * criteria variant.
     */
    private int maximumSearchResults;

    protected List<String> displayNameAttributeNames;

    /**
     * The LuceneConnector Factory is used for accessing the lucene index and fetching documents from it.
     * 
     * @param luceneConnectorFactory luceneConnectorFactory
     */
    public void setLuceneConnectorFactory(LuceneConnectorFactory luceneConnectorFactory) {
        this.luceneConnectorFactory = luceneConnectorFactory;
    }

    /**
     * Controls the default maximum number of search results that can be returned via a given search.
     * 
     * @param maximumSearchResults maximumSearchResults
     */
    public void setMaximumSearchResults(int maximumSearchResults) {
        this.maximumSearchResults = maximumSearchResults;
    }

    /**
     * Set the display names.
     * 
     * @param displayNameAttributeNames displayNameAttributeNames
     */
    public void setDisplayNameAttributeNames(List displayNameAttributeNames) {
        this.displayNameAttributeNames = displayNameAttributeNames;
    }

    /**
     * Given a set of search document ids will return a MediaSearchResult.
     * 
     * @param docIds docIds
     * @param offset offset
     * @param maximumNumberOfDocuments maximumNumberOfDocuments
     * @return SearchResult
     * @throws org.springframework.dao.DataAccessException exception
     */
    public MediaSearchResult findMedia(int[] docIds, int offset, int maximumNumberOfDocuments) throws DataAccessException {
        // Unlike the criteria variants, this one does not set search criteria on the result.
        LuceneMediaSearchResult toReturn = new LuceneMediaSearchResult();
        LuceneSearchResult result = null;

        try {
            LuceneResultProcessor processor = new MediaResultProcessor();

            result =
                    luceneConnectorFactory.fetchDocuments(processor, docIds, offset, maximumNumberOfDocuments, maximumSearchResults);

            toReturn = new LuceneMediaSearchResult(result);
            toReturn.setDisplayAttributeNames(displayNameAttributeNames);

            return toReturn;
        } catch (InvalidParameterException e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new DataRetrievalFailureException(e.getMessage(), e);
        } catch (IOException e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new DataRetrievalFailureException("Unable to access Lucene Index!", e);
        }
    }

    /**
     * Generates a new search result on the specified search criteria and the given number of documents, defaults the maximum number of
     * search results to the maximum set as a property.
     * 
     * @param criteria criteria
     * @param offset offset
     * @param maximumNumberOfDocuments maximumNumberOfDocuments
     * @return MediaSearchResult
     * @throws org.springframework.dao.DataAccessException exception
     */
    public MediaSearchResult findMedia(MediaSearchCriteria criteria, int offset, int maximumNumberOfDocuments)
            throws DataAccessException {
        return findMedia(criteria, offset, maximumNumberOfDocuments, maximumSearchResults);
    }

    /**
     * Generates a new search result on the specified search criteria and the given number of documents.
     * 
     * @param criteria MediaSearchCriteria instance of the search criteria used for searching on.
     * @param offset offset
     * @param maximumNumberOfDocuments maximumNumberOfDocuments
     * @param maximumSearchResults maximumSearchResults
     * @return SearchResult
     * @throws org.springframework.dao.DataAccessException exception
     */
    public MediaSearchResult findMedia(MediaSearchCriteria criteria, int offset, int maximumNumberOfDocuments, int maximumSearchResults)
            throws DataAccessException {
        // The maximumSearchResults parameter shadows the field of the same name, so the caller's
        // value is used here, not the configured one.
        LuceneMediaSearchResult toReturn = new LuceneMediaSearchResult();
        LuceneSearchResult result = null;

        try {
            LuceneResultProcessor processor = new MediaResultProcessor();
            // Both calls use the shared parser instance. A ParseException from parse ends up as an
            // InvalidSearchQuery with its own message.
            Query query = LuceneSearchCriteriaParser.getInstance().parse(criteria);
            Sort sort = LuceneSearchCriteriaParser.getInstance().getSort(criteria);

            result =
                    luceneConnectorFactory.fetchDocuments(processor, query, sort, offset, maximumNumberOfDocuments,
                            maximumSearchResults);

            toReturn = new LuceneMediaSearchResult(result);
            toReturn.setDisplayAttributeNames(displayNameAttributeNames);
            // Set so that LuceneFacetsDao.filterByFacets can derive ids from the criteria. Without
            // criteria, that filter returns no documents.
            toReturn.setSearchCriteria(criteria);

            return toReturn;
        } catch (InvalidParameterException e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new DataRetrievalFailureException(e.getMessage(), e);
        } catch (ParseException e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new InvalidSearchQuery("Unable to parse search query!");
        } catch (IOException e) {
            if (log.isErrorEnabled()) {
                log.error(e);
            }
            throw new DataRetrievalFailureException("Unable to access Lucene Index!", e);
        }
    }

    /**
     * Only closes the factory's reader. This class caches nothing, so endMaintenance has nothing
     * to do.
     */
    public void startMaintenance() throws Exception {
        luceneConnectorFactory.closeReader();
    }

    public void endMaintenance() throws Exception {}
}
