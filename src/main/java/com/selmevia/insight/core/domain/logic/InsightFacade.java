/*
 * Declares the application service contract: media lookup and search with facets, media field and
 * collection queries, authentication and users, media groups, presentations with slides and slide
 * images, folders, and maintenance tasks. Many operations come in overloads that add paging
 * values, a flag for media field values or caching, or a password. Most write operations declare
 * Spring's DataAccessException, a runtime exception, so callers see persistence failures from that
 * hierarchy. requestMaintenance raises a maintenance flag, isMaintenanceInProgress reads it and
 * requestEndMaintenance releases it; both request methods take a guid and return a boolean.
 */
package com.selmevia.insight.core.domain.logic;

import com.selmevia.insight.core.domain.ApplicationConfiguration;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.Credentials;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.ExternalMedia;
import com.selmevia.insight.core.domain.Folder;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.domain.Slide;
import com.selmevia.insight.core.domain.SlideImage;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.Result;
import com.selmevia.insight.core.domain.search.SearchCriteria;
import com.selmevia.insight.core.search.facet.FacetComparator;
import com.selmevia.insight.core.search.facet.Facets;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.context.MessageSource;
import org.springframework.dao.DataAccessException;

public interface InsightFacade {

    /**
     * Get media object
     *
     * @param credentials credentials of the requester
     * @param key         media key
     */
    Media getMedia(Credentials credentials, Object key) throws DataAccessException;

    /**
     * Get media object
     *
     * @param credentials credentials of the requester
     * @param key         media key
     * @param mediaFields withMediaFields
     */
    Media getMedia(Credentials credentials, Object key, boolean mediaFields) throws DataAccessException;

    /**
     * Builds Media objects from a search result for the given requester; the other overloads add a
     * media field flag and an int cap.
     */
    List<Media> getMediaFromSearchResult(MediaSearchResult searchResult, Authenticable authenticable);


    List<Media> getMediaFromSearchResult(MediaSearchResult searchResult, Authenticable authenticable,
                                         boolean mediaFields);

    /**
     * Adds a maximum count to the three-argument form.
     */
    List<Media> getMediaFromSearchResult(MediaSearchResult searchResult, Authenticable authenticable, int maximum,
                                         boolean mediaFields);


    /**
     * getMediaFields, getUniqueValues and getMediaField each come in pairs that take either one
     * collection or a list of collections.
     */
    List<MediaField> getMediaFields(MediaCollection mc);

    List<MediaField> getMediaFields(List<MediaCollection> mcs);


    /**
     * Takes a search term, one field and an int maximumToReturn, and returns a String-to-String
     * map.
     */
    Map<String, String> getUniqueValues(String searchTerm, MediaCollection mc, MediaField mediaField, int maximumToReturn);


    Map<String, String> getUniqueValues(String searchTerm, List<MediaCollection> mc, MediaField mediaField,
                                        int maximumToReturn);


    /**
     * Takes a list of collections, like the list overloads above, and returns MediaField objects.
     */
    List<MediaField> getCrossCollectionMediaFields(List<MediaCollection> mediaCollection);


    /**
     * Looks a field up by its luceneField string rather than by a MediaField instance.
     */
    MediaField getMediaField(MediaCollection mc, String luceneField);


    MediaField getMediaField(List<MediaCollection> mcs, String luceneField);


    /**
     * offset and maximumNumberOfDocuments are passed independently.
     */
    MediaSearchResult findMedia(MediaSearchCriteria criteria, int offset, int maximumNumberOfDocuments);


    /**
     * Both forms return Result items rather than Media; the four-argument form adds offset and
     * maxMedia for paging.
     */
    List<Result> findMediaByGroup(Authenticable authenticable, MediaGroup mediaGroup);

    List<Result> findMediaByGroup(Authenticable authenticable, MediaGroup mediaGroup, int offset, int maxMedia);


    /**
     * Sort and order are the nested enums of FacetComparator; the facets are built for the given
     * search result.
     */
    Facets getMediaFacets(MediaSearchResult searchResult, FacetComparator.Sort sort, FacetComparator.SortOrder order);


    List<String> getAllFacetValues();


    ExtendedCollectionProperties getDefaultExtendedCollectionProperties();


    MediaCollection getMediaCollection(String id);


    List<MediaCollection> getPublicMediaCollections();

    /**
     * Authenticates by remote address alone; the three-argument overload also takes username and
     * password and is the only one that declares DataAccessException.
     */
    Authenticable authenticate(String remoteIp);

    /**
     * The client address is passed alongside username and password.
     */
    Authenticable authenticate(String ipAddress, String username, String password)
            throws DataAccessException;


    /**
     * Takes the email and the requesting client's address.
     */
    void processForgotPassword(String email, String ipAddress) throws DataAccessException;


    /**
     * saveUser and registerUser both take a whole User and declare DataAccessException.
     */
    void saveUser(User user) throws DataAccessException;

    void registerUser(User user) throws DataAccessException;


    boolean isUsernameTaken(String username);


    /**
     * Returns users as a map with Integer keys and String values.
     */
    Map<Integer, String> getAllUsers();


    /**
     * getMediaGroups selects groups by User, by an int sample size or by SearchCriteria;
     * getAllMediaGroups takes no filter.
     */
    List<MediaGroup> getMediaGroups(User user);


    /**
     * Looks groups up by an int sample size instead of a user.
     */
    List<MediaGroup> getMediaGroups(int sampleSize);


    List<MediaGroup> getAllMediaGroups();


    List<Presentation> getAllPresentations();


    List<MediaGroup> getMediaGroups(SearchCriteria searchCriteria);


    void saveMediaGroup(MediaGroup mediaGroup) throws DataAccessException;


    /**
     * The two addMediaToGroup forms differ in argument order: a single Object id comes after
     * groupId, while a raw List of ids comes before it. addMediaToDefaultGroup takes a String id
     * and no group id.
     */
    void addMediaToGroup(int groupId, Object id, User user) throws DataAccessException;

    void addMediaToGroup(List ids, int groupId, User user) throws DataAccessException;

    void addMediaToDefaultGroup(String id, User user) throws DataAccessException;


    /**
     * password narrows the lookup beyond id and user. The two-argument form takes no password.
     */
    MediaGroup getMediaGroup(int groupId, User user, String password);

    MediaGroup getMediaGroup(int groupId, User user);


    /**
     * The four getMediaForGroup overloads combine optional start and maxHits paging with an
     * optional cache flag.
     */
    List<Media> getMediaForGroup(Authenticable authenticable, MediaGroup mediaGroup);


    List<Media> getMediaForGroup(Authenticable authenticable, MediaGroup mediaGroup, boolean cache);


    List<Media> getMediaForGroup(Authenticable authenticable, MediaGroup mediaGroup, int start, int maxHits);


    List<Media> getMediaForGroup(Authenticable authenticable, MediaGroup mediaGroup, int start, int maxHits,
                                 boolean cache);


    /**
     * objectIds is a raw List, as in the list form of addMediaToGroup.
     */
    void removeMediaFromGroup(MediaGroup mediaGroup, List objectIds, User user);


    /**
     * Unlike the slide deletions, this declares no DataAccessException.
     */
    void deleteMediaGroup(MediaGroup mediaGroup);


    /**
     * getPresentations selects by an int sample size, by User or by SearchCriteria.
     */
    List<Presentation> getPresentations(int sampleSize);

    List<Presentation> getPresentations(User user);

    Presentation getPresentation(User user, int presentationId);

    /**
     * Takes an Authenticable and a password, where the form above takes a User.
     */
    Presentation getPresentation(Authenticable authenticable, int presentationId, String password);

    List<Presentation> getPublicPresentations(int maxResults);

    List<Presentation> getPresentations(SearchCriteria searchCriteria);


    /**
     * includeMediaFieldValues decides whether the slide images' media come with field values.
     */
    List<Slide> getSlides(Authenticable authenticable, Presentation presentation, boolean includeMediaFieldValues);

    /**
     * Saves of presentations, slides, slide lists, slide images and external media all declare
     * DataAccessException.
     */
    void savePresentation(Presentation presentation) throws DataAccessException;

    void saveSlide(Slide slide) throws DataAccessException;

    void saveSlides(List<Slide> slides) throws DataAccessException;

    void saveSlideImages(Slide slide) throws DataAccessException;

    void saveExternalObjectData(ExternalMedia externalMedia) throws DataAccessException;

    /**
     * Declares no exception, while the three slide deletions below declare DataAccessException.
     */
    void deletePresentation(Presentation presentation);

    void deleteSlide(Slide slide) throws DataAccessException;

    void deleteSlideImage(Slide slide, SlideImage slideImage) throws DataAccessException;

    void deleteAllSlideImages(Slide slide) throws DataAccessException;


    /**
     * Folder operations take the acting User, and deleteFolder takes a caller-supplied recursive
     * flag.
     */
    void saveFolder(Folder folder, User user);

    void deleteFolder(Folder folder, User user, boolean recursive);


    ApplicationConfiguration getApplicationConfiguration();


    /**
     * Returns the media group total as an int; getTotalPresentation does the same for
     * presentations.
     */
    int getTotalMediaGroup();


    int getTotalPresentation();


    /**
     * Takes the destination path for the generated index as a String.
     */
    void generateMediaSearchIndex(String indexDestinationPath) throws DataAccessException;


    void fetchExternalPublicContent() throws DataAccessException;

    void publishDistributedContent() throws DataAccessException;

    /**
     * Takes a MessageSource and, unlike the other maintenance tasks, also declares SQLException
     * and IOException.
     */
    void generateSiteMap(MessageSource msgSrc) throws DataAccessException, SQLException, IOException;

    /**
     * Resolves a String path from an institution id, a guid and the remote address.
     */
    String getPathToPublicContent(String institutionId, String guid, String remoteAddress) throws DataAccessException;


    boolean isMaintenanceInProgress();

    /**
     * Set maintenance flag, return true if success, otherwise false
     */
    boolean requestMaintenance(String guid);

    /**
     * Counterpart of requestMaintenance, also keyed by the maintenance guid and returning a
     * boolean.
     */
    boolean requestEndMaintenance(String guid);
}
