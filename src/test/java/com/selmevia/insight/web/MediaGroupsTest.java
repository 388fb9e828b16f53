/*
 * Exercises media group pages and actions as the seeded demo user and, where ownership matters, a
 * second user or a fresh visitor. The login and createGroup helpers record what they touch: each
 * created group id goes into created and each logged-in user's default group id into
 * defaultGroups. The @After method then deletes those groups and sets the default ids back.
 * mediaIds reads a group's items straight from the database in seq order, so order assertions
 * check what was saved rather than what a page showed.
 */
package com.selmevia.insight.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmevia.insight.TestSupport;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.utils.tags.ExportURL;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.validation.ObjectError;

/**
 * Media groups, each job through the DispatcherServlet built from the real XML files, as the
 * seeded user demo/demo (logged in through the login handler) unless said otherwise. The tests make
 * their own groups, so the seeded ones stay as they are for the other tests.
 */
public class MediaGroupsTest extends WebTestSupport {

	/**
	 * Three seeded items; the rose and the harbour share one creator and the field has another,
	 * which the sort test relies on.
	 */
	private static final String ROSE = "DEMO-1-1-1-101", HARBOUR = "DEMO-1-1-2-102", FIELD = "DEMO-1-1-3-103";
	/** The groups page, as the mock requests name this server */
	private static final String RETURN_URL = "http://localhost:80/insight/servlet/groups";

	/** The groups a test made and the users' default groups before it, put back after it for the other tests. */
	private final List<Integer> created = new ArrayList<Integer>();
	/**
	 * Keyed by the User object from the session; a login of another user adds a second entry.
	 */
	private final Map<User, Integer> defaultGroups = new HashMap<User, Integer>();

	@After
	public void removeGroupsAndRestoreDefaultGroups() {
		// Each group is deleted through a MediaGroup that carries only its id.
		for (int mgid : created) {
			MediaGroup mg = new MediaGroup();
			mg.setId(mgid);
			insight().deleteMediaGroup(mg);
		}
		for (Map.Entry<User, Integer> e : defaultGroups.entrySet()) {
			// The old id is set back on the same User instance the login put in the map.
			e.getKey().setDefaultGroupId(e.getValue());
		}
	}

	private void login(String username, String password) throws Exception {
		post("/login", "username", username, "password", password);
		User user = SessionManager.getUser(request);
		assertEquals(username, user.getUsername());
		// Recorded before any test step can change it, so the @After method can restore it.
		defaultGroups.put(user, user.getDefaultGroupId());
	}

	/** Creates a group of the logged-in user through the group form and returns its id. */
	private int createGroup(String name, String... fields) throws Exception {
		// The form starts with the name and return URL, then the caller's name and value pairs;
		// createGroup("Travel", "publiclyViewable", "true") posts displayName, returnUrl and
		// publiclyViewable.
		List<String> params = new ArrayList<String>(Arrays.asList("displayName", name, "returnUrl", RETURN_URL));
		params.addAll(Arrays.asList(fields));
		post("/group/submit", params.toArray(new String[params.size()]));
		// A saved group redirects to the return URL with createGroup=true; a rejected form gives
		// no redirect and fails here.
		assertTrue(response.getRedirectedUrl().startsWith(RETURN_URL + "?createGroup=true"));
		// The first of the user's groups with that name is taken, so the name must differ from
		// existing ones for the id to be the new group's.
		for (MediaGroup mg : insight().getMediaGroups(SessionManager.getUser(request))) {
			if (mg.getDisplayName().equals(name)) {
				created.add(mg.getId());
				return mg.getId();
			}
		}
		throw new AssertionError("group " + name + " not saved");
	}

	/** The group's items as saved in the database, in their order. */
	private List<String> mediaIds(int mgid) throws Exception {
		List<String> ids = new ArrayList<String>();
		// Try-with-resources closes the statement and the connection; closing the statement also
		// closes its result set.
		try (Connection c = TestSupport.connect();
				PreparedStatement select = c.prepareStatement("SELECT mediaId FROM MediaGroupMedia WHERE mediaGroupId = ? ORDER BY seq")) {
			select.setInt(1, mgid);
			ResultSet rs = select.executeQuery();
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
		}
		return ids;
	}

	private List<String> names(Object groups) {
		List<String> names = new ArrayList<String>();
		for (Object mg : (List<?>) groups) {
			names.add(((MediaGroup) mg).getDisplayName());
		}
		return names;
	}

	@Test
	public void groupsPageSearchAndAllPublicGroups() throws Exception {
		// a visitor has no groups of his own to search
		get("/groups/search?mySearchText=high");
		// Before login the search page still renders, with no list of the visitor's own groups.
		assertEquals("mediaGroupsView", viewName());
		assertNull(model("myMediaGroups"));
		login("demo", "demo1234");
		createGroup("Public Garden", "publiclyViewable", "true", "description", "roses and fields");

		get("/groups");
		assertEquals("mediaGroupsView", viewName());
		// The seeded My Favourites belongs to the user but is not public, so it shows only in the
		// user's list.
		assertTrue(names(model("publicMediaGroups")).containsAll(Arrays.asList("Highlights", "Public Garden")));
		assertFalse(names(model("publicMediaGroups")).contains("My Favourites"));
		assertTrue(names(model("myMediaGroups")).containsAll(Arrays.asList("Highlights", "My Favourites", "Public Garden")));
		assertNotNull(model("myFolders"));

		// (the search finds public groups only, of everybody or of the user)
		get("/groups/search?searchText=garden&mySearchText=high");
		// searchText filters the public list and mySearchText the user's list; "high" matches
		// Highlights.
		assertEquals(Arrays.asList("Public Garden"), names(model("publicMediaGroups")));
		assertEquals(Arrays.asList("Highlights"), names(model("myMediaGroups")));
		assertEquals(Boolean.TRUE, model("publicSearch"));

		get("/groups/all?searchText=garden&search=1");
		assertEquals("totalMediaGroupsView", viewName());
		assertEquals(Arrays.asList("Public Garden"), names(model("mediaGroups")));
		get("/groups/all?searchText=garden&reset=1");
		// reset=1 drops the search again, so the full list returns and no form object is left in
		// the model.
		assertTrue(names(model("mediaGroups")).containsAll(Arrays.asList("Highlights", "Public Garden")));
		assertNull(model("formBackingObject"));
	}

	@Test
	public void createEditCloneAndDeleteGroups() throws Exception {
		login("demo", "demo1234");
		// An empty name returns to the create form with the validation error instead of
		// redirecting.
		post("/group/submit", "displayName", "", "returnUrl", RETURN_URL);
		assertEquals("createMediaGroupView", viewName());
		assertEquals("Name is required.", ((List<ObjectError>) model("errors")).get(0).getDefaultMessage());

		// defaultMediaGroup is sent with an empty value, and the new group still becomes the
		// user's default, as the next assertion expects.
		int mgid = createGroup("Travel", "description", "trips", "publiclyViewable", "true", "defaultMediaGroup", "");
		assertEquals(mgid, SessionManager.getUser(request).getDefaultGroupId());
		get("/group/edit?mgid=" + mgid);
		assertEquals("editMediaGroupView", viewName());
		assertEquals(Boolean.TRUE, model("isDefaultGroup"));
		// The edit posts no description, and the saved one stays trips, so fields left out keep
		// their values.
		post("/group/submit", "mgid", "" + mgid, "displayName", "Journeys", "returnUrl", RETURN_URL, "defaultMediaGroup", "");
		assertEquals("Journeys", insight().getMediaGroup(mgid, null, null).getDisplayName());
		assertEquals("trips", insight().getMediaGroup(mgid, null, null).getDescription());

		// another user clones demo's public group into his own
		newVisitor();
		login("publisher", "publisher");
		get("/group/clone?mgid=" + mgid);
		assertEquals(Boolean.TRUE, model("cloneGroup"));
		// The clone form sends no returnUrl, so the redirect goes to the groups page; the query
		// part is stripped before comparing.
		post("/group/submit", "mgid", "" + mgid, "cloneGroup", "true", "displayName", "My Journeys");
		assertEquals("/insight/servlet/groups", response.getRedirectedUrl().replaceFirst("\\?.*", ""));
		List<MediaGroup> mine = insight().getMediaGroups(SessionManager.getUser(request));
		assertEquals(Arrays.asList("My Journeys"), names(mine));
		int clone = mine.get(0).getId();
		// The clone was not made through createGroup, so its id is recorded here for cleanup.
		created.add(clone);

		post("/group/delete", "mgid", "" + clone);
		assertEquals("SUCCESS", json().getString("status"));
		// getMediaGroup answers null for a deleted id.
		assertNull(insight().getMediaGroup(clone, null, null));
		assertTrue(insight().getMediaGroups(SessionManager.getUser(request)).isEmpty());
		// not the owner
		post("/group/delete", "mgid", "" + mgid);
		// The publisher does not own demo's group, so the delete is refused and the group stays.
		assertEquals("accessDeniedView", viewName());
		assertNotNull(insight().getMediaGroup(mgid, null, null));
	}

	@Test
	public void addItemsFromTheDetailPageAndToTheDefaultGroup() throws Exception {
		login("demo", "demo1234");
		// Made the default group so that addToDefault targets it.
		int mgid = createGroup("Basket", "defaultMediaGroup", "");

		post("/media/addToGroup", "mgid", "" + mgid, "mid", HARBOUR);
		assertEquals("SUCCESS", json().getString("status"));
		get("/group/addToDefault?mid=" + FIELD);
		assertEquals("SUCCESS", json().getString("status"));
		assertEquals("The media item was added.", json().getString("message"));
		// Items keep the order they were added in: the detail-page add first, then the
		// default-group add.
		assertEquals(Arrays.asList(HARBOUR, FIELD), mediaIds(mgid));

		get("/group/addToDefault?mid=DEMO-1-1-9-999");
		assertEquals("FAILED", json().getString("status"));
		assertEquals("The media item was not found.", json().getString("message"));
		// The failed add leaves the group's two items as they were.
		assertEquals(2, mediaIds(mgid).size());
	}

	@Test
	public void viewAGroupPageByPage() throws Exception {
		get("/view/group/1?pgs=2");
		// With pgs=2 the three items of seeded group 1 split into two pages and the first holds
		// two of them.
		assertEquals("groupThumbnailView", viewName());
		assertEquals("Highlights", ((MediaGroup) model("group")).getDisplayName());
		PagedResults pages = (PagedResults) model("pagedResults");
		assertEquals(3, pages.getTotalNumberOfResults());
		assertEquals(2, pages.getTotalNumberOfPages());
		assertEquals(2, ((MediaSearchResult) model("searchResult")).getSize());

		get("/view/group/1?os=2");
		// With os=2 only one of the three items remains in the result.
		assertEquals(1, ((MediaSearchResult) model("searchResult")).getSize());
	}

	@Test
	public void aVisitorWithoutCollectionsGetsNoItemOfAGroup() {
		// A bare User has no collections, so no item of the group is visible to it.
		assertTrue(insight().findMediaByGroup(new User(), insight().getMediaGroup(1, null, null)).isEmpty());
	}

	@Test
	public void manageCopiesMovesAndRemovesSelectedItems() throws Exception {
		login("demo", "demo1234");
		int from = createGroup("Manage from");
		int to = createGroup("Manage to");
		for (String mid : new String[] { ROSE, HARBOUR, FIELD }) {
			post("/media/addToGroup", "mgid", "" + from, "mid", mid);
		}

		// copyTo leaves the source with all three items and puts the copy in the target.
		post("/group/manage", "mgid", "" + from, "actionType", "copyTo", "targetGroup", "" + to, "selectedMedia", ROSE);
		assertEquals("manageMediaGroupView", viewName());
		assertEquals("mediaGroups.manage.copyToAlert", model("alert"));
		assertEquals(Arrays.asList(ROSE), mediaIds(to));
		assertEquals(3, ((List<?>) model("media")).size());

		// Built by hand so that selectedMedia carries two values in one String array.
		request = newRequest("POST", "/group/manage");
		request.addParameter("mgid", "" + from);
		request.addParameter("actionType", "moveTo");
		request.addParameter("targetGroup", "" + to);
		request.addParameter("selectedMedia", new String[] { HARBOUR, FIELD });
		send(request);
		// moveTo appends after the copied item in the target and takes the items out of the
		// source.
		assertEquals(Arrays.asList(ROSE, HARBOUR, FIELD), mediaIds(to));
		assertEquals(Arrays.asList(ROSE), mediaIds(from));

		post("/group/manage", "mgid", "" + from, "actionType", "remove", "selectedMedia", ROSE);
		assertTrue(mediaIds(from).isEmpty());
		assertTrue(((List<?>) model("media")).isEmpty());

		// goTo redirects to the manage page of the target group.
		post("/group/manage", "mgid", "" + from, "actionType", "goTo", "targetGroup", "" + to);
		assertEquals("/insight/servlet/group/manage?mgid=" + to, response.getRedirectedUrl());
	}

	@Test
	public void organizeSortsByFieldsAndSavesTheOrder() throws Exception {
		login("demo", "demo1234");
		int mgid = createGroup("Organize");
		// Added in an order that neither sort below keeps, so each sort has to move items.
		for (String mid : new String[] { FIELD, HARBOUR, ROSE }) {
			post("/media/addToGroup", "mgid", "" + mgid, "mid", mid);
		}
		get("/group/organize?mgid=" + mgid);
		assertEquals("organizeMediaGroupView", viewName());
		assertFalse(((List<?>) model("mediaFields")).isEmpty());

		// by title
		post("/group/organize", "mgid", "" + mgid, "actionType", "sort", "sort1", "1");
		assertEquals(Arrays.asList(HARBOUR, ROSE, FIELD), mediaIds(mgid));
		// by creator (Anna Berg: rose, harbour; Carl Holm: field), then by date
		post("/group/organize", "mgid", "" + mgid, "actionType", "sort", "sort1", "2", "sort2", "5");
		// The creator keeps rose and harbour before field, and the date then puts rose before
		// harbour.
		assertEquals(Arrays.asList(ROSE, HARBOUR, FIELD), mediaIds(mgid));
		// assertEquals(5, ...) boxes 5 to Integer, so this passes only when the model holds an
		// Integer, not a String or a Long.
		assertEquals(5, model("sort2"));

		post("/group/organize", "mgid", "" + mgid, "actionType", "goTo", "targetGroup", "2");
		// goTo redirects to the organize page of the given target.
		assertEquals("/insight/servlet/group/organize?mgid=2", response.getRedirectedUrl());
	}

	@Test
	public void reorderMovesOneItemBeforeAnother() throws Exception {
		login("demo", "demo1234");
		int mgid = createGroup("Reorder");
		for (String mid : new String[] { ROSE, HARBOUR, FIELD }) {
			post("/media/addToGroup", "mgid", "" + mgid, "mid", mid);
		}
		// wmid is moved before pmid: [rose, harbour, field] becomes [field, rose, harbour].
		post("/group/reorder", "mgid", "" + mgid, "wmid", FIELD, "pmid", ROSE);
		assertEquals("SUCCESS", json().getString("status"));
		assertEquals(Arrays.asList(FIELD, ROSE, HARBOUR), mediaIds(mgid));

		// An unknown item id is answered with FAILED.
		post("/group/reorder", "mgid", "" + mgid, "wmid", "NOPE", "pmid", ROSE);
		assertEquals("FAILED", json().getString("status"));
	}

	@Test
	public void passwordProtectedGroupAsksAVisitorForItsPassword() throws Exception {
		login("demo", "demo1234");
		int mgid = createGroup("Locked", "publiclyViewable", "true", "password", "sesame");
		post("/media/addToGroup", "mgid", "" + mgid, "mid", ROSE);

		// The visitor is not logged in, so the public but password-protected group asks for its
		// password.
		newVisitor();
		get("/view/group/" + mgid);
		assertEquals("passwordRequiredView", viewName());
		// The group id is kept in the session and the return URL in the request for the password
		// form.
		assertEquals(mgid, session.getAttribute("groupId"));
		assertEquals("http://localhost:80/insight/servlet/view/group/" + mgid, String.valueOf(request.getAttribute("returnUrl")));
		assertNull(request.getAttribute("errorMessage"));

		get("/view/group/" + mgid + "?mediaGroupPassword=wrong");
		assertEquals("passwordRequiredView", viewName());
		assertEquals("The group password is not correct.", request.getAttribute("errorMessage"));

		get("/view/group/" + mgid + "?mediaGroupPassword=sesame");
		assertEquals("groupThumbnailView", viewName());
		assertEquals(mgid, ((MediaGroup) model("group")).getId());
		get("/slideshow/group/" + mgid);
		// No password is sent here; the access from the correct password given earlier is expected
		// to carry over to this request.
		assertEquals("slideShowView", viewName());
		assertEquals(mgid, ((MediaGroup) model("group")).getId());
	}

	/** Lists the entries of the zip the last request answered. */
	private List<String> zipEntries() throws Exception {
		assertEquals(200, response.getStatus());
		assertEquals("application/zip", response.getContentType());
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, byte[]> e : TestSupport.unzip(response.getContentAsByteArray()).entrySet()) {
			// Backslashes become slashes so that only the last path segment stays, e.g.
			// "a\\b\\x.jpg" gives "x.jpg"; that name then keys IMAGES for the size check.
			String name = e.getKey().replace('\\', '/');
			name = name.substring(name.lastIndexOf('/') + 1);
			// the file the web application serves under the media's URL
			assertEquals(name, Files.size(new File("src/main/webapp/images/demo", IMAGES.get(name)).toPath()), e.getValue().length);
			names.add(name);
		}
		return names;
	}

	/** zip entry -> the largest image file of that item */
	private static final Map<String, String> IMAGES = new HashMap<String, String>();
	static {
		IMAGES.put(ROSE + ".jpg", "rose-2.jpg");
		IMAGES.put(HARBOUR + ".jpg", "harbour-2.jpg");
		IMAGES.put(FIELD + ".jpg", "field-2.jpg");
	}

	@Test
	public void exportGroupSearchResultsAndOneItemAsZipsOfTheirImages() throws Exception {
		// The exports fetch the image files, which this serves from the webapp directory.
		serveWebapp();
		get("/export/group?mgid=1");
		// Sorted because only the set of entries is checked; the ids sort as rose, harbour, field
		// since their fourth segments run 1, 2, 3.
		assertEquals(Arrays.asList(ROSE + ".jpg", HARBOUR + ".jpg", FIELD + ".jpg"), sorted(zipEntries()));
		assertTrue(response.getHeader("Content-Disposition").toString().contains("Highlights"));

		get("/export/search?q=Anna");
		// The search export holds the two items the query matches, without the field picture.
		assertEquals(Arrays.asList(ROSE + ".jpg", HARBOUR + ".jpg"), sorted(zipEntries()));

		get("/export/detail?mid=" + FIELD);
		// A single entry needs no sorting.
		assertEquals(Arrays.asList(FIELD + ".jpg"), zipEntries());

		// the links of one exportURL tag, reused by the container for each value
		ExportURL tag = new ExportURL();
		MediaGroup group = new MediaGroup();
		group.setId(1);
		LunaMedia item = new LunaMedia();
		item.setId(FIELD);
		// Each call sets a new value on the same tag instance, so a link that kept data from the
		// previous value would fail one of the three checks.
		assertEquals("/insight/servlet/export/group?mgid=1", tagUrl(tag, group));
		assertEquals("/insight/servlet/export/search?q=Anna", tagUrl(tag, "Anna"));
		assertEquals("/insight/servlet/export/detail?mid=" + FIELD, tagUrl(tag, item));
	}

	/** What the tag writes for the value on a page of the last request. */
	private String tagUrl(ExportURL tag, Object value) throws Exception {
		MockHttpServletResponse page = new MockHttpServletResponse();
		MockPageContext context = new MockPageContext(servletContext, request, page);
		// The page context wraps the last request, so the links carry its context and servlet
		// paths.
		tag.setPageContext(context);
		tag.setValue(value);
		tag.doStartTag();
		tag.doEndTag();
		// The tag writes through the page context's JspWriter; flushing moves that text into the
		// mock response before it is read.
		context.getOut().flush();
		return page.getContentAsString();
	}

	private static List<String> sorted(List<String> list) {
		// Sorts in place and returns the same list, so the caller's list is changed too.
		Collections.sort(list);
		return list;
	}
}
