package com.selmevia.insight;

import static org.junit.Assert.assertEquals;

import com.selmevia.insight.cmd.FetchExternalPublicContent;
import com.selmevia.insight.cmd.PublishPublicContent;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.lucene.index.IndexReader;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * FetchExternalPublicContent as the README starts it, from the seeded publicContentUrl1 pointed at the
 * published zip served on a loopback port of this test: the shared collection, its properties and fields
 * land in the Shared* tables, the public index holds its items, and the search (after a restart) reads it
 * beside the local index.
 */
public class FetchExternalPublicContentTest {

	@Test
	public void fetchStoresTheSharedCollectionAndBuildsThePublicIndexTheSearchReads() throws Exception {
		// the data folder named with a '.' in its path, as the README's ./data is
		System.setProperty("data.dir", TestSupport.freshDataDir().getPath() + "/.");
		TestSupport.runIndexGenerator();
		PublishPublicContent.main(new String[] { TestSupport.APPLICATION_CONTEXT });
		final byte[] zip = Files.readAllBytes(new File(TestSupport.setting("contentDistribution.dir"), "lunaContent.zip").toPath());
		// first served without its index (a package may hold descriptors alone), then whole
		ByteArrayOutputStream withoutIndex = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(withoutIndex)) {
			for (Map.Entry<String, byte[]> e : TestSupport.unzip(zip).entrySet()) {
				if (!e.getKey().contains("/index/")) {
					out.putNextEntry(new ZipEntry(e.getKey()));
					out.write(e.getValue());
				}
			}
		}
		final byte[][] served = { withoutIndex.toByteArray() };

		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/insight/servlet/share/publicContent", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, served[0].length);
				OutputStream out = exchange.getResponseBody();
				out.write(served[0]);
				out.close();
			}
		});
		server.start();
		Connection db = TestSupport.connect();
		try {
			PreparedStatement url = db.prepareStatement("UPDATE ApplicationConfiguration SET attributeValue = "
					+ "REPLACE(attributeValue, 'localhost:8080', ?) WHERE attribute = 'publicContentUrl1'");
			url.setString(1, "localhost:" + server.getAddress().getPort());
			assertEquals(1, url.executeUpdate());

			FetchExternalPublicContent.main(new String[] { TestSupport.APPLICATION_CONTEXT });
			Statement st = db.createStatement();
			ResultSet rs = st.executeQuery("SELECT id FROM SharedMediaCollections");
			assertEquals("DEMO-1-1", rs.next() ? rs.getString(1) : null);
			served[0] = zip;
			FetchExternalPublicContent.main(new String[] { TestSupport.APPLICATION_CONTEXT });

			rs = st.executeQuery("SELECT id, collectionName FROM SharedMediaCollections");
			rs.next();
			assertEquals("DEMO-1-1", rs.getString("id"));
			assertEquals("Demo Collection", rs.getString("collectionName"));
			rs = st.executeQuery("SELECT collectionId FROM SharedExtendedCollectionProperties");
			rs.next();
			assertEquals("DEMO-1-1", rs.getString("collectionId"));
			// one row per field, whichever lists (preview, summary, W4) it is in
			rs = st.executeQuery("SELECT fieldName FROM SharedMediaFields WHERE institutionId = 'DEMO' AND uniqueCollectionId = 1 ORDER BY fieldName");
			List<String> fields = new ArrayList<String>();
			while (rs.next()) {
				fields.add(rs.getString(1));
			}
			assertEquals("[creator, dateCreated, description, displayTitle, place, subject]", fields.toString());
		} finally {
			db.close();
			server.stop(0);
		}

		assertEquals("[DEMO-1-1-1-101, DEMO-1-1-2-102, DEMO-1-1-3-103]",
				TestSupport.indexIds(IndexReader.open(TestSupport.setting("index.public.dir"))));

		// this installation shares with itself, so the search finds the item in its own index and in the public one
		ConfigurableApplicationContext ctx = TestSupport.rootContext();
		try {
			InsightFacade insight = ctx.getBean("insight", InsightFacade.class);
			List<MediaCollection> collections = new ArrayList<MediaCollection>();
			collections.add(insight.getMediaCollection("DEMO-1-1"));
			MediaSearchCriteria criteria = new MediaSearchCriteria();
			criteria.parse("harbour", collections);
			criteria.setMediaFields(insight.getMediaFields(criteria.getCollectionLimit()));
			List<String> found = new ArrayList<String>();
			for (Result r : insight.findMedia(criteria, 0, 10).getResults()) {
				found.add(String.valueOf(r.getIdentity()));
			}
			assertEquals("[DEMO-1-1-2-102, DEMO-1-1-2-102]", found.toString());
		} finally {
			ctx.close();
		}
	}
}
