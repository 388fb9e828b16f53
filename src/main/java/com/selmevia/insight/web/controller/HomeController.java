/*
 * Builds the homepage model for the current session. It first puts any collection named in the
 * request into the session's context. It then picks the extended collection properties, from a
 * single collection in context or else from the facade's defaults, and stores them in the session.
 * Next it splits the authenticated entity's collections into sorted public and private lists and
 * searches all media in context. It also gets facets for that search and loads shuffled preview
 * media from the default group. An InvalidSearchQuery stops these steps, and the entries not yet
 * gathered go to the view as null. The other handlers only return fixed or configured view names.
 */
package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.dao.exceptions.InvalidSearchQuery;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.ExtendedCollectionProperties;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.Result;
import com.selmevia.insight.core.search.facet.FacetComparator;
import com.selmevia.insight.core.search.facet.Facets;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;
import com.techempower.ReflectiveComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.dao.DataAccessException;
import org.springframework.util.CollectionUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class HomeController extends MultiActionController {

  /**
   * Page size of the homepage search, which always starts at offset 0; the value can be replaced
   * with setMaximumNumberOfMedia.
   */
  private int maximumNumberOfMedia = 20;

  private String homepageView = "homepageView";
  private String maintenanceView = "maintenanceView";

  private InsightFacade insight;

  public void setInsight(InsightFacade insight) {
    this.insight = insight;
  }

  public void setHomepageView(String view) {
    this.homepageView = view;
  }

  public void setMaintenanceView(String maintenanceView) {
    this.maintenanceView = maintenanceView;
  }

  public void setMaximumNumberOfMedia(int maximumNumberOfMedia) {
    this.maximumNumberOfMedia = maximumNumberOfMedia;
  }

  public ModelAndView handleComingSoon(HttpServletRequest request,
                                       HttpServletResponse response) throws ServletException {
    // This view name is fixed here and, unlike the others, has no setter.
    return new ModelAndView("comingSoonView");
  }

  public ModelAndView handleMaintenanceMode(HttpServletRequest request,
                                            HttpServletResponse response) throws ServletException {
    return new ModelAndView(this.maintenanceView);
  }

  public ModelAndView handleHomepage(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, DataAccessException {
    Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
    ExtendedCollectionProperties extendedCollectionProperties;

    List<Result> previewMedia = null;
    List<MediaCollection> privateCollectionList = null;
    List<MediaCollection> publicCollectionList = null;
    List<MediaCollection> collectionsInContext;

    MediaCollection mc = null;
    MediaSearchResult sr = null;
    Facets facets = null;

    try {

      // Must run before the collections in context are read below, so a collection named in this
      // request already shapes the properties and the search.
      updateCollectionsInContext(request);

      extendedCollectionProperties = getExtendedCollectionProperties(request);
      // Stored in the session as well as used here, so the chosen properties are still there after
      // this request.
      SessionManager.setExtendedCollectionProperties(request, extendedCollectionProperties);

      collectionsInContext = SessionManager.getCollectionsInContext(request);

      publicCollectionList = new ArrayList<MediaCollection>();
      privateCollectionList = new ArrayList<MediaCollection>();

      // Each collection goes to exactly one list, chosen by isPublicCollection.
      for (MediaCollection mediaCollection : authenticable.getMediaCollections()) {
        if (mediaCollection.isPublicCollection()) {
          publicCollectionList.add(mediaCollection);
        } else {
          privateCollectionList.add(mediaCollection);
        }
      }

      // Both lists are ordered by their getSortOrder values, using one comparator instance for
      // both sorts.
      ReflectiveComparator reflectiveComparator = new ReflectiveComparator("getSortOrder", 2);
      Collections.sort(publicCollectionList, reflectiveComparator);
      Collections.sort(privateCollectionList, reflectiveComparator);

      MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
      // The search covers all media in the collections in context, and its media fields come from
      // the facade for the criteria's collection limit.
      searchCriteria.findAllMedia(collectionsInContext);
      searchCriteria.setMediaFields(this.insight.getMediaFields(searchCriteria
          .getCollectionLimit()));

      sr = this.insight.findMedia(searchCriteria, 0, this.maximumNumberOfMedia);

      facets = this.insight.getMediaFacets(
          sr, FacetComparator.Sort.BY_COUNT, FacetComparator.SortOrder.DESC);

      // A default group id below 1, such as 0, is replaced by the group id from the facade's
      // default properties.
      int defaultGroupId = extendedCollectionProperties.getDefaultGroupId();
      if (defaultGroupId < 1) {
        defaultGroupId = this.insight.getDefaultExtendedCollectionProperties().getDefaultGroupId();
      }
      MediaGroup mg = this.insight.getMediaGroup(defaultGroupId, SessionManager.getUser(request), null);
      previewMedia = this.insight.findMediaByGroup(SessionManager.getAuthenticatedEntity(request), mg);

      // Shuffling reorders the list the facade returned, so the preview order changes with each
      // request.
      Collections.shuffle(previewMedia);

    } catch (InvalidSearchQuery e) {
      // an invalid query leaves the model entries not yet gathered as null
    }

    ModelAndView mv = new ModelAndView(this.homepageView);
    mv.addObject("facets", facets);
    mv.addObject("searchResult", sr);
    mv.addObject("previewMedia", previewMedia);
    mv.addObject("mediaCollection", mc);
    mv.addObject("publicCollectionList", publicCollectionList);
    mv.addObject("privateCollectionList", privateCollectionList);

    return mv;
  }

  /**
   * Uses the properties of the collection in context only when there is exactly one. Zero
   * collections, two or more, or a single one whose properties are null all fall back to the
   * facade's defaults.
   */
  private ExtendedCollectionProperties getExtendedCollectionProperties(HttpServletRequest request) {
    ExtendedCollectionProperties toReturn = null;

    List<MediaCollection> mcs = SessionManager.getCollectionsInContext(request);

    if (!CollectionUtils.isEmpty(mcs) && (mcs.size() == 1)) {
      // only a single collection in context supplies its own properties
      toReturn = mcs.get(0).getExtendedCollectionProperties();
    }

    if (toReturn == null) {
      toReturn = this.insight.getDefaultExtendedCollectionProperties();
    }
    return toReturn;
  }

  private void updateCollectionsInContext(HttpServletRequest request) {
    // put the requested collection, if any, in context
    MediaCollection mc = ParameterManager.getMediaCollection(request, "/");
    // When the request names no collection, the collections already in context are kept.
    if (mc != null) {
      SessionManager.setCollectionsInContext(request, mc);
    }
  }

}
