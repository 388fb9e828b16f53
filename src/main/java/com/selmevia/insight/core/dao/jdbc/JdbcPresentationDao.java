package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.dao.PresentationDao;
import com.selmevia.insight.core.domain.Presentation;
import com.selmevia.insight.core.domain.Slide;
import com.selmevia.insight.core.domain.SlideImage;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.cache.LRUCache;
import com.selmevia.insight.core.domain.logic.Maintainable;
import com.selmevia.insight.core.domain.search.SearchCriteria;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.dbutils.handlers.BeanListHandler;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.util.CollectionUtils;

/**
 * Data Access Object for persisting and retrieving Presentations and Slides to user.
 *
 */
public class JdbcPresentationDao extends JdbcBaseDao implements PresentationDao, Maintainable {

    /** Maximum presentation cache. */
    protected int maximumPresentaitonCache = 5000;

    /** Local cache for presentations. */
    protected LRUCache presentationsCache;

    /** Local cache for slides. */
    protected LRUCache slidesCache;

    /** Default constructor. */
    public JdbcPresentationDao() {
        // presentationsCache is replaced in initializePresentations with one sized by
        // maximumPresentaitonCache. slidesCache keeps this default.
        super();
        presentationsCache = new LRUCache();
        slidesCache = new LRUCache();
    }

    private boolean initialized = false;

    /** Sets maximum presentation cache */	
    public void setMaximumPresentaitonCache( int maximumPresentaitonCache) {
        // Takes effect only at the next initialize, which rebuilds the presentations cache with
        // this size.
        this.maximumPresentaitonCache = maximumPresentaitonCache;
    }

    /**
     * Provides the presentations that correspond to the specified sample size. If the number of presentations found is less than the sample size then only
     * found number of presentations are available.
     */
    @Override
    public List<Presentation> getPresentations(int sampleSize) throws DataAccessException {
        List<Presentation> toReturn = new ArrayList<Presentation>();

        // get cached presentations
        toReturn.addAll(presentationsCache.getSome(sampleSize));

        return toReturn;
    }

    @Override
    public List<Presentation> getAllPresentations() {
        return (List) presentationsCache.getAll();
    }

    /**
     * Creates list of presentations owned by the user.
     *
     * @param user the owner of the presentations.
     * @return presentations list.
     */
    @Override
    public List<Presentation> getPresentations(User user) throws DataAccessException {
        // current user presentations that are returned;
        List<Presentation> toReturn = new ArrayList<Presentation>();

        try {
            // A null user gives an empty list, never null.
            if (user != null ) {
                List<Presentation> ps = (List<Presentation>) constructObjects(Presentation.class, "userId", user.getId());
                if (ps != null) {
                    toReturn.addAll(ps);
                }
            }
        }
        catch (SQLException e) {
            log.error(e);
            throw new DataRetrievalFailureException("Unexpected error, unable to retrieve Presentaitons for user: " + user, e);
        }

        return toReturn;
    }

    /**
     * Locates a presentation by database id.
     *
     * @param id the presentation database id.
     * @return the presentation found for the id, or null if none is found.
     */
    @Override
    public Presentation getPresentation(int id) throws DataAccessException {
        Presentation p = null;

        try {
            p = (Presentation) presentationsCache.get(id);

            if (p == null) {
                p = (Presentation) constructObject(Presentation.class, id);

                // A null result is not cached, so lookups of an unknown id query the database
                // every time.
                if (p != null) {
                    presentationsCache.put(id, p);
                }
            }
        }
        catch (SQLException e) {
            log.error(e);
            throw new DataRetrievalFailureException("Unexpected error, unable to retrieve getPresentations!", e);
        }

        return p;
    }

    @Override
    public List<Presentation> getPresentations(SearchCriteria presentationSearchCriteria) {
	
		// Only publicly viewable presentations are searched. A null or empty user list and blank
		// search text add no filter, and getSearchText must not be null.
		StringBuilder query = new StringBuilder("SELECT * FROM Presentations WHERE (publiclyViewable = 1) ");
		// support SC user list
		String userIdAppendPrefix = "";
		if (presentationSearchCriteria.getUsers() != null && presentationSearchCriteria.getUsers().size() > 0) {
			query.append(" AND (userId IN ( ");
			for (User u : presentationSearchCriteria.getUsers()) {
				query.append(userIdAppendPrefix + u.getId());
				userIdAppendPrefix = ", ";
			}
			query.append(" ) ) ");
		}
		// support for searchText
		if (!presentationSearchCriteria.getSearchText().trim().equals("")) {
			query.append(" AND ( ");
			query.append(" ( displayName LIKE '%" + escapeForSql(presentationSearchCriteria.getSearchText().trim()) + "%' ");
			query.append("  ) OR ( ");
			query.append(" description LIKE '%" + escapeForSql(presentationSearchCriteria.getSearchText().trim()) + "%' ");
			query.append(" ) ) ");
		}
		// support for locked slideshows (i.e. if slideshows that have passwords should be returned)
		if (!presentationSearchCriteria.isIncludeLocked()) {
			// A presentation counts as unlocked when its password is NULL or the empty string.
			query.append(" AND (password IS NULL OR password = '') ");
		}
		query.append(" ORDER BY displayName ");
		try
		{
			return (List<Presentation>) this.constructObject(query, new BeanListHandler(Presentation.class));
		}
		catch (SQLException e)
		{
			log.errorAndThrow( new DataRetrievalFailureException(
					"Unexpected error, unable to retrieve Presentations for this presentationSearchCriteria", e));
		}

		return null;
	}

    @Override
    public List<Slide> getSlides(Presentation p) throws DataAccessException {
        List<Slide> slides = new ArrayList<Slide>();

        try {
            // Only this read path and endMaintenance call initialize. The other cache reads rely
            // on it having already run.
            initialize();

            int key = p.getId();
            if (slidesCache.contains( key )) {
                // On a hit the caller gets a copy of the cached list. The Slide objects in it are
                // still shared with the cache.
                slides.addAll( (Collection<Slide>) slidesCache.get( key ) );
            }
            else {
                Collection<Slide> theSlides = constructObjects( Slide.class, "presentationId", key );

                // An empty result is not cached, so a presentation without slides queries the
                // database on every call.
                if (!CollectionUtils.isEmpty( theSlides )) {
                    slides.addAll( theSlides );

                    // now read slide images for each slide
                    for (Slide s : slides) {
                        if (s != null) {
                            // load slide images
                            s.addAll( (List<SlideImage>) constructObjects( SlideImage.class, "slideId", s.getId() ) );
                        }
                    }
                    // store retrieved slides
                    slidesCache.put( key, slides );
                }
            }
        }
        catch (SQLException e) {
            log.error(e);
            throw new DataRetrievalFailureException("Unexpected error, unable to retrieve getSlides!", e);
        }

        return slides;
    }

    @Override
    public void savePresentation(Presentation p) throws DataAccessException {
        try {
            saveObject( p );
            // The caller's object itself is cached, with no reload.
            presentationsCache.put( p.getId(), p );
        }
        catch (SQLException e) {
            log.error(e);
            throw new DataAccessResourceFailureException("Unable to save newly created Presentation", e);
        }
    }

    @Override
    public void saveSlideImages (Slide s) throws DataAccessException {
        try {
            // The copy is taken before deleteAllSlideImage clears the slide's images. Without it
            // the loop would see an empty list.
            List<SlideImage> sms = new ArrayList<SlideImage>( s.getSlideImages() );
            deleteAllSlideImage( s );

            for (SlideImage sm : sms) {
                if (sm != null){
                    // All old image rows were deleted above, so every image is added back in the original
                    // order (which stamps the slide's id on it) and saved again with its id reset to 0.
                    sm.setId( 0 );
                    s.add( sm );
                    saveObjectOnly( sm );
                }
            }

            // Affects the cache only when this presentation's slides are already cached.
            updateCache( s );

        }
        catch (SQLException e) {
            log.error("Unable to save SlideImages: " + s, e );
            throw new DataAccessResourceFailureException("Unable to save SlideImages: " + s, e );
        }
    }

    @Override
    public void saveSlide(Slide s) throws DataAccessException {
        try {
            saveObjectOnly( s );
            updateCache( s );
        }
        catch (SQLException e) {
            log.error("Unable to save Slide: " + s, e );
            throw new DataAccessResourceFailureException("Unable to save Slide: " + s, e );
        }
    }

    protected void updateCache(Slide s) {
        if (s != null) {
            int key = s.getPresentationId();
            if (slidesCache.contains(key)) {
                List<Slide> slides = (List<Slide>) slidesCache.get( key );
                if (slides != null) {
                    // Replaces the entry that equals s with s itself and moves it to the end of
                    // the cached list. This relies on Slide equality.
                    slides.remove(s);
                    slides.add(s);
                    slidesCache.put(key, slides);
                }
            }
        }
    }

    @Override
    public void deletePresentation(Presentation pres) {
        try {
            // delete presentation from DB and
            // methods that delete stuff below will also delete objects from the cache
            List<Slide> slides = getSlides(pres);
            for (Slide s : new ArrayList<Slide>( slides )) {
                deleteAllSlideImage(s);
                deleteSlide(s);
            }
            presentationsCache.remove( pres.getId() );
            deleteObject(pres);
        }
        catch (SQLException e) {
            log.error("Trouble deleting presentation: " + pres, e);
            throw new DataAccessResourceFailureException("Trouble deleting presentation: " + pres, e);
        }
    }

    @Override
    public void deleteSlide(Slide slide) throws DataAccessException {
        try {
            // The row is deleted first, so the cache changes only if the delete succeeded.
            deleteObject( slide );
            int key = slide.getPresentationId();
            if (slidesCache.contains( key )) {
                List<Slide> slides = (List<Slide>) slidesCache.get( key );
                slides.remove( slide );
                slidesCache.put( key, slides );
            }
        }
        catch (SQLException e) {
            log.error("Unable to delete Slide: " + slide, e);
            throw new DataAccessResourceFailureException( "Unable to save Slide: " + slide, e );
        }
    }

    @Override
    public void deleteSlideImage(Slide slide, SlideImage sm) throws DataAccessException {
        try {
            deleteObject(sm);
            if (slide != null) {
                // The image is removed from the caller's slide and from the cached slide that
                // equals it, which may be a different instance.
                slide.getSlideImages().remove( sm );
                int key = slide.getPresentationId();
                if (slidesCache.contains( key )) {
                    List<Slide> slides = (List<Slide>) slidesCache.get( key );
                    if (slides.contains( slide )) {
                        Slide theSlide = slides.get( slides.indexOf( slide ) );
                        theSlide.getSlideImages().remove( sm );
                        slidesCache.put( key, slides );
                    }
                }
            }

        }
        catch (SQLException e) {
            log.error( "Unable to delete SlideImage: " + sm, e );
            throw new DataAccessResourceFailureException( "Unable to dekete SlideImage: " + sm, e );
        }
    }

    @Override
    public void deleteAllSlideImage(Slide slide) throws DataAccessException {
        // delete all SMs
        try {
            if (slide != null) {
                if (slide != null) {
                    // Removes every image row for this slide id and then empties the caller's
                    // slide and the cached slide that equals it, which may be a different instance.
                    deleteObjects(SlideImage.class, "slideId", slide.getId());

                    // delete it from slide and cache
                    slide.getSlideImages().clear();
                    int key = slide.getPresentationId();
                    if (slidesCache.contains(key)) {
                        List<Slide> slides = (List<Slide>) slidesCache.get(key);
                        if (slides.contains(slide)) {
                            Slide theSlide = slides.get(slides.indexOf(slide));
                            theSlide.getSlideImages().clear();
                            slidesCache.put(key, slides);
                        }
                    }
                }
            }

        }
        catch (SQLException e) {
            log.error("Unable to delete SlideImage for slide: " + slide, e);
            throw new DataAccessResourceFailureException("Unable to delete SlideImages for slide: " + slide, e);
        }
    }

    public synchronized void initialize() throws SQLException {
        // Synchronized so concurrent callers do not load twice. An SQLException leaves the flag
        // false, so the next call retries.
        if (!initialized) {
            log.info("initializing Cache(s)");

            // creates new presentation cache and fills it
            initializePresentations();
            // folder cache: only logged
            initializeFolders();
            // slide cache: only logged, slides are cached on demand
            initializeSlides();

            initialized = true;
        }
    }

    private void initializePresentations() throws SQLException, ClassCastException {
        log.info("Creating new presentations cache");
        // replace the cache with a new, empty one
        presentationsCache = new LRUCache(maximumPresentaitonCache);
        // TODO we need to come up with non-initialize way of populating cache
        Collection<Presentation> allPresentations = getAllObjects( Presentation.class, presentationsCache.getMaximumSize() );
        if (!CollectionUtils.isEmpty(allPresentations)) {
            for (Presentation p : allPresentations) {
                presentationsCache.put( p.getId(), p );
            }
        }
        log.info("Completed presentations cache: " + this.presentationsCache.size() );
    }

    private void initializeFolders() throws SQLException, ClassCastException {

        log.info("Creating new folders cache");
        log.info( "Completed folder cache" );
    }

    private void initializeSlides() throws SQLException, ClassCastException {

        log.info("Creating new slides cache");
        log.info("Completed slides cache");
    }

    /** Gets the total Presentation. */
    public int getTotalPresentation() {
        // Counts cached presentations only.
        return presentationsCache.size();
    }

    @Override
    public void startMaintenance() throws Exception {
        // Both caches are emptied. The presentations come back on endMaintenance or the next
        // getSlides; slides are reloaded on demand.
        presentationsCache.purge();
        slidesCache.purge();
        initialized = false;
    }

    @Override
    public void endMaintenance() throws Exception {
        initialize();
    }

}
