package com.selmevia.insight.web;

import com.selmevia.insight.TestSupport;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.ModelAndView;

/**
 * Base of the web tests: the web application as web.xml joins it, once per test run, on a fresh data
 * folder (schema, seed and IndexGenerator's index): the root context from the real applicationContext.xml
 * and the DispatcherServlet "insight" from the real insight-servlet.xml, on a servlet context whose
 * resources are src/main/webapp and whose context path is /insight.
 * <p>
 * Each test starts as a new visitor (the first request makes the session, so the address authentication
 * runs; later requests of the test share it). {@link #get} and
 * {@link #post} send a request to /insight/servlet&lt;path&gt; through the DispatcherServlet; afterwards
 * {@link #viewName()} and {@link #model(String)} give what the handler returned, and {@link #response} what
 * the view wrote: a JSP view leaves its path in getIncludedUrl() (JSPs do not run here) and its model
 * and static attributes ("layout") as request attributes, a redirect its URL in getRedirectedUrl(), a JSON
 * or zip view its body. A forward to another /servlet page (login, password, maintenance) is followed as
 * the container would.
 */
public abstract class WebTestSupport {

	public static final String CONTEXT_PATH = "/insight";
	public static final String SERVLET_PATH = "/servlet";

	protected static MockServletContext servletContext;
	protected static WebApplicationContext rootContext;
	protected static RecordingDispatcherServlet servlet;

	protected MockHttpSession session;
	protected MockHttpServletRequest request;
	protected MockHttpServletResponse response;

	/** The DispatcherServlet, remembering what it renders. */
	protected static class RecordingDispatcherServlet extends DispatcherServlet {
		ModelAndView rendered;

		@Override
		protected void render(ModelAndView mv, HttpServletRequest request, HttpServletResponse response) throws Exception {
			rendered = mv;
			super.render(mv, request, response);
		}
	}

	@BeforeClass
	public static synchronized void startWebApplication() throws Exception {
		if (servlet != null) {
			return;
		}
		TestSupport.freshDataDir();
		TestSupport.runIndexGenerator();

		servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		servletContext.setContextPath(CONTEXT_PATH);
		servletContext.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, "/WEB-INF/applicationContext.xml");
		rootContext = new ContextLoader().initWebApplicationContext(servletContext);

		RecordingDispatcherServlet dispatcher = new RecordingDispatcherServlet();
		dispatcher.init(new MockServletConfig(servletContext, "insight"));
		servlet = dispatcher;
	}

	/**
	 * The seeded media's URLs name http://localhost:8080/insight/images/...: a server on a free loopback port
	 * serves src/main/webapp as /insight/, and the JVM's proxy settings send every HTTP request to it.
	 */
	protected static void serveWebapp() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(CONTEXT_PATH + "/", exchange -> {
			File file = new File("src/main/webapp", exchange.getRequestURI().getPath().substring(CONTEXT_PATH.length()));
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? file.length() : -1);
			if (file.isFile()) {
				Files.copy(file.toPath(), exchange.getResponseBody());
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	protected static InsightFacade insight() {
		return rootContext.getBean("insight", InsightFacade.class);
	}

	@Before
	public void newVisitor() {
		session = null;
	}

	/** A request of this visitor to /insight/servlet + path; a query in path becomes (decoded) parameters. */
	protected MockHttpServletRequest newRequest(String method, String path) throws Exception {
		String query = null;
		if (path.indexOf('?') >= 0) {
			query = path.substring(path.indexOf('?') + 1);
			path = path.substring(0, path.indexOf('?'));
		}
		MockHttpServletRequest r = new MockHttpServletRequest(servletContext, method, CONTEXT_PATH + SERVLET_PATH + path);
		r.setContextPath(CONTEXT_PATH);
		r.setServletPath(SERVLET_PATH);
		r.setPathInfo(path);
		r.setRemoteAddr("127.0.0.1");
		if (session != null) {
			r.setSession(session);
		}
		if (query != null) {
			r.setQueryString(query);
			for (String pair : query.split("&")) {
				String[] nameValue = pair.split("=", 2);
				r.addParameter(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}
		return r;
	}

	/** GET /insight/servlet + path (with an optional query). */
	protected MockHttpServletResponse get(String path) throws Exception {
		return send(newRequest("GET", path));
	}

	/** POST to /insight/servlet + path with parameters given as name, value, name, value ... */
	protected MockHttpServletResponse post(String path, String... namesAndValues) throws Exception {
		MockHttpServletRequest r = newRequest("POST", path);
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			r.addParameter(namesAndValues[i], namesAndValues[i + 1]);
		}
		return send(r);
	}

	/** Sends a request through the DispatcherServlet, following forwards to other /servlet pages. */
	protected MockHttpServletResponse send(MockHttpServletRequest r) throws Exception {
		request = r;
		response = new MockHttpServletResponse();
		servlet.rendered = null;
		servlet.service(request, response);
		session = (MockHttpSession) request.getSession(false);
		String forward = response.getForwardedUrl();
		if (servlet.rendered == null && forward != null && forward.startsWith(SERVLET_PATH + "/")) {
			MockHttpServletRequest forwarded = newRequest(request.getMethod(), forward.substring(SERVLET_PATH.length()));
			for (Map.Entry<String, String[]> p : ((Map<String, String[]>) request.getParameterMap()).entrySet()) {
				forwarded.addParameter(p.getKey(), p.getValue());
			}
			for (Enumeration<String> names = request.getAttributeNames(); names.hasMoreElements();) {
				String name = names.nextElement();
				forwarded.setAttribute(name, request.getAttribute(name));
			}
			return send(forwarded);
		}
		return response;
	}

	/** The view name the handler (or the exception resolver) chose for the last request, or null. */
	protected String viewName() {
		return servlet.rendered == null ? null : servlet.rendered.getViewName();
	}

	/** An entry of the model of the last request. */
	protected Object model(String name) {
		return servlet.rendered == null ? null : servlet.rendered.getModel().get(name);
	}

	/** The JSON object, or array, the last request answered. */
	protected JSONObject json() throws Exception {
		return new JSONObject(response.getContentAsString());
	}

	protected JSONArray jsonArray() throws Exception {
		return new JSONArray(response.getContentAsString());
	}
}
