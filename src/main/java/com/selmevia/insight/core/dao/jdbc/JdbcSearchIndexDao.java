package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.dao.SearchIndexDao;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.lucene.LuceneConnectorFactory;
import com.selmevia.insight.core.lucene.LunaMediaLuceneIndexWriter;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.DataRetrievalFailureException;

/**
 * A Data Access Object for media search index generation.
 *
 */
public class JdbcSearchIndexDao extends JdbcBaseDao implements SearchIndexDao {

	/**
	 * writer is created only once the factory, the index directory and the storable fields are all
	 * set. Any of their setters rebuilds it.
	 */
	protected LuceneConnectorFactory luceneConnectorFactory;
	protected String mediaSearchIndexDirectory;
	protected String mediaSearchIndexQuery;
	protected LunaMediaLuceneIndexWriter writer;
	protected List<MediaField> storeableMediaFields;

	public JdbcSearchIndexDao() {
		super();
	}

	/** Sets the index directory. */
	public void setMediaSearchIndexDirectory(String mediaSearchIndexDirectory) {
		this.mediaSearchIndexDirectory = mediaSearchIndexDirectory;
		// Setters may run in any order. The writer is built only once the last of the three
		// required values arrives.
		initializeWriter();
	}

	/** Sets the index query to be used for media search index generation. */
	public void setMediaSearchIndexQuery(String mediaSearchIndexQuery) {
		this.mediaSearchIndexQuery = mediaSearchIndexQuery;
	}

	/** Sets the connector factory. */
	public void setLuceneConnectorFactory(LuceneConnectorFactory luceneConnectorFactory) {
		this.luceneConnectorFactory = luceneConnectorFactory;
		initializeWriter();

	}

	/** Sets all storable fields for media index. */
	public void setAllStorableMediaFields(List<MediaField> storeableMediaFields) {
		this.storeableMediaFields = storeableMediaFields;
		initializeWriter();
	}

	@Override
	public void addToSearch(List<Media> media) throws DataAccessException{
		// A null or empty list is rejected with an exception, not ignored.
		if (CollectionUtils.isEmpty(media)) {
			throw new DataAccessResourceFailureException("Media can not be empty.");
		}
		try {
			// writer is null until the three required values are set, or if creating it failed.
			writer.writeToIndex(media);
		}
		catch (IOException e) {
			log.error("Error generating media search index", e);
			throw new DataRetrievalFailureException("Error generating media search index", e);
		} catch (InvalidParameterException e) {
			// InvalidParameterException is unchecked. It is rethrown with its own message and not
			// logged.
			throw new DataRetrievalFailureException(e.getMessage(), e);
		}
		finally {
			// close writer so it can be used.
			try {
				if (writer != null) {
					// Runs whether or not the write failed. A close failure is only logged, so it
					// never replaces the exception from the write.
					writer.close();
				}
			}
			catch (IOException e) {
				log.error("Unable to close index writer", e);
			}
		}
	}

	@Override
	public void addToSearch(Media media) throws DataAccessException{
		// The media must belong to a collection.
		if (media == null || media.getCollection() == null) {
			throw new DataAccessResourceFailureException("Media and media collection can not be null.");
		}

		try {
			if (media != null) {
				writer.writeToIndex(media);
			}
		}
		catch (IOException e) {
			log.error("Error generating media search index", e);
			throw new DataRetrievalFailureException("Error generating media search index", e);
		} catch (InvalidParameterException e) {
			throw new DataRetrievalFailureException(e.getMessage(), e);
		}
		finally {
			// close writer so it can be used.
			try {
				if (writer != null) {
					writer.close();
				}
			}
			catch (IOException e) {
				log.error("Unable to close index writer", e);
			}
		}
	}

	@Override
	public void removeFromSearch(Media media) throws DataAccessException {
		try {
			// closed like addToSearch, so the removal is written and the index unlocked.
			writer.removeFromIndex(media);
			writer.close();
		}
		catch (IOException e) {
			log.error("Unable to remove media: " + media, e);
			throw new DataRetrievalFailureException("Unable to remove media: " + media, e);
		}
	}

	@Override
	public void removeFromSearch(MediaCollection mc) throws DataAccessException {
		try {
			writer.removeFromIndex(mc);
		}
		catch (Exception e) {
			log.error("Unable to remove index for collection: " + mc, e);
			throw new DataRetrievalFailureException("Unable to remove index", e);
		}
	}

	/**
	 * Generates Lucene index for the media view.
	 *
	 * @param collectionsToIndex the list of collection to be indexed.
	 * @param indexDestinationPath the index destination directory; not used.
	 */
	@Override
	public void generateMediaSearchIndex(List<MediaCollection> collectionsToIndex, String indexDestinationPath) throws DataAccessException {
		try {
			// A null or empty list writes nothing, but the finally block still closes the current
			// writer.
			if (CollectionUtils.isNotEmpty(collectionsToIndex)) {
				// indexDestinationPath is not used; the index is saved in the preset mediaSearchIndexDirectory.
				// The writer the setters built is closed before it is replaced, releasing any index it holds.
				if (writer != null) {
					writer.close();
				}
				writer = new LunaMediaLuceneIndexWriter(luceneConnectorFactory, mediaSearchIndexDirectory, storeableMediaFields);

				Date start = null;

				for (MediaCollection mc : collectionsToIndex) {
					// a collection saved only through the importer has no record table: its index stays as imported
					if (mc != null && hasObjectDataTable(mc)) {
						log.info("Indexing collection: " + mc.getCollectionName());
						start = new Date();

						// Each row of the collection's query arrives as a map from column name to
						// value.
						Collection<Map<String, Object>> rawData = (Collection<Map<String, Object>> ) constructObject(constrcutMediaObjectDataQuery(mc));

						writer.removeFromIndex(mc); // writers add to an existing index: start afresh
						writer.writeToIndex(rawData, mc);

						log.info("Indexed: " + mc.getCollectionName() + " in "
								+ (new Date().getTime() - start.getTime()) + "ms.");
					}
				}
			}
		}
		catch (SQLException e) {
			log.error("Error generating media search index", e);
			throw new DataRetrievalFailureException("Error generating media search index", e);
		}
		catch (IOException e) {
			log.error("Error generating media search index", e);
			throw new DataRetrievalFailureException("Error generating media search index", e);
		}
		finally {
			// clean up writer
			try {
				if (writer != null) {
					writer.close();
				}
			}
			catch (IOException e) {
				log.error("Unable to close index writer", e);
			}
		}
	}

	private boolean hasObjectDataTable(MediaCollection mc) throws SQLException {
		try (Connection connection = dataSource.getConnection();
				ResultSet rs = connection.getMetaData().getTables(null, null, objectDataTablePrefix + mc.getId(), null)) {
			return rs.next();
		}
	}

	protected void initializeWriter() {
		try {
			if (writer != null) {
				writer.close();
				// Cleared after closing so that a failed creation below leaves null, not a closed
				// writer.
				writer = null;
			}

			if (luceneConnectorFactory != null && mediaSearchIndexDirectory != null && storeableMediaFields != null) {
				writer = new LunaMediaLuceneIndexWriter(luceneConnectorFactory, mediaSearchIndexDirectory, storeableMediaFields);
			}
		}
		catch (IOException e) {
			// The failure is only logged, and writer stays null.
			log.error("unable to create LunaMediaLuceneIndexWriter!", e);
		}
	}
}
