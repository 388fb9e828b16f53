/*
 * Publishes media collections as a zipped bundle and loads such bundles back into the shared
 * tables and public index. Publishing empties the distribution directory, writes one Spring bean
 * XML descriptor per collection plus a Lucene index of the collections' records into a working
 * folder, zips that folder into lunaContent.zip and removes the folder. Fetching closes the Lucene
 * reader, empties the public index directory, deletes all shared collection, field and extended
 * property rows, then downloads and unzips each source archive. It then rebuilds shared rows from
 * each descriptor through a restricted Spring context and merges each bundled index into the
 * public index. Both sides use the contentDistribution folder name and its index subfolder, so the
 * archive layout and the fetch lookup must stay in step.
 */
package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.dao.ContentDistributionDao;
import com.selmevia.insight.core.domain.ContentDistributionDescriptor;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.SharedExtendedCollectionProperties;
import com.selmevia.insight.core.domain.SharedLunaMedia;
import com.selmevia.insight.core.domain.SharedMediaCollection;
import com.selmevia.insight.core.domain.SharedMediaField;
import com.selmevia.insight.core.lucene.LuceneConnectorFactory;
import com.selmevia.insight.core.lucene.LuceneDocumentFactory;
import com.selmevia.insight.core.utils.FileUtils;
import com.selmevia.insight.core.utils.LogUtils;
import com.selmevia.insight.core.utils.WebUtils;
import com.selmevia.insight.core.utils.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.jdom.DocType;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionVisitor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.support.BeanDefinitionValidationException;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.dao.InvalidDataAccessResourceUsageException;

public class JdbcContentDistributionDao extends JdbcBaseDao implements ContentDistributionDao {
	protected static final LogUtils log = new LogUtils(JdbcContentDistributionDao.class);
	
	/**
	 * Names the publish working folder, the per-URL download prefix and the folder
	 * processPublicIndexes expects inside each unzipped archive; changing it breaks reading
	 * archives built with the old name.
	 */
	protected static final String DISTRIBUTED_CONTENT_DIRECTORY_NAME = "contentDistribution";
	/**
	 * Suffix of every descriptor file; generateDescriptorFile prefixes it with a counter, giving
	 * 1Descriptor.xml, 2Descriptor.xml and so on.
	 */
	protected static final String DESCRIPTOR_FILE_NAME = "Descriptor.xml";
	protected static final String INDEX_DIRECTORY = "index";
	
	/**
	 * Cloned for every generated document, because a JDOM DocType can be attached to only one
	 * document at a time.
	 */
	protected static final DocType XML_DOC_TYPE = 
		new DocType("beans", "-//SPRING//DTD BEAN 2.0//EN", "http://www.springframework.org/dtd/spring-beans-2.0.dtd");
	protected static final XMLOutputter XML_OUTPUTTER = new XMLOutputter(Format.getPrettyFormat());
	
	/**
	 * Handed to XmlUtils.constrcutXmlElement each time a descriptor is written.
	 */
	protected static final String[] DESCRIPTOR_SKIP_PROPERTIES = {
		"identity", "mediaFields", "largestUrlAvailable", "maxLevel", "maxWidth", "maxHeight", "collection", 
		"fieldValues", "summaryFieldValues", "description", "displayName", "type", "image", "video", "audio"
	};
	
	protected static final String[] MEDIA_SKIP_PROPERTIES = {
		"collection", "identity", "mediaId", "fieldValues", "summaryFieldValues", "description", "displayName", "type", 
		"image", "video", "audio"
	};
	
	/** The classes of the descriptor files that generateDescriptorFile writes: the only ones a fetched descriptor may define. */
	protected static final List<String> DESCRIPTOR_CLASSES = Arrays.asList(ContentDistributionDescriptor.class.getName(),
		SharedMediaCollection.class.getName(), SharedExtendedCollectionProperties.class.getName(), SharedMediaField.class.getName());
	
	/**
	 * Directory that publishPublicContent empties and refills and where lunaContent.zip is
	 * written.
	 */
	protected String contentDistributionDirectoy;
	protected LuceneConnectorFactory luceneConnectorFactory;
	/**
	 * Chooses between the default deflate level and no compression for the published archive.
	 */
	protected boolean useCompression;
	
	/**
	 * contentDescriptor has no file name; its constant name is used as the bean id that is both
	 * written to and read from each descriptor, while lunaContent names the archive.
	 */
	public static enum DescriptorFileProperties {		
		contentDescriptor,
		lunaContent("lunaContent.zip");
		
		protected String fileName = null;
		
		DescriptorFileProperties(String fileName) {
			this.fileName = fileName;
		}
		
		DescriptorFileProperties() {
			this(null);
		}
		
		public String getFileName() { return fileName; }
	}
	
	
	public void setContentDistributionDirectoy(String contentDistributionDirectoy) {
		this.contentDistributionDirectoy = contentDistributionDirectoy;
	}


	public void setLuceneConnectorFactory(LuceneConnectorFactory luceneConnectorFactory) {
		this.luceneConnectorFactory = luceneConnectorFactory;
	}


	public void setUseCompression(boolean useCompression) { this.useCompression = useCompression; }

	/**
	 * Builds the archive path from the configured directory without checking that the file exists.
	 */
	public String getPathToPublicContent() throws DataAccessException {
		return new File(contentDistributionDirectoy, DescriptorFileProperties.lunaContent.getFileName()).getPath();
	}

	/**
	 * Any exception other than SQLException or IOException, such as a descriptor rejected by
	 * createApplicationContext, passes through unwrapped, but the finally block still removes the
	 * working directory.
	 */
	public void fetchExternalPublicContent(String[] sourceUrls) throws DataAccessException {
		File workingDirectory = null;
		
		try {
			// close the reader
			luceneConnectorFactory.closeReader();
			
			//delete the contents in public directory			
			File publicContentDirectory = new File(luceneConnectorFactory.getPublicIndexPhysicalDirectory());
			
			// The reader is closed first so the index files are not held open while this folder is
			// emptied.
			if(publicContentDirectory.exists()) {
				FileUtils.deleteFolderContent(publicContentDirectory);
			} else {
				publicContentDirectory.mkdir();
			}
			
			//delete all the shared media fields in db!
			purgeExistingSharedContent();
		
			//create a working directory
			workingDirectory = new File(publicContentDirectory, "contentDistributionWorking" );
			// The working folder sits inside the public index directory and is deleted in the
			// finally block after the merged index has been written next to it.
			workingDirectory.mkdir();
			
			// copy the content to the working directory
			Map<String, File> distributedFileDirectories = getContent(workingDirectory, sourceUrls);
		
			//process descriptor files live! :) 
			processDescriptorFiles(distributedFileDirectories);
			
			// process index files live
			processPublicIndexes(distributedFileDirectories);
		} catch (SQLException e) {
			log.error( "Error fetching public content! ", e );
            throw new DataRetrievalFailureException( "Error publish public content!", e );
            
		} catch (IOException e) {
			log.error("Error fetching public content! ", e);
			throw new InvalidDataAccessResourceUsageException("Error publish public content!", e);
		} finally {
			if(workingDirectory != null)
				FileUtils.deleteFolderRecursive(workingDirectory);
		}
	}
	
	
	/**
	 * Clears rows left by an earlier fetch before new descriptors insert theirs, so shared
	 * collections from a source no longer listed do not survive.
	 */
	private void purgeExistingSharedContent() throws SQLException {
		deleteAllObjects(SharedMediaField.class);
		deleteAllObjects(SharedMediaCollection.class);
		deleteAllObjects(SharedExtendedCollectionProperties.class);
	}

	
	/**
	 * Returns a map from source URL to the folder its archive was unzipped into; entries for which
	 * saveUrlToDirectory returned null are skipped.
	 */
	private Map<String, File> getContent(File workingDirectory, String[] sourceUrls) throws IOException {
		Map<String, File> toReturn = new HashMap<String, File>();
		
		File[] distributedFiles = WebUtils.saveUrlToDirectory(sourceUrls, workingDirectory, DISTRIBUTED_CONTENT_DIRECTORY_NAME, ".zip");
		
		for(int i = 0; i < distributedFiles.length; i++) {
			File f = distributedFiles[i];
			
			if(f != null) {
				// The suffix is the number of archives kept so far, so skipped downloads leave no
				// gaps: with three URLs where the second yields null, the folders are
				// contentDistribution0 and contentDistribution1.
				File saveDirectory = new File(workingDirectory, DISTRIBUTED_CONTENT_DIRECTORY_NAME + toReturn.size());
				saveDirectory.mkdir();
				toReturn.put(sourceUrls[i], saveDirectory);
				// unzip the file!
				FileUtils.unzipFile(f, saveDirectory);
				// The downloaded zip is removed once its content is unpacked.
				f.delete();
			}
		}
		
		
		return toReturn;
	}
	
	
	/**
	 * Merges every bundled index into the public index; a bundle without an index folder is logged
	 * and left out, and the rest are still merged.
	 */
	private void processPublicIndexes(Map<String, File> distributedFileDirectories) throws IOException {	
		if(distributedFileDirectories != null) {
			IndexWriter writer = null;
			Date start = new Date();
		
			try {
				// map of where the file is!
				List<String> keys = new ArrayList<String>(distributedFileDirectories.keySet());
				List<Directory> indexes = new ArrayList<Directory>();
				
				for(int i = 0; i < keys.size(); i++) {
					File f = new File( distributedFileDirectories.get( keys.get(i) ), DISTRIBUTED_CONTENT_DIRECTORY_NAME + File.separator + INDEX_DIRECTORY);
				
					if(f.isDirectory()) {
						// Each bundled index is loaded into memory so the merge reads from RAM
						// rather than from the working folder.
						indexes.add(new RAMDirectory(f));
					} else {
						log.error("No index found for: " + keys.get(i));
					}
				} 
				
				// now add the indexes
				writer = luceneConnectorFactory.getWriter(luceneConnectorFactory.getPublicIndexPhysicalDirectory(), false);
				// The writer is opened on the public index directory emptied earlier in
				// fetchExternalPublicContent, and addIndexes appends all loaded indexes in one
				// call.
				writer.addIndexes(indexes.toArray(new Directory[indexes.size()]));
			} finally {
				if(writer != null) {
					writer.close();
				}
				
				// Logs elapsed milliseconds even when the merge failed.
				log.info("Completed generating public index. Time taken: " + (new Date().getTime() - start.getTime()));
			}
		}
	}
	
	/**
	 * Loads each descriptor file found under one unzipped archive and saves the collection it
	 * describes; a missing folder or an empty file list does nothing.
	 */
	private void processDescriptorFiles(File distributedFileDirectory) throws SQLException {
		if(distributedFileDirectory != null && distributedFileDirectory.exists()) {
			List<String> descriptorFilePaths = FileUtils.fetchFileList(distributedFileDirectory, null, DESCRIPTOR_FILE_NAME);
			
			if(CollectionUtils.isNotEmpty(descriptorFilePaths)) {
				File descritorFile = null;
				ContentDistributionDescriptor cdd;
				
				for(String path : descriptorFilePaths) {
					descritorFile = new File(path);
					
					if(descritorFile.exists()) {
						// A descriptor that names a disallowed class or typed value throws here
						// and stops the whole fetch.
						cdd = constrcutDescriptorFile(descritorFile);
						
						if(cdd != null) {
							saveSharedMediaCollection(cdd.getSharedMediaCollection());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Folders are processed in HashMap key order, which is not the order of the source URLs.
	 */
	private void processDescriptorFiles(Map<String, File> distributedFileDirectories) throws SQLException {
		if(distributedFileDirectories != null) {
			for(String key: distributedFileDirectories.keySet()) {
				File dir = distributedFileDirectories.get(key);
				processDescriptorFiles(dir);
			}
		}
	}
	
	/**
	 * InvalidParameterException is unchecked, so a descriptor without a collection aborts the
	 * fetch without being wrapped by fetchExternalPublicContent.
	 */
	private void saveSharedMediaCollection(SharedMediaCollection smc) throws SQLException, InvalidParameterException {
		if(smc == null) {
			throw new InvalidParameterException("No Shared Media Collection to save!");
		}
		
		// The collection row is written before its extended properties and fields; the boolean
		// differs between the two insertOnly calls and its effect lies in JdbcBaseDao.
		insertOnly(smc, true);
		
		// now insert the extended collection properties
		if(smc.getExtendedCollectionProperties() != null) {
			insertOnly(smc.getExtendedCollectionProperties(), false);
		}
		
		// sve the media fields, each once (one row carries all its flags)
		List<MediaField> mfs = new ArrayList<MediaField>();
		
		if(smc.getPreviewMediaFields() != null) {
			mfs.addAll(smc.getPreviewMediaFields());
		}
		
		if(smc.getSummaryDescriptionMediaFields() != null) {
			// CollectionUtils.subtract drops fields already gathered, compared by equals: preview
			// {a,b}, summary {b,c} and W4 {c,d} yield [a,b,c,d], so each field is inserted once.
			mfs.addAll(CollectionUtils.subtract(smc.getSummaryDescriptionMediaFields(), mfs));
		}
		
		if(smc.getW4MediaFields() != null) {
			mfs.addAll(CollectionUtils.subtract(smc.getW4MediaFields(), mfs));
		}
		
		// An empty list is only logged, because the collection row may still be saved without
		// fields.
		if(CollectionUtils.isNotEmpty(mfs)) {
			batchInsert(mfs);
		} else {
			log.info("No Shared Media Fields found for " + smc);
		}
	}
	
	/**
	 * Builds a throwaway Spring context for one descriptor and returns its contentDescriptor bean;
	 * a bean of another type fails the cast with ClassCastException.
	 */
	private ContentDistributionDescriptor constrcutDescriptorFile(File f) {
		ContentDistributionDescriptor toReturn = null;
		// use spring to create the object
		AbstractApplicationContext ctx = null;
		
		try {
			ctx = createApplicationContext(f);
			// Refresh is what instantiates the beans; createApplicationContext has already checked
			// every definition, so no rejected class is ever created.
			ctx.refresh();
			
			toReturn = (ContentDistributionDescriptor) ctx.getBean(DescriptorFileProperties.contentDescriptor.toString());
		} finally {
			if(ctx != null) {
				// The context is closed even when refresh or getBean fails; the returned
				// descriptor object stays usable after close.
				ctx.close();
			}
		}
		
		return toReturn;
	}
	
	/**
	 * By deafult, use spring - override to create custom application context!
	 * The file comes from another installation, so it may define beans of DESCRIPTOR_CLASSES alone, with
	 * untyped values that are read as they stand (no expressions).
	 */
	protected AbstractApplicationContext createApplicationContext(final File f) {
		// Removing the expression resolver leaves values written as #{...} as literal text instead
		// of evaluating them.
		GenericApplicationContext ctx = new GenericApplicationContext() {
			@Override
			protected void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
				beanFactory.setBeanExpressionResolver(null);
			}
		};
        XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(ctx);
        FileSystemResource resource = new FileSystemResource(f);        
        xmlReader.loadBeanDefinitions(resource);
        // Checks every loaded definition before refresh; Spring's visitor also walks nested inner
        // bean definitions, so those are held to the same rules.
        BeanDefinitionVisitor descriptorClassesOnly = new BeanDefinitionVisitor() {
        	@Override
        	protected void visitBeanClassName(BeanDefinition beanDefinition) {
        		// A definition with no class name also fails this check, since the list does not
        		// contain null.
        		if (!DESCRIPTOR_CLASSES.contains(beanDefinition.getBeanClassName())) {
        			throw new BeanDefinitionValidationException("Not a descriptor class: " + beanDefinition.getBeanClassName() + " in " + f);
        		}
        	}
        	@Override
        	protected Object resolveValue(Object value) {
        		// Values carrying an explicit target type are rejected, so only untyped strings
        		// reach the bean properties.
        		if (value instanceof TypedStringValue && ((TypedStringValue) value).getTargetTypeName() != null) {
        			throw new BeanDefinitionValidationException("Typed value in a descriptor: " + value + " in " + f);
        		}
        		return super.resolveValue(value);
        	}
        	@Override
        	protected String resolveStringValue(String value) {
        		// Returning the string unchanged is required because this visitor has no
        		// StringValueResolver, and it keeps placeholders unresolved.
        		return value;
        	}
        };
        for (String name : ctx.getBeanDefinitionNames()) {
        	descriptorClassesOnly.visitBeanDefinition(ctx.getBeanDefinition(name));
        }
		
        return ctx;
	}


	/**
	 * Publishes only collection data, passing null for the media list.
	 */
	public void publishPublicContent(List<MediaCollection> mcs) throws DataAccessException {
		publishPublicContent(mcs, null);		
	}
	
	/**
	 * The media list parameter is not used in this method; a null or empty collection list only
	 * logs and leaves the distribution directory untouched.
	 */
	public void publishPublicContent(List<MediaCollection> mcs, List<SharedLunaMedia> mediaToPublish) throws DataAccessException {
		if(!CollectionUtils.isEmpty(mcs)) {
			File workingDirectory = null;
			
			try {
				// see if distribution directory exists
				File distributionDirectory = new File(contentDistributionDirectoy);
				
				// Emptying the directory removes the previous archive, so a failed publish leaves
				// no lunaContent.zip behind.
				if(distributionDirectory.exists()) {
					// delete its content!
					FileUtils.deleteFolderContent(distributionDirectory);
				} else {
					// create the directory
					distributionDirectory.mkdir();
				}
				
				// create a working directory
				workingDirectory = new File(distributionDirectory, DISTRIBUTED_CONTENT_DIRECTORY_NAME );
				// Descriptors and the index are both written under this folder, which the archive
				// later contains by name.
				workingDirectory.mkdir();
				
				// generate the descriptor file for each collection
				generateDescriptorFile(mcs, workingDirectory);
				
				// generate index for distubite
				generateIndexForDistribution(mcs, workingDirectory);
				
				// compress the working directory 
				compressWorkingDirectory(workingDirectory);
			} catch (IllegalAccessException e) {
				log.error( "Error publish public content! ", e );
	            throw new DataAccessResourceFailureException( "Error publish public content!", e );
			} catch (InvocationTargetException e) {
				log.error( "Error publish public content! ", e );
	            throw new DataAccessResourceFailureException( "Error publish public content!", e );
			} catch (IllegalArgumentException e) {
				log.error( "Error publish public content! ", e );
	            throw new DataAccessResourceFailureException( "Error publish public content!", e );
			} catch (IOException e) {
				log.error( "Error publish public content! ", e );
	            throw new InvalidDataAccessResourceUsageException ( "Error publish public content!", e );
            } catch (SQLException e) {
            	log.error( "Error publish public content! ", e );
                throw new DataRetrievalFailureException( "Error publish public content!", e );
            } finally {
            	// delete working directory!
            	FileUtils.deleteFolderRecursive(workingDirectory);
            }
		} else {
			log.info("No media collections were given to publish!");
		}
	}
	
	
	/**
	 * Writes the archive to the configured directory, overwriting any existing file of that name.
	 */
	private void compressWorkingDirectory(File workingDirectory) throws IOException {
		FileOutputStream out = null;
		ZipOutputStream zipOut = null;
		
		try {
			out = new FileOutputStream(new File(contentDistributionDirectoy + File.separatorChar + DescriptorFileProperties.lunaContent.getFileName() ));
			zipOut = new ZipOutputStream(out);
			zipOut.setLevel( (useCompression ? Deflater.DEFAULT_COMPRESSION : Deflater.NO_COMPRESSION) );
			
			// The parent folder is passed as the base, so entries keep the contentDistribution
			// prefix that the fetch side looks for inside each unzipped folder.
			FileUtils.writeFilesToZip(workingDirectory, workingDirectory.getParent(), zipOut);
		} finally {
			// The zip stream is closed before the file stream because closing it writes the
			// archive's end records through to the file.
			if(zipOut != null) {
				zipOut.flush();
				zipOut.close();
			}
			
			if(out != null) {
				out.flush();
				out.close();
			}
		}
	}
	
	/**
	 * Builds one index for all collections in the working folder's index subfolder, adding a
	 * document per non-null row of each collection's query result.
	 */
	private void generateIndexForDistribution(List<MediaCollection> mcs, File workingDirectory) throws IOException, SQLException {
		IndexWriter writer = null;
		
		try {
			String query = null;
			Collection<Map> rawData = null;
			Date start = new Date();
			// The document factory receives the storable fields of every collection, not just the
			// collection being indexed.
			LuceneDocumentFactory documentFactory = new LuceneDocumentFactory(getStorableMediaFields(mcs));
			
			// we need a ordinary fs file system as this is for distribution
			writer = luceneConnectorFactory.getWriter( workingDirectory.getAbsolutePath() + File.separatorChar + INDEX_DIRECTORY );
			
			Document doc = null;
			int count = 0;
			
			for(MediaCollection mc : mcs) {
				query = constrcutMediaObjectDataQuery(mc);
				
				// The query result is treated as a collection of row maps.
				rawData = (Collection) constructObject(query);
				
				if(CollectionUtils.isNotEmpty(rawData)) {
					// The counter restarts for each collection, so progress is logged per
					// collection.
					count = 0;
					for(Map data : rawData) {
						// Logs the first nine rows and then every thousandth, such as rows 1 to 9,
						// 1000 and 2000.
						if(++count < 10 || count % 1000 == 0) {
							log.info("Indexing " + mc.getAbbreviatedName() + " document " + count + " of " + rawData.size());
						}
						
						if(data != null) {
							doc = documentFactory.constrcutMediaDocument(data, mc.getMediaFields());
							 
							if(doc != null) {
								writer.addDocument(doc);
							}
						}
					}
				}
			}
			
			log.info("Optimizing index");
			// Optimizing runs once after all collections are added, before the writer is closed.
			writer.optimize();
			log.info("Index complete. Time taken: " + (new Date().getTime() - start.getTime()) + "ms");
		} finally {
			// A failure to close is logged and not rethrown, so it cannot hide an exception from
			// the indexing loop.
			try {
				if(writer != null)
					writer.close();
			} catch (IOException e) {
				log.error("Unable to close index writer", e );
			}
		}
	}
	
	
	/**
	 * Keeps a field if it is a preview field, a summary description field or has a type; fields
	 * are gathered across all collections without removing duplicates.
	 */
	private List<MediaField> getStorableMediaFields(List<MediaCollection> mcs) {
		List<MediaField> storableMediaFields = new ArrayList<MediaField>();
		
		if(CollectionUtils.isNotEmpty(mcs) ) {
			for(MediaCollection mc : mcs) {
				for(MediaField mf : mc.getMediaFields()) {
					if(mf.isPreviewField() || mf.isSummaryDescriptionField() || mf.getType() != null) {
						storableMediaFields.add(mf);
					}
				}
			}
		}
	
		return storableMediaFields;
	}
	
	
	/**
	 * Converts a collection into its shared form by bean property copy; each field list is copied
	 * separately, so a field in two lists becomes two SharedMediaField objects.
	 */
	private SharedMediaCollection constrcutSharedMediaCollection(MediaCollection mc) throws IOException, IllegalAccessException,  InvocationTargetException {
		SharedMediaCollection smc = null;
		
		if(mc != null) {
			smc = new SharedMediaCollection();
			BeanUtils.copyProperties(smc, mc);
						
			if(mc.getExtendedCollectionProperties() != null) {
				SharedExtendedCollectionProperties secp = new SharedExtendedCollectionProperties();
				BeanUtils.copyProperties(secp, mc.getExtendedCollectionProperties());
				// Set after the copy so the copied default group id is always replaced by 0.
				secp.setDefaultGroupId(0);
				smc.setExtendedCollectionProperties(secp);
			}
			
			if(mc.getPreviewMediaFields() != null) {
				List<SharedMediaField> mfs = new ArrayList<SharedMediaField>();
				for(MediaField mf : mc.getPreviewMediaFields()) {
					SharedMediaField smf = new SharedMediaField();
					BeanUtils.copyProperties(smf, mf);
					mfs.add(smf);
				}
				// The raw List cast lets a list of SharedMediaField be passed where a list of
				// MediaField is expected.
				smc.setPreviewMediaFields((List) mfs);
			}
			
			if(mc.getSummaryDescriptionMediaFields() != null) {
				List<SharedMediaField> mfs = new ArrayList<SharedMediaField>();
				for(MediaField mf : mc.getSummaryDescriptionMediaFields()) {
					SharedMediaField smf = new SharedMediaField();
					BeanUtils.copyProperties(smf, mf);
					mfs.add(smf);
				}
				smc.setSummaryDescriptionMediaFields((List) mfs);
			}
			
			if(mc.getW4MediaFields() != null) {
				List<SharedMediaField> mfs = new ArrayList<SharedMediaField>();
				for(MediaField mf : mc.getW4MediaFields()) {
					SharedMediaField smf = new SharedMediaField();
					BeanUtils.copyProperties(smf, mf);
					mfs.add(smf);
				}
				smc.setW4MediaFields((List) mfs);
			}
		}
		
		return smc;
	}
	
	/**
	 * Null results are dropped, so a null entry in the input produces no descriptor.
	 */
	private List<SharedMediaCollection> constrcutSharedMediaCollections(List<MediaCollection> mcs) throws IOException, IllegalAccessException,  InvocationTargetException {
		List<SharedMediaCollection> smcs = new ArrayList<SharedMediaCollection>();
		SharedMediaCollection smc;
		
		for(MediaCollection mc : mcs) {					
			smc = constrcutSharedMediaCollection(mc);
			
			if(smc != null) {
				smcs.add(smc);
			}
		}
		
		return smcs;
	}
	
	/**
	 * This generates a spring style descriptor file so that its easily used by the receiving client
	 * 
	 * @param workingDirectory where to write the descriptor file
	 */
	private void generateDescriptorFile(List<MediaCollection> mcs, File workingDirectory) throws IOException, IllegalAccessException,  InvocationTargetException {
		FileOutputStream out = null;
		
		try {			
			List<SharedMediaCollection> smcs = constrcutSharedMediaCollections(mcs);
			
			ContentDistributionDescriptor descriptor = null;
			String beanName = DescriptorFileProperties.contentDescriptor.toString();
			int count = 1;
			
			// Each collection gets its own file with a bean named contentDescriptor, matching the
			// single bean id constrcutDescriptorFile reads from each file.
			for(SharedMediaCollection smc : smcs) {			
					descriptor = new ContentDistributionDescriptor(smc);
					Element root = new Element("beans");
					org.jdom.Document doc = new org.jdom.Document();
					doc.setDocType((DocType) XML_DOC_TYPE.clone());
					
					// write the object to the document
					XmlUtils.constrcutXmlElement(descriptor, beanName, root, DESCRIPTOR_SKIP_PROPERTIES, true);
					
					doc.setRootElement(root);
					
					// With two collections the files are 1Descriptor.xml and 2Descriptor.xml.
					out = new FileOutputStream( new File(workingDirectory, count + DESCRIPTOR_FILE_NAME ));
					XML_OUTPUTTER.output(doc, out);
					out.flush();
					// Each stream is closed inside the loop before the next file is opened; the
					// finally block covers a failure partway through.
					out.close();
					count++;
			}
		} finally {
			if(out != null) {
				out.close();
			}
		}
	}
}
