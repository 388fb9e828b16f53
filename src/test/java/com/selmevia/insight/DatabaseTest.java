package com.selmevia.insight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selmevia.insight.core.dao.ApplicationConfigurationDao;
import com.selmevia.insight.core.dao.AuthenticationDao;
import com.selmevia.insight.core.dao.FoldersDao;
import com.selmevia.insight.core.dao.MediaGroupsDao;
import com.selmevia.insight.core.dao.exceptions.AuthenticationFailureException;
import com.selmevia.insight.core.domain.ApplicationConfiguration;
import com.selmevia.insight.core.domain.Folder;
import com.selmevia.insight.core.domain.IpRange;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.User;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The JDBC DAOs as applicationContext.xml wires them, on the shipped schema and seed.
 */
public class DatabaseTest {

	private static ConfigurableApplicationContext ctx;

	@BeforeClass
	public static void load() throws Exception {
		TestSupport.freshDataDir();
		ctx = TestSupport.rootContext();
	}

	@AfterClass
	public static void close() {
		ctx.close();
	}

	private static MediaGroup findGroup(MediaGroupsDao dao, User user, int id) {
		for (MediaGroup g : dao.getMediaGroups(user)) {
			if (g.getId() == id) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void mediaGroupGetsItsIdFromTheDatabaseAndKeepsItOnUpdate() {
		MediaGroupsDao dao = ctx.getBean("mediaGroupsDao", MediaGroupsDao.class);
		User demo = ctx.getBean("authenticationDao", AuthenticationDao.class).getUser(1);
		MediaGroup group = new MediaGroup();
		group.setUserId(demo.getId());
		group.setDisplayName("Test group");
		group.addMedia("DEMO-1-1-1-101");
		group.addMedia("DEMO-1-1-3-103");
		dao.saveMediaGroup(group);
		int id = group.getId();
		assertTrue("the seed holds groups 1 and 2", id > 2);
		assertEquals(Arrays.asList("DEMO-1-1-1-101", "DEMO-1-1-3-103"), findGroup(dao, demo, id).getMediaIds());

		int groups = dao.getMediaGroups(demo).size();
		group.setDisplayName("Renamed group");
		dao.saveMediaGroup(group);
		assertEquals(id, group.getId());
		assertEquals(groups, dao.getMediaGroups(demo).size());
		assertEquals("Renamed group", findGroup(dao, demo, id).getDisplayName());
		assertEquals(2, findGroup(dao, demo, id).getMediaIds().size());
	}

	@Test
	public void folderIsListedAfterSaveAndGoneAfterDelete() {
		FoldersDao dao = ctx.getBean("foldersDao", FoldersDao.class);
		User demo = ctx.getBean("authenticationDao", AuthenticationDao.class).getUser("demo", null);
		Folder folder = new Folder();
		folder.setUserId(demo.getId());
		folder.setFolderName("Test folder");
		dao.saveFolder(folder);
		assertTrue(folder.getId() > 0);
		assertEquals("Test folder", dao.getFolders(demo).get(0).getFolderName());
		assertEquals(folder.getId(), dao.getFolders(demo).get(0).getId());

		dao.deleteFolder(folder);
		assertTrue(dao.getFolders(demo).isEmpty());
	}

	@Test
	public void authenticatesByAddressRangeAndByUsernameAndPassword() {
		AuthenticationDao dao = ctx.getBean("authenticationDao", AuthenticationDao.class);
		IpRange range = dao.authenticate("127.0.0.1");
		assertEquals("0.0.0.0", range.getStartIp());
		assertEquals(Arrays.asList("DEMO-1-1"), range.getCredentials().getAuthorizedCollectionIds());

		User demo = (User) dao.authenticate("127.0.0.1", "demo", "demo1234");
		assertEquals("demo@example.com", demo.getEmail());
		assertNotNull(demo.getIpRange());
		try {
			dao.authenticate("127.0.0.1", "demo", "wrong");
			fail("a wrong password must be refused");
		} catch (AuthenticationFailureException expected) {
		}
	}

	@Test
	public void readsTheSeededApplicationConfiguration() {
		ApplicationConfiguration config = ctx.getBean("applicationConfigurationDao", ApplicationConfigurationDao.class)
				.getApplicationConfiguration();
		assertEquals("3f2a9c1e-5b7d-4e21-9a6c-0d8e4b1f7a35", config.getMaintenanceGuid());
		assertTrue(config.isRegistrationEnabled());
		assertFalse(config.isAdsEnabled());
		assertEquals(1, config.getContentDistributionUrls().size());
		assertTrue(config.getContentDistributionUrls().get(0).endsWith("/insight/servlet/share/publicContent?dcid=DEMO&dcpw=c7e1d2b4-8a3f-4c6e-b5d9-2f0a1e6c9b84"));
		assertTrue(config.isKnowPublicContentRecipient("DEMO", "c7e1d2b4-8a3f-4c6e-b5d9-2f0a1e6c9b84"));
	}
}
