/*
 * Writes a sitemap index and gzip-compressed sitemap files for the site. generateSiteMap resets
 * the per-run state, opens sitemap_index.xml and sitemap1.xml, then appends URL entries for base
 * pages, media detail pages and facet filter pages. Every entry passes through populateSMF, which
 * first lets checkSiteMapFileSize roll over to a new numbered file once the byte or URL-count
 * limit is reached. Rolling over and finishing follow the same order: close the urlset, list the
 * file in the index, gzip it, close the writer, delete the plain XML. Writers, the current file
 * name and number, and the counters are shared fields, so concurrent calls on one instance would
 * interleave on them.
 */
package com.selmevia.insight.core.dao.lucene;

import com.selmevia.insight.core.dao.AnalyticsDao;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaField.W4Type;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.Result;
import com.selmevia.insight.core.search.facet.Facet;
import com.selmevia.insight.core.search.facet.FacetComparator;
import com.selmevia.insight.core.search.facet.Facets;
import com.selmevia.insight.core.search.facet.W4Facets;
import com.selmevia.insight.core.utils.InsightUtils;
import com.selmevia.insight.web.MessageManager.MessageKeys;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.springframework.context.MessageSource;

public class LuceneAnalyticsGeneratorDao implements AnalyticsDao {

	private String xmlHeaderVersion;
	private String xmlHeaderEncoding;
	/**
	 * Minimum facet count for a per-facet filter page in insertW4FilterPages; the first facet
	 * below it ends that list's pass.
	 */
	private int individualResultsThreshold;
	/**
	 * Maximum URL entries per sitemap file; compared with siteMapURLCount before each new entry is
	 * written.
	 */
	private int siteMapFileUrlCountThreshold;

	/**
	 * Bytes of URL entries written to the current sitemap file, counted with the platform default
	 * charset; headers are not included, and it restarts at zero on each rollover.
	 */
	private int totalBytes = 0;
	/**
	 * Byte cap on URL entries per sitemap file; reaching it triggers a rollover before the next
	 * entry is written.
	 */
	private int maxBytes = 10470000;
	private String basePagePriority;
	private String basePageFrequency;
	private String detailPagePriority;
	private String detailPageFrequency;
	private String filterTopValuesPagePriority;
	private String filterTopValuesPageFrequency;
	private String filterComboValuesPagePriority;
	private String filterComboValuesPageFrequency;
	private String filterBelowValuesPagePriority;
	private String filterBelowValuesPageFrequency;
	private String filterTopValueAmount;
	private String filterComboValueAmount;
	private String siteMapDirectory;
	private String domainName;
	private String appContextName;
	/**
	 * No zone in the pattern, so lastmod values are local time in the JVM default zone with no
	 * offset.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Set when the object is constructed, so every lastmod in every run on this instance shows
	 * that same instant.
	 */
	Date date = new Date();
	/**
	 * Search results that become detail-page entries; stays empty when the search result is null
	 * or empty.
	 */
	private List<Result> media;
	private MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
	private MediaSearchResult sr = null;
	private W4Facets facets = null;
	/**
	 * All four W4 facet lists merged and sorted by descending count; the top, combination and
	 * below-top passes index into it by position.
	 */
	private Facets facetBucket = new Facets();
	private MessageSource messageSource;
	Locale locale = Locale.getDefault();

	protected BufferedWriter indexFile;
	protected BufferedWriter siteMapFile;
	/**
	 * Name of the sitemap file being written, such as sitemap3.xml; read by addSMFToIndex and
	 * gZip, so both must run before the next makeSiteMapFile replaces it.
	 */
	protected String siteMapFileName = null;
	/**
	 * Number of the current sitemap file; makeSiteMapFile increments it before naming, so the
	 * first file is sitemap1.xml.
	 */
	protected int siteMapFileCount = 0;
	/**
	 * Entries written to the current file; addSMFToIndex resets it to zero, which is how the
	 * per-file count restarts after each rollover.
	 */
	protected int siteMapURLCount = 0;
	protected List<MediaCollection> collections;
	protected Authenticable authenticable;
	protected String dir = "";
	protected String domain;
	protected String appContext;

	public LuceneAnalyticsGeneratorDao() {
		super();
	}

	public void setIndividualResultsThreshold(int individualResultsThreshold) {
		this.individualResultsThreshold = individualResultsThreshold;
	}

	public void setSiteMapFileUrlCountThreshold(int siteMapFileUrlCountThreshold) {
		this.siteMapFileUrlCountThreshold = siteMapFileUrlCountThreshold;
	}

	public void setXmlHeaderVersion(String xmlHeaderVersion) {
		this.xmlHeaderVersion = xmlHeaderVersion;
	}

	public void setXmlHeaderEncoding(String xmlHeaderEncoding) {
		this.xmlHeaderEncoding = xmlHeaderEncoding;
	}

	public void setBasePageFrequency(String basePageFrequency) {
		this.basePageFrequency = basePageFrequency;
	}

	public void setBasePagePriority(String basePagePriority) {
		this.basePagePriority = basePagePriority;
	}

	public void setDetailPageFrequency(String detailPageFrequency) {
		this.detailPageFrequency = detailPageFrequency;
	}

	public void setDetailPagePriority(String detailPagePriority) {
		this.detailPagePriority = detailPagePriority;
	}

	public void setFilterBelowValuesPageFrequency(String filterBelowValuesPageFrequency) {
		this.filterBelowValuesPageFrequency = filterBelowValuesPageFrequency;
	}

	public void setFilterBelowValuesPagePriority(String filterBelowValuesPagePriority) {
		this.filterBelowValuesPagePriority = filterBelowValuesPagePriority;
	}

	public void setFilterComboValueAmount(String filterComboValueAmount) {
		this.filterComboValueAmount = filterComboValueAmount;
	}

	public void setFilterComboValuesPageFrequency(String filterComboValuesPageFrequency) {
		this.filterComboValuesPageFrequency = filterComboValuesPageFrequency;
	}

	public void setFilterComboValuesPagePriority(String filterComboValuesPagePriority) {
		this.filterComboValuesPagePriority = filterComboValuesPagePriority;
	}

	public void setFilterTopValueAmount(String filterTopValueAmount) {
		this.filterTopValueAmount = filterTopValueAmount;
	}

	public void setFilterTopValuesPageFrequency(String filterTopValuesPageFrequency) {
		this.filterTopValuesPageFrequency = filterTopValuesPageFrequency;
	}

	public void setFilterTopValuesPagePriority(String filterTopValuesPagePriority) {
		this.filterTopValuesPagePriority = filterTopValuesPagePriority;
	}

	public void setSiteMapDirectory(String siteMapDirectory) {
		this.siteMapDirectory = siteMapDirectory;
	}

	public void setAppContextName(String appContextName) {
		this.appContextName = appContextName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	/**
	 * Writes the complete sitemap set for one run. The order of passes fixes the order of entries
	 * across the numbered files, and the final file is listed in the index only after its urlset
	 * is closed.
	 */
	public void generateSiteMap(List<MediaCollection> coll, MediaSearchResult srParam, W4Facets facetsParam, MessageSource messageSourceParam) throws SQLException, IOException
	{

		indexFile = null;
		siteMapFile = null;
		siteMapFileName = null;
		siteMapFileCount = 0;
		totalBytes = 0;
		media = new ArrayList<Result>();
		facetBucket = new Facets();
		collections = coll;
		messageSource = messageSourceParam;
		dir = siteMapDirectory;
		domain = domainName;
		appContext = appContextName;
		sr = srParam;
		// A null facets argument becomes an empty W4Facets, so the W4 filter pass emits nothing
		// instead of failing.
		facets = facetsParam != null ? facetsParam : new W4Facets();

		// initialize
		indexFile = makeIndexFile(dir);
		// Both writers must exist before any insert pass, because populateSMF writes to
		// siteMapFile and a rollover writes to indexFile.
		siteMapFile = makeSiteMapFile(dir);

		// collect facets and media from the search result
		initialSearch();

		insertBasePages();
		insertDetailPages();
		// The top pass and the below-top pass split facetBucket at filterTopValueAmount, so each
		// bucket facet appears once with either the top or the below settings.
		insertTopAmount();
		insertTopCombinations(2);
		insertBelowTopAmount();
		try {
			// Flushing matters here: gZip reads the sitemap from disk, not from the writer, so
			// unflushed content would be left out of the .gz file.
			siteMapFile.write("</urlset>");
			siteMapFile.flush();
			addSMFToIndex();
			indexFile.write("</sitemapindex>");
			indexFile.flush();
		} catch (Exception e) {
			throw new IOException("Unable to write to file for sitemap");
		}

		// The writer is closed and the plain XML deleted only after compression, since gZip reads
		// that XML file by name.
		gZip(siteMapFile);

		closeSiteMapFile(indexFile);
		closeSiteMapFile(siteMapFile);
		removeWriter(dir);
	}

	/**
	 * Merges the four W4 facet lists into one bucket sorted by descending count. The top,
	 * combination and below-top passes index into this order. When the result is null or empty,
	 * media and the bucket stay empty.
	 */
	private void initialSearch(){
		if(sr != null && !sr.isEmpty()){
			facetBucket.addAll(facets.getWhat());
			facetBucket.addAll(facets.getWho());
			facetBucket.addAll(facets.getWhere());
			facetBucket.addAll(facets.getWhen());
			facetBucket.sort(FacetComparator.Sort.BY_COUNT, FacetComparator.SortOrder.DESC);
			media = sr.getResults();
		}
	}
	private void checkSiteMapFileSize(String url) throws IOException
	{
		// The check runs before the entry is written, so an entry that crosses a limit lands at
		// the start of the new file.
		totalBytes += (url.getBytes().length);
		// Example: with a URL threshold of 50000, the 50000th entry raises siteMapURLCount to
		// 50000, so the next call rolls over before writing entry 50001.
		if(maxBytes <= totalBytes || siteMapURLCount >= siteMapFileUrlCountThreshold)
		{
			// close file and open new one
			try {
				siteMapFile.write("</urlset>");
				siteMapFile.flush();
			} catch (Exception e) {
				throw new IOException("Unable to write to file for sitemap");
			}

			addSMFToIndex();
			gZip(siteMapFile);
			closeSiteMapFile(siteMapFile);
			removeWriter(dir);
			totalBytes = 0;
			// makeSiteMapFile increments siteMapFileCount, so removeWriter above must run first to
			// delete the file just compressed rather than the new one.
			siteMapFile = makeSiteMapFile(dir);
		}
	}

	private BufferedWriter makeIndexFile(String dir) throws IOException
	{
		try
		{
			BufferedWriter bw;
			final File folderTest = new File(dir);

			if(!folderTest.exists()){

				// The boolean result of mkdirs is ignored; a directory that still cannot be
				// written fails at the FileWriter below.
				folderTest.mkdirs();
			}
			// FileWriter replaces any existing index file, so each run starts a fresh index.
			FileWriter fstream = new FileWriter(dir + "/sitemap_index.xml");
			bw = new BufferedWriter(fstream);
			addHeader(bw);
			addSubHeader(bw, "sitemapindex");
			return bw;
		}
		catch(Exception e)
		{
			throw new IOException("Unable to write to file for sitemap:" + siteMapDirectory);
		}
	}

	private BufferedWriter makeSiteMapFile(String dir) throws IOException
	{
		try
		{
			BufferedWriter bw;
			siteMapFileCount++;
			siteMapFileName = ("sitemap") + siteMapFileCount + (".xml");
			FileWriter fstream = new FileWriter(dir + "/" + siteMapFileName);
			bw = new BufferedWriter(fstream);
			addHeader(bw);
			addSubHeader(bw,  "urlset");
			return bw;
		}
		catch(Exception e)
		{
			throw new IOException("Unable to write to file for sitemap");
		}
	}

	/**
	 * Builds one url element from the four values as given, inserting no XML escaping, and writes
	 * it as a single line.
	 */
	private void populateSMF(String loc, String lastMod, String changeFreq, String priority) throws IOException
	{
		String smf = "<url>";
		smf += ("<loc>" + loc + "</loc>");
		smf += ("<lastmod>" + lastMod + "</lastmod>");
		smf += ("<changefreq>" + changeFreq + "</changefreq>");
		smf += ("<priority>" + priority + "</priority>");
		smf += ("</url>");
		checkSiteMapFileSize(smf);
		try {
			siteMapFile.write(smf);
			siteMapFile.newLine();
			siteMapFile.flush();
			// Counted only after a successful write, so a failed write does not advance the
			// per-file URL count.
			siteMapURLCount++;
		} catch (Exception e) {
			throw new IOException("Unable to write to file for sitemap");
		}
	}

	private void addHeader(BufferedWriter bw) throws IOException
	{
		try
		{
			// The declaration takes its version and encoding from configuration; the FileWriter
			// itself writes in the platform default charset.
			String header = "<?xml version=\"" + xmlHeaderVersion + "\" encoding=\"" + xmlHeaderEncoding + "\"?>";
			bw.write(header);
		}
		catch(Exception e)
		{
			throw new IOException("Unable to write to file for sitemap");
		}
	}

	private void addSubHeader(BufferedWriter bw, String type) throws IOException
	{
		try
		{
			// The sitemap protocol's namespace, in both the index and the sitemap files.
			String subHeader = "<" + type + " xmlns=" + "\"" + "http://www.sitemaps.org/schemas/sitemap/0.9" + "\"" + ">";
			bw.write(subHeader);
		}
		catch(Exception e)
		{
			throw new IOException("Unable to write to file for sitemap");
		}
	}

	private void addSMFToIndex() throws IOException
	{
		try
		{

			String newSMF = "<sitemap>";
			// The index points at the compressed copy, e.g. sitemap3.xml becomes domain +
			// appContext + "/sitemap3.xml.gz".
			newSMF += "<loc>" + domain + appContext + "/" + siteMapFileName + ".gz" + "</loc>";
			newSMF += "<lastmod>" + sdf.format(date) + "</lastmod>";
			newSMF += "</sitemap>";

			indexFile.write(newSMF);
			indexFile.flush();
			siteMapURLCount = 0;
		}
		catch(Exception e)
		{
			throw new IOException("Unable to write to file for sitemap");
		}
	}

	/**
	 * Base pages in order: home, each collection's home and listing pages, browse-by-category, the
	 * W4 filter pages for each W4Type, then the title pages.
	 */
	private void insertBasePages() throws IOException
	{
		String loc = InsightUtils.constructHomePageUrl(domain, appContext, messageSource);
		populateSMF(loc, sdf.format(date), basePageFrequency, basePagePriority);
		insertBasicCollectionHomePageURL();
		insertBasicCollectionListingPageURL();
		loc = InsightUtils.constructBrowseByCategoryUrl(domain, appContext, messageSource);
		populateSMF(loc, sdf.format(date), basePageFrequency, basePagePriority);

		for (W4Type wt : MediaField.W4Type.values()) {
			insertW4FilterPages(wt.getDisplayName());
		}
		insertTitlePagesURL();

	}

	/**
	 * With constructUrl set, loc is treated as a path and prefixed with domain and appContext;
	 * callers here pass full URLs with false.
	 */
	private void insertBasicBasePageURL(String loc, boolean constructUrl) throws IOException
	{
		try
		{
			if (constructUrl) {
				loc = domain + appContext + loc;
			}
			populateSMF(loc, sdf.format(date), basePageFrequency, basePagePriority);
		}
		catch(Exception e)
		{
			throw new IOException("Unable to write to file for sitemap");
		}
	}

	/**
	 * One entry per collection; an empty list adds none.
	 */
	private void insertBasicCollectionHomePageURL() throws IOException
	{
		try
		{
			String thisLoc="";
			for (MediaCollection collection : collections) {
				thisLoc = InsightUtils.constructMediaCollectionHomePageUrl(domain, appContext, collection, messageSource);
				populateSMF(thisLoc, sdf.format(date), basePageFrequency, basePagePriority);
			}
		}
		catch(Exception e)
		{
			throw new IOException("Unable to write to file for sitemap");
		}
	}

	private void insertTitlePagesURL() throws IOException
	{
		try
		{
			String thisLoc="";
			// 26 letters plus 10 digits give 36 title pages, and the "Other" page below makes 37
			// entries.
			final StringCharacterIterator cit = new StringCharacterIterator("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789");
			for (char ch = cit.first(); ch != CharacterIterator.DONE; ch = cit.next() )
			{
				thisLoc = InsightUtils.constructBrowseByTitleUrl(domain, appContext, messageSource, ch);
				populateSMF(thisLoc, sdf.format(date), basePageFrequency, basePagePriority);
			}
			thisLoc = InsightUtils.constructBrowseByTitleUrl(domain, appContext, messageSource, "Other");
			populateSMF(thisLoc, sdf.format(date), basePageFrequency, basePagePriority);
		}
		catch(Exception e)
		{
			throw new IOException("Unable to write to file for sitemap");
		}
	}

	private void insertBasicCollectionListingPageURL() throws IOException
	{
		try
		{
			String thisLoc="";
			for (MediaCollection collection : collections) {
				thisLoc = InsightUtils.constructMediaCollectionUrl(domain, appContext, collection, messageSource);
				populateSMF(thisLoc, sdf.format(date), basePageFrequency, basePagePriority);
			}
		}
		catch(Exception e)
		{
			throw new IOException("Unable to write to file for sitemap");
		}
	}

	/**
	 * Picks the facet list whose display name matches type case-insensitively; an unmatched type
	 * leaves the list empty and adds no entries.
	 */
	private void insertW4FilterPages(String type) throws IOException
	{
		// These lists come from facets directly rather than facetBucket, so they are written even
		// when the search result was null or empty.
		List<Facet> w4List = new ArrayList<Facet>();
		if(type.equalsIgnoreCase(W4Type.WHO.getDisplayName()))
		{
			w4List = facets.getWho();
		}
		else if(type.equalsIgnoreCase(W4Type.WHAT.getDisplayName()))
		{
			w4List = facets.getWhat();
		}
		else if(type.equalsIgnoreCase(W4Type.WHERE.getDisplayName()))
		{
			w4List = facets.getWhere();
		}
		else if(type.equalsIgnoreCase(W4Type.WHEN.getDisplayName()))
		{
			w4List = facets.getWhen();
		}
		for(Facet facet : w4List){
			// Stops at the first facet below the threshold instead of skipping it, so facets after
			// it are not written even if their counts are higher.
			if(facet.getCount() < individualResultsThreshold) break;
			String loc = InsightUtils.constructW4Url(domain, appContext, facet.getType().toString(), facet.getValue(),
					messageSource.getMessage(MessageKeys.VIEW_ALL_URL.getValue(), null, locale), true);
			insertBasicBasePageURL(loc,false);
		}
	}

	/**
	 * One detail-page entry per search result, keyed by its identity.
	 */
	private void insertDetailPages() throws SQLException, IOException
	{
		for(Iterator<Result> iterator = media.iterator(); iterator.hasNext();)
		{
			Result m = iterator.next();
			String loc = InsightUtils.constructDetailUrl(domain, appContext,
					messageSource.getMessage(MessageKeys.VIEW_DETAIL_URL.getValue(), null, locale), m.getIdentity().toString());
			populateSMF(loc, sdf.format(date), detailPageFrequency, detailPagePriority);
		}
	}

	private void insertTopAmount() throws IOException
	{
		// The smaller of the bucket size and filterTopValueAmount, which is parsed as an integer.
		// Example: 7 facets and an amount of 5 give entries for indexes 0 to 4.
		int limit = facetBucket.getSize() > Integer.valueOf(filterTopValueAmount) ?
				Integer.valueOf(filterTopValueAmount) : facetBucket.getSize();
		for(int i=0; i < limit; i++)
		{
			String loc = InsightUtils.constructW4Url(domain, appContext, facetBucket.getFacets().get(i).getType().toString(),
					facetBucket.getFacets().get(i).getValue(),
					messageSource.getMessage(MessageKeys.VIEW_ALL_URL.getValue(), null, locale), true);
			populateSMF(loc, sdf.format(date), filterTopValuesPageFrequency, filterTopValuesPagePriority);
		}
	}

	private void insertBelowTopAmount() throws IOException {
		// Continues from where insertTopAmount stopped: with 7 facets and an amount of 5 it writes
		// indexes 5 and 6, and nothing when the bucket is no larger than the amount.
		for (int i = Integer.valueOf(filterTopValueAmount); i < facetBucket.getSize(); i++) {
			String loc = InsightUtils.constructW4Url(domain, appContext, facetBucket.getFacets().get(i).getType().toString(),
					facetBucket.getFacets().get(i).getValue(), messageSource.getMessage(MessageKeys.VIEW_ALL_URL.getValue(), null, locale), true);
			populateSMF(loc, sdf.format(date), filterBelowValuesPageFrequency, filterBelowValuesPagePriority);
		}
	}
	
	/**
	 * Writes combination pages from ordered pairs of bucket facets with different types, so (a, b)
	 * and (b, a) are both written. At depth 3 or 4 each pair is also extended with third and
	 * fourth facets of types not yet used.
	 */
	private void insertTopCombinations(int loopNumber) throws IOException
	{
		// Each call, including each recursive one, keeps its own count, so filterComboValueAmount
		// caps the entries of one call and not the total.
		int totalCount = 0;
		int totalAllowed  = Integer.valueOf(filterComboValueAmount);
		List<Facet> acceptedFacets = new ArrayList<Facet>();

		// Example at depth 2 with an amount of 2 and bucket [WHO a, WHAT b, WHERE c]: i = 0 writes
		// (a, b) and (a, c), the count reaches 2, and both loops end.
		for(int i=0; i < facetBucket.getSize() && totalCount < totalAllowed;i++)
		{
			for(int j=0; j < facetBucket.getSize() && totalCount < totalAllowed;j++)
			{
				if(!facetBucket.getFacets().get(i).getType().toString().equalsIgnoreCase(facetBucket.getFacets().get(j).getType().toString()))
				{
					// Fixed slot positions keep the combination order i, j, k, m. After each
					// insertCombo the last slot is removed, and the list is cleared after i and j.
					acceptedFacets.add(0,facetBucket.getFacets().get(i));
					acceptedFacets.add(1,facetBucket.getFacets().get(j));
					if(loopNumber >= 3)
					{
						for(int k=0; k < facetBucket.getSize() && totalCount < totalAllowed;k++)
						{
							if(!facetBucket.getFacets().get(i).getType().toString().equalsIgnoreCase(facetBucket.getFacets().get(k).getType().toString())
									&& !facetBucket.getFacets().get(j).getType().toString().equalsIgnoreCase(facetBucket.getFacets().get(k).getType().toString()))
							{
								acceptedFacets.add(2,facetBucket.getFacets().get(k));
								if(loopNumber >= 4)
								{
									for(int m=0; m < facetBucket.getSize() && totalCount < totalAllowed; m++)
									{
										if(!facetBucket.getFacets().get(i).getType().toString().equalsIgnoreCase(facetBucket.getFacets().get(m).getType().toString())
												&& !facetBucket.getFacets().get(j).getType().toString().equalsIgnoreCase(facetBucket.getFacets().get(m).getType().toString())
												&& !facetBucket.getFacets().get(k).getType().toString().equalsIgnoreCase(facetBucket.getFacets().get(m).getType().toString()))
										{
											acceptedFacets.add(3,facetBucket.getFacets().get(m));
											insertCombo(acceptedFacets);
											acceptedFacets.remove(3);
											totalCount++;
										}
									}
								}
								insertCombo(acceptedFacets);
								acceptedFacets.remove(2);
								totalCount++;
							}
						}
					}
					insertCombo(acceptedFacets);
					acceptedFacets.clear();
					totalCount++;
				}
			}
			// After each first facet, a count still short of the cap starts a deeper pass; depth 4
			// ends its own loop here rather than recursing.
			if(totalCount < totalAllowed)
			{
				if(loopNumber < 4)
				{
					insertTopCombinations(loopNumber + 1);
				}
				else if(loopNumber >= 4)
				{
					return;
				}
			}
		}
	}

	/**
	 * Turns the current combination list into one combo URL entry with the combination frequency
	 * and priority.
	 */
	private void insertCombo(List<Facet> facetsToAdd) throws IOException
	{
		String loc = InsightUtils.constructW4ComboUrl(domain, appContext, facetsToAdd,
				messageSource.getMessage(MessageKeys.VIEW_ALL_URL.getValue(), null, locale));
		populateSMF(loc, sdf.format(date), filterComboValuesPageFrequency, filterComboValuesPagePriority);
	}

	private void gZip(BufferedWriter bw) throws FileNotFoundException, IOException
	{
		try
		{
			int len=0;
			int buffBuffer =10000;
			byte input_buffer[] = new byte[buffBuffer];
			//create the output object destination and name
			GZIPOutputStream gzip_out_stream;
			// The output name comes from siteMapFileCount and the input from siteMapFileName; both
			// are set together in makeSiteMapFile, so they name the same file.
			File gzip_output = new File(dir, "sitemap" + siteMapFileCount + (".xml") + (".gz"));

			//create the streams and connect to input and output
			try
			{
				FileOutputStream out = new FileOutputStream(gzip_output);
				gzip_out_stream = new GZIPOutputStream(new BufferedOutputStream(out));
			}
			catch(IOException e)
			{
				throw new IOException("Unable to create gzip output file");
			}
			int maxBuffer = maxBytes;
			input_buffer = new byte [maxBuffer];

			File f = new File(siteMapFileName.toString());
			FileInputStream in = new FileInputStream(dir + "//" + f);
			BufferedInputStream source = new BufferedInputStream(in,maxBuffer);

			// Reads in chunks of up to maxBytes until end of stream, copying each chunk to the
			// gzip stream.
			while( (len = source.read(input_buffer,0, maxBuffer)) != -1 )
			{
				gzip_out_stream.write(input_buffer,0,len);
			}
			in.close();
			try
			{
				// Closing the gzip stream completes the compressed data and closes the underlying
				// file stream.
				gzip_out_stream.close();
			}
			catch(IOException e)
			{
				throw new IOException("Unable to close gzip file");
			}
		}
		catch(Exception e)
		{
			// Any failure, including those already wrapped above, surfaces as
			// FileNotFoundException with a single message.
			throw new FileNotFoundException("Unable to gzip compress sitemap file");
		}
	}

	/**
	 * Used for both the index writer and the sitemap writers; closing also flushes what remains in
	 * the buffer.
	 */
	private void closeSiteMapFile(BufferedWriter bw) throws IOException
	{
		try
		{
			bw.close();
		}
		catch(Exception e)
		{
			throw new IOException("Unable to close file for sitemap");
		}
	}

	private void removeWriter(String directory)
	{
		// Deletes the plain XML of the current file number, leaving only its .gz copy; the boolean
		// result of delete is ignored.
		File f = new File(directory + "/" + "sitemap" + siteMapFileCount + (".xml"));
		f.delete();
	}

}
