/*
 * Exercises the browse, search, detail, summary, slide show and widget pages through
 * WebTestSupport's helpers. It checks view names, included JSPs, model entries and session
 * attributes against the three seeded items. Helpers turn model values into plain lists: ids()
 * accepts a search result, a list of results or a list of media, values() takes facet values, and
 * jsonIds() takes the ids of a JSON batch answer. Lists whose order the page does not fix are
 * sorted before comparing.
 */
package com.selmevia.insight.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmevia.insight.TestSupport;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaFieldValue;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.Result;
import com.selmevia.insight.core.search.facet.Facet;
import com.selmevia.insight.core.search.facet.Facets;
import com.selmevia.insight.core.search.facet.W4Facets;
import com.selmevia.insight.core.utils.tags.WidgetURL;
import com.selmevia.insight.web.controller.BrowseByCategoryController;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPageContext;

/**
 * Thumbnail pages, search, browse by category and title, detail, media summary, slide shows and the
 * widget creator, each through the DispatcherServlet built from the real XML files, on the seeded media
 * 101 "Red Rose" (Anna Berg, 1901), 102 "Harbour at Dawn" (Anna Berg, 1905), 103 "Wheat Field" (Carl Holm, 1901).
 */
public class BrowseAndSearchTest extends WebTestSupport {

	private static final String ROSE = "DEMO-1-1-1-101", HARBOUR = "DEMO-1-1-2-102", FIELD = "DEMO-1-1-3-103";

	@SuppressWarnings("unchecked")
	private List<String> ids(Object media) {
		List<String> ids = new ArrayList<String>();
		if (media instanceof MediaSearchResult) {
			media = ((MediaSearchResult) media).getResults();
		}
		for (Object m : (List<Object>) media) {
			// Search results and media expose their identity through different types;
			// String.valueOf makes either comparable to the constants.
			ids.add(String.valueOf(m instanceof Result ? ((Result) m).getIdentity() : ((Media) m).getIdentity()));
		}
		return ids;
	}

	private List<String> values(List<Facet> facets) {
		List<String> values = new ArrayList<String>();
		for (Facet f : facets) {
			values.add(f.getValue());
		}
		return values;
	}

	/** The ids in a JSON answer (slide show batches). */
	private List<String> jsonIds() throws Exception {
		JSONArray array = jsonArray();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	private void search(String path, String query) throws Exception {
		MockHttpServletRequest r = newRequest("GET", path);
		// The query goes in as a parameter rather than in the path, so spaces and = signs need no
		// URL encoding.
		r.addParameter("q", query);
		send(r);
	}

	@Test
	public void viewAllIsPagedSortedAndNarrowedBySegments() throws Exception {
		get("/view/all?pgs=2&sort=dateCreated");
		assertEquals("thumbnailView", viewName());
		assertEquals("/WEB-INF/jsp/thumbnails.jsp", response.getIncludedUrl());
		assertEquals("link.view.all.url", model("thumbnailViewUrlKey"));
		// the two items of 1901 first
		assertEquals(Arrays.asList(ROSE, FIELD), sorted(ids(model("searchResult"))));
		// Two items a page for three items makes two pages.
		PagedResults paged = (PagedResults) model("pagedResults");
		assertEquals(3, paged.getTotalNumberOfResults());
		assertEquals(2, paged.getPages().size());
		// the JSP reads the pager through bean properties
		String next = (String) PropertyUtils.getProperty(paged, "next.url");
		// The next page starts at offset 2, the page size, and keeps the other parameters.
		assertTrue(next, next.endsWith("/insight/servlet/view/all?pgs=2&sort=dateCreated&os=2"));

		get("/view/all?os=2&sort=dateCreated");
		assertEquals(Arrays.asList(HARBOUR), ids(model("searchResult")));
		// a field of several words sorts by its whole value
		get("/view/all?pgs=3&sort=displayTitle");
		// The order is alphabetical by whole title: Harbour at Dawn, Red Rose, Wheat Field.
		assertEquals(Arrays.asList(HARBOUR, ROSE, FIELD), ids(model("searchResult")));

		get("/view/all/who/Anna+Berg");
		// Segments after the path narrow by facet: who/Anna Berg leaves her two items and a single
		// who facet, and adding where/France leaves only Red Rose.
		assertEquals(Arrays.asList(ROSE, HARBOUR), sorted(ids(model("searchResult"))));
		assertEquals(Arrays.asList("Anna Berg"), values(((W4Facets) model("facets")).getWho()));
		get("/view/all/who/Anna+Berg/where/France");
		assertEquals(Arrays.asList(ROSE), ids(model("searchResult")));
	}

	private static List<String> sorted(List<String> list) {
		// Sorts a copy, leaving the model's list as it was.
		List<String> copy = new ArrayList<String>(list);
		java.util.Collections.sort(copy);
		return copy;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void viewOneCollection() throws Exception {
		get("/view/collection/demo/what/Boats");
		assertEquals("collectionThumbnailView", viewName());
		assertEquals("demo", model("collectionName"));
		assertEquals(Arrays.asList(HARBOUR), ids(model("searchResult")));

		get("/view/collection/DEMO");
		// Asked for as DEMO, the page shows all three items and the DEMO-1-1 collection, and puts
		// that collection first in the session's collections in context.
		assertEquals(3, ids(model("searchResult")).size());
		assertEquals("DEMO-1-1", ((MediaCollection) model("mediaCollection")).getId());
		assertEquals("DEMO-1-1", ((List<MediaCollection>) session.getAttribute("COLLECTIONS_IN_CONTEXT")).get(0).getId());
	}

	@Test
	public void searchFindsATitleWordAndTellsOfNoResultAndOfAnInvalidQuery() throws Exception {
		search("/view/search", "rose");
		assertEquals("searchThumbnailView", viewName());
		assertEquals(Arrays.asList(ROSE), ids(model("searchResult")));
		assertNull(model("errorMessage"));

		search("/view/search", "zzzz");
		// An empty result gives the no-media message, looked up in the root context without
		// arguments or locale.
		assertEquals(rootContext.getMessage("thumbnailView.no.media.found", null, null), model("errorMessage"));

		// a date beside a word in a text field leaves "rose AND" for the search index, which cannot parse it
		search("/view/search", "displayTitle=rose AND 1901");
		// The invalid query still answers 200 with the search view; only the error message tells
		// of it.
		assertEquals(200, response.getStatus());
		assertEquals("searchThumbnailView", viewName());
		assertEquals(rootContext.getMessage("thumbnailView.invalid.query", null, null), model("errorMessage"));

		get("/search");
		assertEquals("advancedSearchView", viewName());
		assertEquals("/WEB-INF/jsp/advancedSearch.jsp", response.getIncludedUrl());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void browseByCategoryAndByTitle() throws Exception {
		get("/browse/category");
		assertEquals("browseByCategoryView", viewName());
		W4Facets facets = (W4Facets) model("facets");
		assertEquals(Arrays.asList("Anna Berg", "Carl Holm"), values(facets.getWho()));
		// Facet values come alphabetically; the five where values are what the third pager counts.
		assertEquals(Arrays.asList("Arles", "France", "Norway", "Oslo", "Paris"), values(facets.getWhere()));
		assertEquals(5, ((PagedResults) model("pagedResults3")).getTotalNumberOfResults());
		// an offset past the last page shows the last page, without a next page
		get("/browse/category?os3=60");
		PagedResults where = (PagedResults) model("pagedResults3");
		// With five facets on one page, an offset of 60 falls back to offset 0.
		assertEquals(0, where.getOffset());
		assertTrue(where.getPages().get(0).isCurrentPage());
		assertNull(where.getNext());

		get("/browse/title/A");
		assertEquals("browseByTitleView", viewName());
		// The page title spans the letter's facets, here An-Ar for Anna Berg and Arles.
		assertEquals("An-Ar", model("title"));
		assertEquals(Arrays.asList("Anna Berg", "Arles"), values(((Facets) model("sortedFacets")).getFacets()));

		// one facet a page (as with 21 facets of a letter at the configured 20): the last page names its own facet
		BrowseByCategoryController browse = servlet.getWebApplicationContext().getBean(BrowseByCategoryController.class);
		// The controller is a shared bean, so the partition size is set back in finally for the
		// other tests; with one facet a page, offset 1 is the page of Arles alone.
		browse.setTitlePartitionSize("1");
		try {
			get("/browse/title/A?os=1");
			assertEquals("Arles-Arles", model("title"));
		} finally {
			browse.setTitlePartitionSize("20");
		}
	}

	@Test
	public void detailViewShowsTheItemAndTellsOfUnknownOnes() throws Exception {
		get("/detail/" + ROSE);
		assertEquals("detailView", viewName());
		Media media = (Media) model("media");
		assertEquals("Red Rose", media.getDisplayTitle());
		List<String> fields = new ArrayList<String>();
		// Field values are collected as display-name=value pairs to search in.
		for (Object o : media.getFieldValues()) {
			MediaFieldValue v = (MediaFieldValue) o;
			fields.add(v.getField().getDisplayName() + "=" + v.getValue());
		}
		assertTrue(fields.toString(), fields.contains("Creator=Anna Berg"));
		// metadata from the collection server
		assertTrue(fields.toString(), fields.contains("Image Size=192 x 144"));

		// an item whose largest image is a GIF: its largest JPEG is the largest resolution
		try (Connection c = TestSupport.connect()) {
			c.createStatement().executeUpdate("INSERT INTO [ObjectData_DEMO-1-1] (id, uniqueCollectionId, objectId, mediaId,"
					+ " institutionId, urlSize0, urlSize1, urlSize2, maxWidth, maxHeight, displayTitle) VALUES ('DEMO-1-1-4-104',"
					+ " 1, 4, 104, 'DEMO', 'http://h/t-0.jpg', 'http://h/t-1.jpg', 'http://h/t-2.gif', 192, 144, 'Tulip')");
		}
		get("/detail/DEMO-1-1-4-104");
		// The answer is level 1 of 0 to 2, the largest JPEG, because level 2 is the GIF.
		assertEquals(1, ((LunaMedia) model("media")).getMaxLevel());

		// an item the visitor cannot be shown: the login page, and only that
		get("/detail/12345");
		assertEquals("loginView", viewName());

		// Logged in, the unknown id gives the detail view with the unknown-or-no-privilege message
		// instead.
		post("/login", "username", "demo", "password", "demo1234");
		get("/detail/12345");
		assertEquals("detailView", viewName());
		assertEquals(rootContext.getMessage("common.unknow.or.insufficient.privilege", null, null), model("errorMessage"));
	}

	@Test
	public void mediaSummaryAnswersJsonAndCollapsibleStateStaysInTheSession() throws Exception {
		get("/media/summary?mid=" + HARBOUR);
		assertEquals("mediaSummaryView", viewName());
		JSONArray summary = jsonArray();
		// The summary is a JSON array of six entries, title first and creator second.
		assertEquals(6, summary.length());
		assertEquals("Harbour at Dawn", summary.getJSONObject(0).getString("value"));
		assertEquals("Anna Berg", summary.getJSONObject(1).getString("value"));

		get("/collapsible");
		// A plain request leaves the two-state value at 0, and ccType=2 then gives 1.
		assertEquals("0", session.getAttribute("COLLAPSE_STATE_FOR_TWO_STATE"));
		get("/collapsible?ccType=2");
		assertEquals("1", session.getAttribute("COLLAPSE_STATE_FOR_TWO_STATE"));
		get("/collapsible?ccType=3&ccState=2");
		get("/collapsible?ccType=3&ccState=2");
		// The three-state value is given 2 twice and stays 2, so a repeated request does not
		// advance it.
		assertEquals("2", session.getAttribute("COLLAPSE_STATE_FOR_THREE_STATE"));
	}

	@Test
	public void slideShowsShowTheFirstBatchAndAnswerTheNextAsJson() throws Exception {
		get("/slideshow/collection/demo");
		assertEquals("slideShowView", viewName());
		assertEquals("/WEB-INF/jsp/slideShow.jsp", response.getIncludedUrl());
		// The first slide show page carries the media and their total count in the model.
		assertEquals(Arrays.asList(ROSE, HARBOUR, FIELD), ids(model("media")));
		assertEquals(3, model("maxNumMedia"));
		get("/slideshow/collection/demo?batch=1&os=1&batchSize=1");
		assertEquals("slideShowBatchView", viewName());
		assertEquals(Arrays.asList(HARBOUR), jsonIds());

		search("/slideshow/search", "Anna");
		assertEquals(Arrays.asList(ROSE, HARBOUR), ids(model("media")));
		get("/slideshow/search?q=Anna&batch=1&os=1");
		// Without batchSize, offset 1 of the two Anna Berg items still gives Harbour alone.
		assertEquals(Arrays.asList(HARBOUR), jsonIds());

		get("/slideshow/group/1");
		assertEquals("Highlights", model("title"));
		assertEquals(3, ids(model("media")).size());
		get("/slideshow/group/1?batch=1&os=2");
		// Group 1 holds all three items; offset 2 leaves only the last.
		assertEquals(Arrays.asList(FIELD), jsonIds());
	}

	@Test
	public void widgetCreatorGivesTheWidgetUrlOfItsPage() throws Exception {
		get("/widget/view/search?q=rose&widgetType=thumbnail&embedded=true");
		assertEquals("widgetCreatorView", viewName());
		assertEquals("/WEB-INF/jsp/widgetCreator.jsp", response.getIncludedUrl());

		// what the page's widgetURL tag writes
		MockPageContext page = new MockPageContext(servletContext, request, response);
		WidgetURL tag = new WidgetURL();
		tag.setPageContext(page);
		tag.doStartTag();
		page.getOut().flush();
		String url = response.getContentAsString();
		String prefix = "http://localhost:80/insight/servlet";
		assertTrue(url, url.startsWith(prefix + "/view/search?"));
		assertTrue(url, url.contains("q=rose") && url.contains("widgetFormat=html"));

		get(url.substring(prefix.length()));
		// Following the widget URL gives the search page in the widget layout with the same
		// result.
		assertEquals("searchThumbnailView", viewName());
		assertEquals("widget", request.getAttribute("layout"));
		assertEquals(Arrays.asList(ROSE), ids(model("searchResult")));
	}

	@Test
	public void groupPageLinksLeadToTheGroup() throws Exception {
		get("/view/group/1");
		assertEquals("link.view.group.url", model("thumbnailViewUrlKey"));
		// a page past the group's end (the group shrank since the link was made)
		get("/view/group/1?os=10");
		// An offset past the group's end still renders the group page.
		assertEquals("groupThumbnailView", viewName());
	}
}
