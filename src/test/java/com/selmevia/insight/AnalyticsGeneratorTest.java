/*
 * Checks the sitemap output on the seeded data. Each test first makes a fresh data folder and runs
 * IndexGenerator, then writes the sitemap either through the AnalyticsGenerator command or through
 * the "insight" facade's generateSiteMap. The sitemap index sitemap_index.xml is read as plain
 * text, and the gzipped sitemap1.xml.gz is read through siteMap().
 */
package com.selmevia.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmevia.insight.cmd.AnalyticsGenerator;
import com.selmevia.insight.core.dao.lucene.LuceneAnalyticsGeneratorDao;
import com.selmevia.insight.core.domain.logic.InsightFacade;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.MessageSource;

/**
 * AnalyticsGenerator, started as the README says, on the seeded data after IndexGenerator.
 */
public class AnalyticsGeneratorTest {

	/**
	 * The sitemap protocol namespace, which both the index's sitemapindex element and the
	 * sitemap's urlset element must declare.
	 */
	private static final String NAMESPACE = "http://www.sitemaps.org/schemas/sitemap/0.9";

	@Test
	public void writesTheSiteMapIndexAndTheGzippedSiteMapOfTheSeededPages() throws Exception {
		// freshDataDir must come first: it repoints data.dir, so sitemap.dir, the database and the
		// index folders all resolve inside a new temporary folder before IndexGenerator builds the
		// index the generator reads.
		TestSupport.freshDataDir();
		TestSupport.runIndexGenerator();
		AnalyticsGenerator.main(new String[] { TestSupport.APPLICATION_CONTEXT });

		File dir = new File(TestSupport.setting("sitemap.dir"));
		// Every loc starts with this fixed servlet address, wherever the temporary folder lies.
		String base = "http://localhost:8080/insight/servlet";
		String index = new String(Files.readAllBytes(new File(dir, "sitemap_index.xml").toPath()), "UTF-8");
		assertTrue(index, index.contains("<sitemapindex xmlns=\"" + NAMESPACE + "\">"));
		assertTrue(index, index.contains("<loc>" + base + "/sitemap1.xml.gz</loc>") && index.endsWith("</sitemapindex>"));
		// The sitemap is only written gzipped, so no uncompressed sitemap1.xml may sit beside it.
		assertFalse(new File(dir, "sitemap1.xml").exists());

		String siteMap = siteMap();
		assertTrue(siteMap, siteMap.contains("<urlset xmlns=\"" + NAMESPACE + "\">") && siteMap.trim().endsWith("</urlset>"));
		// The pages cover home, the collection and its view, the category and title browses, the
		// three seeded detail items, and one W4 view each for who, what, where and when, with
		// spaces in values written as '+'.
		for (String page : new String[] { "/home", "/collection/demo", "/view/collection/demo", "/browse/category",
				"/browse/title/A", "/browse/title/Other", "/detail/DEMO-1-1-1-101", "/detail/DEMO-1-1-2-102",
				"/detail/DEMO-1-1-3-103", "/view/all/who/Anna+Berg", "/view/all/who/Carl+Holm", "/view/all/what/Boats",
				"/view/all/where/Oslo", "/view/all/when/1905" }) {
			assertTrue(page, siteMap.contains("<loc>" + base + page + "</loc>"));
		}
	}

	@Test
	public void aSecondRunMoreCombinationsThanPairsAndNoMediaWriteTheirSiteMaps() throws Exception {
		TestSupport.freshDataDir();
		TestSupport.runIndexGenerator();
		// The context is opened here, not through the command, so that one facade runs several
		// times and its DAO can be changed between runs; it is closed in the finally block.
		ConfigurableApplicationContext ctx = TestSupport.rootContext();
		try {
			InsightFacade insight = ctx.getBean("insight", InsightFacade.class);
			MessageSource messages = ctx.getBean("messageSource", MessageSource.class);
			insight.generateSiteMap(messages);
			String first = siteMap();
			insight.generateSiteMap(messages);
			// Two runs on unchanged data must give identical text, so a second run replaces the
			// sitemap rather than adding to it.
			assertEquals(first, siteMap());
			// more combinations than the top facet has partners of another type
			ctx.getBean("analyticsDao", LuceneAnalyticsGeneratorDao.class).setFilterComboValueAmount("20");
			insight.generateSiteMap(messages);
			// The expected loc nests three facets (who, where, when) under /view/all.
			assertTrue(siteMap().contains("/view/all/who/Anna+Berg/where/France/when/1901</loc>"));
		} finally {
			ctx.close();
		}
		// every visitor sees no collection: no media
		try (Connection c = TestSupport.connect()) {
			// This runs on a new connection after the context is closed, so the command below
			// starts with the emptied table.
			c.createStatement().executeUpdate("DELETE FROM CredentialsCollections");
		}
		AnalyticsGenerator.main(new String[] { TestSupport.APPLICATION_CONTEXT });
		// Home is still listed while no detail page is, since no item can be seen.
		assertTrue(siteMap().contains("/home</loc>") && !siteMap().contains("/detail/"));
	}

	/**
	 * The "\\A" delimiter only matches at the start of the input, so next() returns the whole
	 * decompressed file as one token.
	 */
	private static String siteMap() throws Exception {
		File file = new File(TestSupport.setting("sitemap.dir"), "sitemap1.xml.gz");
		try (Scanner scanner = new Scanner(new GZIPInputStream(new FileInputStream(file)), "UTF-8")) {
			return scanner.useDelimiter("\\A").next();
		}
	}
}
