/*
 * Wraps one IndexReader with a searcher that opens on first use, and searches in two steps: first
 * the top-ranked document ids for a query, then a page of stored documents read by those ids,
 * which a LuceneResultProcessor turns into a LuceneSearchResult. initialize() builds the searcher
 * and close() drops it, so each fetch method either leaves the searcher open for a follow-up call
 * or closes it at the end, as its closeWhenDone argument says. The lease flag and the two
 * timestamps let a caller record whether the connector is checked out, and how long it has been
 * since it was opened or released.
 */
package com.selmevia.insight.core.lucene;

import com.selmevia.insight.core.domain.search.lucene.LuceneSearchResult;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.Weight;

public class LuceneConnector
{
    protected static Log log = LogFactory.getLog(LuceneConnector.class);
    /**
     * True only while a searcher built by initialize() is open; close() sets it back to false, so
     * the next query opens a new searcher.
     */
    protected boolean initialize;

    protected IndexReader reader;
    protected Searcher searcher;

    /**
     * lease is changed only by lease() and release(). uptime is stamped each time a searcher is
     * opened, and lastReleased each time release() runs.
     */
    protected boolean lease;
    protected Date uptime;
    protected Date lastReleased;

    /**
     * No searcher is opened here; the first query or fetch opens it over this reader.
     */
    public LuceneConnector(IndexReader reader)
    {
        setReader(reader);
        initialize = false;
        lease = false;
    }

    private void initialize() throws IOException
    {
        if (!initialize)
        {
            // Closes any searcher put in place through setSearcher before a new one is built over
            // the current reader.
            close();
            searcher = new IndexSearcher(reader);
            uptime = new Date();
            initialize = true;
        }
    }

    /**
     * Can be called any number of times. Only the searcher is dropped; the reader field is kept so
     * a later initialize() can build a new searcher on it.
     */
    protected void close() throws IOException
    {
        if (searcher != null)
        {
            searcher.close();
            searcher = null;
        }
        initialize = false;
    }

    /**
     * The searcher is left open here, because the returned Hits is read from it after this call
     * returns. A null sort gives relevance order.
     */
    public Hits executeQuery(Query query, Sort sort) throws IOException
    {
        initialize();
        return searcher.search(query, sort);
    }

    public Hits executeQuery(Query query) throws IOException
    {
        return executeQuery(query, null);
    }

    /**
     * Returns at most maximumNumberOfDocuments ids, in rank order or in sort order. The array is
     * empty when nothing matches. With closeWhenDone false the searcher stays open for a follow-up
     * fetch by id.
     */
    public int[] fetchDocumentIds(Query query, Sort sort, int maximumNumberOfDocuments, boolean closeWhenDone)
            throws InvalidParameterException, IOException
    {
        int[] docIds = new int[0];

        if (query == null)
        {
            throw new InvalidParameterException("Query cannot be null!");
        }

        if (maximumNumberOfDocuments < 1)
        {
            throw new InvalidParameterException("maximumNumberOfDocuments must be at least 1!");
        }

        initialize();
        try
        {
            // The weight is built against this connector's searcher. The filter stays null, so
            // every match counts.
            Weight weight = query.weight(searcher);

            Filter filter = null;
            TopDocs topDocs = null;
            if (sort == null)
            {
                topDocs = searcher.search(weight, filter, maximumNumberOfDocuments);
            }
            else
            {
                topDocs = searcher.search(weight, filter, maximumNumberOfDocuments, sort);
            }

            // The array is only as long as the hits returned. For example, a limit of 100 with 37
            // matches gives 37 ids.
            if (topDocs != null && topDocs.scoreDocs.length > 0)
            {
                docIds = new int[topDocs.scoreDocs.length];
                ScoreDoc[] scoreDocs = topDocs.scoreDocs;
                for (int i = 0; i < scoreDocs.length; i++)
                {
                    docIds[i] = scoreDocs[i].doc;
                }
            }
        }
        finally
        {
            // Runs in finally, so the searcher is closed even when the search throws.
            if (closeWhenDone)
            {
                close();
            }
        }
        return docIds;
    }

    /**
     * Closes the searcher when done.
     */
    public int[] fetchDocumentIds(Query query, Sort sort, int maximumNumberOfDocuments) throws InvalidParameterException,
            IOException
    {
        return fetchDocumentIds(query, sort, maximumNumberOfDocuments, true);
    }

    public int[] fetchDocumentIds(Query query, int maximumNumberOfDocuments) throws InvalidParameterException, IOException
    {
        return fetchDocumentIds(query, null, maximumNumberOfDocuments, true);
    }

    /**
     * Validation needs offset >= 0, maximumNumberOfDocuments >= 1 and maximumSearchResults >=
     * maximumNumberOfDocuments. For example, with a page of 10 and a limit of 100, the top 100 ids
     * are fetched, and only the 10 starting at offset are loaded as documents.
     */
    public LuceneSearchResult fetchDocuments(LuceneResultProcessor processor, Query query, Sort sort, int offset, int maximumNumberOfDocuments,
            int maximumSearchResults, boolean closeWhenDone) throws InvalidParameterException, IOException
    {
        if (offset < 0)
        {
            throw new InvalidParameterException("offset must be greater than or equal to zero");
        }

        if (maximumSearchResults < 0)
        {
            throw new InvalidParameterException("maximumSearchResults must be greater than zero");
        }

        if (maximumNumberOfDocuments < 1)
        {
            throw new InvalidParameterException("maximumNumberOfDocuments must be greater than zero");
        }

        if (maximumSearchResults < maximumNumberOfDocuments)
        {
            throw new InvalidParameterException("maximumSearchResults must be greater than maximumNumberOfDocuments");
        }

        if (processor == null)
        {
            throw new InvalidParameterException("LuceneResultProcessor can not be null!");
        }
        
        // closeWhenDone is false here so that the page fetch on the next line reuses the same open
        // searcher instead of opening another.
        int[] docIds = fetchDocumentIds(query, sort, maximumSearchResults, false);
        LuceneSearchResult searchResult = processor.process(fetchDocuments(docIds, offset, maximumNumberOfDocuments, closeWhenDone));
        // The full id list, not only the page, is attached, so later pages can be served through
        // the docIds overload without running the query again.
        searchResult.setResultIds(docIds);
        searchResult.setMaximumSearchResults(maximumSearchResults);
        return searchResult;
    }

    public LuceneSearchResult fetchDocuments(LuceneResultProcessor processor, Query query, int offset,
            int maximumNumberOfDocuments, int maximumSearchResults) throws InvalidParameterException, IOException
    {
        return fetchDocuments(processor, query, null, offset, maximumNumberOfDocuments, maximumSearchResults, true);
    }

    /**
     * Serves a page from ids fetched earlier, without running a query. It always closes the
     * searcher afterwards. A null docIds gives the processor an empty list.
     */
    public LuceneSearchResult fetchDocuments(LuceneResultProcessor processor, int[] docIds, int offset,
            int maximumNumberOfDocuments, int maximumSearchResults) throws InvalidParameterException, IOException
    {
        if (offset < 0)
        {
            throw new InvalidParameterException("offset must be greater than or equal to zero");
        }

        if (maximumSearchResults < 0)
        {
            throw new InvalidParameterException("maximumSearchResults must be greater than zero");
        }

        if (maximumNumberOfDocuments < 1)
        {
            throw new InvalidParameterException("maximumNumberOfDocuments must be greater than zero");
        }

        if (maximumSearchResults < maximumNumberOfDocuments)
        {
            throw new InvalidParameterException("maximumSearchResults must be greater than maximumNumberOfDocuments");
        }

        if (processor == null)
        {
            throw new InvalidParameterException("LuceneResultProcessor can not be null!");
        }
        
        boolean closeWhenDone = true;
        LuceneSearchResult searchResult = processor.process(fetchDocuments(docIds, offset, maximumNumberOfDocuments, closeWhenDone));
        searchResult.setResultIds(docIds);
        searchResult.setMaximumSearchResults(maximumSearchResults);
        return searchResult;
    }

    /**
     * A null docIds returns an empty list without opening a searcher or applying closeWhenDone. An
     * empty array opens no searcher either, but still closes one left open when closeWhenDone is
     * set.
     */
    public List<Document> fetchDocuments(int[] docIds, int offset, int maximumNumberOfDocuments, boolean closeWhenDone)
            throws InvalidParameterException, IOException
    {
        List<Document> results = new ArrayList<Document>();
        if(docIds != null)
        {
            try
            {
                if(docIds.length > 0)
                {
                    initialize();
                    // The slice is clamped to the array. Offset 20 with a page of 10 over 25 ids
                    // gives end 30, cut to 25, so the documents at positions 20 to 24 are
                    // returned. An offset at or past the length, or a sum that overflows int,
                    // leaves end at or below offset, and the list comes back empty.
                    int end = offset + maximumNumberOfDocuments;
                    if(end > docIds.length)
                    {
                        end = docIds.length;
                    }
    
                    Document doc;
                    for(int i = offset; i < end; i++ )
                    {
                        doc = searcher.doc(docIds[i]);
                        // Document numbers are those of this connector's reader, so the ids must
                        // come from a search over the same reader.
                        if(doc != null)
                        {
                            results.add(doc);
                        }
                    }
                }
            }
            finally
            {
                if(closeWhenDone)
                {
                    close();
                }
            }
        }
        return results;
    }

    public boolean isLease()
    {
        return lease;
    }

    public void lease()
    {
        lease = true;
    }

    /**
     * Closes the searcher, clears the lease and records the release time. Closing again is
     * harmless, because close() checks for a null searcher.
     */
    public void release() throws IOException
    {
        close();
        lease = false;
        lastReleased = new Date();
    }

    /**
     * Milliseconds since the searcher was last opened, or 0 if it never was. close() does not
     * reset it.
     */
    public long getUptime()
    {
        if (uptime == null)
        {
            return 0;
        }

        return new Date().getTime() - uptime.getTime();
    }

    /**
     * Milliseconds since the last release(), or 0 if release() has never run.
     */
    public long getLastReleased()
    {
        if (lastReleased == null)
        {
            return 0;
        }

        return new Date().getTime() - lastReleased.getTime();
    }

    public IndexReader getReader()
    {
        return reader;
    }

    public void setReader(IndexReader reader)
    {
        this.reader = reader;
    }

    public Searcher getSearcher()
    {
        return searcher;
    }

    /**
     * A searcher set while none is open gets closed and replaced by the next initialize(). It is
     * used as it is only when one is already open.
     */
    public void setSearcher(Searcher searcher)
    {
        this.searcher = searcher;
    }

}
