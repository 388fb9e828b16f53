/*
 * Serves media collections and their extended properties from in-memory caches filled over JDBC,
 * and writes changes back through the inherited insert and delete helpers. initialize first loads
 * the property caches and then the collections, which take their properties from those caches. A
 * flag stops later calls from loading again. Saving or deleting a collection writes to the store,
 * then purges and refills the caches if they were loaded. startMaintenance empties the caches and
 * clears the flag, and endMaintenance loads them again.
 */
package com.selmevia.insight.core.dao.jdbc;

import com.selmevia.insight.core.dao.MediaCollectionDao;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.SharedExtendedCollectionProperties;
import com.selmevia.insight.core.domain.SharedMediaCollection;
import com.selmevia.insight.core.domain.cache.UnboundCache;
import com.selmevia.insight.core.domain.logic.Maintainable;
import com.selmevia.insight.core.domain.search.Result;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataRetrievalFailureException;

public class JdbcCollectionDao extends JdbcBaseDao implements MediaCollectionDao, Maintainable {

    /**
     * Local extended properties keyed by collection id; shared ones go in sharedPropertiesCache.
     */
    protected UnboundCache propertiesCache = new UnboundCache();
    protected UnboundCache sharedPropertiesCache = new UnboundCache();
    /**
     * Holds local and shared collections under one id key; shared ones are put last, so a shared
     * collection with a local collection's id replaces it.
     */
    protected UnboundCache collectionCache = new UnboundCache();
    /**
     * True once the caches are loaded; reloadCaches and startMaintenance clear it so the next
     * initialize loads again.
     */
    private boolean initialized = false;

    public ExtendedCollectionProperties getDefaultExtendedCollectionProperties() throws DataAccessException {
        try {
            initialize();
            List allExtendedCollectionProperties = propertiesCache.getAll();
            ExtendedCollectionProperties ecp = null;
            // Returns the first entry, in getAll order, whose default flag is set; shared
            // properties are not searched, and null comes back when no entry is marked.
            for (int i = 0; i < allExtendedCollectionProperties.size(); i++) {
                ecp = (ExtendedCollectionProperties) allExtendedCollectionProperties.get(i);
                if (ecp.getDefault())
                    return ecp;
            }
            return null;
        } catch (SQLException e) {
            log.error(e);
            // A load failure from initialize is logged and rethrown as Spring's unchecked
            // retrieval exception.
            throw new DataRetrievalFailureException("Unexpected error, unable to retrieve DefaultExtendedProperties!",
                    e);
        }

    }

    public List<ExtendedCollectionProperties> getAllExtendedCollectionProperties() {
        // Reads the cache as it stands without calling initialize, so it holds entries only after
        // an earlier load.
        return propertiesCache.getAll();
    }

    public ExtendedCollectionProperties getExtendedCollectionProperties(String mediaCollectionid) {
        // Looks only in the local properties cache; shared properties are held in the other cache
        // and are not found here.
        return (ExtendedCollectionProperties) propertiesCache.get(mediaCollectionid);
    }

    public MediaCollection getMediaCollection(String id) throws DataAccessException {
        try {
            initialize();
            // Loads the caches on first use, then looks the id up across both local and shared
            // collections.
            return (MediaCollection) collectionCache.get(id);
        } catch (SQLException e) {
            log.error(e);
            throw new DataRetrievalFailureException("Unexpected error, unable to retrieve CollectionPropertiesById!", e);
        }

    }

    public List<MediaCollection> getAllMediaCollections() throws DataAccessException {
        // Like getAllExtendedCollectionProperties, this does not load the caches first.
        return collectionCache.getAll();
    }

    /**
     * @see com.selmevia.insight.core.dao.MediaCollectionDao#getPublicMediaCollections()
     */
    public List<MediaCollection> getPublicMediaCollections() throws DataAccessException {
        List<MediaCollection> publicCollections = new ArrayList<MediaCollection>();
        List<MediaCollection> all = getAllMediaCollections();
        for (MediaCollection mc : all) {
            // The public flag is the one set at load time: true for collections read as shared,
            // false for local ones. Null entries are skipped.
            if (mc != null && mc.isPublicCollection()) {
                publicCollections.add(mc);
            }
        }
        return publicCollections;
    }

    /**
     * @see com.selmevia.insight.core.dao.MediaCollectionDao#getLocalMediaCollections()
     */
    public List<MediaCollection> getLocalMediaCollections() throws DataAccessException {

        List<MediaCollection> localCollections = new ArrayList<MediaCollection>();
        List<MediaCollection> all = getAllMediaCollections();
        for (MediaCollection mc : all) {
            // Complement of getPublicMediaCollections, so together they split the non-null cached
            // collections.
            if (mc != null && !mc.isPublicCollection()) {
                localCollections.add(mc);
            }
        }
        return localCollections;
    }

    public void saveMediaCollection(MediaCollection mc) throws DataAccessException {
        try {
            // InvalidParameterException is unchecked, so it passes the SQLException catch and
            // reaches the caller as is.
            if (mc == null)
                throw new InvalidParameterException("Media Collection cannot be null!");
            // Save is delete-then-insert: the old row and its properties are removed first, which
            // already reloads loaded caches once, and the final reload picks up the new rows.
            deleteMediaCollection(mc);
            insertOnly(mc, true);
            // The helper skips null properties, so a collection without them is saved alone.
            saveExtendedCollectionProperties(mc.getExtendedCollectionProperties());
            // Reloads only when the caches were loaded; otherwise the next initialize reads the
            // new rows.
            reloadCaches();

        } catch (SQLException e) {
            throw new DataRetrievalFailureException("Unexpected error, unable to save media collection", e);
        }
    }

    public void deleteMediaCollection(MediaCollection mc) throws DataAccessException {
        try {
            if (mc == null)
                throw new InvalidParameterException("Media Collection cannot be null!");
            deleteObject(mc);
            // Removes the properties object attached to the collection; the helper skips a null
            // one.
            deleteExtendedCollectionProperties(mc.getExtendedCollectionProperties());
            reloadCaches();
        } catch (SQLException e) {
            throw new DataRetrievalFailureException("Unexpected error, unable to delete media collection", e);
        }
    }

    private void deleteExtendedCollectionProperties(ExtendedCollectionProperties ecp) throws SQLException {
        if (ecp != null) {
            deleteObject(ecp);
        }
    }

    private void saveExtendedCollectionProperties(ExtendedCollectionProperties ecp) throws SQLException {
        if (ecp != null) {
            insertOnly(ecp, true);
        }
    }

    /**
     * Loads the caches once; later calls return at once until startMaintenance (or reloadCaches) clears the flag.
     */
    void initialize() throws SQLException {
        if (!initialized) {
            log.info("initializing Cache(s)");
            initializeExtendedPropertiesFields();
            // Order matters: collections take their properties from the property caches, so those
            // must be filled first.
            initializeMediaCollection();
            initialized = true;
        }
    }

    /**
     * Loads caches that were loaded before again, so that they hold a collection just saved or deleted.
     */
    private void reloadCaches() throws SQLException {
        // Does nothing when the caches were never loaded, so writes before first use trigger no
        // load.
        if (initialized) {
            propertiesCache.purge();
            sharedPropertiesCache.purge();
            collectionCache.purge();
            // Cleared so that initialize below reloads instead of returning at once.
            initialized = false;
            initialize();
        }
    }

    /**
     * Fills the caches for local and shared extended collection properties
     */
    private void initializeExtendedPropertiesFields() throws SQLException, ClassCastException {
        log.info("Creating new extended collection properties cache");
        Collection<ExtendedCollectionProperties> ecps = getAllObjects(ExtendedCollectionProperties.class);
        for (ExtendedCollectionProperties ecp : ecps) {
            // Keyed by collection id; a later row with the same id replaces an earlier one.
            propertiesCache.put(ecp.getCollectionId(), ecp);
        }
        Collection<SharedExtendedCollectionProperties> secps = getAllObjects(SharedExtendedCollectionProperties.class);
        for (Iterator iterator = secps.iterator(); iterator.hasNext();) {
            ExtendedCollectionProperties ecp = (SharedExtendedCollectionProperties) iterator.next();
            sharedPropertiesCache.put(ecp.getCollectionId(), ecp);
        }
        log.info("Completed extended collection properties cache");
    }

    /**
     * Initializes the cache for Media Collection
     */
    private void initializeMediaCollection() throws SQLException {
        log.info("Creating new collection properties cache");
        Collection<MediaCollection> mcs = getAllObjects(MediaCollection.class);
        for (MediaCollection mc : mcs) {
            mc.setExtendedCollectionProperties(getExtendedCollectionProperties(mc.getId()));
            // Local collections are marked non-public here; this flag drives
            // getPublicMediaCollections and getLocalMediaCollections.
            mc.setPublicCollection(false);
            collectionCache.put(mc.getId(), mc);
        }

        Collection<MediaCollection> smcs = getAllObjects(SharedMediaCollection.class);
        for (MediaCollection mc : smcs) {
            // Shared collections get properties only from the shared cache, never from the local
            // one.
            mc.setExtendedCollectionProperties((ExtendedCollectionProperties) sharedPropertiesCache.get(mc.getId()));
            mc.setPublicCollection(true);
            collectionCache.put(mc.getId(), mc);
        }
        log.info("Completed collection properties cache");
    }

    /**
     * Empties all three caches and clears the flag without reloading. Any getter that calls
     * initialize before endMaintenance loads them again on its own.
     */
    public void startMaintenance() throws Exception {
        propertiesCache.purge();
        sharedPropertiesCache.purge();
        collectionCache.purge();
        initialized = false;
    }

    public void endMaintenance() throws Exception {
        // Reloads from the store; does nothing if a getter already reloaded the caches during
        // maintenance.
        initialize();
    }

    protected List<Result> results;
    protected int[] resultIds;
}
