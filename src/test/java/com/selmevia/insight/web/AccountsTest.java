/*
 * Drives the account pages through WebTestSupport's helpers get, post, send and newVisitor, and
 * reads results from the view name, the model, the session and the redirect. The logged-in
 * principal sits in the session attribute AUTHENTICATED_ENTITY: a User after a login, an IpRange
 * for a visitor known only by address. Some cases change the database or the authentication dao
 * directly and undo that in finally blocks. The After method restores demo's password, profile and
 * defaults and empties group 2 after every test.
 */
package com.selmevia.insight.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.selmevia.insight.TestSupport;
import com.selmevia.insight.core.dao.AuthenticationDao;
import com.selmevia.insight.core.domain.IpRange;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.Maintainable;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.validation.ObjectError;

/**
 * Log in and out, register, forgotten password by e-mail, user settings, and the two
 * log-in-then-act variants. The tests change the seeded user "demo" and put it back afterwards.
 */
public class AccountsTest extends WebTestSupport {

	/**
	 * This is the absolute form of the settings page that the application uses for return URLs, on
	 * localhost port 80 under /insight/servlet; several redirects are compared against it.
	 */
	private static final String SETTINGS_URL = "http://localhost:80/insight/servlet/user/settings";

	/**
	 * Shadows the start of the base class: a free loopback port becomes the setting smtp.port before the
	 * application starts (if another test class started it, its port stays).
	 */
	@BeforeClass
	public static void startWebApplication() throws Exception {
		// Binding port 0 makes the system pick a free loopback port. The socket is closed at once
		// so the port is free when the mail server is started on it later.
		if (System.getProperty("smtp.port") == null) {
			ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			System.setProperty("smtp.port", String.valueOf(free.getLocalPort()));
			free.close();
		}
		WebTestSupport.startWebApplication();
	}

	/**
	 * The cast is to User, so call this only after a login; a visitor's session holds an IpRange
	 * here.
	 */
	private User user() {
		return (User) session.getAttribute("AUTHENTICATED_ENTITY");
	}

	private List<String> errors() {
		List<String> messages = new ArrayList<String>();
		// The failure views put validation errors into the model as ObjectErrors; their default
		// messages are the texts the tests compare.
		for (ObjectError e : (List<ObjectError>) model("errors")) {
			messages.add(e.getDefaultMessage());
		}
		return messages;
	}

	@After
	public void putBackTheSeededUser() {
		// Reloads demo from the dao and writes the seeded values back over whatever a test
		// changed, including a password set by the forgotten-password or settings cases.
		User demo = rootContext.getBean("authenticationDao", AuthenticationDao.class).getUser("demo", null);
		demo.setPassword("demo1234");
		demo.setFirstName("Demo");
		demo.setLastName("User");
		demo.setEmail("demo@example.com");
		demo.setDefaultPageSize(20);
		demo.setDefaultThumbnailSize(1);
		demo.setDefaultGroupId(2);
		demo.setDefaultCollectionIds(new ArrayList<String>(Arrays.asList("DEMO-1-1")));
		insight().saveUser(demo);
		// Group 2 is demo's default group; items the add-to-default-group case put there are
		// removed so the next test finds it empty.
		MediaGroup favourites = insight().getMediaGroup(2, demo);
		insight().removeMediaFromGroup(favourites, new ArrayList<String>(favourites.getMediaIds()), demo);
	}

	@Test
	public void loginReachesThePageAskedForAndLogoutLeavesAVisitorAuthenticatedByAddress() throws Exception {
		get("/user/settings");
		assertEquals("loginView", viewName());
		assertEquals(SETTINGS_URL, model("returnUrl"));

		// A wrong password keeps the return URL for the next try and leaves the visitor's address
		// range in the session, not a user.
		post("/login", "username", "demo", "password", "wrong", "returnUrl", SETTINGS_URL);
		assertEquals("loginFailureView", viewName());
		assertEquals("login.authenticationFailure.message", model("loginMessage"));
		assertEquals(SETTINGS_URL, model("returnUrl"));
		assertTrue(session.getAttribute("AUTHENTICATED_ENTITY") instanceof IpRange);

		post("/login", "username", "demo", "password", "demo1234", "returnUrl", SETTINGS_URL);
		// A correct password redirects to the page first asked for and puts the default group's
		// name into the session.
		assertEquals(SETTINGS_URL, response.getRedirectedUrl());
		assertEquals("demo", user().getUsername());
		assertEquals("My Favourites", session.getAttribute("defaultMediaGroupName"));
		get("/user/settings");
		assertEquals("userSettingsView", viewName());

		get("/logout");
		assertEquals("logoutView", viewName());
		assertTrue(session.getAttribute("AUTHENTICATED_ENTITY") instanceof IpRange);
		get("/user/settings");
		assertEquals("loginView", viewName());
	}

	@Test
	public void aLoginFromAnotherNetworkLeavesTheFirstLoginItsRange() throws Exception {
		Maintainable authentication = rootContext.getBean("authenticationDao", Maintainable.class);
		try (Connection c = TestSupport.connect(); Statement st = c.createStatement()) {
			// a second network with a range of its own, which the seeded (default) range then leaves out
			st.executeUpdate("UPDATE IpRanges SET endIp = '9.255.255.255' WHERE id = 1");
			st.executeUpdate("INSERT INTO IpRanges (credentialsId, location, startIp, endIp) VALUES (1, 'Office', '10.0.0.0', '10.255.255.255')");
			try {
				// The dao goes through a maintenance cycle after the table change; the logins
				// below rely on it seeing both ranges.
				authentication.startMaintenance();
				authentication.endMaintenance();
				post("/login", "username", "demo", "password", "demo1234");
				User here = user();
				newVisitor();
				MockHttpServletRequest office = newRequest("POST", "/login");
				office.setRemoteAddr("10.0.0.5");
				office.addParameter("username", "demo");
				office.addParameter("password", "demo1234");
				send(office);
				assertEquals("Office", user().getIpRange().getLocation());
				// The first login's user keeps its own range after the same account logs in from
				// the Office network.
				assertEquals("Everywhere", here.getIpRange().getLocation());
			} finally {
				// Restores range 1 to the full address space and drops Office, then runs the
				// maintenance cycle again so later tests see the seeded ranges.
				st.executeUpdate("UPDATE IpRanges SET endIp = '255.255.255.255' WHERE id = 1");
				st.executeUpdate("DELETE FROM IpRanges WHERE location = 'Office'");
				authentication.startMaintenance();
				authentication.endMaintenance();
			}
		}
	}

	@Test
	public void registerKeepsTheFormOnEachValidationErrorThenLogsTheNewUserIn() throws Exception {
		String[] form = { "formSubmit", "true", "username", "nora", "password", "secret123", "passwordConfirm", "secret123",
				"firstName", "Nora", "lastName", "Lind", "email", "nora@example.com", "defaultPageSize", "20", "defaultThumbnailSize", "1" };
		get("/register");
		assertEquals("registerView", viewName());

		// Each failing post changes one value of the valid form; the failure view keeps the other
		// entered values in the model.
		post("/register", with(form, "username", ""));
		assertEquals("registerFailureView", viewName());
		assertTrue(errors().contains("User name is required."));
		assertEquals("Nora", model("firstName"));
		assertEquals("nora@example.com", model("email"));

		post("/register", with(form, "passwordConfirm", "secret124"));
		assertEquals(Arrays.asList("The two passwords differ."), errors());
		assertEquals("nora", model("username"));

		post("/register", with(form, "username", "demo"));
		assertEquals(Arrays.asList("This user name is taken."), errors());
		assertEquals("Lind", model("lastName"));

		// The unchanged form registers nora and logs her in; logging out and in again shows the
		// account was stored.
		post("/register", form);
		assertEquals("registerSuccessView", viewName());
		assertEquals("nora", user().getUsername());
		get("/logout");
		post("/login", "username", "nora", "password", "secret123");
		assertEquals("Nora", user().getFirstName());
	}

	/** The form with one value changed, or added. */
	private static String[] with(String[] form, String name, String value) {
		// Works on a copy. A name not in the form is first appended with its value, then the value
		// after the name's first occurrence is set. For example, with(form, "username", "") blanks
		// index 3, right after "username" at index 2.
		List<String> changed = new ArrayList<String>(Arrays.asList(form));
		if (changed.indexOf(name) < 0) {
			changed.addAll(Arrays.asList(name, value));
		}
		changed.set(changed.indexOf(name) + 1, value);
		return changed.toArray(new String[0]);
	}

	@Test
	public void forgottenPasswordIsMailedAndLogsIn() throws Exception {
		// the SMTP port the settings gave the application
		GreenMail smtp = new GreenMail(new ServerSetup(Integer.parseInt(System.getProperty("mail.smtp.port")), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		try {
			get("/forgotPassword");
			assertEquals("forgotPasswordView", viewName());
			// An address no user has gives the failure view with its message key.
			post("/forgotPassword", "email", "nobody@example.com");
			assertEquals("forgotPasswordFailureView", viewName());
			assertEquals("login.forgotPasswordEmailFailure.message", model("loginMessage"));

			post("/forgotPassword", "email", "demo@example.com");
			assertEquals("forgotPasswordSuccessView", viewName());
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("demo@example.com", mail.getAllRecipients()[0].toString());
			assertEquals("Your new password", mail.getSubject());
			// The new password is the word after "It is:" in the mail body.
			Matcher password = Pattern.compile("It is:\\s+(\\w+)").matcher(GreenMailUtil.getBody(mail));
			assertTrue(password.find());

			// The old password no longer works once a new one has been mailed.
			post("/login", "username", "demo", "password", "demo1234");
			assertEquals("loginFailureView", viewName());
			post("/login", "username", "demo", "password", password.group(1));
			assertEquals("demo", user().getUsername());
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void userSettingsAreSavedAndShowAtTheNextLogin() throws Exception {
		post("/login", "username", "demo", "password", "demo1234");
		get("/user/settings");
		assertEquals("userSettingsView", viewName());
		assertEquals(2, ((List<?>) model("userGroups")).size());

		String[] form = { "formSubmit", "true", "returnUrl", SETTINGS_URL, "firstName", "Dora", "lastName", "Dahl",
				"email", "dora@example.com", "defaultPageSize", "50", "defaultThumbnailSize", "2", "defaultGroupId", "1",
				"password", "newsecret1", "passwordConfirm", "newsecret2" };
		// Differing passwords fail the whole form: the error is prefixed with the field, and the
		// session's user keeps its first name.
		post("/user/settings", form);
		assertEquals("userSettingsFailureView", viewName());
		assertEquals(Arrays.asList("Password: the two passwords differ."), errors());
		assertEquals("Demo", user().getFirstName());

		// a return URL that is no URI goes to the context root
		post("/user/settings", with(with(form, "passwordConfirm", "newsecret1"), "returnUrl", "http://localhost:80/insight/servlet/view/search?q=red rose"));
		assertTrue(response.getRedirectedUrl().startsWith("/insight/?messageKey=userSettings.message.saved.success"));
		get("/logout");
		post("/login", "username", "demo", "password", "newsecret1");
		User demo = user();
		// After a fresh login the saved values show. Page size 50 and thumbnail size 2 land in the
		// session as pgs and res, and group 1's name becomes the default group name. The form sent
		// no collection ids, so none are kept.
		assertEquals("Dora Dahl dora@example.com", demo.getFirstName() + " " + demo.getLastName() + " " + demo.getEmail());
		assertEquals(50, session.getAttribute("pgs"));
		assertEquals(2, session.getAttribute("res"));
		assertEquals("Highlights", session.getAttribute("defaultMediaGroupName"));
		assertTrue(demo.getDefaultCollectionIds().isEmpty());

		// a blank password keeps it (here the one just set)
		post("/user/settings", with(with(with(form, "password", ""), "passwordConfirm", ""), "defaultCollectionIds", "DEMO-1-1"));
		// With a valid return URL the redirect goes back to it, with the message key and the
		// return URL encoded as a query value; only : and / in SETTINGS_URL need encoding.
		assertEquals(SETTINGS_URL + "?messageKey=userSettings.message.saved.success&returnUrl=" + SETTINGS_URL.replace(":", "%3A").replace("/", "%2F"),
				response.getRedirectedUrl());
		get("/logout");
		post("/login", "username", "demo", "password", "newsecret1");
		assertEquals(Arrays.asList("DEMO-1-1"), user().getDefaultCollectionIds());
	}

	@Test
	public void loginThenAddMediaToTheDefaultGroupOrCloneAGroup() throws Exception {
		String detailUrl = "http://localhost:80/insight/servlet/detail/DEMO-1-1-1-101";
		get("/login/addMediaToDefaultGroup?mid=DEMO-1-1-1-101");
		assertEquals("loginView", viewName());
		assertEquals(Boolean.TRUE, model("addMediaToDefaultGroup"));
		assertEquals("DEMO-1-1-1-101", model("mediaId"));
		post("/login/addMediaToDefaultGroup", "username", "demo", "password", "demo1234", "mid", "DEMO-1-1-1-101", "returnUrl", detailUrl);
		assertEquals(detailUrl, response.getRedirectedUrl());
		assertEquals(Arrays.asList("DEMO-1-1-1-101"), insight().getMediaGroup(2, user()).getMediaIds());
		// a new user (no group yet) is sent to the settings page with the item, makes a group there that becomes
		// the default (saved with the user), and saving the settings with it adds the item and goes back
		post("/register", "formSubmit", "true", "username", "nina", "password", "secret123", "passwordConfirm", "secret123",
				"firstName", "Nina", "lastName", "Holm", "email", "nina@example.com", "defaultPageSize", "20", "defaultThumbnailSize", "1");
		newVisitor();
		// Nina has no default group yet, so the redirect goes to the settings page, given as a
		// path without scheme and host.
		post("/login/addMediaToDefaultGroup", "username", "nina", "password", "secret123", "mid", "DEMO-1-1-1-101", "returnUrl", detailUrl);
		String settingsUrl = "http://localhost:80" + response.getRedirectedUrl();
		// Creating a group with the defaultMediaGroup parameter present, even empty, makes it
		// nina's default; the query below checks it was stored in Users too.
		post("/group/submit", "displayName", "Picks", "defaultMediaGroup", "", "returnUrl", settingsUrl);
		int mgid = user().getDefaultGroupId();
		try (Connection c = TestSupport.connect();
				ResultSet rs = c.createStatement().executeQuery("SELECT defaultGroupId FROM Users WHERE username = 'nina'")) {
			assertTrue(rs.next() && rs.getInt(1) == mgid);
		}
		get(response.getRedirectedUrl().substring("http://localhost:80/insight/servlet".length()));
		assertEquals("userSettingsView", viewName());
		// The settings post carries the item id and the return URL that the settings page
		// received; saving adds the item to the new group and redirects to the detail page.
		post("/user/settings", "formSubmit", "true", "mid", request.getParameter("mid"), "returnUrl", (String) model("returnUrl"),
				"firstName", "Nina", "lastName", "Holm", "email", "nina@example.com", "defaultPageSize", "20", "defaultThumbnailSize", "1",
				"defaultGroupId", String.valueOf(mgid), "password", "", "passwordConfirm", "");
		assertTrue(response.getRedirectedUrl().startsWith(detailUrl + "?"));
		assertEquals(Arrays.asList("DEMO-1-1-1-101"), insight().getMediaGroup(mgid, user()).getMediaIds());
		// a deleted default group counts as none; logging in to clone a group still works
		post("/group/delete", "mgid", String.valueOf(mgid));
		newVisitor();
		post("/login/addMediaToDefaultGroup", "username", "nina", "password", "secret123", "mid", "DEMO-1-1-1-101", "returnUrl", detailUrl);
		// With the default group deleted, the login sends nina to the same settings URL as before.
		assertEquals(settingsUrl, "http://localhost:80" + response.getRedirectedUrl());
		newVisitor();
		post("/login/cloneMediaGroup", "username", "nina", "password", "secret123", "mgid", "1");
		assertEquals("editMediaGroupView", viewName());

		newVisitor();
		get("/login/cloneMediaGroup?mgid=1");
		assertEquals("loginView", viewName());
		assertEquals(Boolean.TRUE, model("cloneMediaGroup"));
		assertEquals(1, model("mediaGroupId"));
		// The editor gets a clone flag, group 1 as form object with its name, and demo's folders.
		post("/login/cloneMediaGroup", "username", "demo", "password", "demo1234", "mgid", "1");
		assertEquals("editMediaGroupView", viewName());
		assertEquals(Boolean.TRUE, model("cloneGroup"));
		assertEquals("Highlights", ((MediaGroup) model("formBackingObject")).getDisplayName());
		assertNotNull(model("myFolders"));
	}
}
