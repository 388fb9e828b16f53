/*
 * Exercises folders, presentation pages and forms, the workspace JSON requests, password-protected
 * slide shows and the PowerPoint and Keynote exports, all as the demo user except where a fresh
 * visitor is needed. Many workspace requests act on the presentation the workspace has open.
 * slideIds opens a presentation by fetching its slides, so it is called before slides are created,
 * edited or saved. newPresentation reads the new id from a session attribute the submit leaves
 * behind, putPictures places media on a slide and saves it, and imagesStored counts slide images
 * directly in the database.
 */
package com.selmevia.insight.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmevia.insight.TestSupport;
import com.selmevia.insight.core.domain.Folder;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.domain.Slide;
import com.selmevia.insight.core.domain.User;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hslf.model.Picture;
import org.apache.poi.hslf.model.Shape;
import org.apache.poi.hslf.usermodel.SlideShow;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.validation.ObjectError;
import org.w3c.dom.Document;

/**
 * Folders, the presentations pages, creating/editing/cloning/deleting presentations, the
 * workspace, presentation slide shows and the PowerPoint and Keynote exports, each through the
 * DispatcherServlet built from the real XML files, as the seeded user demo.
 * <p>
 * The seeded media point at http://localhost:8080/insight/images/...; the exports download them. Here
 * the JVM's proxy setting sends those requests to a loopback port that serves src/main/webapp.
 */
public class PresentationsTest extends WebTestSupport {

	private static final String BACK = "http://localhost:80/insight/servlet/presentations";
	private static final String ROSE = "DEMO-1-1-1-101", HARBOUR = "DEMO-1-1-2-102", FIELD = "DEMO-1-1-3-103";

	/**
	 * Runs once for the class, before any export needs the images.
	 */
	@BeforeClass
	public static void serveImages() throws Exception {
		serveWebapp();
	}

	@Test
	public void foldersAreCreatedNestedRenamedFiledIntoAndDeleted() throws Exception {
		login();
		post("/folder/create", "formSubmit", "true", "folderName", "Trips", "returnUrl", BACK);
		// The redirect goes back to the return URL with a success message key.
		assertTrue(response.getRedirectedUrl().startsWith(BACK + "?messageKey=folders.properties.saved.success"));
		Folder trips = folder("Trips");
		get("/folder/create?fid=" + trips.getId());
		assertEquals("createFolderView", viewName());
		// fid on the create form preselects that folder as the parent of the new one.
		assertEquals(trips.getId(), ((Folder) model("formBackingObject")).getParentFolderId());
		post("/folder/create", "formSubmit", "true", "folderName", "Paris", "parentFolderId", "" + trips.getId(), "returnUrl", BACK);
		Folder paris = folder("Paris");
		assertEquals(trips.getId(), paris.getParentFolderId());

		post("/folder/create", "formSubmit", "true", "folderName", "", "returnUrl", BACK);
		assertEquals("createFolderView", viewName());
		// An empty name redisplays the create form with the validation error.
		assertEquals("Folder name is required.", ((List<ObjectError>) model("errors")).get(0).getDefaultMessage());

		get("/folder/edit?fid=" + trips.getId());
		assertEquals("editFolderView", viewName());
		assertEquals(trips.getId(), ((Folder) model("formBackingObject")).getId());
		post("/folder/edit", "formSubmit", "true", "fid", "" + trips.getId(), "folderName", "Journeys", "returnUrl", BACK);
		// Renaming keeps the folder id; the folder is found again by its new name.
		assertEquals(trips.getId(), folder("Journeys").getId());
		// without a return URL both go to the context root
		post("/folder/create", "formSubmit", "true", "folderName", "Notes", "parentFolderId", "" + trips.getId());
		assertTrue(response.getRedirectedUrl().startsWith("/insight/?messageKey="));
		post("/folder/edit", "formSubmit", "true", "fid", "" + trips.getId(), "folderName", "Journeys");
		assertTrue(response.getRedirectedUrl().startsWith("/insight/?messageKey="));

		// a presentation and a group filed in the nested folder
		int pid = newPresentation("Paris slides", "folderId", "" + paris.getId());
		// folderId in the create form files the presentation in the nested folder.
		assertEquals(paris.getId(), insight().getPresentation(user(), pid).getFolderId());
		post("/group/submit", "displayName", "Paris pictures", "folderId", "" + paris.getId(), "returnUrl", BACK);
		assertNotNull(group("Paris pictures"));
		assertEquals(paris.getId(), group("Paris pictures").getFolderId());

		// Folder id 0 is answered with FAILED.
		post("/folder/delete", "fid", "0");
		assertEquals("FAILED", json().getString("status"));
		// deleting a folder deletes what it holds
		post("/folder/delete", "fid", "" + trips.getId());
		assertEquals("SUCCESS", json().getString("status"));
		// Trips held Paris, so no folders remain, and the presentation and group filed in Paris
		// are gone too.
		assertTrue(user().getFolders().isEmpty());
		assertNull(insight().getPresentation(user(), pid));
		assertNull(group("Paris pictures"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void presentationsPageSearchAndAllPresentations() throws Exception {
		login();
		// One public and one private presentation, to tell the public lists from the user's list.
		int open = newPresentation("Lighthouses", "description", "Towers on the coast", "publiclyViewable", "true");
		int mine = newPresentation("Private notes");

		get("/presentations");
		assertEquals("presentationView", viewName());
		// usersList maps user ids to names; the seeded demo user has id 1.
		assertEquals("demo", ((Map<Integer, String>) model("usersList")).get(1));
		assertTrue(ids(model("userPresentations")).containsAll(Arrays.asList(open, mine)));
		assertTrue(ids(model("publicPresentations")).contains(open));
		assertFalse(ids(model("publicPresentations")).contains(mine));
		assertNotNull(model("myFolders"));

		get("/presentations/search?searchText=coast");
		assertEquals("presentationView", viewName());
		// searchText narrows the public list to the one whose description matches, while the
		// user's list still shows the private one.
		assertEquals(Collections.singletonList(open), ids(model("publicPresentations")));
		assertEquals(Boolean.TRUE, model("publicSearch"));
		assertTrue(ids(model("userPresentations")).contains(mine));

		get("/presentations/all");
		assertEquals("totalPresentationView", viewName());
		assertTrue(ids(model("presentations")).contains(open));
		assertFalse(ids(model("presentations")).contains(mine));
		get("/presentations/all?search=1&searchText=lighthouse");
		// The all page lists public presentations only; with search=1 it filters them by
		// searchText, here matching the name.
		assertEquals(Collections.singletonList(open), ids(model("presentations")));

		// a visitor's search of "my presentations" finds none
		newVisitor();
		get("/presentations/search?mySearchText=coast");
		assertEquals("presentationView", viewName());
		// No user, so there is no user list to search.
		assertNull(model("userPresentations"));
	}

	@Test
	public void presentationIsCreatedEditedClonedWithItsSlidesAndImagesAndDeleted() throws Exception {
		login();
		// An empty name redisplays the create form with its error and the folder list.
		post("/presentation/submit", "displayName", "");
		assertEquals("createPresentationView", viewName());
		assertEquals("Name is required.", ((List<ObjectError>) model("errors")).get(0).getDefaultMessage());
		assertNotNull(model("myFolders"));

		int pid = newPresentation("Harbours");
		// The query string is stripped before comparing the redirect.
		assertEquals("/insight/servlet/presentations", response.getRedirectedUrl().replaceAll("\\?.*", ""));
		// A new presentation starts with one slide; fetching the slides also opens it in the
		// workspace, so the next createSlide adds to it.
		List<Integer> slides = slideIds(pid);
		assertEquals(1, slides.size());
		post("/workspace/createSlide", "description", "Boats");
		slides = slideIds(pid);
		// Slide one gets one picture and slide two gets two, which the clone must copy.
		putPictures(slides.get(0), HARBOUR);
		putPictures(slides.get(1), ROSE, FIELD);

		get("/presentation/edit?pid=" + pid);
		assertEquals("editPresentationView", viewName());
		post("/presentation/edit", "formSubmit", "true", "pid", "" + pid, "displayName", "Northern harbours");
		assertEquals("Northern harbours", insight().getPresentation(user(), pid).getDisplayName());

		get("/presentation/clone?pid=" + pid);
		assertEquals("clonePresentationView", viewName());
		assertEquals(Boolean.TRUE, model("clonePresentation"));
		// The clone form names the source by id and the copy by displayName.
		post("/presentation/submit", "clonePresentation", "true", "id", "" + pid, "displayName", "Harbours again");
		assertEquals("/insight/servlet/presentations", response.getRedirectedUrl());
		Presentation clone = presentation("Harbours again");
		List<Integer> cloneSlides = slideIds(clone.getId());
		assertEquals(2, cloneSlides.size());
		assertEquals(1, imagesStored(cloneSlides.get(0)));
		// The clone copied both slides with their stored images, one and two.
		assertEquals(2, imagesStored(cloneSlides.get(1)));

		post("/presentation/delete", "pid", "" + pid);
		assertEquals("SUCCESS", json().getString("status"));
		assertNull(insight().getPresentation(user(), pid));
		// Deleting the original removes its slide images from the database, while the clone keeps
		// its own.
		assertEquals(0, imagesStored(slides.get(1)));
		assertNotNull(insight().getPresentation(user(), clone.getId()));
	}

	@Test
	public void workspaceAnswersEachOfItsRequestsAndKeepsTheResult() throws Exception {
		login();
		get("/workspace");
		assertEquals("workspaceView", viewName());
		assertTrue(names(model("groups")).contains("Highlights"));
		get("/workspace/fetchMediaGroups");
		assertTrue(jsonArray().toString().contains("\"displayName\":\"Highlights\""));
		get("/workspace/fetchGroupImages?mgid=1");
		// Seeded group 1 holds three items.
		assertEquals(3, jsonArray().length());
		get("/workspace/fetchSearchImages?q=rose");
		assertEquals(ROSE, jsonArray().getJSONObject(0).getString("id"));
		get("/workspace/fetchImage?mid=" + HARBOUR);
		assertEquals("Harbour at Dawn", json().getString("displayTitle"));

		post("/workspace/addImage", "mid", FIELD);
		assertEquals("SUCCESS", json().getString("status"));
		get("/workspace/fetchAddedImages");
		assertEquals(FIELD, jsonArray().getJSONObject(0).getString("id"));
		// Confirming the added image takes it off the added list.
		post("/workspace/confirmAddedImage", "mid", FIELD);
		assertEquals("SUCCESS", json().getString("status"));
		get("/workspace/fetchAddedImages");
		assertEquals(0, jsonArray().length());

		// fetchAddPresentationToWorkspace answers the presentation just submitted, which the
		// submit left in the session.
		int pid = newPresentation("Workspace show");
		get("/workspace/fetchAddPresentationToWorkspace");
		assertTrue(jsonArray().toString().contains("\"displayName\":\"Workspace show\""));
		get("/workspace/fetchPresentations");
		assertTrue(jsonArray().toString().contains("\"id\":" + pid + ","));
		// slideIds opens the presentation, so the slide requests that follow act on it; the new
		// presentation's one slide comes first.
		int first = slideIds(pid).get(0);
		post("/workspace/createSlide", "description", "Second");
		// createSlide answers the whole slide list, now two long.
		assertEquals(2, jsonArray().length());
		int second = slideIds(pid).get(1);
		post("/workspace/editSlide", "id", "" + second, "description", "Boats");
		assertEquals("Boats", jsonArray().getJSONObject(1).getString("description"));

		// Builds slide images from the sipN.mediaId parameters and answers them with each media
		// filled in by its id.
		post("/workspace/fetchSlideFromRequestUrl", "sip0.mediaId", ROSE, "sip1.mediaId", HARBOUR);
		JSONArray built = json().getJSONArray("slideImages");
		assertEquals("Red Rose", built.getJSONObject(0).getJSONObject("media").getString("displayTitle"));
		// The first slide gets rose and harbour before it is cloned, so the copy must store two
		// images as well.
		putPictures(first, ROSE, HARBOUR);
		post("/workspace/cloneSlide", "sid", "" + first);
		assertEquals(3, jsonArray().length());
		int third = slideIds(pid).get(2);
		assertEquals(2, imagesStored(third));
		// The clone answer lists the slides; the first image of the first slide is the rose,
		// placed at index 0 by putPictures.
		int roseOnFirst = jsonArray().getJSONObject(0).getJSONArray("slideImages").getJSONObject(0).getInt("id");
		post("/workspace/deleteSlideImage", "slideId", "" + first, "id", "" + roseOnFirst);
		assertEquals("SUCCESS", json().getString("status"));

		// the copy to the front, then the first slide to the end
		post("/workspace/slideReorder", "sid", "" + third, "nip", "1");
		assertEquals("SUCCESS", json().getString("status"));
		// nip counts positions from 1: [first, second, third] becomes [third, first, second].
		assertEquals(Arrays.asList(third, first, second), slideIds(pid));
		post("/workspace/slideReorder", "sid", "" + first, "nip", "3");
		// Moving first to position 3 then gives [third, second, first].
		assertEquals(Arrays.asList(third, second, first), slideIds(pid));
		// Only the harbour remains on the first slide after the rose was deleted.
		assertEquals(1, imagesStored(first));
		// The reorder answer lists the slides in the new order, so index 1 is the second slide,
		// edited to Boats.
		assertEquals("Boats", jsonArray().getJSONObject(1).getString("description"));

		post("/workspace/deleteSlide", "sid", "" + second);
		// deleteSlide answers the remaining slides.
		assertEquals(2, jsonArray().length());
		assertEquals(Arrays.asList(third, first), slideIds(pid));

		post("/workspace/clonePresentation");
		// The copy is named after the open presentation with the prefix Copy of.
		assertTrue(jsonArray().toString().contains("\"displayName\":\"Copy of Workspace show\""));
		assertEquals(2, slideIds(presentation("Copy of Workspace show").getId()).size());
		// The line before opened the copy in the workspace; this reopens the original so
		// deletePresentation removes it and not the copy.
		slideIds(pid);
		post("/workspace/deletePresentation");
		// The answer lists the remaining presentations, without the deleted one.
		assertFalse(jsonArray().toString().contains("\"id\":" + pid + ","));
		assertNull(insight().getPresentation(user(), pid));
	}

	/** A presentation without slides is cloned too, and the answer lists the presentations. */
	@Test
	public void workspaceClonesAPresentationWithoutSlides() throws Exception {
		login();
		int pid = newPresentation("Empty show");
		// Deleting the only slide leaves a presentation with none.
		post("/workspace/deleteSlide", "sid", "" + slideIds(pid).get(0));
		post("/workspace/clonePresentation");
		assertTrue(jsonArray().toString().contains("\"displayName\":\"Copy of Empty show\""));
	}

	@Test
	public void presentationSlideShowAsksAVisitorForItsPassword() throws Exception {
		login();
		int pid = newPresentation("Secret harbour", "publiclyViewable", "true", "password", "secret");
		int first = slideIds(pid).get(0);
		post("/workspace/createSlide", "description", "Second");
		putPictures(first, ROSE);
		get("/slideshow/presentation/" + pid);
		// The owner gets the slide show without sending the password.
		assertEquals("presentationSlideShowView", viewName());
		assertEquals("Secret harbour", model("title"));
		List<Slide> slides = (List<Slide>) model("slides");
		assertEquals(2, slides.size());
		assertEquals(first, slides.get(0).getId());
		assertEquals(ROSE, slides.get(0).getSlideImages().get(0).getMedia().getIdentity());

		newVisitor();
		get("/slideshow/presentation/" + pid);
		assertEquals("presentationPasswordRequiredView", viewName());
		// The presentation id is kept in the session for the password form.
		assertEquals(pid, session.getAttribute("presentationId"));
		get("/slideshow/presentation/" + pid + "?presentationPassword=wrong");
		assertEquals("presentationPasswordRequiredView", viewName());
		// A wrong password keeps the form and adds the error message.
		assertEquals("The presentation password is not correct.", request.getAttribute("errorMessage"));
		get("/slideshow/presentation/" + pid + "?presentationPassword=secret");
		assertEquals("presentationSlideShowView", viewName());
		assertEquals(2, ((Integer) model("maxNumMedia")).intValue());
		get("/slideshow/slides?pid=" + pid);
		assertEquals("Second", jsonArray().getJSONObject(1).getString("description"));
	}

	@Test
	public void presentationIsExportedAsPowerPointAndKeynote() throws Exception {
		login();
		int pid = newPresentation("Export me");
		// Opens the presentation in the workspace so that createSlide adds to it.
		slideIds(pid);
		post("/workspace/createSlide", "description", "Second");
		List<Integer> slides = slideIds(pid);
		putPictures(slides.get(0), ROSE);
		putPictures(slides.get(1), HARBOUR, FIELD);

		get("/export/presentation?pid=" + pid);
		// The file name is the display name without its space: Export me gives Exportme.ppt.
		assertEquals("attachment; filename=Exportme.ppt", response.getHeader("Content-Disposition"));
		// Parses the answer with POI's HSLF SlideShow to count slides and pictures.
		SlideShow ppt = new SlideShow(new ByteArrayInputStream(response.getContentAsByteArray()));
		assertEquals(2, ppt.getSlides().length);
		assertEquals(1, pictures(ppt.getSlides()[0]));
		assertEquals(2, pictures(ppt.getSlides()[1]));
		assertEquals(Picture.JPEG, ppt.getPictureData()[0].getType());
		// The first picture stored holds exactly the bytes of rose-2.jpg as the webapp serves it.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/images/demo/rose-2.jpg")), ppt.getPictureData()[0].getData());

		get("/export/presentation?pid=" + pid + "&format=keynote");
		assertEquals("application/zip", response.getContentType());
		Map<String, byte[]> entries = TestSupport.unzip(response.getContentAsByteArray());
		// Three images, one on the first slide and two on the second, plus index.apxl make four
		// entries.
		assertEquals(4, entries.size());
		// Entry names carry zero-based slide and image indexes: the field is the second image on
		// the second slide, hence _s1_i1.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/images/demo/field-2.jpg")), entries.get(FIELD + "_s1_i1.jpg"));
		Document apxl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(entries.get("index.apxl")));
		assertEquals(2, apxl.getElementsByTagName("key:slide").getLength());
		// The apxl XML holds one key:slide per slide and one sf:image per image.
		assertEquals(3, apxl.getElementsByTagName("sf:image").getLength());
	}

	// ------------------------------------------------------------------------------------ helpers

	private void login() throws Exception {
		post("/login", "username", "demo", "password", "demo1234");
	}

	private User user() {
		// Valid only after login: for an anonymous visitor this attribute holds an IpRange and the
		// cast fails.
		return (User) session.getAttribute("AUTHENTICATED_ENTITY");
	}

	/** Creates a presentation from the create form and returns its id. */
	private int newPresentation(String name, String... fields) throws Exception {
		// Puts displayName and the name before the caller's pairs: newPresentation("Trips",
		// "folderId", "7") posts displayName=Trips and folderId=7.
		String[] form = new String[fields.length + 2];
		form[0] = "displayName";
		form[1] = name;
		System.arraycopy(fields, 0, form, 2, fields.length);
		post("/presentation/submit", form);
		// The submit leaves the new presentation in the session as the one to add to the
		// workspace, which gives its id.
		return ((Presentation) session.getAttribute("WORKSPACE_PRESENTATION_TO_ADD")).getId();
	}

	/** Opens the presentation in the workspace and returns its slide ids in their order. */
	private List<Integer> slideIds(int pid) throws Exception {
		get("/workspace/fetchSlides?pid=" + pid);
		List<Integer> ids = new ArrayList<Integer>();
		// Each element of the JSON array is a slide object with an id.
		for (Object s : jsonArray()) {
			ids.add(((JSONObject) s).getInt("id"));
		}
		return ids;
	}

	/** Puts the media on a slide of the presentation open in the workspace and saves it. */
	private void putPictures(int slideId, String... mediaIds) throws Exception {
		List<String> form = new ArrayList<String>();
		for (int i = 0; i < mediaIds.length; i++) {
			// Medium i gets the parameter prefix sip plus i, sits at x 0.5*i with half width and
			// height, and stacks at i; with two media the first is at 0.0 and the second at 0.5.
			Collections.addAll(form, "sip" + i + ".slideId", "" + slideId, "sip" + i + ".mediaId", mediaIds[i], "sip" + i + ".positionX",
					"" + 0.5 * i, "sip" + i + ".width", "0.5", "sip" + i + ".height", "0.5", "sip" + i + ".stackOrder", "" + i);
		}
		// The image update and the slide save are separate requests, and each must answer SUCCESS.
		post("/workspace/updateSlideImage", form.toArray(new String[form.size()]));
		assertEquals("SUCCESS", json().getString("status"));
		post("/workspace/saveSlide", "sid", "" + slideId);
		assertEquals("SUCCESS", json().getString("status"));
	}

	/** Slide images the database holds for a slide. */
	private static int imagesStored(int slideId) throws Exception {
		try (Connection c = TestSupport.connect();
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM SlideImages WHERE slideId = " + slideId)) {
			// COUNT(*) always yields one row, so next() is called once without a check.
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Answers the logged-in user's first folder with that name, or null.
	 */
	private Folder folder(String name) {
		for (Folder f : user().getFolders()) {
			if (name.equals(f.getFolderName())) {
				return f;
			}
		}
		return null;
	}

	/**
	 * The same search over the user's media groups.
	 */
	private MediaGroup group(String name) {
		for (MediaGroup g : insight().getMediaGroups(user())) {
			if (name.equals(g.getDisplayName())) {
				return g;
			}
		}
		return null;
	}

	/**
	 * The same search over the user's presentations; it finds clones and copies, whose ids the
	 * forms do not return.
	 */
	private Presentation presentation(String name) {
		for (Presentation p : insight().getPresentations(user())) {
			if (name.equals(p.getDisplayName())) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Casts each element to Presentation, so the model value must be a list of them.
	 */
	private static List<Integer> ids(Object presentations) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Presentation p : (List<Presentation>) presentations) {
			ids.add(p.getId());
		}
		return ids;
	}

	private static List<String> names(Object groups) {
		List<String> names = new ArrayList<String>();
		for (MediaGroup g : (List<MediaGroup>) groups) {
			names.add(g.getDisplayName());
		}
		return names;
	}

	/**
	 * Fully qualified because the domain Slide is imported; counts only the Picture shapes.
	 */
	private static int pictures(org.apache.poi.hslf.model.Slide slide) {
		int n = 0;
		for (Shape s : slide.getShapes()) {
			n += s instanceof Picture ? 1 : 0;
		}
		return n;
	}
}
