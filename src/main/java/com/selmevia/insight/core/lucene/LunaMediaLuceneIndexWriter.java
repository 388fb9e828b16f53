package com.selmevia.insight.core.lucene;

import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.utils.FileUtils;
import com.selmevia.insight.core.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;

/**
 * This class acts as a writer of media values to lucene indexes, keeping one
 * index per media collection.
 */
public class LunaMediaLuceneIndexWriter {

	private static final LogUtils log = new LogUtils(LunaMediaLuceneIndexWriter.class);
	protected List<MediaField> storedMediaFields;
	protected File indexDirectory;
	protected LuceneConnectorFactory luceneConnectorFactory;
	/**
	 * Open writers keyed by the absolute path of each collection's index folder, so there is at
	 * most one writer per collection; the map is created lazily.
	 */
	protected Map<String, IndexWriter> writers;
	protected LuceneDocumentFactory documentFactory;

	public LunaMediaLuceneIndexWriter(LuceneConnectorFactory luceneConnectorFactory, File indexDirectory, List<MediaField> storedMediaFields) {
		setLuceneConnectorFactory(luceneConnectorFactory);
		setStoredMediaFields(storedMediaFields);
		setIndexDirectory(indexDirectory);
	}

	public LunaMediaLuceneIndexWriter(LuceneConnectorFactory luceneConnectorFactory, String indexDirectory, List<MediaField> storedMediaFields) {
		this(luceneConnectorFactory, new File(indexDirectory), storedMediaFields);
	}

	public LunaMediaLuceneIndexWriter(LuceneConnectorFactory luceneConnectorFactory, File indexDirectory) {
		this(luceneConnectorFactory, indexDirectory, null);
	}

	public LunaMediaLuceneIndexWriter(LuceneConnectorFactory luceneConnectorFactory, String indexDirectory) {
		this(luceneConnectorFactory, indexDirectory, null);
	}

	/**
	 * Writes a single media object to a lucene index
	 * 
	 * @param media
	 *            the Media object to index
	 * @throws IOException
	 * @throws InvalidParameterException
	 */
	public void writeToIndex(Media media) throws IOException, InvalidParameterException {
		if (media instanceof LunaMedia) {
			// Builds the factory if it is missing; setting the stored media fields, even none,
			// builds it too.
			createDocumentFactory();
			IndexWriter writer = getWriter(media.getCollection());
			Document doc = documentFactory.constrcutMediaDocument((LunaMedia) media);
			// A media object that yields no document is rejected with an exception, while the
			// raw-data overload below skips such entries silently.
			if (doc == null) {
				throw new InvalidParameterException("Unable to genreate Document from media, it might be missing required attributes.");
			}
			// replaces the media's document if the index already holds it
			writer.updateDocument(documentFactory.constrcutDeletionTerm(media), doc);
		} else {
			log.error("Unsupported media type: " + media);
		}

	}

	/**
	 * wrapper around the {@link #writeToIndex(Media)} method
	 * 
	 * @param medias
	 * @throws IOException
	 */
	public void writeToIndex(List<Media> medias) throws IOException {
		for (Media media : medias) {
			writeToIndex(media);
		}
	}

	/**
	 * writes the provided raw data to the index for the specified media
	 * collection
	 * 
	 * @param rawData
	 *            a collection of map of objects/ media attributes (the string
	 *            name of the attribute should be the key and the value of the
	 *            media attribute should be the value)
	 * @param mc
	 *            the media collection --> used to determine the type of
	 *            attributes that belong in the collection
	 * @throws IOException
	 */
	public void writeToIndex(Collection<Map<String, Object>> rawData, MediaCollection mc) throws IOException {
		if (CollectionUtils.isNotEmpty(rawData)) {
			createDocumentFactory();
			IndexWriter writer = getWriter(mc);
			int count = 0;
			Document doc = null;
			for (Map<String, Object> data : rawData) {

				// Logs documents 1 to 9 and then every 1000th one (1000, 2000, ...), so large
				// batches do not flood the log.
				if (++count < 10 || count % 1000 == 0) {
					log.info("Indexing  document " + count + " of " + rawData.size());
				}
				// Null maps, and maps that produce no document, are skipped without error.
				if (data != null) {
					doc = documentFactory.constrcutMediaDocument(data, mc.getMediaFields());
					if (doc != null) {
						writer.addDocument(doc);
					}
				}
			}
		}
	}

	/**
	 * This method is a wrapper around
	 * {@link #writeToIndex(Collection, MediaCollection)}, indexing each
	 * collection of raw data in turn.
	 * 
	 * @param listOfRawData
	 *            the list of collection of maps to index
	 * @param mc
	 *            the media collection that the data belongs too
	 */
	public void writeToIndex(List<Collection<Map<String, Object>>> listOfRawData, MediaCollection mc) throws IOException {
		if (CollectionUtils.isNotEmpty(listOfRawData)) {
			int count = 0;
			for (Collection<Map<String, Object>> rawData : listOfRawData) {
				log.info("Indexing list of raw data: " + count + " of " + listOfRawData.size());
				writeToIndex(rawData, mc);
				count++;
			}
		}
	}

	/**
	 * remove the corresponding media object from the index
	 * 
	 * @param media
	 *            the media to remove
	 * @throws IOException
	 */
	public void removeFromIndex(Media media) throws IOException {

		if (media instanceof LunaMedia) {
			IndexWriter writer = getWriter(media.getCollection());
			writer.deleteDocuments(documentFactory.constrcutDeletionTerm(media));
		}
	}

	/**
	 * this method will remove the entire media collection from input index.
	 */
	public void removeFromIndex(MediaCollection mc) throws IOException {
		if (mc != null) {
			// The cached writer is closed and dropped before its folder is deleted, so a later
			// getWriter opens a new writer on a recreated folder.
			close(mc);
			File path = getPathToWriter(mc);
			if (path.exists()) {
				FileUtils.deleteFolderRecursive(path);
			}
		}
	}

	/**
	 * closes the writer for a particular media collection
	 */
	public void close(MediaCollection mc) throws IOException {
		// The map is created here if needed because synchronized needs a non-null object to lock
		// on.
		if (writers == null) {
			writers = new HashMap<String, IndexWriter>();
		}
		synchronized (writers) {
			if (writers != null) {
				File path = getPathToWriter(mc);
				if (writers.containsKey(path.getAbsolutePath())) {
					IndexWriter writer = writers.get(path.getAbsolutePath());
					// The index is optimized before closing, so each index is left merged when it
					// is released.
					writer.optimize();
					writer.close();
					// Removing the entry stops getWriter from returning the closed writer.
					writers.remove(path.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * closes all writers
	 */
	public void close() throws IOException {
		if (writers == null) {
			writers = new HashMap<String, IndexWriter>();
		}
		synchronized (writers) {
			if (writers != null) {
				log.info("closing indexes");
				for (IndexWriter writer : writers.values()) {
					if (writer != null) {
						writer.optimize();
						writer.close();
					}
				}
				// Clearing the map after closing stops getWriter from handing out closed writers.
				writers.clear();
			}
		}
	}

	/**
	 * will go through and optimize all the indexes
	 */
	public void optimize() throws IOException {
		if (writers == null) {
			writers = new HashMap<String, IndexWriter>();
		}
		synchronized (writers) {
			if (writers != null) {
				log.info("Optimizing indexes");
				for (IndexWriter writer : writers.values()) {
					if (writer != null) {
						writer.optimize();
					}
				}
			}
		}
	}

	public File getIndexDirectory() {
		return indexDirectory;
	}

	public void setIndexDirectory(File indexDirectory) {
		this.indexDirectory = indexDirectory;
	}

	public LuceneConnectorFactory getLuceneConnectorFactory() {
		return luceneConnectorFactory;
	}

	public void setLuceneConnectorFactory(LuceneConnectorFactory luceneConnectorFactory) {
		this.luceneConnectorFactory = luceneConnectorFactory;
	}

	public List<MediaField> getStoredMediaFields() {
		return storedMediaFields;
	}

	public void setStoredMediaFields(List<MediaField> storedMediaFields) {
		this.storedMediaFields = storedMediaFields;
		// Resetting the factory forces it to be rebuilt with the new fields; with a null or empty
		// list it stores no media field.
		documentFactory = null;
		createDocumentFactory();
	}

	/*
	 * Helper Methods
	 */
	private IndexWriter getWriter(MediaCollection mc) throws IOException {
		IndexWriter writer = null;
		if (writers == null) {
			writers = new HashMap<String, IndexWriter>();
		}
		File path = getPathToWriter(mc);
		writer = writers.get(path.getAbsolutePath());
		if (writer == null) {
			if (!path.exists()) {
				path.mkdir();
			}
			writer = luceneConnectorFactory.getWriter(path.getAbsolutePath(), false);
			writers.put(path.getAbsolutePath(), writer);
			log.info("Created writer at: " + path.getAbsolutePath());
		}

		return writer;
	}

	private File getPathToWriter(MediaCollection mc) {
		// Each collection gets its own subfolder named by its id under the index directory.
		return new File(indexDirectory.getAbsolutePath(), mc.getId());
	}

	private void createDocumentFactory() {
		if (documentFactory == null) {
			documentFactory = new LuceneDocumentFactory(storedMediaFields);
		}
	}
}
