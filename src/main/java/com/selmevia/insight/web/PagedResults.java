/*
 * Computes the page links for a result list split into fixed-size pages, driven by an offset query
 * parameter. After construction, an initialize method reads the offset and snaps it to a page
 * boundary inside the result range. It then derives the current page and the page count, and
 * constructPages fills the pages list and the next and previous links. Each Page holds a 1-based
 * number, its start offset and the base URL to which getUrl appends the offset parameter. The
 * pages list is created once in the constructor and only appended to, so each instance should be
 * initialized only once.
 */
package com.selmevia.insight.web;

import com.selmevia.insight.core.domain.search.SearchResult;
import com.selmevia.insight.core.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.math.NumberUtils;

/**
 * This class has several helper methods and properties used to page through blocks of information
 *
 */
public class PagedResults {

    /**
     * URL parameter name that refers to the start point, i.e. offset of the first element in a page.
     */
    public static final String PARAMETER_OFFSET = ParameterManager.ParamNames.os.toString();

    /**
     * A value below 1 means every page is shown. Otherwise it caps the number of links, counting
     * two links at each end plus the current page.
     */
    protected int numberOfPagesToDisplay;
    protected int totalNumberOfPages;
    /**
     * Used as a divisor throughout initialize and constructPage, so it must be positive; zero
     * throws ArithmeticException.
     */
    protected int pageSize;
    protected int offset;
    protected int totalNumberOfResults;
    /**
     * Holds the raw requested offset plus pageSize, taken before the offset is rounded or clamped.
     */
    protected int currentNumberOfResults;
    protected int currentPage;
    protected boolean displayAllPages;
    protected String baseUrl;
    protected List<Page> pages;

    protected Page next;
    protected Page previous;
    
    /**
     * The query parameter that is read for the offset and written into page URLs. Change it with
     * setParameterName before initialize so that reading and writing agree.
     */
    protected String parameterName = PARAMETER_OFFSET;

    public PagedResults(int numberOfPagesToDisplay, int pageSize) {
        this.numberOfPagesToDisplay = numberOfPagesToDisplay;
        this.pageSize = pageSize;
        pages = new ArrayList<Page>();
        displayAllPages = numberOfPagesToDisplay < 1;
    }

    /**
     * Initializes a Page base on the results of a SearchResult.
     *
     * @param request HttpServletRequest of the user.
     * @param sr      Result from the server after the user initiate a search.
     *
     */
    public void initialize(HttpServletRequest request, SearchResult sr) {
        // Does nothing when either argument is null, which leaves the pages list empty. The int
        // overload re-reads the offset from the parameter named by getParameterName.
        if (sr != null && request != null) {
            offset = ParameterManager.getOffset(request, 0);
            totalNumberOfResults = sr.getResultIds() != null ? sr.getResultIds().length : sr.getResults().size();

            initialize(request, totalNumberOfResults);
        }
    }

    public void initialize(HttpServletRequest request, int totalNumberOfResults) {
        // NumberUtils.toInt returns 0 for a missing or non-numeric parameter.
        offset = NumberUtils.toInt(request.getParameter(getParameterName()), 0);
        currentNumberOfResults = offset + pageSize;

        // Example with pageSize 10: offset 25 becomes 20. A negative offset of -15 becomes -10
        // here, because Java division truncates toward zero, and is then set to 0 below.
        if (offset % pageSize != 0) {
            offset = (offset / pageSize) * pageSize; // round down. These should always be pageSize multiples
        }
        // An offset past the end moves to the first item of the last page: 47 results and offset
        // 60 give (46 / 10) * 10 = 40. With 0 results, (-1 / 10) is 0, so the offset becomes 0.
        if (offset >= totalNumberOfResults) {
            offset = ((totalNumberOfResults - 1) / pageSize) * pageSize;
        } else if (offset < 0) {
            offset = 0;
        }

        if (request != null) {
            baseUrl = request.getRequestURL().toString();
            baseUrl = UrlUtils.appendParameters(baseUrl, request, new String[]{getParameterName()});

            this.totalNumberOfResults = totalNumberOfResults;
            currentPage = offset / pageSize;
            // Ceiling division: 47 results give 4 full pages plus 1 partial page, so 5 pages; 0
            // results give 0 pages.
            totalNumberOfPages = totalNumberOfResults / pageSize;

            if (totalNumberOfResults % pageSize != 0) {
                totalNumberOfPages += 1;
            }
            constructPages(request);
        }
    }

    private void constructPages(HttpServletRequest request) {
        // The number of links displayed for the first or last, etc
        int requiredStartEnd = 2;
        int start = 0;
        int end = totalNumberOfPages;
        // Shows every page when allowed or when the count fits the limit. Otherwise it builds a
        // window around the current page and then adds the first two and the last two pages.
        if (displayAllPages || totalNumberOfPages <= numberOfPagesToDisplay) {
            for (int i = 0; i < totalNumberOfPages; i++) {
                pages.add(constructPage(i, request));
            }
        } else {
            // Example: with limit 9, 20 pages and current page 10, remaining is 4, before 2 and
            // after 2. The window is 8..12, and the loop below adds 0 and 1 in front and 18 and 19
            // after, giving 9 links.
            int remaining = numberOfPagesToDisplay - (requiredStartEnd * 2) - 1; // -1 for the current page
            int before = remaining / 2; // Control about and below bounds
            int after = remaining - before;
            start = currentPage - before;
            end = currentPage + after;
            // The window is clipped at the edges, not shifted. With current page 0 the window
            // holds only page 2, so the links are 0, 1, 2, 18, 19.
            if (currentPage < requiredStartEnd || start < requiredStartEnd) {
                start = requiredStartEnd;
            }
            if (currentPage > totalNumberOfPages - requiredStartEnd - 1 ||
                    end > totalNumberOfPages - requiredStartEnd - 1) {
                end = totalNumberOfPages - requiredStartEnd - 1;
            }
            for (int i = start; i <= end; i++) {
                pages.add(constructPage(i, request));
            }
            // Inserting at index 0 while i counts down keeps the front pages in the order 0 then
            // 1. Appending gives 18 then 19 when there are 20 pages.
            for (int i = requiredStartEnd; i > 0; i--) {
                pages.add(0, constructPage(i - 1, request));
                pages.add(constructPage(totalNumberOfPages - i, request));
            }
        }
        // A next link exists only before the last page and takes its label from the NEXT message;
        // the previous link keeps its page-number label. With 0 pages, neither is set.
        if (currentPage < totalNumberOfPages - 1) {
            next = constructPage(currentPage + 1, request);
            next.setDisplayName(MessageManager.getMessage(MessageManager.MessageKeys.NEXT, request));
        }
        if (currentPage != 0) {
            previous = constructPage(currentPage - 1, request);
        }
    }

    /**
     * Converts a 0-based index into a Page: index 3 with pageSize 10 gives page number 4 at offset
     * 30. The page is marked current when the index equals currentPage.
     */
    private Page constructPage(int index, HttpServletRequest request) {
        int adjustedIndex = index;
        int startPosition = (index) * pageSize;

        adjustedIndex++; // index starts at 0 but pages should start a 1
        return new Page(adjustedIndex, baseUrl, getParameterName(), startPosition, index == currentPage, request);

    }

    /**
     * A link value bound to its outer PagedResults instance. getUrl combines baseUrl with
     * parameterName set to pageOffset.
     */
    public class Page {

        private int pageNumber;
        private String displayName;
        private String description;
        private String baseUrl;
        private int pageOffset;
        private boolean isCurrentPage;
        private String parameterName;

        public Page(int pageNumber, String displayName, String description, String baseUrl, String parameterName, int pageOffset, boolean isCurrentPage) {
            setPageNumber(pageNumber);
            setDisplayName(displayName);
            setDescription(description);
            setBaseUrl(baseUrl);
            setParameterName(parameterName);
            setPageOffset(pageOffset);
            setCurrentPage(isCurrentPage);
        }

        public Page(int pageNumber, String description, String baseUrl, String parameterName, int pageOffset, boolean isCurrentPage) {
            // Uses the page number as the visible label.
            this(pageNumber, String.valueOf(pageNumber), description, baseUrl, parameterName, pageOffset, isCurrentPage);
        }

        public Page(int pageNumber, String baseUrl, String parameterName, int pageOffset, boolean isCurrentPage, HttpServletRequest request) {
            // Takes the description from the DEFAULT_DESCRIPTION message with the 1-based page
            // number as its argument, which requires the request's web context.
            this(pageNumber, MessageManager.getMessage(MessageManager.MessageKeys.DEFAULT_DESCRIPTION, pageNumber, request), baseUrl, parameterName, pageOffset, isCurrentPage);
        }

        public String getUrl() {
            return UrlUtils.appendParameter(this.baseUrl, getParameterName(), this.pageOffset);
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public boolean isCurrentPage() {
            return isCurrentPage;
        }

        public void setCurrentPage(boolean isCurrentPage) {
            this.isCurrentPage = isCurrentPage;
        }

        public int getPageOffset() {
            return pageOffset;
        }

        public void setPageOffset(int pageOffset) {
            this.pageOffset = pageOffset;
        }
        
        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }

        public String getParameterName() {
            return parameterName;
        }

        public void setParameterName(String parameterName) {
            this.parameterName = parameterName;
        }

    }

    public List<Page> getPages() {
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

    public Page getNext() {
        return next;
    }

    public void setNext(Page next) {
        this.next = next;
    }

    public Page getPrevious() {
        return previous;
    }

    public void setPrevious(Page previous) {
        this.previous = previous;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
}
