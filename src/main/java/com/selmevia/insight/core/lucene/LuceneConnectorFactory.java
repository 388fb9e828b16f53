/*
 * Keeps the index directory paths and one shared IndexReader that opens on first use, and hands
 * out a new LuceneConnector over that reader for each search. Each search method takes a
 * connector, runs it with closeWhenDone false, and releases it in finally, so the connector's
 * searcher is closed whether the search succeeds or throws. The reader outlives the connectors
 * until closeReader() drops it. IndexWriters are also created here for a given or default
 * directory, with the option to refuse a location that already exists.
 */
package com.selmevia.insight.core.lucene;

import com.selmevia.insight.core.domain.search.lucene.LuceneSearchResult;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;

public class LuceneConnectorFactory
{
    protected static Log log = LogFactory.getLog(LuceneConnectorFactory.class);

    protected String indexPhysicalDirectory;
    protected String publicIndexPhysicalDirectory;

    /**
     * One reader shared by every connector. It is null until getReader() first runs and again
     * after closeReader().
     */
    protected IndexReader reader;

    public void setIndexPhysicalDirectory(String indexPhysicalLocation)
    {
        this.indexPhysicalDirectory = indexPhysicalLocation;
    }

    public String getIndexPhysicalDirectory()
    {
        return indexPhysicalDirectory;
    }
    
    public void setPublicIndexPhysicalDirectory(String publicIndexPhysicalLocation)
    {
        this.publicIndexPhysicalDirectory = publicIndexPhysicalLocation;
    }

    public String getPublicIndexPhysicalDirectory()
    {
        return publicIndexPhysicalDirectory;
    }

    public int[] fetchDocumentIds(Query query, Sort sort, int maximumNumberOfDocuments) throws InvalidParameterException,
            IOException
    {
        LuceneConnector connector = getConnector();
        try
        {
            // closeWhenDone is false because release(connector) in finally closes the searcher
            // anyway.
            return connector.fetchDocumentIds(query, sort, maximumNumberOfDocuments, false);
        }
        finally
        {
            release(connector);
        }
    }

    public int[] fetchDocumentIds(Query query, int maximumNumberOfDocuments) throws InvalidParameterException, IOException
    {
        LuceneConnector connector = getConnector();
        try
        {
            return connector.fetchDocumentIds(query, null, maximumNumberOfDocuments, false);
        }
        finally
        {
            release(connector);
        }
    }

    public LuceneSearchResult fetchDocuments(LuceneResultProcessor processor, Query query, Sort sort, int offset, int maximumNumberOfDocuments,
            int maximumSearchResults) throws InvalidParameterException, IOException
    {
        LuceneConnector connector = getConnector();
        try
        {
            return connector.fetchDocuments(processor, query, sort, offset, maximumNumberOfDocuments, maximumSearchResults, false);
        }
        finally
        {
            release(connector);
        }
    }

    public LuceneSearchResult fetchDocuments(LuceneResultProcessor processor, int[] docIds, int offset,
            int maximumNumberOfDocuments, int maximumSearchResults) throws InvalidParameterException, IOException
    {
        LuceneConnector connector = getConnector();
        try
        {
            // This connector overload always closes its own searcher, so release() finds nothing
            // left to close. It still clears the lease and stamps the release time.
            return connector.fetchDocuments(processor, docIds, offset, maximumNumberOfDocuments, maximumSearchResults);
        }
        finally
        {
            release(connector);
        }
    }

    public LuceneSearchResult fetchDocuments(LuceneResultProcessor processor, Query query, int offset,
            int maximumNumberOfDocuments, int maximumSearchResults) throws InvalidParameterException, IOException
    {
        return fetchDocuments(processor, query, null, offset, maximumNumberOfDocuments, maximumSearchResults);
    }

    /**
     * Synchronized so concurrent first calls open the directories only once. When both paths are
     * non-empty and the public index exists (FetchExternalPublicContent builds it) the reader spans
     * both indexes; otherwise only indexPhysicalDirectory is opened and the public path is ignored.
     */
    protected synchronized IndexReader getReader() throws IOException
    {
        if (reader == null)
        {
            log.info("indexPhysicalDirectory: " + indexPhysicalDirectory);
            log.info("publicIndexPhysicalDirectory: " + publicIndexPhysicalDirectory);
            if(StringUtils.isNotEmpty(indexPhysicalDirectory) && StringUtils.isNotEmpty(publicIndexPhysicalDirectory) && IndexReader.indexExists(publicIndexPhysicalDirectory))
            {
                IndexReader[] subReaders = new IndexReader[2];
                subReaders[0] = IndexReader.open(indexPhysicalDirectory);
                try
                {
                    subReaders[1] = IndexReader.open(publicIndexPhysicalDirectory);
                }
                catch (IOException e)
                {
                    // The first reader is closed before rethrowing so it is not left open. reader
                    // stays null, so the next call tries both directories again.
                    subReaders[0].close();
                    throw e;
                }
                reader = new MultiReader(subReaders);
            }
            else
            {
                reader = IndexReader.open(indexPhysicalDirectory);
            }
        }

        return reader;
    }

    /**
     * The next getReader() opens the directories again. Connectors handed out earlier still hold a
     * reference to the reader closed here.
     */
    public synchronized void closeReader() throws IOException
    {
        if (reader != null)
        {
            reader.close();
            reader = null;
        }
    }

    /**
     * Each call creates a new connector. Pass it to release() when done so its searcher is closed.
     */
    public LuceneConnector getConnector() throws IOException
    {
        return new LuceneConnector(getReader());
    }

    
    public IndexWriter getWriter() throws IOException
    {
        // Uses the configured directory with confirmEmptyLocationOnWrite true, so this throws
        // whenever that directory already exists.
        return getWriter(new StandardAnalyzer(), true);
    }

    
    public IndexWriter getWriter(String indexDestinationPath) throws IOException
    {
        return getWriter(indexDestinationPath, true);
    }

    /**
     * Falls back to the default index location when no path is given.
     */
    public IndexWriter getWriter(String indexDestinationPath, boolean confirmEmptyLocationOnWrite) throws IOException
    {
        if ( StringUtils.isEmpty(indexDestinationPath))
        {
            return getWriter(new StandardAnalyzer(), confirmEmptyLocationOnWrite);
        }
        return getWriter(new StandardAnalyzer(), indexDestinationPath, confirmEmptyLocationOnWrite);
    }

    /**
     * Writes to the configured index directory, see {@link #getWriter(Analyzer, String, boolean)}.
     */
    public IndexWriter getWriter(Analyzer analyzer, boolean confirmEmptyLocationOnWrite) throws IOException
    {
        return getWriter(analyzer, indexPhysicalDirectory, confirmEmptyLocationOnWrite);
    }

    /**
     * IndexWriter creates a new index only where none exists, and otherwise adds to it. With
     * confirmEmptyLocationOnWrite set, any existing path, even an empty directory, is refused
     * first.
     */
    public IndexWriter getWriter(Analyzer analyzer, String indexDestinationPath, boolean confirmEmptyLocationOnWrite) throws IOException
    {
        File directory = new File(indexDestinationPath);
        if (confirmEmptyLocationOnWrite && directory.exists())
        {
            throw new IOException("Cannot create writer to index at '" + indexDestinationPath
                    + "', please delete it first");
        }
        // The create flag is true only where no index exists yet, so an existing index is opened
        // for appending. Because of the check above, appending can happen only when
        // confirmEmptyLocationOnWrite is false.
        return new IndexWriter(indexDestinationPath, analyzer, !IndexReader.indexExists(indexDestinationPath));
    }

    
    /**
     * Synchronized on the factory. It closes the connector's searcher, clears its lease and stamps
     * its release time.
     */
    public synchronized void release(LuceneConnector connector) throws IOException
    {
        connector.release();
    }

}
