/*
 * Builds the thumbnail pages for browse-all, a single collection, a search query and a media
 * group, plus a media summary, a collapsible-panel state toggle and a capped media export. The
 * browse, collection and search handlers each build a MediaSearchCriteria and hand it to
 * constructThumbnailModelAndView. That method adds facet filters taken from the request URI and
 * sort fields from the sort parameter, runs one page of the search through the InsightFacade, and
 * puts results, facets, paging data and fields into the model. Group pages fetch every result of
 * the group and cut the page out in memory. Every thumbnail handler reads the page size from the
 * session attribute "pgs", which must already hold an Integer, and all searches need the facade
 * injected through setInsight.
 */
package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.dao.exceptions.AuthenticationFailureException;
import com.selmevia.insight.core.dao.exceptions.InvalidSearchQuery;
import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.domain.MediaCollection;
import com.selmevia.insight.core.domain.MediaField;
import com.selmevia.insight.core.domain.MediaField.W4Type;
import com.selmevia.insight.core.domain.MediaGroup;
import com.selmevia.insight.core.domain.User;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.domain.search.Result;
import com.selmevia.insight.core.domain.search.SearchDateRangeValue;
import com.selmevia.insight.core.domain.search.SearchFieldValue.Condition;
import com.selmevia.insight.core.domain.search.SearchFieldValue.Operator;
import com.selmevia.insight.core.domain.search.SearchStringValue;
import com.selmevia.insight.core.domain.search.SearchValue;
import com.selmevia.insight.core.domain.search.W4SearchFieldValue;
import com.selmevia.insight.core.search.facet.FacetComparator.Sort;
import com.selmevia.insight.core.search.facet.FacetComparator.SortOrder;
import com.selmevia.insight.core.search.facet.Facets;
import com.selmevia.insight.core.utils.LogUtils;
import com.selmevia.insight.core.utils.UrlUtils;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.MessageManager.MessageKeys;
import com.selmevia.insight.web.PagedResults;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.support.AbstractMessageSource;
import org.springframework.dao.DataAccessException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * This class contains the logic to display thumbnails for a given media search criteria
 */
public class ThumbnailViewController extends MultiActionController
{
  protected LogUtils log = new LogUtils(this);
  
  protected AbstractMessageSource messageSource;

  /**
   * Default view names; each can be replaced through its setter.
   */
  private String thumbnailView = "thumbnailView";
  private String groupThumbnailView = "groupThumbnailView";
  private String searchThumbnailView = "searchThumbnailView";
  private String collectionThumbnailView = "collectionThumbnailView";
  private String mediaSummaryView = "mediaSummaryView";
  private String mediaExportView = "mediaExportView";
  
  /**
   * Used as the hit count for the single export search at offset 0, so with 200 an export holds at
   * most 200 media.
   */
  private int maximumExportedMedia = 200;
  /**
   * Handed to every PagedResults together with the page size.
   */
  private int maximumNumberOfPages = 10; //upto 10 pages * page size
  /**
   * Caps the session page size in constructThumbnailModelAndView: a stored "pgs" of 500 is cut to
   * 250.
   */
  private int maximumItemsPerPage = 250; //absolute max items that can be displayed per 'Page'


  private InsightFacade insight;

  
	/**
	 * Lists all media in the collections held in the session context, using the default thumbnail
	 * view. If findAllMedia throws InvalidSearchQuery, the criteria are still passed on as they
	 * stand. The viewAll flag lets the page tell this listing apart from a search.
	 */
	public ModelAndView handleViewAll(HttpServletRequest request, HttpServletResponse response) throws ServletException 
	{

    MessageKeys errorMessageKey = null;
    String title = MessageManager.getMessage(MessageKeys.BROWSE_ALL_TITLE, request);
    MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
    try
    {
	    searchCriteria.findAllMedia(SessionManager.getCollectionsInContext(request));
    }
    catch(InvalidSearchQuery e)
    {
    }
    ModelAndView mv = constructThumbnailModelAndView(searchCriteria, request, response);
    mv.addObject("title", title);
    mv.addObject("thumbnailViewUrlKey", "link.view.all.url");
    mv.addObject("viewAll", true); 
    if (errorMessageKey != null)
    {
	    mv.addObject("errorMessage", MessageManager.getMessage(errorMessageKey, request));
    }
    return mv;
  }

	/**
	 * Shows all media of the collection named by the request. A null collection from
	 * ParameterManager ends the request with AuthenticationFailureException instead of an empty
	 * page.
	 */
	public ModelAndView handleViewCollection(HttpServletRequest request, HttpServletResponse response) throws ServletException 
	{

    MessageKeys errorMessageKey = null;
    MediaCollection mc = ParameterManager.getMediaCollection(request);
    if(mc == null)
    {
    	throw new AuthenticationFailureException("Error: access is denied to view this collection.");
    }
    else
    {
	    String title = "";
	    MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
	    try
	    {
		    searchCriteria.findAllMedia(mc);
		    // Set after findAllMedia, so the title stays empty when that call throws.
		    title = mc.getCollectionName();
		    // Later requests read this context: handleViewAll lists these collections and
		    // handleExportSearchMedia parses its query against them.
		    SessionManager.setCollectionsInContext(request, mc);
	    }
	    catch(InvalidSearchQuery e)
	    {
	    }
	    ModelAndView mv = constructThumbnailModelAndView(collectionThumbnailView, searchCriteria, request, response);
	    mv.addObject("title", title);
	    mv.addObject("mediaCollection", mc);
	    mv.addObject("collectionName", mc.getAbbreviatedName());
	    mv.addObject("thumbnailViewUrlKey", "link.view.collection.url");
	    if (errorMessageKey != null)
	    {
		    mv.addObject("errorMessage", MessageManager.getMessage(errorMessageKey, request));
	    }
	    return mv;
    }
  }
	
	/**
	 * Loads one media item with the session credentials and exposes its summary field values. On
	 * DataAccessException the summary view is returned without an "object" entry.
	 */
	public ModelAndView handleMediaSummary(HttpServletRequest request, HttpServletResponse response) throws ServletException 
	{
		ModelAndView mv = new ModelAndView(mediaSummaryView);
		try{
			 String mediaId = ParameterManager.getMediaId(request);
			 Media media = insight.getMedia(SessionManager.getCredentials(request), mediaId, true);
			 mv.addObject("recurse", true);
			 mv.addObject("object", media.getSummaryFieldValues());
		 }
		 catch(DataAccessException e) {
		 }
	   return mv;
	}
	
	
	/**
	 * Records the state of a collapsible container in the session and returns the summary view
	 * with an empty model. A ccType other than "2" or "3" changes nothing.
	 */
	public ModelAndView handleSetCollapsibleContainerState(HttpServletRequest request, HttpServletResponse response) throws ServletException
	{
	  ModelAndView mv = new ModelAndView(mediaSummaryView);
	  String ccType = request.getParameter("ccType");
	  String ccState = request.getParameter("ccState");
	    
	  // A request without ccType is handled as a two-state container.
	  if( ccType == null )
	    ccType="2";
	    
	  if( ccType.equalsIgnoreCase("2") )
	  {
	    Object currState = SessionManager.getCollapseStateForTwoState(request);
	    // With no stored state yet, the state starts at 1 and ccState is ignored.
	    if( currState == null )
	      SessionManager.setCollapseStateForTwoState(request, 1);
	    else
	      SessionManager.setCollapseStateForTwoState(request, Integer.parseInt(currState.toString()));
	  }
	  else if( ccType.equalsIgnoreCase("3") )
	  {
	    Object currState = SessionManager.getCollapseStateForThreeState(request);
	    if( currState == null )
	      SessionManager.setCollapseStateForThreeState(request, 1);
	    else
	      SessionManager.setCollapseStateForThreeState(request, Integer.parseInt(ccState));
	  }
	  return mv;
	}
	
  /**
   * Runs a free-text search scoped to the collections the authenticated entity can reach. A parse
   * failure still renders the search view, built from whatever the criteria hold, with an error
   * message.
   */
  public ModelAndView handleSearchView(HttpServletRequest request, HttpServletResponse response) throws ServletException 
  {
    final Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
    MessageKeys errorMessageKey = null;
    
    String query = ParameterManager.getQuery(request);
    MediaSearchCriteria searchCriteria = new MediaSearchCriteria();

    try
    {
      searchCriteria.parse(query, authenticable.getMediaCollections());
      
      //Cache The Collections In Context (got from the search query)
      SessionManager.setCollectionsInContext(request, searchCriteria.getCollectionLimit());
    }
    catch(InvalidSearchQuery e)
    {
      // addObject below replaces any errorMessage the builder set, so the parse error is what the
      // page shows.
      errorMessageKey = MessageKeys.INVALID_QUERY_ERROR;
    }
    
    ModelAndView mv = constructThumbnailModelAndView(searchThumbnailView, searchCriteria, request, response);
    
    String title = searchCriteria.getDescription();
    mv.addObject("title", title);
    mv.addObject("thumbnailViewUrlKey", "link.view.search.url");
    if (errorMessageKey != null)
    {
      mv.addObject("errorMessage", MessageManager.getMessage(errorMessageKey, request));
    }
    return mv;
  }
  
  /**
   * Exports up to maximumExportedMedia media for a query. Without an authenticated entity whose
   * credentials allow export, the export view gets an empty model. Empty criteria leave out
   * "mediaList" and "displayName".
   */
  public ModelAndView handleExportSearchMedia(HttpServletRequest request, HttpServletResponse response) throws ServletException
  { 
  	ModelAndView mv = new ModelAndView(mediaExportView);
    List<Media> media = new ArrayList<Media>();
    final Authenticable authenticable =
        SessionManager.getAuthenticatedEntity(request);
    
    if(authenticable != null && authenticable.getCredentials().isExportAllowed()){          
	    String query = ParameterManager.getQuery(request);
	    
	    MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
	    try
	    {
	      // Parses against the collections cached by the search or collection views, not the
	      // entity's full collection list.
	      searchCriteria.parse(query, SessionManager.getCollectionsInContext(request));
	      searchCriteria.setMediaFields(insight.getMediaFields(searchCriteria.getCollectionLimit()));
	      
	      // Facet filters from the URI narrow the export the same way they narrow the thumbnail
	      // page.
	      addFacetsToSeachCriteria(request, searchCriteria);
	    }
	    catch(InvalidSearchQuery e)
	    {
	    }
	
	    if (!searchCriteria.isEmpty()) {
	      // perform a search and construct the object
	      MediaSearchResult sr = insight.findMedia(searchCriteria, 0, maximumExportedMedia);
	      media.addAll(insight.getMediaFromSearchResult(sr, authenticable));
	      mv.addObject("mediaList", media);
	      mv.addObject("displayName", "search results");
	    }
    }
    return mv;    
  }
  
  public ModelAndView handleViewGroup(HttpServletRequest request, HttpServletResponse response) throws ServletException 
  {
    ModelAndView mv = constructGroupThumbnailModelAndView(request, response);

    mv.addObject("thumbnailViewUrlKey", "link.view.group.url");
    return mv;
  }

  /**
   * Builds a group page from every result of the media group. The group id defaults to -1 when
   * absent, and the password stored in the session for that id is passed to the lookup. A missing
   * group or an empty group sets an error and the default title.
   */
  private ModelAndView constructGroupThumbnailModelAndView(HttpServletRequest request, HttpServletResponse response) 
  {
    ModelAndView mv = new ModelAndView(groupThumbnailView);
    String title = null;

    MessageKeys errorMessageKey = null;
    User user = SessionManager.getUser(request);
    Authenticable authenticable = SessionManager.getAuthenticatedEntity(request);
    int groupId = ParameterManager.getMediaGroupId(request, -1);
    String password = SessionManager.getStoredMediaGroupPassword(request, groupId);
    MediaGroup mediaGroup = insight.getMediaGroup(groupId, user, password);
    
    if (mediaGroup == null)
    {
            errorMessageKey = MessageKeys.GROUP_NOT_FOUND;
    }
    else {

	    // Obtain offset, if not included in request, -1 is returned:
	    int offset = ParameterManager.getOffset(request, -1);
	
	    // Get the page size from the session object
	    int pageSize = (Integer)request.getSession().getAttribute("pgs");
	
	    // Get the available media fields for the user:
	    List<MediaField> mediaFields =
	        insight.getMediaFields(authenticable.getMediaCollections());
	
	    // Perform the search:
	    MediaSearchResult sr = null;
	    Facets facets = null;
	    PagedResults pagedResults = null;
	    ArrayList<Result> results = new ArrayList<Result>();
	    // The whole group is fetched at once; paging happens on this list below.
	    results.addAll(insight.findMediaByGroup(
	      SessionManager.getAuthenticatedEntity(request),
	      mediaGroup));
	    sr = new MediaSearchResult(results);
	    
	    if (sr != null && ! sr.isEmpty())
	    {
	    	// Facets are computed on the full group result before slicing, so their counts cover
	    	// every page.
	    	facets = insight.getMediaFacets(sr, Sort.BY_COUNT, SortOrder.DESC);
	
        // PagedResults is initialized with the full result, so page links span the whole group.
        pagedResults = new PagedResults(maximumNumberOfPages, pageSize);
        pagedResults.initialize(request, sr);

        //create sublist of facet / page results
        List<Result> resultSublist = results.subList(Math.min(offset, results.size()), Math.min(offset + pageSize, results.size()));
        sr = new MediaSearchResult(resultSublist);

	    }
	    else
	    {
	      errorMessageKey = MessageKeys.GROUP_NO_MEDIA_FOUND_ERROR;
	    }
	    
		  // Set even when the group has no media; the error branch below then replaces it with the
		  // default title.
		  title = MessageManager.getMessage(MessageKeys.GROUPS_TITLE, mediaGroup.getDisplayName(), request);

        // grab the value of embedded
        String embed = ParameterManager.getEmbedded(request);

	    // Now create the model object:
	    mv.addObject("searchResult", sr);
	    mv.addObject("facets", facets);
	    mv.addObject("pagedResults", pagedResults);
	    mv.addObject("mediaFields", mediaFields);
	    mv.addObject("title", title);
	    mv.addObject("pagedResults", pagedResults);
	    mv.addObject("group", mediaGroup);

        // add embedded property to the return..
        mv.addObject("embedded", embed);
	}

    // Covers both a missing group and an empty group, and swaps in the default title.
    if (errorMessageKey != null)
    {
      title = MessageManager.getMessage(MessageKeys.GROUPS_DEFAULT_TITLE, request);
      mv.addObject("title", title);
      mv.addObject("errorMessage", MessageManager.getMessage(errorMessageKey, request));
    }

    return mv;
  }
 

  /**
   * Uses the default thumbnailView for callers that need no specific view.
   */
  private ModelAndView constructThumbnailModelAndView(MediaSearchCriteria searchCriteria, 
                                                      HttpServletRequest request,
                                                      HttpServletResponse response)
  {
    return constructThumbnailModelAndView(thumbnailView, searchCriteria, request, response);
  }
  
  /**
   * Shared search-and-model builder. Offset defaults to 0 and the session page size is capped at
   * maximumItemsPerPage. Empty or null criteria skip the search entirely: searchResult, facets and
   * pagedResults stay null and no error message is added.
   */
  private ModelAndView constructThumbnailModelAndView(String view, MediaSearchCriteria searchCriteria, 
                                                      HttpServletRequest request,
                                                      HttpServletResponse response)
  { 
    // Obtain offset, if not included in request, 0 is returned:
    int offset = ParameterManager.getOffset(request, 0);

    // Get the page size from the session object
    int pageSize = (Integer)request.getSession().getAttribute("pgs");
    
    //Absolute max items/page is 'maximumItemsPerPage'
    if(pageSize > maximumItemsPerPage)
    	pageSize = maximumItemsPerPage;

    // Get the available media fields for the user:
    List<MediaField> mediaFields = insight.getMediaFields( searchCriteria.getCollectionLimit() );

    // Facets and sort fields must be on the criteria before findMedia runs, because the search
    // reads them from there.
    addFacetsToSeachCriteria(request,searchCriteria);
    
    addSortFieldsToSeachCriteria(request,searchCriteria,mediaFields);

    // Perform the search:
    MediaSearchResult sr = null;
    Facets facets = null;
    PagedResults pagedResults = null;
    MessageKeys errorMessageKey = null;
    if (searchCriteria != null && ! searchCriteria.isEmpty()) 
    {	
      searchCriteria.setMediaFields(insight.getMediaFields(searchCriteria.getCollectionLimit()));
      try
      {
        sr = insight.findMedia(searchCriteria, offset, pageSize);
      }
      catch(InvalidSearchQuery e)
      {
        errorMessageKey = MessageKeys.INVALID_QUERY_ERROR;
      }
    
      // An empty result sets NO_MEDIA_FOUND_ERROR only when no query error was recorded, so an
      // invalid query keeps INVALID_QUERY_ERROR.
      if (sr != null && ! sr.isEmpty())
      {
        facets = insight.getMediaFacets(sr, Sort.BY_COUNT, SortOrder.DESC);

        // Paging is built only for a non-empty result; otherwise pagedResults stays null in the
        // model.
        pagedResults = new PagedResults(maximumNumberOfPages, pageSize);
        pagedResults.initialize(request, sr);
       
      }
      else if (errorMessageKey == null)
      {
        errorMessageKey = MessageKeys.NO_MEDIA_FOUND_ERROR;
      }
    }
    
	  // pass on embedded attr
	  String embed = ParameterManager.getEmbedded(request);

    // Now create the model object:
	  ModelAndView mv = new ModelAndView(view);
    mv.addObject("searchResult", sr);
    mv.addObject("facets", facets);
    mv.addObject("pagedResults", pagedResults);
    mv.addObject("mediaFields", mediaFields);

    //pass on embedded attr...
    mv.addObject("embedded", embed);
     
    if (errorMessageKey != null)
    {
      mv.addObject("errorMessage", MessageManager.getMessage(errorMessageKey, request));
    }

    return mv;
  }
  
  /**
   * Turns the comma-separated sort parameter into sort fields in the order given. For example,
   * "title,date" adds the field named title first, then date. Each name is resolved against the
   * criteria's collection limit.
   */
  private void addSortFieldsToSeachCriteria(HttpServletRequest request, MediaSearchCriteria searchCriteria, Collection<MediaField> mediaFields)
  {
    if (ParameterManager.getSort(request) != null)
    {
      String[] fieldNames = StringUtils.split(ParameterManager.getSort(request), ",");
      for (String fieldName : fieldNames)
      {
        if (StringUtils.isNotEmpty(fieldName))
        {
          searchCriteria.addSortField(insight.getMediaField(searchCriteria.getCollectionLimit(), fieldName));
        }
      }
    }
  }
  
  /**
   * Reads who, what, where and when facet values from the request URI and adds each one that
   * parses as an EQUALS condition joined with AND, so every facet narrows the search. Values that
   * fail to parse are dropped without notice.
   */
  private void addFacetsToSeachCriteria(HttpServletRequest request, MediaSearchCriteria searchCriteria)
  {
    String url = request.getRequestURI();
    ArrayList<String> who = UrlUtils.getWhoListFromURL(url);
    ArrayList<String> what = UrlUtils.getWhatListFromURL(url);
    ArrayList<String> where = UrlUtils.getWhereListFromURL(url);
    ArrayList<String> when = UrlUtils.getWhenListFromURL(url);
    for (final String s : who) {
      final SearchValue ssv = new SearchStringValue(s);
      if (ssv.parse()) {
        searchCriteria.add(new W4SearchFieldValue(W4Type.WHO, ssv, Operator.EQUALS,
            Condition.AND));
      }
    }
    for (final String s : what) {
      final SearchValue ssv = new SearchStringValue(s);
      if (ssv.parse()) {
        searchCriteria.add(new W4SearchFieldValue(W4Type.WHAT, ssv, Operator.EQUALS,
            Condition.AND));
      }
    }
    for (final String s : where) {
      final SearchValue ssv = new SearchStringValue(s);
      if (ssv.parse()) {
        searchCriteria.add(new W4SearchFieldValue(W4Type.WHERE, ssv, Operator.EQUALS,
            Condition.AND));
      }
    }
    for (final String s : when) {
      // When facets are parsed as date ranges, not as plain strings.
      final SearchValue ssv = new SearchDateRangeValue(s);
      if (ssv.parse()) {
        searchCriteria.add(new W4SearchFieldValue(W4Type.WHEN, ssv, Operator.EQUALS,
            Condition.AND));
      }
    }
  }
  

  /**
   * Must be set before any handler runs; every search and lookup goes through this facade.
   */
  public void setInsight(InsightFacade insight)
  {
    this.insight = insight;
  }

  public void setThumbnailView(String view)
  {
    this.thumbnailView = view;
  }

  public void setMaximumNumberOfPages(int maximumNumberOfPages)
  {
    this.maximumNumberOfPages = maximumNumberOfPages;
  }

  public void setGroupThumbnailView(String groupThumbnailView)
  {
    this.groupThumbnailView = groupThumbnailView;
  }

    public void setSearchThumbnailView(String searchThumbnailView)
  {
    this.searchThumbnailView = searchThumbnailView;
  }
    
    public void setCollectionThumbnailView(String collectionThumbnailView)
    {
      this.collectionThumbnailView = collectionThumbnailView;
    }
    
  public void setMediaExportView(String mediaExportView)
  {
    this.mediaExportView = mediaExportView;
  }
  
  public void setMaximumExportedMedia(int maximumExportedMedia)
  {
    this.maximumExportedMedia = maximumExportedMedia;
  }
  
  public void setMaximumItemsPerPage(int maximumItemsPerPage){
	  this.maximumItemsPerPage = maximumItemsPerPage;
  }
}
