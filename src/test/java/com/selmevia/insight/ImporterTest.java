/*
 * Tests the importer facade through one root context that all tests share. The context is opened
 * once, after a fresh data folder and an IndexGenerator run. Saves and removals go through the
 * facade and are checked three ways: with SQL through query(), through the DAO beans, and with
 * Lucene searches through hits(). The helpers collection, field and media build the objects, and
 * the ids they get decide the institution and collection numbers. All tests share the database and
 * indexes, so each test uses its own TEST collection id, except the one that adds to the seeded
 * DEMO-1-1.
 */
package com.selmevia.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmevia.insight.core.dao.MediaCollectionDao;
import com.selmevia.insight.core.dao.MediaFieldDao;
import com.selmevia.insight.core.domain.ActionResponse;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.logic.ImporterFacade;
import com.selmevia.insight.core.lucene.LuceneConnectorFactory;
import com.selmevia.insight.core.lucene.LunaMediaLuceneIndexWriter;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The "importer" bean as applicationContext.xml wires it, on the seeded data after IndexGenerator.
 */
public class ImporterTest {

	private static ConfigurableApplicationContext ctx;
	private static ImporterFacade importer;

	@BeforeClass
	public static void start() throws Exception {
		TestSupport.freshDataDir();
		TestSupport.runIndexGenerator();
		ctx = TestSupport.rootContext();
		importer = ctx.getBean("importer", ImporterFacade.class);
	}

	@AfterClass
	public static void close() {
		ctx.close();
	}

	@Test
	public void saveResaveAndRemoveCollection() throws Exception {
		// From "TEST-2-7" the helper takes institution TEST and uniqueCollectionId 7.
		MediaCollection mc = collection("TEST-2-7", "First name");
		assertEquals(ActionResponse.Status.SUCCESS, importer.saveMediaCollection(mc).getStatus());
		MediaFieldDao fields = ctx.getBean("mediaFieldDao", MediaFieldDao.class);
		// Only the creator has a W4 type (WHO), so one W4 field is expected.
		assertEquals(1, fields.getW4MediaFields(mc).size());
		mc = collection("TEST-2-7", "Second name");
		// the title becomes a WHAT field too
		mc.getMediaFields().get(0).setW4Type("WHAT");
		// Saving the same id again updates the collection: its name and its introduction text,
		// which the helper sets equal to the name.
		assertEquals(ActionResponse.Status.SUCCESS, importer.saveMediaCollection(mc).getStatus());
		assertEquals(2, fields.getW4MediaFields(mc).size());
		assertEquals("Second name", query("SELECT collectionName FROM MediaCollections WHERE id = 'TEST-2-7'"));
		MediaCollectionDao collections = ctx.getBean("mediaCollectionDao", MediaCollectionDao.class);
		assertEquals("Second name", collections.getMediaCollection("TEST-2-7").getExtendedCollectionProperties().getIntroductionText());
		assertEquals("Second name", query("SELECT introductionText FROM ExtendedCollectionProperties WHERE collectionId = 'TEST-2-7'"));
		// Two rows means the seeded DEMO-1-1 row plus one for TEST-2-7, so the re-save replaced
		// its row instead of adding another.
		assertEquals("2", query("SELECT COUNT(*) FROM ExtendedCollectionProperties"));
		assertEquals("2", query("SELECT COUNT(*) FROM MediaFields WHERE institutionId = 'TEST' AND uniqueCollectionId = 7"));
		// The title now has type WHAT, so only the creator matches here.
		assertEquals("1", query("SELECT COUNT(*) FROM MediaFields WHERE institutionId = 'TEST' AND w4Type = 'WHO' AND summaryDescriptionField = 1"));

		assertEquals(ActionResponse.Status.SUCCESS, importer.saveMedia(media(mc, "TEST-2-7-1-1", "Lone Item")).getStatus());
		// An item of a collection other than the seeded one goes into its own folder under
		// index.dir, named after the collection id.
		File index = new File(TestSupport.setting("index.dir"), "TEST-2-7");
		assertEquals(1, hits(index, "lone"));
		// the collection has no record table: IndexGenerator's fresh context starts and keeps its index
		TestSupport.runIndexGenerator();
		assertEquals(1, hits(index, "lone"));
		// Removal must undo everything: the collection row, its extended properties (the count
		// drops back to the seeded one), its fields and its index folder.
		assertEquals(ActionResponse.Status.SUCCESS, importer.removeMediaCollection(mc).getStatus());
		assertEquals("0", query("SELECT COUNT(*) FROM MediaCollections WHERE id = 'TEST-2-7'"));
		assertNull(collections.getMediaCollection("TEST-2-7"));
		assertEquals("1", query("SELECT COUNT(*) FROM ExtendedCollectionProperties"));
		assertEquals("0", query("SELECT COUNT(*) FROM MediaFields WHERE institutionId = 'TEST'"));
		assertFalse(index.exists());
	}

	@Test
	public void saveTwoMediaKeepsBothAndTheSeededOnesSearchableThenRemoveOne() throws Exception {
		// For the seeded collection, the items go into index.search.dir, where the seeded items
		// already sit.
		MediaCollection mc = collection("DEMO-1-1", "Demo Collection");
		LunaMedia first = media(mc, "DEMO-1-1-4-104", "Imported Tulip");
		assertEquals(ActionResponse.Status.SUCCESS, importer.saveMedia(first).getStatus());
		assertEquals(ActionResponse.Status.SUCCESS, importer.saveMedia(media(mc, "DEMO-1-1-5-105", "Imported Oak")).getStatus());
		File index = new File(TestSupport.setting("index.search.dir"));
		// Both imported titles match "imported", and the seeded harbour item is still found, so
		// the saves added to the index without rebuilding it.
		assertEquals(2, hits(index, "imported"));
		assertEquals(1, hits(index, "harbour"));

		// Removing one item leaves the other in the index.
		assertEquals(ActionResponse.Status.SUCCESS, importer.removeMedia(first).getStatus());
		assertEquals(0, hits(index, "tulip"));
		assertEquals(1, hits(index, "oak"));
	}

	@Test
	public void writerWithoutStoredFieldsIndexesAndRemovesMedia() throws Exception {
		// The writer is built directly from the context's connector factory and index.dir, outside
		// the importer. It is closed after each change, before hits() opens the folder from disk.
		LunaMediaLuceneIndexWriter writer = new LunaMediaLuceneIndexWriter(ctx.getBean(LuceneConnectorFactory.class), TestSupport.setting("index.dir"));
		LunaMedia media = media(collection("TEST-2-5", "Plain"), "TEST-2-5-1-1", "Plain Item");
		writer.writeToIndex(media);
		writer.close();
		File index = new File(TestSupport.setting("index.dir"), "TEST-2-5");
		assertEquals(1, hits(index, "plain"));
		writer.removeFromIndex(media);
		writer.close();
		assertEquals(0, hits(index, "plain"));
	}

	@Test
	public void invalidCollectionOrMediaFailsWithItsMessage() throws Exception {
		// A null collection name is refused. The media id TEST-2-8-1 has three parts, where valid
		// ids such as TEST-2-7-1-1 have five.
		MediaCollection mc = collection("TEST-2-8", null);
		ActionResponse response = importer.saveMediaCollection(mc);
		assertEquals(ActionResponse.Status.FAILED, response.getStatus());
		assertEquals("Media Collection must have at a collection and abbreviated name.", response.getMessage());
		response = importer.saveMedia(media(mc, "TEST-2-8-1", "Bad Id"));
		assertEquals(ActionResponse.Status.FAILED, response.getStatus());
		assertEquals("Luna Media has an invalid id format.", response.getMessage());
		// extended properties without their collection id are refused, and delete no others
		mc = collection("TEST-2-9", "Ninth");
		mc.getExtendedCollectionProperties().setCollectionId(null);
		assertEquals(ActionResponse.Status.FAILED, importer.saveMediaCollection(mc).getStatus());
		assertEquals("1", query("SELECT COUNT(*) FROM ExtendedCollectionProperties WHERE collectionId = 'DEMO-1-1'"));
	}

	/**
	 * Builds a collection from an id of the form institution-x-number; for example, "TEST-2-7"
	 * gives institution "TEST", uniqueCollectionId 7 and abbreviated name "test-2-7". The
	 * introduction text copies the name, so a null name also leaves it null. Parsing fails if the
	 * third part is missing or not an integer.
	 */
	private static MediaCollection collection(String id, String name) {
		MediaCollection mc = new MediaCollection();
		mc.setId(id);
		mc.setInstitutionId(id.split("-")[0]);
		mc.setUniqueCollectionId(Integer.parseInt(id.split("-")[2]));
		mc.setCollectionName(name);
		mc.setAbbreviatedName(id.toLowerCase());
		mc.setStandardName("Demo Standard");
		ExtendedCollectionProperties ecp = new ExtendedCollectionProperties();
		ecp.setCollectionId(id);
		ecp.setIntroductionText(name);
		mc.setExtendedCollectionProperties(ecp);
		// the title is a preview and a summary field, the creator a summary and a WHO field
		MediaField title = field(mc, "displayTitle", null);
		MediaField creator = field(mc, "creator", "WHO");
		title.setPreviewField(true);
		// The title is added first, so getMediaFields().get(0) is the title.
		mc.setMediaFields(new ArrayList<MediaField>(Arrays.asList(title, creator)));
		return mc;
	}

	/**
	 * Every field is marked as a summary field; the W4 type is the given one, null for the title.
	 */
	private static MediaField field(MediaCollection mc, String name, String w4Type) {
		MediaField mf = new MediaField(0, 0, name, name, 0);
		mf.setInstitutionId(mc.getInstitutionId());
		mf.setUniqueCollectionId(mc.getUniqueCollectionId());
		mf.setSummaryDescriptionField(true);
		mf.setW4Type(w4Type);
		return mf;
	}

	/**
	 * The searchable words in these tests come from the title; the URLs point at fixed demo
	 * images.
	 */
	private static LunaMedia media(MediaCollection mc, String id, String title) {
		LunaMedia media = new LunaMedia();
		media.setId(id);
		media.setCollection(mc);
		media.setInstitutionId(mc.getInstitutionId());
		media.setUrlSize0("http://localhost:8080/insight/images/demo/rose-0.jpg");
		media.setUrlSize1("http://localhost:8080/insight/images/demo/rose-1.jpg");
		media.setUrlSize2("http://localhost:8080/insight/images/demo/rose-2.jpg");
		media.setDisplayTitle(title);
		return media;
	}

	/**
	 * StandardAnalyzer lowercases the parsed word, so "lone" matches the title "Lone Item" in
	 * simpleSearchField. totalHits counts all matches even past the top 10, and the searcher is
	 * closed in the finally block.
	 */
	private static int hits(File index, String word) throws Exception {
		IndexSearcher searcher = new IndexSearcher(index.getAbsolutePath());
		try {
			return searcher.search(new QueryParser("simpleSearchField", new StandardAnalyzer()).parse(word), null, 10).totalHits;
		} finally {
			searcher.close();
		}
	}

	/**
	 * Returns the first column of the first row as a string, so COUNT(*) comes back as text such
	 * as "2".
	 */
	private static String query(String sql) throws Exception {
		try (Connection c = TestSupport.connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}
}
