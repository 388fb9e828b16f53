package com.selmevia.insight.core.search.facet;

import com.selmevia.insight.core.utils.UrlUtils;
import com.selmevia.insight.web.MessageManager;
import com.selmevia.insight.web.ParameterManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Builds numbered page links for a facet listing from the offset request parameter, showing a
 * window of pages around the current one.
 */
public class FacetPagedResults {

	public static final String PARAMETER_OFFSET = ParameterManager.ParamNames.os.toString();
	protected int numberOfPagesToDisplay;
	protected int totalNumberOfPages;
	protected int pageSize;
	protected int offset;
	protected int totalNumberOfResults;
	protected int currentNumberOfResults;
	protected int currentPage;
	protected boolean displayAllPages;
	protected String baseUrl;
	protected List<FacetPage> pages;
	protected FacetPage next;
	protected FacetPage previous;

	protected String parameterName = PARAMETER_OFFSET;

	public FacetPagedResults(Facets facets, int pageSize) {
		// Integer division: 25 facets with page size 10 gives 2. Fewer facets than one page gives
		// 0, and then every page is shown. A page size of 0 throws ArithmeticException.
		numberOfPagesToDisplay = facets.getSize() / pageSize;
		this.pageSize = pageSize;
		pages = new ArrayList<FacetPagedResults.FacetPage>();
		displayAllPages = numberOfPagesToDisplay < 1 ? true : false;
	}

	public void initialize(HttpServletRequest request, int totalNumberOfResults) {
		// A missing or non-numeric parameter gives offset 0.
		offset = NumberUtils.toInt(request.getParameter(getParameterName()), 0);
		// need to make sure that the offset is a multiple of the page size
		if (offset % pageSize != 0) {
			// Rounds down to a page boundary, e.g. offset 25 with page size 10 becomes 20.
			offset = (offset / pageSize) * pageSize;
		}
		// reset offset if over max results
		if (offset > totalNumberOfResults) {
			// E.g. total 45 with offset 60 becomes 40, the start of the last page.
			offset = (totalNumberOfResults / pageSize) * pageSize;
		}
		// cannot be less than 0
		if (offset < 0) {
			offset = 0;
		}
		// This is the end of the current page and can exceed the total on the last page.
		currentNumberOfResults = offset + pageSize;
		if (request != null) {
			baseUrl = request.getRequestURL().toString();
			baseUrl = UrlUtils.appendParameters(baseUrl, request, new String[] { getParameterName() });
			this.totalNumberOfResults = totalNumberOfResults;
			currentPage = offset / pageSize;
			// Rounds up, e.g. 45 results with page size 10 gives 5 pages.
			totalNumberOfPages = totalNumberOfResults / pageSize;
			if (totalNumberOfResults % pageSize != 0) {
				totalNumberOfPages++;
			}
			constructPages(request);
		}
	}

	private void constructPages(HttpServletRequest request) {
		// With 0, no pinned first and last pages are added, and the loop that would add them adds
		// none.
		int requiredStartEnd = 0;
		// skip start and end of list by setting start/end according to a required start end value
		int start = 0;
		int end = totalNumberOfPages;
		if (!displayAllPages && totalNumberOfPages > numberOfPagesToDisplay) {

			// pages to display minus the required pages and the current page
			int remaining = numberOfPagesToDisplay - (requiredStartEnd * 2) - 1;
			int before = remaining / 2;
			int after = remaining - before;

			start = currentPage - before;
			end = currentPage + after;
			// not enough pages to match before --> set to start of pages
			if (currentPage < requiredStartEnd || start < requiredStartEnd) {
				start = requiredStartEnd;

			}
			// not enough pages to match after --> end should stop at pages
			if (currentPage > totalNumberOfPages - requiredStartEnd - 1 || end > totalNumberOfPages - requiredStartEnd - 1) {
				end = totalNumberOfPages - requiredStartEnd - 1;
			}

			for (int i = start; i <= end; i++) {
				pages.add(constructPage(i, request));
			}
			// add the required first and last pages
			for (int i = requiredStartEnd; i > 0; i--) {
				pages.add(0, constructPage(i - 1, request));
				pages.add(constructPage(totalNumberOfPages - i, request));
			}
		} else {
			for (int i = 0; i < totalNumberOfPages; i++) {
				pages.add(constructPage(i, request));
			}
		}
		// create next page button
		if (currentPage != totalNumberOfPages - 1) {
			next = constructPage(currentPage + 1, request);
			next.setDisplayName(MessageManager.getMessage(MessageManager.MessageKeys.NEXT, request));
		}
		if (currentPage != 0) {
			previous = constructPage(currentPage - 1, request);
		}

	}

	private FacetPage constructPage(int index, HttpServletRequest request) {
		// Page numbers shown to the user are 1-based and offsets are 0-based: index 2 shows as 3
		// and links to offset 2 * pageSize.
		int adjustedIndex = index + 1;
		return new FacetPage(adjustedIndex, baseUrl, getParameterName(), index * pageSize, index == currentPage, request);
	}

	/**
	 * @return the pages
	 */
	public List<FacetPage> getPages() {
		return pages;
	}

	public int getCurrentNumberOfResults() {
		return currentNumberOfResults;
	}

	public int getNumberOfPagesToDisplay() {
		return numberOfPagesToDisplay;
	}

	public int getOffset() {
		return offset;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalNumberOfResults() {
		return totalNumberOfResults;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalNumberOfPages() {
		return totalNumberOfPages;
	}

	public class FacetPage {
		private int pageNumber;
		private String displayName;
		private String description;
		private String baseUrl;
		private int pageOffset;
		private boolean isCurrentPage;
		private String parameterName;

		/**
		 * 
		 * @param pageNumber
		 * @param displayName
		 * @param description
		 * @param baseUrl
		 * @param parameterName
		 * @param pageOffset
		 * @param isCurrentPage
		 */
		public FacetPage(int pageNumber, String displayName, String description, String baseUrl, String parameterName, int pageOffset, boolean isCurrentPage) {
			setPageNumber(pageNumber);
			setDisplayName(displayName);
			setDescription(description);
			setBaseUrl(baseUrl);
			setParameterName(parameterName);
			setPageOffset(pageOffset);
			setCurrentPage(isCurrentPage);
		}

		public FacetPage(int pageNumber, String description, String baseUrl, String parameterName, int pageOffset, boolean isCurrentPage) {
			this(pageNumber, String.valueOf(pageNumber), description, baseUrl, parameterName, pageOffset, isCurrentPage);
		}

		/**
		 * The description comes from a message that takes the page number.
		 */
		public FacetPage(int pageNumber, String baseUrl, String parameterName, int pageOffset, boolean isCurrentPage, HttpServletRequest request) {
			this(pageNumber, MessageManager.getMessage(MessageManager.MessageKeys.DEFAULT_DESCRIPTION, Integer.valueOf(pageNumber), request), baseUrl, parameterName, pageOffset, isCurrentPage);
		}

		public String getUrl() {
			return UrlUtils.appendParameter(baseUrl, getParameterName(), pageOffset);
		}

		/**
		 * @return the baseUrl
		 */
		public String getBaseUrl() {
			return baseUrl;
		}

		/**
		 * @param baseUrl
		 *            the baseUrl to set
		 */
		public void setBaseUrl(String baseUrl) {
			this.baseUrl = baseUrl;
		}

		/**
		 * @return the description
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * @param description
		 *            the description to set
		 */
		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * @return the displayName
		 */
		public String getDisplayName() {
			return displayName;
		}

		/**
		 * @param displayName
		 *            the displayName to set
		 */
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * @return the isCurrentPage
		 */
		public boolean isCurrentPage() {
			return isCurrentPage;
		}

		/**
		 * @param isCurrentPage
		 *            the isCurrentPage to set
		 */
		public void setCurrentPage(boolean isCurrentPage) {
			this.isCurrentPage = isCurrentPage;
		}

		/**
		 * @return the pageOffset
		 */
		public int getPageOffset() {
			return pageOffset;
		}

		/**
		 * @param pageOffset
		 *            the pageOffset to set
		 */
		public void setPageOffset(int pageOffset) {
			this.pageOffset = pageOffset;
		}

		/**
		 * @return the pageNumber
		 */
		public int getPageNumber() {
			return pageNumber;
		}

		/**
		 * @param pageNumber
		 *            the pageNumber to set
		 */
		public void setPageNumber(int pageNumber) {
			this.pageNumber = pageNumber;
		}

		/**
		 * @return the parameterName
		 */
		public String getParameterName() {
			return parameterName;
		}

		/**
		 * @param parameterName
		 *            the parameterName to set
		 */
		public void setParameterName(String parameterName) {
			this.parameterName = parameterName;
		}
	}

	/**
	 * @return the next
	 */
	public FacetPage getNext() {
		return next;
	}

	/**
	 * @param next
	 *            the next to set
	 */
	public void setNext(FacetPage next) {
		this.next = next;
	}

	/**
	 * @param displayAllPages
	 *            the displayAllPages to set
	 */
	public void setDisplayAllPages(boolean displayAllPages) {
		this.displayAllPages = displayAllPages;
	}

	/**
	 * @return the previous
	 */
	public FacetPage getPrevious() {
		return previous;
	}

	/**
	 * @param previous
	 *            the previous to set
	 */
	public void setPrevious(FacetPage previous) {
		this.previous = previous;
	}

	/**
	 * @return the parameterName
	 */
	public String getParameterName() {
		return parameterName;
	}

	/**
	 * @param parameterName
	 *            the parameterName to set
	 */
	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
}
