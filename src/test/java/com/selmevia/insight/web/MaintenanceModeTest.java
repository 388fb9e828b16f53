/*
 * Drives maintenance mode through the guid parameter of ordinary page requests and through the
 * facade directly. The first test changes a collection name in the database behind the caches and
 * checks that the new name appears only after maintenance starts and ends. Its finally block
 * restores the name and runs one more cycle, so the caches hold the seeded name again. The second
 * test starts a separate root context before the index is generated and checks that a facet search
 * finds items only after a maintenance cycle.
 */
package com.selmevia.insight.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmevia.insight.TestSupport;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The seeded maintenance guid on any page starts maintenance mode, every page then shows the
 * maintenance page, the same guid again ends it and the caches reload from the database; a wrong guid
 * changes nothing.
 */
public class MaintenanceModeTest extends WebTestSupport {

	/**
	 * Must equal the maintenance guid in the seeded data; the same value both starts and ends
	 * maintenance.
	 */
	private static final String GUID = "3f2a9c1e-5b7d-4e21-9a6c-0d8e4b1f7a35";

	@Test
	public void guidStartsAndEndsMaintenanceAndTheCachesReload() throws Exception {
		InsightFacade insight = insight();
		get("/home?smguid=wrong");
		assertEquals("homepageView", viewName());
		assertFalse(insight.isMaintenanceInProgress());

		// The rename goes straight to the database, so the home page keeps showing the cached name
		// until the caches reload.
		renameCollection("Demo Collection (renamed)");
		try {
			get("/home");
			assertEquals("[Demo Collection]", collectionNames());

			// a visitor whose first request starts maintenance
			newVisitor();
			get("/home?smguid=" + GUID);
			assertEquals("maintenanceView", viewName());
			get("/comingSoon");
			assertEquals("maintenanceView", viewName());
			get("/view/collection/demo?smguid=wrong");
			assertEquals("maintenanceView", viewName());

			get("/home?smguid=" + GUID);
			// The same guid while maintenance is on ends it and reloads the caches, which is why
			// the renamed collection now shows.
			assertFalse(insight.isMaintenanceInProgress());
			assertEquals("homepageView", viewName());
			assertEquals("[Demo Collection (renamed)]", collectionNames());
		} finally {
			// Name first, then a full cycle, so the reload picks up the restored name.
			renameCollection("Demo Collection");
			insight.requestMaintenance(GUID);
			insight.requestEndMaintenance(GUID);
		}
	}

	@Test
	public void anApplicationStartedBeforeAnyIndexSearchesByFacetsAfterAMaintenanceCycle() throws Exception {
		// data.dir is kept and set back in finally because the other tests rely on its value.
		String dataDir = System.getProperty("data.dir");
		TestSupport.freshDataDir();
		ConfigurableApplicationContext ctx = TestSupport.rootContext();
		try {
			InsightFacade insight = ctx.getBean("insight", InsightFacade.class);
			TestSupport.runIndexGenerator();
			MediaSearchCriteria criteria = new MediaSearchCriteria();
			criteria.parse("who=Carl Holm", Arrays.asList(insight.getMediaCollection("DEMO-1-1")));
			criteria.setMediaFields(insight.getMediaFields(criteria.getCollectionLimit()));
			// Empty because this context started before the index existed.
			assertTrue(insight.findMedia(criteria, 0, 10).isEmpty());
			assertTrue(insight.requestMaintenance(GUID));
			assertTrue(insight.requestEndMaintenance(GUID));
			assertEquals("DEMO-1-1-3-103", insight.findMedia(criteria, 0, 10).getResults().get(0).getIdentity());
		} finally {
			ctx.close();
			System.setProperty("data.dir", dataDir);
		}
	}

	/**
	 * Joins the names from both model lists, public first, in the form List.toString gives, e.g.
	 * "[Demo Collection]".
	 */
	@SuppressWarnings("unchecked")
	private String collectionNames() {
		List<String> names = new ArrayList<String>();
		for (String list : new String[] { "publicCollectionList", "privateCollectionList" }) {
			for (MediaCollection mc : (List<MediaCollection>) model(list)) {
				names.add(mc.getCollectionName());
			}
		}
		return names.toString();
	}

	private static void renameCollection(String name) throws Exception {
		Connection db = TestSupport.connect();
		try {
			PreparedStatement st = db.prepareStatement("UPDATE MediaCollections SET collectionName = ? WHERE id = 'DEMO-1-1'");
			st.setString(1, name);
			// Exactly one row must change; zero would mean the seeded collection is missing.
			assertEquals(1, st.executeUpdate());
		} finally {
			db.close();
		}
	}
}
