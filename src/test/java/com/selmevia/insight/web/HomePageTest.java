/*
 * Runs requests through the servlet with the inherited get helper, then checks what each request
 * left behind: the view name, the JSP the mock response includes, the layout and rc request
 * attributes, session entries and model values. The tests cover the anonymous home page and its
 * printer-friendly and widget layouts, a collection path, the fixed pages and a denied collection.
 * The last test reads the methodNameResolver's mappings straight from its bean definition. It then
 * checks that each mapped path reaches a public controller method taking a request and a response.
 */
package com.selmevia.insight.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmevia.insight.core.domain.IpRange;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.Result;
import com.selmevia.insight.core.search.facet.Facet;
import com.selmevia.insight.core.search.facet.W4Facets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.mvc.multiaction.MethodNameResolver;
import org.springframework.web.servlet.support.RequestContext;

/**
 * The home page (normal, printer-friendly, widget), a collection in context, the fixed pages and
 * the error page, each through the DispatcherServlet built from the real XML files.
 */
public class HomePageTest extends WebTestSupport {

	@SuppressWarnings("unchecked")
	@Test
	public void homePageShowsCollectionsPreviewMediaAndFacetsToAnAnonymousVisitor() throws Exception {
		get("/home");

		assertEquals("homepageView", viewName());
		assertEquals("/WEB-INF/jsp/home.jsp", response.getIncludedUrl());
		assertEquals("normal", request.getAttribute("layout"));
		assertTrue(request.getAttribute("rc") instanceof RequestContext);
		// An anonymous visitor still gets an authenticated entity in the session, here an IpRange.
		assertTrue(session.getAttribute("AUTHENTICATED_ENTITY") instanceof IpRange);

		// Public and private lists are merged so the check holds whichever list the demo
		// collection lands in; together they must hold exactly one collection.
		List<MediaCollection> collections = new ArrayList<MediaCollection>();
		collections.addAll((List<MediaCollection>) model("publicCollectionList"));
		collections.addAll((List<MediaCollection>) model("privateCollectionList"));
		assertEquals(1, collections.size());
		assertEquals("Demo Collection", collections.get(0).getCollectionName());

		// the default group "Highlights" holds the three seeded pictures
		List<String> preview = new ArrayList<String>();
		for (Result r : (List<Result>) model("previewMedia")) {
			preview.add(String.valueOf(r.getIdentity()));
		}
		assertEquals(3, preview.size());
		assertTrue(preview.contains("DEMO-1-1-1-101"));

		assertEquals(3, ((MediaSearchResult) model("searchResult")).getSize());
		W4Facets facets = (W4Facets) model("facets");
		assertEquals("Anna Berg", facets.getWho().get(0).getValue());
		// The first creator facet counts two of the three seeded items.
		assertEquals(2, facets.getWho().get(0).getCount());
		List<String> places = new ArrayList<String>();
		for (Facet f : facets.getWhere()) {
			places.add(f.getValue());
		}
		assertTrue(places.contains("France"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void collectionPathPutsThatCollectionInContext() throws Exception {
		get("/collection/demo");

		assertEquals("homepageView", viewName());
		// The collection path stores the collection in the session under COLLECTIONS_IN_CONTEXT;
		// demo resolves to the collection with id DEMO-1-1.
		List<MediaCollection> inContext = (List<MediaCollection>) session.getAttribute("COLLECTIONS_IN_CONTEXT");
		assertEquals(1, inContext.size());
		assertEquals("DEMO-1-1", inContext.get(0).getId());
	}

	@Test
	public void printerFriendlyAndWidgetHomePagesUseTheirParentViews() throws Exception {
		get("/home?printerFriendly=1");
		assertEquals("homepageView", viewName());
		assertEquals("/WEB-INF/jsp/home.jsp", response.getIncludedUrl());
		assertEquals("print", request.getAttribute("layout"));

		// The widget format comes from the root context's messages, so the request follows
		// whatever default format is configured there.
		String format = rootContext.getMessage("widgetCreator.default.output.format", null, null);
		get("/home?widgetFormat=" + format);
		assertEquals("/WEB-INF/jsp/home.jsp", response.getIncludedUrl());
		assertEquals("widget", request.getAttribute("layout"));
		assertTrue(request.getAttribute("rc") instanceof RequestContext);
	}

	@Test
	public void comingSoonAndMaintenancePages() throws Exception {
		get("/comingSoon");
		assertEquals("comingSoonView", viewName());
		assertEquals("/WEB-INF/jsp/comingSoon.jsp", response.getIncludedUrl());

		get("/maintenance");
		assertEquals("maintenanceView", viewName());
		assertEquals("/WEB-INF/jsp/maintenance.jsp", response.getIncludedUrl());
	}

	@Test
	public void unknownCollectionShowsTheAccessDeniedPage() throws Exception {
		get("/view/collection/nosuchcollection");
		// An unknown collection name answers the access-denied page with HTTP status 403 rather
		// than a not-found page.
		assertEquals("accessDeniedView", viewName());
		assertEquals(403, response.getStatus());
		assertEquals("/WEB-INF/jsp/accessDenied.jsp", response.getIncludedUrl());
	}

	/** Every path of the method name resolver reaches a controller that has that handler method. */
	@Test
	public void everyMappedPathReachesItsHandlerMethod() throws Exception {
		WebApplicationContext web = servlet.getWebApplicationContext();
		HandlerMapping mapping = web.getBean("handlerMapping", HandlerMapping.class);
		MethodNameResolver resolver = web.getBean("methodNameResolver", MethodNameResolver.class);
		// The mappings are read as the raw bean definition holds them, so the keys are
		// TypedStringValue objects, not strings.
		Map<?, ?> paths = (Map<?, ?>) ((ConfigurableApplicationContext) web).getBeanFactory()
				.getBeanDefinition("methodNameResolver").getPropertyValues().getPropertyValue("mappings").getValue();
		// Guards against an empty or barely filled map, which would let the loop below pass
		// without checking anything.
		assertTrue(paths.size() > 80);
		for (Object key : paths.keySet()) {
			String path = ((TypedStringValue) key).getValue().replace("**", "x").replace("*", "x");
			MockHttpServletRequest r = newRequest("GET", path);
			// The handler mapping picks the controller bean and the resolver picks the method
			// name, both from the same request.
			Object controller = mapping.getHandler(r).getHandler();
			String method = resolver.getHandlerMethodName(r);
			// getMethod finds public methods only, inherited ones included, and throws
			// NoSuchMethodException unless one has this name and exactly these two parameters,
			// which fails the test.
			controller.getClass().getMethod(method, HttpServletRequest.class, HttpServletResponse.class);
		}
	}
}
