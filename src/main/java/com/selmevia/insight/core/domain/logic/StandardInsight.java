/*
 * Routes the application's media, search, facet, collection, user, presentation, media-group,
 * folder, site-map, content-distribution and maintenance requests to a set of DAOs that are
 * injected through setters. Each DAO setter also registers its DAO in a list when it implements
 * Maintainable, and requestMaintenance and requestEndMaintenance walk that list in registration
 * order; ending maintenance then reruns initialize, which pushes collection and field lists into
 * the media, facets and search-index DAOs. Media lookups go through getMedia, which applies
 * per-collection resolution limits from Credentials, and field lookups go through getMediaFields,
 * which sorts by display name, so list-building methods reuse those rules. Most methods that
 * change users, presentations, slides, groups and folders are synchronized on this instance.
 */
package com.selmevia.insight.core.domain.logic;

import com.selmevia.insight.core.dao.AnalyticsDao;
import com.selmevia.insight.core.dao.ApplicationConfigurationDao;
import com.selmevia.insight.core.dao.AuthenticationDao;
import com.selmevia.insight.core.dao.ContentDistributionDao;
import com.selmevia.insight.core.dao.FacetsDao;
import com.selmevia.insight.core.dao.FoldersDao;
import com.selmevia.insight.core.dao.MediaCollectionDao;
import com.selmevia.insight.core.dao.MediaDao;
import com.selmevia.insight.core.dao.MediaFieldDao;
import com.selmevia.insight.core.dao.MediaGroupsDao;
import com.selmevia.insight.core.dao.MediaSearchDao;
import com.selmevia.insight.core.dao.PresentationDao;
import com.selmevia.insight.core.dao.SearchIndexDao;
import com.selmevia.insight.core.dao.SendEmailDao;
import com.selmevia.insight.core.dao.exceptions.AuthenticationFailureException;
import com.selmevia.insight.core.dao.exceptions.InsufficientPermissionException;
import com.selmevia.insight.core.dao.exceptions.InvalidSearchQuery;
import com.selmevia.insight.core.domain.ApplicationConfiguration;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.Credentials;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.ExternalMedia;
import com.selmevia.insight.core.domain.Folder;
import com.selmevia.insight.core.domain.IpRange;
import com.selmevia.insight.core.domain.LunaMedia;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.domain.Slide;
import com.selmevia.insight.core.domain.SlideImage;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.comparator.DisplayableComparator;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.Result;
import com.selmevia.insight.core.domain.search.SearchCriteria;
import com.selmevia.insight.core.search.facet.FacetComparator;
import com.selmevia.insight.core.search.facet.Facets;
import com.selmevia.insight.core.search.facet.W4Facets;
import com.selmevia.insight.core.utils.InsightUtils;
import com.selmevia.insight.core.utils.LogUtils;
import com.techempower.ReflectiveComparator;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.context.MessageSource;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;

/**
 * <p><span class='highlight'>REQUIRES</span>:<ul>
 * <li><code>AnalyticsDao</code>
 * <li><code>ApplicationConfigurationDao</code>
 * <li><code>AuthenticationDao</code>
 * <li><code>ContentDistributionDao</code>
 * <li><code>FacetsDao</code>
 * <li><code>FoldersDao</code>
 * <li><code>MediaCollectionDao</code>
 * <li><code>MediaDao</code>
 * <li><code>MediaFieldDao</code>
 * <li><code>MediaGroupsDao</code>
 * <li><code>MediaSearchDao</code>
 * <li><code>PresentationDao</code>
 * <li><code>SearchIndexDao</code>
 * <li><code>SendEmailDao</code>
 * </ul>
 *
 */
public class StandardInsight implements InsightFacade {

	/**
	 * Cap used by the two shorter getMediaFromSearchResult overloads, so those never return more
	 * than 250 media however many results the search holds.
	 */
	private static int DEFAULT_MAX_MEDIA = 250;

	private static LogUtils log = new LogUtils(StandardInsight.class);
	
	/**
	 * Becomes true only after every registered Maintainable has started maintenance, and false
	 * again only after all have ended and initialize has run; requestMaintenance refuses to start
	 * while it is true.
	 */
	private boolean maintenanceInProgress = false;

	// Daos
	private String contentDistributionLogin;
	/**
	 * Used with contentDistributionLogin by publishDistributedContent, which authenticates with
	 * them and a null IP address; the collections of that account decide what content gets
	 * published.
	 */
	private String contentDistributionPassword;
	private int searchLimit; // limit the maximum number of search results.
	private MediaDao mediaDao;
	private MediaFieldDao mediaFieldDao;
	private MediaSearchDao mediaSearchDao;
	private FacetsDao facetsDao;
	private MediaCollectionDao mediaCollectionDao;
	private AuthenticationDao authenticationDao;
	private MediaGroupsDao mediaGroupsDao;
	private PresentationDao presentationDao;
	private FoldersDao foldersDao;
	private SendEmailDao sendEmailDao;
	private SearchIndexDao searchIndexDao;
	private ContentDistributionDao contentDistributionDao;
	private AnalyticsDao analyticsDao;
	private ApplicationConfigurationDao applicationConfigurationDao;

	/**
	 * Created by addMaintainable on the first Maintainable it receives and filled in the order the
	 * setters are called, which is the order maintenance is started and ended.
	 */
	private List<Maintainable> maintainableObjects;

	/**
	 * No collaborators are set here; the setters below must be called before any DAO-backed method
	 * is used.
	 */
	public StandardInsight() {
	}

	public void setContentDistributionLogin(String contentDistributionLogin) {
		this.contentDistributionLogin = contentDistributionLogin;
	}

	public void setContentDistributionPassword(
			String contentDistributionPassword) {
		this.contentDistributionPassword = contentDistributionPassword;
		addMaintainable( contentDistributionPassword );
	}

	public void setMediaDao(MediaDao mediaDao) {
		this.mediaDao = mediaDao;
		// Registers the DAO with addMaintainable, which keeps it only if it implements
		// Maintainable; every DAO setter below does the same, so the order of setter calls decides
		// the order of startMaintenance and endMaintenance calls.
		addMaintainable( mediaDao );
	}

	public void setMediaFieldDao(MediaFieldDao mediaFieldDao) {
		this.mediaFieldDao = mediaFieldDao;
		addMaintainable( mediaFieldDao );
	}

	public void setMediaSearchDao(MediaSearchDao mediaSearchDao) {
		this.mediaSearchDao = mediaSearchDao;
		addMaintainable( mediaSearchDao );
	}

	public void setFacetsDao(FacetsDao facetsDao) {
		this.facetsDao = facetsDao;
		addMaintainable( facetsDao );
	}

	public void setMediaCollectionDao(MediaCollectionDao mediaCollectionDao) {
		this.mediaCollectionDao = mediaCollectionDao;
		addMaintainable( mediaCollectionDao );
	}

	public void setAuthenticationDao(AuthenticationDao authenticationDao) {
		this.authenticationDao = authenticationDao;
		addMaintainable( authenticationDao );
	}

	public void setMediaGroupsDao(MediaGroupsDao mediaGroupsDao) {
		this.mediaGroupsDao = mediaGroupsDao;
		addMaintainable( mediaGroupsDao );
	}

	public void setFoldersDao(FoldersDao foldersDao) {
		this.foldersDao = foldersDao;
		addMaintainable( foldersDao );
	}

	public void setPresentationDao(PresentationDao presentationDao) {
		this.presentationDao = presentationDao;
		addMaintainable( presentationDao );
	}

	public void setSendEmailDao(SendEmailDao sendEmailDao) {
		this.sendEmailDao = sendEmailDao;
		addMaintainable( sendEmailDao );
	}

	public void setSearchIndexDao(SearchIndexDao searchIndexDao) {
		this.searchIndexDao = searchIndexDao;
		addMaintainable( searchIndexDao );
	}

	public void setContentDistributionDao(ContentDistributionDao contentDistributionDao) {
		this.contentDistributionDao = contentDistributionDao;
		addMaintainable( contentDistributionDao );
	}

	public void setApplicationConfigurationDao(ApplicationConfigurationDao applicationConfigurationDao) {
		this.applicationConfigurationDao = applicationConfigurationDao;
		addMaintainable( applicationConfigurationDao );
	}

	public void setAnalyticsDao(AnalyticsDao analyticsDao) {
		this.analyticsDao = analyticsDao;
		addMaintainable( analyticsDao );
	}

	public void setSearchLimit(int searchLimit) {
		this.searchLimit = searchLimit;
	}

	// <editor-fold defaultstate="collapsed" desc="Media Methods">
	//------------------------------------------------------------------------//
	//  Media Methods                                                         //
	//------------------------------------------------------------------------//

	@Override
	public Media getMedia(Credentials credentials, Object id) {
		// Passes false, so a luna media returned this way carries an empty field-value list rather
		// than its values.
		return getMedia(credentials, id, false);
	}

	/**
	 * Ids made only of digits are resolved as external media, other strings as
	 * luna media. Returns null for ids of any other type.
	 */
	@Override
	public Media getMedia( Credentials credentials, Object id, boolean includeMediaFieldValues ) throws DataAccessException {
		// Credentials are checked first, because getLunaMedia calls them to decide the permitted
		// resolution.
		if (credentials == null) {
			throw new InvalidParameterException( "Credentials cannot be null!" );
		}
		Object identity = id;
		// An id whose string form is all digits, e.g. Integer 1234 or the String "1234", becomes
		// Integer 1234 and is resolved as external media; a digit string too long for an int
		// becomes -1. A null id turns into the text "null", which has no digits, so it is not
		// converted.
		if ( NumberUtils.isDigits(String.valueOf(identity))) {
			identity = NumberUtils.toInt(String.valueOf(identity), -1);
		}

		if (identity instanceof String) {
			// identity is a String here only when id was a non-digit String, so casting the
			// original id yields the same value.
			return getLunaMedia(credentials, (String) id, includeMediaFieldValues);
		}
		else if (identity instanceof Integer) {
			// The parsed integer is turned back into text, so an id given as "007" is looked up as
			// "7".
			return getExternalObjectDataMedia(credentials, String.valueOf(identity), includeMediaFieldValues);
		}
		else {
			// Reached for ids whose string form has characters other than digits but that are not
			// Strings, such as null or a Long of -5, whose text "-5" contains a sign.
			log.info( "Unknown media id: [" + identity +"]" );
			return null;
		}
	}

	@Override
	public List<Media> getMediaFromSearchResult(MediaSearchResult sr, Authenticable authenticable) {
		return getMediaFromSearchResult(sr, authenticable, DEFAULT_MAX_MEDIA, false);
	}

	public List<Media> getMediaFromSearchResult(MediaSearchResult sr, Authenticable authenticable, boolean includeMediaFieldValues) {
		return getMediaFromSearchResult(sr, authenticable, DEFAULT_MAX_MEDIA, includeMediaFieldValues );
	}

	@Override
	public List<Media> getMediaFromSearchResult(MediaSearchResult sr, Authenticable authenticable, int maximum, boolean includeMediaFieldValues) {
		List<Media> toReturn = new ArrayList<Media>();
		if (sr != null && !sr.isEmpty()) {
			Media m;
			for (Result result : sr.getResults()) {
				// A negative maximum means no limit; the check runs before each result, so maximum
				// 0 returns an empty list and the list never grows past maximum.
				if (maximum >= 0 && toReturn.size() >= maximum) {
					break;
				}
				if (result != null) {
					try {
						// authenticable must be non-null whenever the result holds results. Media
						// the caller has no permission for, or whose lookup raises
						// InvalidParameterException such as for null credentials, are skipped
						// rather than ending the whole list.
						m = getMedia( authenticable.getCredentials(), result.getIdentity(), includeMediaFieldValues );
					}
					catch (InvalidParameterException e) {
						m = null;
					}
					catch (InsufficientPermissionException e) {
						m = null;
					}
					if (m != null) {
						toReturn.add(m);
					}
				}
			}
			return toReturn;
		}
		else {
			return toReturn;
		}
	}

	/**
	 * If the user has no permission to at least low resolution image then an
	 * exception is thrown.
	 */
	private LunaMedia getLunaMedia(Credentials credentials, String id, boolean includeMediaFieldValues) throws InsufficientPermissionException {
		LunaMedia toReturn = null;
		// The DAO object holds every resolution URL; only those the credentials allow are copied
		// onto a new object below.
		LunaMedia media = mediaDao.getLunaMedia( id );
		if (media == null || media.getUrlSize0() == null) {
			// an unknown collection, or an id the collection server has no image files for
			return null;
		}
		// The permitted level comes from the credentials for this media's collection; a negative
		// value means no access at all, which is reported as an exception rather than a null.
		int maxResolution = credentials.retrieveMaxResolution( media.getCollection().getId() );
		if ( maxResolution < 0 ) {
			throw new InsufficientPermissionException( "No permisions for this collection" );
		}
		else {
			// A fresh LunaMedia is built so URLs above the permitted resolution never leave this
			// method; only the properties copied here appear on the result.
			toReturn = new LunaMedia();
			toReturn.setObjectId(media.getObjectId());
			toReturn.setUniqueCollectionId(media.getUniqueCollectionId());
			toReturn.setMediaId(media.getMediaId());
			toReturn.setId(media.getId());
			toReturn.setDisplayTitle(media.getDisplayTitle());
			toReturn.setMaxHeight(media.getMaxHeight());
			toReturn.setMaxLevel(media.getMaxLevel());
			toReturn.setMaxWidth(media.getMaxWidth());

			// The collection is reloaded through getMediaCollection, which also attaches its
			// sorted media fields, so each media lookup costs a collection and field query.
			toReturn.setCollection( getMediaCollection( InsightUtils.getCollectionIdFromLunaMedia(media) ) );
			if (toReturn.getCollection() != null) {
				toReturn.setInstitutionId( toReturn.getCollection().getInstitutionId() );
			}

			// Field values are queried only on request; otherwise an empty list is set so callers
			// can iterate without a null check.
			if (includeMediaFieldValues) {
				toReturn.setFieldValues(mediaFieldDao.getMediaFieldValues(media));
			}
			else {
				toReturn.setFieldValues( new ArrayList<>() );
			}


			if (media.getType() != null) {
				toReturn.setMediaType(media.getType().toString());
			}

			// add urls
			switch (maxResolution) {
				case 5: {
					toReturn.setUrlSource(media.getUrlSource());
				}
				case 4: {
					toReturn.setUrlSize4(media.getUrlSize4());
				}
				case 3: {
					toReturn.setUrlSize3(media.getUrlSize3());
				}
				case 2: {
					toReturn.setUrlSize2(media.getUrlSize2());
				}
				case 1: {
					toReturn.setUrlSize1(media.getUrlSize1());
				}
				case 0: {
					toReturn.setUrlSize0(media.getUrlSize0());
					break;
				}
			}
		}
		return toReturn;
	}

	private ExternalMedia getExternalObjectDataMedia(Credentials credentials, String id, boolean includeMediaFieldValues) {
		// The object returned by mediaDao is itself returned, after its field-value list is
		// replaced with a new empty one.
		ExternalMedia media = mediaDao.getExternalMedia( id ); 
		media.setFieldValues( new ArrayList<>() );
		return media;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Media Field Methods">
	//------------------------------------------------------------------------//
	//  Media Field Methods                                                   //
	//------------------------------------------------------------------------//

	/**
	 * Returns the media fields of the given collection, sorted by display name.
	 * @param mc the MediaCollection to retrieve MediaFields for.
	 */
	@Override
	public List<MediaField> getMediaFields(MediaCollection mc) {
		// The list from the DAO is sorted in place by display name; a null list from the DAO is
		// returned as null.
		List<MediaField> mediaFields = mediaFieldDao.getAllMediaFields( mc );
		sortMediaFields(mediaFields);
		return mediaFields;
	}
	
	@Override
	public List<MediaField> getMediaFields(List<MediaCollection> mediaCollections) {
		List<MediaField> mediaFields = null;
		// Only a list with exactly one collection takes the single-collection path; a null, empty
		// or longer list goes to the cross-collection DAO query, so null is passed on to
		// getCrossCollectionMediaFields.
		if ( !CollectionUtils.isEmpty(mediaCollections) && mediaCollections.size() <= 1 ) {
			mediaFields = getMediaFields( mediaCollections.get(0) );
			sortMediaFields( mediaFields );
		}
		else {
			mediaFields = getCrossCollectionMediaFields(mediaCollections);
		}
		return mediaFields;
	}

	/**
	 * Returns all media fields that have an intersection of MediaCollection's.
	 */
	@Override
	public List<MediaField> getCrossCollectionMediaFields(List<MediaCollection> mediaCollections) {
		// Which fields count as shared is decided by the DAO; this method only sorts its answer by
		// display name.
		List<MediaField> mediaFields = mediaFieldDao.getCrossCollectionMediaFields(mediaCollections);
		sortMediaFields(mediaFields);
		return mediaFields;
	}

	@Override
	public MediaField getMediaField( MediaCollection mc, String fieldName ) {
		List<MediaField> mediaFields = getMediaFields( mc );
		for (MediaField mf : mediaFields) {
			// The field name is matched without regard to case, and the first match in
			// display-name order is returned; null means no field of that name in the collection.
			if (mf != null && StringUtils.equalsIgnoreCase( mf.getFieldName(), fieldName ) ) {
				return mf;
			}
		}
		return null;
	}

	@Override
	public MediaField getMediaField( List<MediaCollection> mcs, String fieldName ) {
		List<MediaField> mediaFields = getMediaFields( mcs );
		for (MediaField mf : mediaFields) {
			// Same case-insensitive first match as the single-collection version, over the fields
			// chosen by getMediaFields for the list.
			if (mf != null && StringUtils.equalsIgnoreCase( mf.getFieldName(), fieldName ) ) {
				return mf;
			}
		}
		return null;
	}

	@Override
	public Map<String, String> getUniqueValues(String searchTerm, MediaCollection mc, MediaField mf, int maximumToReturn) {
		return mediaFieldDao.getUniqueValues( searchTerm, mc, mf, maximumToReturn );
	}

	@Override
	public Map<String, String> getUniqueValues(String searchTerm, List<MediaCollection> mcs, MediaField mf, int maximumToReturn) {
		Map<String, String> toReturn = null;
		// Unique values are looked up only for exactly one collection; for none or several
		// collections an empty map is returned, never null.
		if ( !CollectionUtils.isEmpty(mcs) && mcs.size() <= 1 ) {
			MediaCollection collection = mcs.get(0);
			toReturn = getUniqueValues(searchTerm, collection, mf, maximumToReturn );
		}
		else {
			toReturn = new HashMap<String, String>();
		}
		return toReturn;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Media Search Methods">
	//------------------------------------------------------------------------//
	//  Media Search Methods                                                  //
	//------------------------------------------------------------------------//
	/**
	 *
	 * @param criteria
	 * @param offset
	 * @return the search result holding at most maximumNumberOfDocuments media.
	 */
	@Override
	public MediaSearchResult findMedia(MediaSearchCriteria criteria, int offset, int maximumNumberOfDocuments) {
		MediaSearchResult msr = null;

		//if this is a w4 search, execute search on w4 fields, then use those result to get facets
		if ( CollectionUtils.isNotEmpty(criteria.getW4SearchFieldValue() ) ) {
			// First pass runs the full criteria with offset 0 and limit 1; that result is handed
			// to facetsDao.filterByFacets, which returns the document ids of the search to fetch
			// next.
			msr = mediaSearchDao.findMedia( criteria, 0, 1);
			int[] docIds = facetsDao.filterByFacets(msr);
			// The second pass fetches the requested page by those document ids, so offset and
			// maximum apply to the filtered ids rather than to the first query.
			msr = mediaSearchDao.findMedia( docIds, offset, maximumNumberOfDocuments );
			// The id-based search takes no criteria, so the original criteria are attached for
			// callers that read them from the result.
			msr.setSearchCriteria( criteria );
		}
	    else {
			msr = mediaSearchDao.findMedia( criteria, offset, maximumNumberOfDocuments );
		}
		return msr;
	}

	/**
	 * @param group the media group for the given id list. NOTE the group must
	 * have a complete list of id's.
	 * @param offset the offset in the list of ids
	 * @param maxMedia the maximum number of media objects to return, if this is less than zero
	 * then return all media.
	 *
	 * Media that cannot be retrieved are logged and left out of the returned list.
	 */
	@Override
	public List<Result> findMediaByGroup(Authenticable authenticable, MediaGroup group, int offset, int maxMedia) {
		List<Result> toReturn = new ArrayList<Result>();
		if (authenticable != null && group != null && CollectionUtils.isNotEmpty(group.getMediaIds())) {
			// A negative maxMedia widens the window to the whole id list.
			if (maxMedia < 0) {
				maxMedia = group.getMediaIds().size();
			}
			// Takes the window starting at offset; with 10 ids, offset 4 and maxMedia 3 the window
			// is ids 4 to 6. offset must lie between 0 and the number of ids, as subList requires.
			List idList = group.getMediaIds().subList(offset, Math.min(maxMedia + offset, group.getMediaIds().size()));

			MediaSearchCriteria criteria = null;
			MediaSearchResult lunaMedia = null;
			
			try {
				criteria = new MediaSearchCriteria();
				// One search covers every id in the window across the caller's collections, so
				// luna ids are answered from its result instead of one getMedia call each.
				criteria.findSpecificMedia( idList, authenticable.getMediaCollections() );
				criteria.setMediaFields( getMediaFields( criteria.getCollectionLimit() ) );
				// The limit equals the window size so every requested id can appear in the single
				// result.
				lunaMedia = findMedia( criteria, 0, idList.size() );				
			}
			catch (InvalidSearchQuery exception) {
				// On an invalid query lunaMedia stays null; luna-format ids then yield nothing
				// while other ids are still resolved one by one below.
				log.error("Unable to search the media of " + group, exception);
			}

			for (Object id : idList) {
				try {
				Result media;
					// Ids in luna format are taken from the search result; any other id, such as
					// an Integer or digit string, goes through getMedia with the caller's
					// credentials. The output keeps the order of the id window.
					if (id instanceof String && InsightUtils.isValidLunaMediaIdFormat( (String)id )) {
						media = lunaMedia == null ? null : lunaMedia.getByIdentity(id);				
					}
					else {	// !luna media id
						media = getMedia( authenticable.getCredentials(), id );
					}

					if (media != null) {
						toReturn.add(media);
					}	
				} catch (DataAccessException e) {
					// A failure for one id is logged and the loop moves on, so one bad id does not
					// empty the whole list.
					log.error("Error getting media for " + group + " with id [" + id + "]", e);
				}
			}
		}
		return toReturn;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Facets Methods">
	//------------------------------------------------------------------------//
	//  Facets Methods                                                        //
	//------------------------------------------------------------------------//
	@Override
	public Facets getMediaFacets( MediaSearchResult searchResult, FacetComparator.Sort sort, FacetComparator.SortOrder order ) {
		return facetsDao.generateFacets( searchResult, sort, order );
	}

	@Override
	public List<String> getAllFacetValues() {
		// The cast picks the single-collection overload, since a bare null would match both
		// getMediaFields methods; which fields come back for a null collection is up to the DAO.
		return facetsDao.getFacetValues( getMediaFields((MediaCollection)null) );
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Collection Methods">
	//------------------------------------------------------------------------//
	//  Collection Methods                                                    //
	//------------------------------------------------------------------------//

	public ExtendedCollectionProperties getDefaultExtendedCollectionProperties() {
		return mediaCollectionDao.getDefaultExtendedCollectionProperties();
	}

	/**
	 * Retrieve the collection with the given id.
	 */
	@Override
	public MediaCollection getMediaCollection(String id) {
		// The returned collection carries its display-name-sorted media fields; null when the DAO
		// finds no such collection.
		MediaCollection mc = mediaCollectionDao.getMediaCollection( id );
		if (mc != null) {
			mc.setMediaFields( getMediaFields( mc ) );
		}
		return mc;
	}
	
	@Override
	public List<MediaCollection> getPublicMediaCollections() {
		return mediaCollectionDao.getPublicMediaCollections();
	}
	
	/**
	 * Each element is cast to String, so a non-String id raises ClassCastException. Unknown ids
	 * are dropped, order is kept, and a repeated id yields the collection twice.
	 */
	private ArrayList<MediaCollection> getMultipleMediaCollections( ArrayList ids ) {
		ArrayList<MediaCollection> mediaCollections = new ArrayList<MediaCollection>();
		MediaCollection mc = null;
		for (Object id : ids) {
			mc = getMediaCollection( (String)id );
			if (mc != null) {
				mediaCollections.add( mc );
			}
		}
		return mediaCollections;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Authentication Methods">
	//------------------------------------------------------------------------//
	//  Authentication Methods                                                //
	//------------------------------------------------------------------------//

	@Override
	public Authenticable authenticate( String ipAddress ) {
		// A matching IP range gets the collections its credentials authorize attached before it is
		// returned; null means no range matched.
		IpRange matchingIpRange = authenticationDao.authenticate( ipAddress );
		if ( matchingIpRange != null ) {
			matchingIpRange.setMediaCollections( getMultipleMediaCollections( matchingIpRange.getCredentials().getAuthorizedCollectionIds() ) );
		}
		return matchingIpRange;
	}

	@Override
	public Authenticable authenticate( String ipAddress, String username, String password ) throws DataAccessException {
		// The user is fetched first so a disabled account is refused before any password check; a
		// missing user and a disabled one both produce the same exception message.
		User user = authenticationDao.getUser(username, ipAddress);
		if(user != null && user.isEnabled()) {
			// The DAO's result is cast to User, then its authorized collections, default
			// collections and folders are loaded onto it.
			user = (User) authenticationDao.authenticate( ipAddress, username, password );
			loadUserCollections(user);
			return user;
		} else{
			throw new AuthenticationFailureException( "User not enabled." );
		}
	}

	@Override
	public Map<Integer,String> getAllUsers() {
		return authenticationDao.getAllUsersMap(false);
	}

	@Override
	public synchronized void processForgotPassword(String email, String ipAddress) throws DataAccessException {
		User user = authenticationDao.getUserByEmailAddress( email, ipAddress );
		if(!user.isEnabled()) {
			throw new AuthenticationFailureException( "User not enabled." );
		}
		else {
			// A new 10-character password is stored through saveUser before the email goes out, so
			// the mailed password is the one saved; saveUser also repeats the enabled check and
			// reloads the user's collections.
			String randomPassword = authenticationDao.generateRandomPassword(10);
			user.setPassword(randomPassword);
			saveUser(user);
			sendEmailDao.sendForgotPassword(user.getEmail(), user.getFirstName(),user.getPassword());
		}
	}

	@Override
	public synchronized void saveUser( User user ) throws DataAccessException {
		// Disabled users cannot be saved at all, so registerUser only succeeds for a user already
		// marked enabled.
		if (!user.isEnabled() ) {
			throw new AuthenticationFailureException( "User not enabled." );
		}
		authenticationDao.saveUser( user );
		// user is probably logged in... load the cached properties
		loadUserCollections( user );
	}

	@Override
	public void registerUser( User user ) throws AuthenticationFailureException, InsufficientPermissionException {
		if(isUsernameTaken(user.getUsername())) {
			throw new AuthenticationFailureException( "Username is already taken." );
		}
		else {
			// New users get the default credentials and their id before saving; saveUser then
			// loads the collections those credentials authorize.
			user.setCredentials(authenticationDao.getDefaultCredentials());
			user.setCredentialsId(authenticationDao.getDefaultCredentials().getId());
			saveUser(user);
		}
	}

	@Override
	public boolean isUsernameTaken(String username) {
		Map<Integer,String> usernames = authenticationDao.getAllUsersMap(true);
		// containsValue compares with equals, so the check is case-sensitive: with "bob" taken,
		// "Bob" is reported as free.
		if ( usernames.containsValue(username) ) {
			return true;
		}
		else {
			return false;
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Presentation Methods">
	//------------------------------------------------------------------------//
	//  Presentation Methods                                                  //
	//------------------------------------------------------------------------//
	@Override
	public List<Presentation> getPresentations(int sampleSize) {
		List<Presentation> presentation = presentationDao.getPresentations(sampleSize);
		// Usernames are looked up for presentations that arrive without one.
		addPresentationUsername(presentation);
		return presentation;
	}

	@Override
	public List<Presentation> getPresentations(User user) {
		if (!user.isEnabled()) {
			throw new AuthenticationFailureException( "User not enabled." );
		}
		return presentationDao.getPresentations(user);
	}

	@Override
	public Presentation getPresentation(User user, int presentationId) {
		if (!user.isEnabled()) {
			throw new AuthenticationFailureException( "User not enabled." );
		}
		// Scans all of the user's presentations for the id, returning null if none matches;
		// getPresentations repeats the enabled check.
		List<Presentation> presentations = getPresentations(user);
		for (Presentation p : presentations) {
			if ( p != null && p.getId() == presentationId ) {
				return p;
			}
		}
		return null;
	}

	// would be nice to combine these two functions...
	@Override
	public Presentation getPresentation( Authenticable authenticable, int pId, String password ) {
		User user = null;
		if (authenticable instanceof User) {
			user = (User)authenticable;
		}
		Presentation toReturn = null;
		Presentation presentation = presentationDao.getPresentation(pId );
		if (presentation != null) {
			// The owner always gets the presentation. Anyone else gets it only if it is publicly
			// viewable and either has no password or the given password matches exactly. A public
			// presentation with password "x" requested with a null password yields null. An
			// authenticable that is not a User never counts as owner.
			if (user != null && user.getId() == presentation.getUserId() ) {
				toReturn = presentation;
			}
			else if (presentation.isPubliclyViewable()) {
				if (StringUtils.isEmpty( presentation.getPassword() )) {
					toReturn = presentation;
				}
				else if (presentation.getPassword().equals( password )) {
					toReturn = presentation;
				}
			}
		}
		return toReturn;
	}

	@Override
	public List<Presentation> getPublicPresentations(int sampleSize) {
		// Three times the sample is fetched and then non-public ones are removed, so the result
		// can hold from 0 up to 3 * sampleSize items; with sampleSize 5, 15 are fetched and, if 9
		// are public, 9 are returned.
		List<Presentation> presentations = getPresentations(sampleSize*3);
		// Filtering a copy leaves the list returned by getPresentations unchanged.
		List<Presentation> publicPresentations = new ArrayList<Presentation>(presentations);
		publicPresentations.removeIf(s -> !s.isPubliclyViewable());
		addPresentationUsername(publicPresentations);
		return publicPresentations;
	}

	@Override
	public List<Presentation> getPresentations(SearchCriteria presentationSearchCriteria) {
		List<Presentation> searchResults = executePresentationSearch(presentationSearchCriteria);
		// Relevance sorting by the search text runs only when that text is non-blank;
		// getSearchText must not return null.
		if(!presentationSearchCriteria.getSearchText().trim().equals("")) {
			Collections.sort(searchResults,new DisplayableComparator(presentationSearchCriteria.getSearchText()));
		} 
		addPresentationUsername(searchResults);
		return searchResults;
	}

	@Override
	public List<Slide> getSlides(Authenticable authenticable, Presentation p, boolean includeMediaFieldValues) throws DataAccessException {
		List<Slide> slides = new ArrayList<Slide>();
		if (authenticable != null && p != null) {
			// Slides come from the DAO, then each slide image gets its Media resolved with the
			// caller's credentials.
			slides.addAll( presentationDao.getSlides(p) );
			if (!CollectionUtils.isEmpty(slides)) {
				for (Slide slide : slides) {
					for (SlideImage sm : slide.getSlideImages()) {
						try {
							// A DataAccessException for one image is ignored, so setMedia is not
							// called for that image and the remaining images are still processed.
							sm.setMedia( getMedia( authenticable.getCredentials(), sm.getMediaId(), includeMediaFieldValues ));
						} catch (DataAccessException e) {
						}
					}
				}
			}
		}
		return slides;
	}
	
	@Override
	public synchronized void savePresentation(Presentation p) throws DataAccessException {
		presentationDao.savePresentation(p);
	}

	@Override
	public synchronized void deletePresentation(Presentation p) {
		presentationDao.deletePresentation(p);
	}

	@Override
	public synchronized void saveSlide(Slide s) throws DataAccessException {
		presentationDao.saveSlide(s);
	}
	
	@Override
	public void saveSlides(List<Slide> slides) throws DataAccessException {
		// A null list is ignored. Each slide is saved through the synchronized saveSlide, so the
		// lock is taken once per slide rather than once for the whole list.
		if(slides!=null){
			for(Slide s:slides) {
				saveSlide(s);
			}			
		}		
	}

	@Override
	public synchronized void saveSlideImages(Slide s) throws DataAccessException {
		presentationDao.saveSlideImages(s);
	}

	@Override
	public synchronized void deleteSlide(Slide slide) throws DataAccessException {
		presentationDao.deleteSlide(slide);
	}

	@Override
	public synchronized void deleteSlideImage(Slide slide, SlideImage sm) throws DataAccessException {
		presentationDao.deleteSlideImage(slide, sm);
	}

	@Override
	public synchronized void deleteAllSlideImages(Slide slide) throws DataAccessException {
		presentationDao.deleteAllSlideImage(slide);
	}

	@Override
	public void saveMediaGroup(MediaGroup mediaGroup) throws DataAccessException {
		mediaGroupsDao.saveMediaGroup(mediaGroup);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Media Group Methods">
	//------------------------------------------------------------------------//
	//  Media Group Methods                                                   //
	//------------------------------------------------------------------------//
	/**
	 * Private method to update the mediaGroup's that we haven't loaded a username for.
	 */
	private void addUsername( List<MediaGroup> mediaGroups ) {
		// Only groups without a username are looked up, one query each; a failed or empty lookup
		// leaves the username null. The groups are changed in place.
		for (MediaGroup mg : mediaGroups) {
			if (mg.getUsername() == null) {
				try {
					User user = authenticationDao.getUser( mg.getUserId());
					if (user != null) {
						mg.setUsername(user.getUsername());
					}
				} catch (DataAccessException e) {
				}
			}
		}
	}

	@Override
	public List<MediaGroup> getMediaGroups(int sampleSize) {
		List<MediaGroup> publicMediaGroups = mediaGroupsDao.getMediaGroups(sampleSize);
		addUsername(publicMediaGroups);
		return publicMediaGroups;
	}

	public List<MediaGroup> getAllMediaGroups() {
		return mediaGroupsDao.getAllMediaGroups();
	}

	public List<Presentation> getAllPresentations() {
		return presentationDao.getAllPresentations();
	}

	@Override
	public List<MediaGroup> getMediaGroups(User user) {
		// A null user is passed on to the DAO; only a non-null disabled user is rejected.
		if(user != null && !user.isEnabled()) {
			throw new AuthenticationFailureException( "User not enabled." );
		}
		return mediaGroupsDao.getMediaGroups(user);
	}

	@Override
	public List<MediaGroup> getMediaGroups(SearchCriteria groupSearchCriteria) {
	 	// Works like the presentation search: relevance sort only for non-blank search text, then
	 	// usernames are filled in.
	 	List<MediaGroup> searchResults = executeMediaGroupSearch(groupSearchCriteria);
	 	if(!groupSearchCriteria.getSearchText().trim().equals("")) {
			Collections.sort(searchResults,new DisplayableComparator(groupSearchCriteria.getSearchText()));
	 	}
		addUsername(searchResults);
	 	return searchResults;
	}

	@Override
	public MediaGroup getMediaGroup(int groupId, User user, String password) {
		MediaGroup toReturn = null;
		MediaGroup group = mediaGroupsDao.getMediaGroup(groupId);
		if (group != null) {
			// Same access rule as getPresentation: the owner always, others only for a public
			// group with no password or an exactly matching one.
			if (user != null && user.getId() == group.getUserId() ) {
				toReturn = group;
			}
			else if (group.isPubliclyViewable()) {
				if (StringUtils.isEmpty( group.getPassword() )) {
					toReturn = group;
				}
				else if (group.getPassword().equals( password )) {
					toReturn = group;
				}
			}
		}
		return toReturn;
	}

	@Override
	public MediaGroup getMediaGroup(int groupId, User user) {
		// A null user is allowed and can then only reach public groups; the password is passed as
		// null, so password-protected groups are refused.
		if(user != null &&!user.isEnabled()) {
			throw new AuthenticationFailureException( "User not enabled." );
		}
		else {
			return getMediaGroup(groupId,user,null);
		}
	}

	@Override
	public synchronized void addMediaToGroup(int groupId, Object mediaId, User user) throws DataAccessException {
		MediaGroup group = getMediaGroup(groupId, user);
		// The media is resolved with the user's own credentials, so an id the user cannot see is
		// not added.
		Media media = getMedia( user.getCredentials(), mediaId );
		// Only the enabled owner of the group can add, and only an existing media; any other case
		// returns without a change or an error.
		if (user != null && user.isEnabled()
				&& group.getUserId() == user.getId()
				&& media != null) {
			addMediaToGroup(group, media);
		}
	}

	@Override
	public synchronized void addMediaToGroup(List mediaIds, int groupId, User user) throws DataAccessException {
		// The three-argument lookup skips the enabled check, which the condition below performs
		// instead.
		MediaGroup group = getMediaGroup(groupId, user, null);
		Media media = null;
		if (user != null && user.isEnabled()
				&& group.getUserId() == user.getId()) {
			for (Object mediaId : mediaIds) {
				// Each id is cast to String, so a non-String id raises ClassCastException; every
				// media found triggers its own save of the group.
				media = getMedia( user.getCredentials(), (String)mediaId );
				if (media != null) {
					addMediaToGroup(group, media);
				}				
			}
		}
	}

	@Override
	public void addMediaToDefaultGroup(String mediaId, User user) throws DataAccessException {
		if(!user.isEnabled()) {
			throw new AuthenticationFailureException( "User not enabled." );
		} else if(user.getDefaultGroupId() < 1) {
			throw new DataRetrievalFailureException("User has no default group defined.");
		} else {
			addMediaToGroup(user.getDefaultGroupId(), mediaId,user);
		}
	}

	@Override
	public List<Media> getMediaForGroup( Authenticable authenticable, MediaGroup group ) {
		return getMediaForGroup( authenticable, group, false);
	}

	@Override
	public List<Media> getMediaForGroup( Authenticable authenticable, MediaGroup group, boolean includeMediaFieldValues ) {
		// Offset 0 with maxMedia -1 asks for every media in the group.
		return getMediaForGroup( authenticable, group, 0, -1, includeMediaFieldValues );
	}

	@Override
	public List<Media> getMediaForGroup( Authenticable authenticable, MediaGroup group, int offset, int maxMedia ) {
		return getMediaForGroup( authenticable, group, offset, maxMedia, false );		
	}

	@Override
	public List<Media> getMediaForGroup( Authenticable authenticable, MediaGroup group, int offset, int maxMedia, boolean includeMediaFieldValues ) {
		List<Media> toReturn = new ArrayList<Media>();
		if (authenticable != null && group != null ) {
			// Same windowing as findMediaByGroup: a negative maxMedia means all ids, and offset
			// must lie within the id list.
			if (maxMedia < 0) {
				maxMedia = group.getMediaIds().size();
			}
			List idList = group.getMediaIds().subList(offset, Math.min(maxMedia + offset, group.getMediaIds().size()));
			Media media;
			for (Object id : idList) {
				try {
					// Each id is looked up separately with the caller's credentials; ids that fail
					// with a DataAccessException or resolve to null are left out.
					media = getMedia( authenticable.getCredentials(), id, includeMediaFieldValues );
					if ( media != null ) {
						toReturn.add( media );
					}
				} catch (DataAccessException e) {
				}			
			}
		}
		return toReturn;
	}

	/**
	 * Searches for all media with an id in the mediaGroup.
	 */
	@Override
	public List<Result> findMediaByGroup(Authenticable authenticable, MediaGroup group) {
		List<Result> toReturn = new ArrayList<Result>();
		if (group != null && group.getMediaIds() != null) {
			// The whole id list is requested at once; a null group or a null id list gives an
			// empty list without searching.
			toReturn.addAll( findMediaByGroup(authenticable, group, 0, group.getMediaIds().size()  ));
		}
		return toReturn;
	}

	@Override
	public synchronized void deleteMediaGroup(MediaGroup mg) {
		mediaGroupsDao.deleteMediaGroup(mg);
	}

	@Override
	public synchronized void removeMediaFromGroup(MediaGroup mediaGroup, List selectedMediaIds, User user) {
		// Only an enabled owner can remove media; the group is then saved with the ids removed.
		if (user != null && user.isEnabled() && mediaGroup.getUserId() == user.getId()) {
			mediaGroup.removeMedia(selectedMediaIds);
			mediaGroupsDao.saveMediaGroup(mediaGroup);
		}
	}
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Media Collection Admin Methods">
	//------------------------------------------------------------------------//
	//  Media Collection Admin Methods                                        //
	//------------------------------------------------------------------------//

	@Override
	public synchronized void saveExternalObjectData( ExternalMedia eod ) throws DataAccessException {
		mediaDao.saveExternalObjectData( eod );
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Private Methods">
	//------------------------------------------------------------------------//
	//  Private Methods                                                       //
	//------------------------------------------------------------------------//
	private void loadUserCollections(User user) {
		// Refreshes the user's authorized collections, default collections and folders;
		// authenticate, saveUser, saveFolder and deleteFolder call it so the User object stays in
		// step with what was saved.
		log.info(user.toString());
		if(user.getCredentials() != null) {
			log.info(user.getCredentials().toString());
		} else {
			log.error("null credentials");
		}

		// Credentials must be non-null here, since they are read for the authorized collection
		// ids.
		user.setMediaCollections(getMultipleMediaCollections(user.getCredentials().getAuthorizedCollectionIds()));
		user.setDefaultMediaCollections(getMultipleMediaCollections(user.getDefaultCollectionIds()));
		user.setFolders(foldersDao.getFolders(user));
	}

	private void addMediaToGroup(MediaGroup mediaGroup, Media media) throws DataAccessException {
		// The identity is stored as text, so an Integer 42 is kept as "42"; the group is saved
		// after every single addition.
		mediaGroup.addMedia(String.valueOf(media.getIdentity()));
		mediaGroupsDao.saveMediaGroup(mediaGroup);
	}

	/**
	 * Excute a group search using the given media group search criteria.  First sets up the specifies search criteria.
	 */
	private List<MediaGroup> executeMediaGroupSearch(SearchCriteria searchCriteria) {
		// Users are narrowed only when the user search text is non-blank; otherwise the criteria
		// go to the DAO as given.
		if (searchCriteria.getUserSearchText() != null && !searchCriteria.getUserSearchText().trim().equals("")) {
			ArrayList<User> matchingLastAndFirst = new ArrayList<User>();
			ArrayList<User> matchingLast = new ArrayList<User>();
			ArrayList<User> matchingFirst = new ArrayList<User>();
			String userOrLastName = null;
			String lastName = null;
			String firstName = null;
			
			// With a blank last name the user text is taken as a username or a single name;
			// otherwise first and last names are compared separately.
			if(searchCriteria.getLastName().trim().equals("")) {
				userOrLastName = searchCriteria.getUserSearchText().trim();
			}
			else {
				firstName = searchCriteria.getFirstName().trim();
				lastName = searchCriteria.getLastName().trim();
			}
			Collection<User> allUsers = authenticationDao.getAllUsers();
			for(User u:allUsers) {
				if(userOrLastName != null) {
					if(u.getUsername().equalsIgnoreCase(userOrLastName)) {
						//found username, that result super dominates
						ArrayList<User> singleMatch = new ArrayList<User>();
						singleMatch.add(u);
						searchCriteria.setUsers(singleMatch);
						// A username match ends the scan at once and searches for that one user
						// only. For the text "smith", a user named "smith" wins over users whose
						// last or first name is Smith.
						return mediaGroupsDao.getMediaGroups(searchCriteria);
					} 
					else if(u.getLastName().equalsIgnoreCase(userOrLastName)) {
						 matchingLast.add(u);
					} 
					else if(u.getFirstName().equalsIgnoreCase(userOrLastName)) {
						 matchingFirst.add(u);
					}
				}
				else {
					// A user matching both names goes into the top tier, then last name only, then
					// first name only; each user lands in at most one tier.
					if(u.getLastName().equalsIgnoreCase(lastName) && firstName != null && u.getFirstName().equalsIgnoreCase(firstName)) {
						matchingLastAndFirst.add(u);
					} 
					else if(u.getLastName().equalsIgnoreCase(lastName)) {
						matchingLast.add(u);
					} 
					else if(firstName != null && u.getFirstName().equalsIgnoreCase(firstName)) {
						matchingFirst.add(u);
					}
				}
			}
			// Only the highest non-empty tier is used. Searching first "Ann" last "Lee" over Ann
			// Lee, Bob Lee and Ann Kim selects only Ann Lee. With no match an empty list is
			// returned without calling the DAO.
			if(matchingLastAndFirst.size() > 0) {
				searchCriteria.setUsers(matchingLastAndFirst);
			} else if(matchingLast.size() > 0) {
				searchCriteria.setUsers(matchingLast);
			} else if(matchingFirst.size() > 0) {
				searchCriteria.setUsers(matchingFirst);
			} else {
				return new ArrayList<MediaGroup>();
			}
		}
		return mediaGroupsDao.getMediaGroups(searchCriteria);
	}

	private List<Presentation> executePresentationSearch(SearchCriteria searchCriteria) {
		// Same tiered user matching as the media-group search, but getUserSearchText must be
		// non-null here since it is trimmed without a check.
		if(!searchCriteria.getUserSearchText().trim().equals("")) {
			ArrayList<User> matchingLastAndFirst = new ArrayList<User>();
			ArrayList<User> matchingLast = new ArrayList<User>();
			ArrayList<User> matchingFirst = new ArrayList<User>();
			String userOrLastName = null;
			String lastName = null;
			String firstName = null;
			
			if(searchCriteria.getLastName().trim().equals("")) {
				userOrLastName = searchCriteria.getUserSearchText().trim();
			}
			else {
				firstName = searchCriteria.getFirstName().trim();
				lastName = searchCriteria.getLastName().trim();
			}
			Collection<User> allUsers = authenticationDao.getAllUsers();
			for(User u:allUsers) {
				if(userOrLastName != null) {
					if(u.getUsername().equalsIgnoreCase(userOrLastName)) {
						//found username, that result super dominates
						ArrayList<User> singleMatch = new ArrayList<User>();
						singleMatch.add(u);
						searchCriteria.setUsers(singleMatch);
						// A username match ends the scan and restricts the search to that one
						// user.
						return presentationDao.getPresentations(searchCriteria);
					}
					else if(u.getLastName().equalsIgnoreCase(userOrLastName)) {
						 matchingLast.add(u);
					} else if(u.getFirstName().equalsIgnoreCase(userOrLastName)) {
						 matchingFirst.add(u);
					} 
				}
				else {
					if(u.getLastName().equalsIgnoreCase(lastName) && firstName != null && u.getFirstName().equalsIgnoreCase(firstName)) {
						matchingLastAndFirst.add(u);
					} else if(u.getLastName().equalsIgnoreCase(lastName)) {
						matchingLast.add(u);
					} else if(firstName != null && u.getFirstName().equalsIgnoreCase(firstName)) {
						matchingFirst.add(u);
					}
				}
			}
			// Priority is both names, then last name, then first name; no match returns an empty
			// list without a DAO call.
			if(matchingLastAndFirst.size() > 0) {
				searchCriteria.setUsers(matchingLastAndFirst);
			} else if(matchingLast.size() > 0) {
				searchCriteria.setUsers(matchingLast);
			} else if(matchingFirst.size() > 0) {
				searchCriteria.setUsers(matchingFirst);
			} else {
				return new ArrayList<Presentation>();
			}
		}
		return presentationDao.getPresentations(searchCriteria);
	}

	private void addPresentationUsername( List<Presentation> presentations) {
		for (Presentation pres : presentations) {
			// Only presentations without a username are looked up, one query each; failed lookups
			// leave the username null.
			if (pres.getUsername() == null) {
				try {
					User user = authenticationDao.getUser( pres.getUserId());
					if (user != null) {
						pres.setUsername(user.getUsername());
					}
				} catch (DataAccessException e) {					
				}
			}
		}
	}

	private void sortMediaFields(List<MediaField> mediaFields) {
		if (mediaFields != null) {
			// Sorts in place by the value of getDisplayName, read by reflection; a null list is
			// left alone.
			Collections.sort(mediaFields, new ReflectiveComparator("getDisplayName", 2));
		}
	}
	
	@Override
	public synchronized void saveFolder(Folder f,User user) {
		foldersDao.saveFolder(f);
		// The user's folders and collections are reloaded so the cached User includes the saved
		// folder.
		loadUserCollections(user);
	}

	/**
	 * <p>Deletes the folder recursively or non-folder according to the recursive flag.</p>
	 *
	 * <ul><li>If <code>recursive is false</code>, then children folders belonging to
	 * <code>f</code> are adjusted to belong to <code>f</code>'s parent folder, and
	 * all media groups and presentations in that folder are also adjusted to belong
	 * to the parent folder.</li>
	 * <li>If <code>recursive is true</code>, then all children folders of <code>f</code>
	 * are also deleted, and all media groups and presentations in those folders are
	 * also deleted!</li></ul>
	 *
	 * @param f The folder to delete.
	 * @param user The user that <code>f</code> belongs to.
	 * @param recursive
	 */
	@Override
	public synchronized void deleteFolder(Folder f,User user, boolean recursive) {
		// The folder itself is removed first; its contents are then deleted or moved depending on
		// recursive.
		foldersDao.deleteFolder(f);

		// This is the folder list cached on the User by loadUserCollections, so it must be current
		// for the children to be found.
		List<Folder> folderList = user.getFolders();
		List<MediaGroup> groupList = getMediaGroups(user);
		List<Presentation> presentationList = getPresentations(user);
		
		if(recursive) {
			//delete all media groups and presentations contained in folder
			for(MediaGroup mg: groupList) {
				// Ids are compared as ints; only groups and presentations directly in f are
				// handled here, and deeper ones are reached by the recursive calls below.
				if(mg.getFolderId()==f.getId()) {
					mediaGroupsDao.deleteMediaGroup(mg);
				}
			}
			for(Presentation pres: presentationList) {
				if(pres.getFolderId()==f.getId()) {
					presentationDao.deletePresentation(pres);
				}
			}

			//recursively delete the children folders of folder
			for(Folder folderToRemove:folderList) {
				// Children are deleted depth-first; each recursive call fetches its own lists and
				// ends by reloading the user's collections.
				if(folderToRemove.getParentFolderId()==f.getId()) {
					// The identity check stops a folder recorded as its own parent from recursing
					// into itself forever.
					if(folderToRemove != f) {
						deleteFolder(folderToRemove,user,true);
					}
				}
			}
		}
		else {
			// Contents move up one level: deleting folder 7 whose parent is 3 moves its groups,
			// presentations and child folders into folder 3, each saved separately.
			int parentFolderId = f.getParentFolderId();
			//move mediaGroup out of folder
			for(MediaGroup mg: groupList) {
				if(mg.getFolderId()==f.getId()) {
					mg.setFolderId(parentFolderId);
					mediaGroupsDao.saveMediaGroup(mg);
				}
			}
			//move presentations out of the folder
			for(Presentation pres: presentationList) {
				if(pres.getFolderId()==f.getId()) {
					pres.setFolderId(parentFolderId);
					presentationDao.savePresentation(pres);
				}
			}
			//move the children folders to the parent folder
			for(Folder folder: folderList) {
				if(folder.getParentFolderId()==f.getId()) {
					folder.setParentFolderId(parentFolderId);
					foldersDao.saveFolder(folder);
				}
			}
		}
		// A final reload drops the deleted folder from the user's cached folders.
		loadUserCollections(user);
	}

	@Override
	public int getTotalMediaGroup() {
		return mediaGroupsDao.getTotalMediaGroup();
	}

	@Override
	public int getTotalPresentation() {
		return presentationDao.getTotalPresentation();
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="ApplicationConfiguration Methods">
	//------------------------------------------------------------------------//
	//  ApplicationConfiguration Methods                                       //
	//------------------------------------------------------------------------//
	@Override
	public ApplicationConfiguration getApplicationConfiguration() {
		return applicationConfigurationDao.getApplicationConfiguration();
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Search Index Methods">
	//------------------------------------------------------------------------//
	//  Search Index Methods                                                  //
	//------------------------------------------------------------------------//

	@Override
	public void generateMediaSearchIndex( String indexDestinationPath ) throws DataAccessException {
		// for every local media collection
		List<MediaCollection> localMediaCollections = mediaCollectionDao.getLocalMediaCollections();		
		// make sure the media fields are populated.
		if (CollectionUtils.isNotEmpty(localMediaCollections)) {
			// Each collection gets its sorted fields before indexing; when there are no local
			// collections the index DAO is never called.
			for (MediaCollection mc : localMediaCollections) {
				mc.setMediaFields( getMediaFields( mc ) );
			}
			searchIndexDao.generateMediaSearchIndex( localMediaCollections, indexDestinationPath );
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Content Distribution Methods">
	//------------------------------------------------------------------------//
	//  Content Distribution Methods                                          //
	//------------------------------------------------------------------------//

	/**
	 * @return null if the recipient is not a known public content recipient.
	 */
	@Override
	public String getPathToPublicContent( String institutionId, 
			String guid, String remoteAddress )
			throws DataAccessException
	{
		String path = null;
		ApplicationConfiguration appConfig = getApplicationConfiguration();
		// The path comes only when the configuration recognises the institution id and guid pair;
		// the DAO call takes no argument, so every recognised recipient gets the same path.
		if ( appConfig.isKnowPublicContentRecipient(institutionId, guid) ) {
			path = contentDistributionDao.getPathToPublicContent();
		}
		return path;
	}

	@Override
	public void fetchExternalPublicContent() throws DataAccessException {
		List<String> urls = getApplicationConfiguration().getContentDistributionUrls();
		// The configured URLs are passed as an array; an empty list gives an empty array.
		contentDistributionDao.fetchExternalPublicContent( urls.toArray( new String[0] ) );
	}

	@Override
	public void publishDistributedContent() throws DataAccessException {
		// The timing line is written in finally, so it is logged even when authentication or
		// publishing throws.
		Date start = new Date();
		try {
			// The configured account is authenticated with a null IP address, and the collections
			// loaded for it decide what gets published.
			Authenticable authenticable = authenticate( null, contentDistributionLogin, contentDistributionPassword );
			contentDistributionDao.publishPublicContent( authenticable.getMediaCollections() );
		}
		finally {
			log.info( "Content distribution finished. Time take: " + (new Date().getTime() - start.getTime()) + "ms" );
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Analytics Methods">
	//------------------------------------------------------------------------//
	//  Analytics Methods                                                     //
	//------------------------------------------------------------------------//
	@Override
	public void generateSiteMap(MessageSource messageSource) throws DataAccessException, SQLException, IOException {
		// Uses the default credentials, the same ones registerUser assigns, so the site map covers
		// what a new user can see.
		List<String> collectionIds = authenticationDao.getDefaultCredentials().getAuthorizedCollectionIds();
		List<MediaCollection> collections = new ArrayList<MediaCollection>();
		MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
		MediaSearchResult sr = null;
		W4Facets facets = null;
		
		for(String collectionId:collectionIds){
			collections.add(getMediaCollection(collectionId));
		}
		
		try {
			searchCriteria.findAllMedia( collections );		
			if(searchCriteria != null && !searchCriteria.isEmpty()) {
				searchCriteria.setMediaFields( getMediaFields( searchCriteria.getCollectionLimit() ) );
				// The search returns at most searchLimit documents; facets are computed only for a
				// non-empty result.
				sr = findMedia( searchCriteria, 0, searchLimit );
				if (sr != null && !sr.isEmpty() ) {
					// Sorted by count, highest first; the cast requires facetsDao to return
					// W4Facets.
					facets = (W4Facets)getMediaFacets( sr, FacetComparator.Sort.BY_COUNT, FacetComparator.SortOrder.DESC );
				}			
			}
		} catch (InvalidSearchQuery e) {
		}
	
		// Runs even when the search failed, in which case sr and facets are null and only the
		// collections are passed.
		analyticsDao.generateSiteMap(collections,sr,facets,messageSource);
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Maintenance Methods">
	//------------------------------------------------------------------------//
	//  Maintenance Methods                                                   //
	//------------------------------------------------------------------------//

	@Override
	public boolean isMaintenanceInProgress() {
		return this.maintenanceInProgress;
	}

	@Override
	public boolean requestMaintenance(String guid) {
		// Starts only when not already in progress and the guid equals the configured maintenance
		// guid; StringUtils.equals is null-safe, so a null guid matches only a null configured
		// guid.
		if (!maintenanceInProgress && StringUtils.equals(guid, getApplicationConfiguration().getMaintenanceGuid()) ) {
			try {
				// Called in registration order; if one throws, the earlier ones have already
				// started, the flag stays false and false is returned.
				for ( Maintainable m : maintainableObjects ) {
					if (m != null) {
						m.startMaintenance();
					}
				}
				maintenanceInProgress = true;
				return true;
			} catch (Exception e) {
				log.error("Unable to start maintenance!", e);
				return false;
			}			
		}
		else {
			return false;
		}
	}

	@Override
	public boolean requestEndMaintenance(String guid) {
		// The flag is not checked, so ending can run when no maintenance was started.
		if (StringUtils.equals(guid, getApplicationConfiguration().getMaintenanceGuid()) ) {
			try {
				for ( Maintainable m : maintainableObjects ) {
					if (m != null) {
						m.endMaintenance();
					}
				}
				// Data is reloaded into the DAOs before the flag is cleared, so callers see
				// maintenance in progress until the reload is done; on any failure the flag stays
				// true.
				initialize();
				maintenanceInProgress = false;
				return true;
			} catch (Exception e) {
				log.error("Unable to end maintenance!", e);
				return false;
			}
		}
		else {
			return false;
		}
	}

	private void addMaintainable( Object o) {
		// Objects that are not Maintainable, including null, are ignored; the same object passed
		// twice is registered twice.
		if (o instanceof Maintainable) {
			if (maintainableObjects == null) {
				maintainableObjects = new ArrayList<Maintainable>(); 
			}
			maintainableObjects.add((Maintainable)o);
		}
	}

	synchronized void initialize() {
		// Runs only when both the field and collection DAOs are set; mediaDao is used without a
		// check, so it must be set as well.
		if (mediaFieldDao != null && mediaCollectionDao != null) {
			// Every collection is handed to mediaDao; the collection list is fetched anew for each
			// of the calls in this method.
			mediaDao.setAllMediaCollections( mediaCollectionDao.getAllMediaCollections() );

			List<MediaField> allW4MediaFields = 
				mediaFieldDao.getW4MediaFields(mediaCollectionDao.getAllMediaCollections());
			if (facetsDao != null) {
				try {
					facetsDao.setAllW4MediaFields(allW4MediaFields);
				} catch (DataAccessException e) {
					// no search index yet (IndexGenerator makes it): start without facets
					log.info("Facets not built: " + e.getMessage());
				}
			}

			if (searchIndexDao != null) {
				List<MediaField> allStorableFields = new ArrayList<MediaField>();
				List<MediaField> allFields = mediaFieldDao.getAllMediaFields(mediaCollectionDao.getAllMediaCollections());
				// A field is storable if it is a preview field, a summary description field, or
				// has any type; a plain field with a null type and neither flag is left out.
				for (MediaField mf : allFields) {
					if (mf.isPreviewField() 
							|| mf.isSummaryDescriptionField() 
							|| mf.getType() != null) {
						allStorableFields.add(mf);

					}
				}
				searchIndexDao.setAllStorableMediaFields(allStorableFields);
			}
		}
	}
	// </editor-fold>

}
