/*
 * Builds browse pages over all media in the collections held in the session. The category page
 * pages the who, what, where and when facets separately. The title page merges those facets by
 * their leading text and splits them into named alphabetical ranges. Both handlers run the same
 * query, fetch facets sorted by value ascending, and leave the model entries null when the query
 * is rejected or finds nothing. The title handler falls back to the category page for a null title
 * and for any title that is not "Other" and is longer than one character.
 */
package com.selmevia.insight.web.controller;

import com.selmevia.insight.core.dao.exceptions.InvalidSearchQuery;
import com.selmevia.insight.core.domain.logic.InsightFacade;
import com.selmevia.insight.core.domain.search.MediaSearchCriteria;
import com.selmevia.insight.core.domain.search.MediaSearchResult;
import com.selmevia.insight.core.search.facet.Facet;
import com.selmevia.insight.core.search.facet.FacetComparator;
import com.selmevia.insight.core.search.facet.FacetPagedResults;
import com.selmevia.insight.core.search.facet.Facets;
import com.selmevia.insight.core.search.facet.W4Facets;
import com.selmevia.insight.web.PagedResults;
import com.selmevia.insight.web.ParameterManager;
import com.selmevia.insight.web.SessionManager;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.web.servlet.ModelAndView;

public class BrowseByCategoryController extends BaseController
{
  private InsightFacade insight;
  private String browseByCategoryView = "browseByCategoryView";
  private String browseByTitleView = "browseByTitleView";
  /**
   * Number of facets on each title page; namePages also uses it as the stride to find each page's
   * first and last facet.
   */
  private int titlePartitionSize = 20;
  /**
   * Fixed start and size for the media query; pageSize also sets how many facets appear on each
   * category page.
   */
  private int offset = 1;
  private int pageSize = 50;

  protected final Log logger = LogFactory.getLog(getClass());

  public void setInsight(InsightFacade insight)
  {
    this.insight = insight;
  }

  public void setBrowseByCategoryView(String browseByCategoryView)
  {
    this.browseByCategoryView = browseByCategoryView;
  }

  public void setBrowseByTitleView(String browseByTitleView)
  {
    this.browseByTitleView = browseByTitleView;
  }

  /**
   * Takes a string from bean configuration and parses it; a non-numeric value throws
   * NumberFormatException.
   */
  public void setTitlePartitionSize(String titlePartitionSize)
  {
    this.titlePartitionSize = Integer.valueOf(titlePartitionSize);
  }

  public ModelAndView handleBrowseByCategory(HttpServletRequest request, HttpServletResponse response) throws ServletException, DataAccessException, SQLException
  {
    SessionManager.getAuthenticatedEntity(request);
    
    MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
    MediaSearchResult sr = null;
    W4Facets facets = null;
    PagedResults pagedResults1 = null;
    PagedResults pagedResults2 = null;
    PagedResults pagedResults3 = null;
    PagedResults pagedResults4 = null;

    // A rejected query is ignored, leaving the criteria in whatever state it reached; if the
    // criteria are empty, no search runs and the model holds nulls.
    try
    {
      searchCriteria.findAllMedia(SessionManager.getCollectionsInContext(request));
      searchCriteria.setMediaFields(insight.getMediaFields(searchCriteria.getCollectionLimit()));
    }
    catch (InvalidSearchQuery e)
    {
    }

    if (searchCriteria != null && !searchCriteria.isEmpty())
    {
      sr = insight.findMedia(searchCriteria, offset, pageSize);
      if (sr != null && !sr.isEmpty())
      {
        facets = (W4Facets) insight.getMediaFacets(sr, FacetComparator.Sort.BY_VALUE, FacetComparator.SortOrder.ASC);
        // Integer division plus one, so 120 facets at 50 per page give 3 pages, and exactly 100
        // facets also give 3.
        int maxWhoPages = facets.getWho().size() / pageSize + 1;
        int maxWhatPages = facets.getWhat().size() / pageSize + 1;
        int maxWherePages = facets.getWhere().size() / pageSize + 1;
        int maxWhenPages = facets.getWhen().size() / pageSize + 1;
        pagedResults1 = new PagedResults(maxWhoPages, pageSize);
        // Each group reads its own offset parameter, os1 to os4, so paging one group does not move
        // the others.
        pagedResults1.setParameterName("os1");
        pagedResults1.initialize(request, facets.getWho().size());
        pagedResults2 = new PagedResults(maxWhatPages, pageSize);
        pagedResults2.setParameterName("os2");
        pagedResults2.initialize(request, facets.getWhat().size());
        pagedResults3 = new PagedResults(maxWherePages, pageSize);
        pagedResults3.setParameterName("os3");
        pagedResults3.initialize(request, facets.getWhere().size());
        pagedResults4 = new PagedResults(maxWhenPages, pageSize);
        pagedResults4.setParameterName("os4");
        pagedResults4.initialize(request, facets.getWhen().size());
      }
    }

    ModelAndView mv = new ModelAndView(browseByCategoryView);
    mv.addObject("searchResult", sr);
    mv.addObject("facets", facets);
    mv.addObject("pagedResults1", pagedResults1);
    mv.addObject("pagedResults2", pagedResults2);
    mv.addObject("pagedResults3", pagedResults3);
    mv.addObject("pagedResults4", pagedResults4);
    return mv;
  }

  public ModelAndView handleBrowseByTitle(HttpServletRequest request, HttpServletResponse response) throws ServletException, DataAccessException, SQLException
  {
    MediaSearchCriteria searchCriteria = new MediaSearchCriteria();
    MediaSearchResult sr = null;
    FacetPagedResults facetPagedResults = null;
    W4Facets facets = null;
    Facets sortedFacets = null;
    String title = null;
    title = ParameterManager.getTitle(request);

    // A title such as "Star" goes to the category page, while "A", an empty string and "Other" in
    // any case get the title page.
    if (title != null && (title.equalsIgnoreCase("Other") || title.length() <= 1))
    {
      try
      {
        searchCriteria.findAllMedia(SessionManager.getCollectionsInContext(request));
        searchCriteria.setMediaFields(insight.getMediaFields(searchCriteria.getCollectionLimit()));
      }
      catch (InvalidSearchQuery e)
      {
      }

      if (searchCriteria != null && !searchCriteria.isEmpty())
      {
        sr = insight.findMedia(searchCriteria, offset, pageSize);
        if (sr != null && !sr.isEmpty())
        {
          facets = (W4Facets) insight.getMediaFacets(sr, FacetComparator.Sort.BY_VALUE, FacetComparator.SortOrder.ASC);
          // Narrows the facets to those matching the title before paging, so the page count covers
          // only matching values.
          sortedFacets = sortTotalFacets(facets, title);
          facetPagedResults = new FacetPagedResults(sortedFacets, titlePartitionSize);
          facetPagedResults.setDisplayAllPages(true);
          facetPagedResults.initialize(request, sortedFacets.getSize());
          // Runs after initialize because it reads the page count and names the pages that
          // initialize set up.
          namePages(sortedFacets, facetPagedResults);
        }
      }

      ModelAndView mv = new ModelAndView(browseByTitleView);

      // The view gets "0" when the current page is the first page and "1" otherwise.
      String addition = "1";
      if (facetPagedResults != null && facetPagedResults.getTotalNumberOfResults() > 0)
      {
        // The displayed title becomes the current page's range name, such as "Ap-Av".
        title = facetPagedResults.getPages().get(facetPagedResults.getCurrentPage()).getDisplayName();
        if (facetPagedResults.getPages().get(facetPagedResults.getCurrentPage()).equals(facetPagedResults.getPages().get(0)))
        {
          addition = "0";
        }
      }
      mv.addObject("title", title);
      mv.addObject("sortedFacets", sortedFacets);
      mv.addObject("facetsToDisplay", titlePartitionSize);
      mv.addObject("facetPagedResults", facetPagedResults);
      mv.addObject("titlePartitionSize", titlePartitionSize);
      mv.addObject("addition", addition);
      return mv;
    }
    return handleBrowseByCategory(request, response);
  }

  /**
   * Merges the what, who, where and when groups into one list of facets. A facet is kept when its
   * value starts with the title (case-sensitive), or, for "Other", when its first character is
   * neither a letter nor a digit. The merged list is then sorted by value ascending. An empty
   * title matches every facet. With "Other", values that begin with the text "Other" also match
   * through the startsWith branch.
   */
  private Facets sortTotalFacets(W4Facets facets, String title)
  {
    Facets totalFacet = new Facets();
    Iterator<Facet> fIterWhat = facets.getWhat().iterator();
    Iterator<Facet> fIterWho = facets.getWho().iterator();
    Iterator<Facet> fIterWhere = facets.getWhere().iterator();
    Iterator<Facet> fIterWhen = facets.getWhen().iterator();
    Facet facet = null;

    // Each loop is bounded by its group's size, so it reads exactly that many facets from the
    // iterator.
    for (int i = 0; i < facets.getWhat().size(); i++)
    {
      facet = fIterWhat.next();
      if (title.equalsIgnoreCase("Other") && isOtherValue(title, facet.getValue()))
      {
        totalFacet.add(facet);
      }
      else if (facet.getValue().startsWith(title))
      {
        totalFacet.add(facet);
      }
    }
    for (int i = 0; i < facets.getWho().size(); i++)
    {
      facet = fIterWho.next();
      if (title.equalsIgnoreCase("Other") && isOtherValue(title, facet.getValue()))
      {
        totalFacet.add(facet);
      }
      else if (facet.getValue().startsWith(title))
      {
        totalFacet.add(facet);
      }
    }

    for (int i = 0; i < facets.getWhere().size(); i++)
    {
      facet = fIterWhere.next();
      if (title.equalsIgnoreCase("Other") && isOtherValue(title, facet.getValue()))
      {
        totalFacet.add(facet);
      }
      else if (facet.getValue().startsWith(title))
      {
        totalFacet.add(facet);
      }
    }

    for (int i = 0; i < facets.getWhen().size(); i++)
    {
      facet = fIterWhen.next();
      if (title.equalsIgnoreCase("Other") && isOtherValue(title, facet.getValue()))
      {
        totalFacet.add(facet);
      }
      else if (facet.getValue().startsWith(title))
      {
        totalFacet.add(facet);
      }
    }
    totalFacet.sort(FacetComparator.Sort.BY_VALUE, FacetComparator.SortOrder.ASC);
    return totalFacet;
  }

  /**
   * True only when the first character is neither an upper- nor lower-case letter and has no
   * numeric value. For example, "#tag" gives true, while "Apple" and "5th" give false.
   */
  private boolean isOtherValue(String title, String value)
  {
    int charType = Character.getType(value.charAt(0));

    // not an upper- or lower-case letter and not a digit
    if (charType != Character.UPPERCASE_LETTER && charType != Character.LOWERCASE_LETTER && Character.getNumericValue(value.charAt(0)) < 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Names each page "start-end" from its first and last facet values. The end is cut to the length
   * deriveLinkTitles finds for this page, and the start to the length found for the previous page;
   * the first page uses its own. At 20 per page, a first page from "Apple" to "Avocado" gets
   * length 2 and the name "Ap-Av". A next page from "Banana" to "Berry" gets "Ba-Be".
   */
  private void namePages(Facets facets, FacetPagedResults pages)
  {
    int specificity = 1;
    int firstWordSpecificity = 1;
    String startRange = "";
    String endRange = "";
    List<FacetPagedResults.FacetPage> fPage = pages.getPages();

    for (int i = 0; i < pages.getTotalNumberOfPages(); i++)
    {
      startRange = facets.getFacets().get(i * titlePartitionSize).getValue();
      // The last page may hold fewer facets, so its end is the final result rather than a full
      // partition.
      if (i == pages.getTotalNumberOfPages() - 1)
      {
        endRange = facets.getFacets().get(pages.getTotalNumberOfResults() - 1).getValue();
      }
      else
      {
        endRange = facets.getFacets().get(i * titlePartitionSize + titlePartitionSize - 1).getValue();
      }
      // The previous page's length must be saved before specificity is overwritten for this page.
      if (i > 0)
      {
        firstWordSpecificity = specificity;
      }
      specificity = deriveLinkTitles(startRange, endRange);
      if (i == 0)
      {
        firstWordSpecificity = specificity;
      }
      startRange = startRange.substring(0, Math.min(firstWordSpecificity, startRange.length()));
      endRange = endRange.substring(0, specificity);
      fPage.get(i).setDisplayName(startRange + "-" + endRange);
    }
  }

  /**
   * Returns the 1-based position of the first differing character, capped at the shorter length
   * and never below 1. For example, "Apple" vs "Avocado" gives 2, "Art" vs "Arts" gives 3, and two
   * empty strings give 1.
   */
  private int deriveLinkTitles(String first, String last)
  {
    int shorterLength;
    int toReturn = 1;

    shorterLength = first.length() > last.length() ? last.length() : first.length();

    for (int j = 0; j < shorterLength; j++)
    {
      toReturn = j + 1;
      if (first.charAt(j) != last.charAt(j)) break;
    }
    return toReturn;
  }
}
