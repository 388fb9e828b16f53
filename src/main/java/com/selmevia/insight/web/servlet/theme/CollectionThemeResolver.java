/*
 * Chooses the Spring theme name for each request from a set of collection properties. It uses the
 * requested media's collection when a media id is present and the media loads, otherwise the only
 * collection in the session context, otherwise the facade's defaults. The chosen properties are
 * also stored in the session through SessionManager so that later code can read them. Both the
 * media lookup and the defaults come from the facade supplied through setInsight.
 */
package com.selmevia.insight.web.servlet.theme;

import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;
import org.springframework.web.servlet.theme.SessionThemeResolver;

public class CollectionThemeResolver extends SessionThemeResolver {

    private InsightFacade insight;

    public void setInsight(InsightFacade insight) {
        this.insight = insight;
    }

    public String resolveThemeName(HttpServletRequest request) {
        ExtendedCollectionProperties ecp = null;

        Media media = null;
        if(ParameterManager.getMediaId(request) != null) {
            try {
                media = insight.getMedia(SessionManager.getCredentials(request), ParameterManager.getMediaId(request));
            } catch (DataAccessException e) {
                // Oh well! Do nothing, resort to normal collection theme
            }
            
        }
        
        // If the lookup failed, media is still null here, so the request is handled the same way
        // as one without a media id.
        if(media != null && media.getCollection() != null && media.getCollection().getExtendedCollectionProperties() != null) {
            ecp = media.getCollection().getExtendedCollectionProperties();
        } else {
            List<MediaCollection> mediaCollections = SessionManager.getCollectionsInContext(request);
    
            // Only an unambiguous context counts. With two or more collections in context, no
            // collection's theme is picked and the defaults apply.
            if(!CollectionUtils.isEmpty(mediaCollections) && mediaCollections.size() == 1 && mediaCollections.get(0) != null) {
                ecp = mediaCollections.get(0).getExtendedCollectionProperties();
            }
        }

        if(ecp == null) {
            ecp = insight.getDefaultExtendedCollectionProperties();
        }

        // The properties are stored even when they are the defaults, so the session always
        // reflects the theme that was just chosen.
        SessionManager.setExtendedCollectionProperties(request, ecp);

        return ecp.getTheme();
    }
}
