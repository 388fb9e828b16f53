<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="browse.title.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %><%--
  Browse by title: the who/what/where/when values that start with the letter, in pages named by their range
  ("An-Ar"); a page shows the values from its offset plus "addition" up to offset plus facetsToDisplay.
--%>
<h1><spring:message code="browse.title.title"/>: <c:out value="${title}"/></h1>
<%@ include file="/WEB-INF/jsp/include/titleLetters.jspf" %>
<c:choose>
<c:when test="${empty facetPagedResults or facetPagedResults.totalNumberOfResults == 0}"><p><spring:message code="home.noMedia"/></p></c:when>
<c:otherwise>
  <c:if test="${facetPagedResults.totalNumberOfPages > 1}">
  <p class="pager">
  <c:forEach items="${facetPagedResults.pages}" var="p"><c:choose>
    <c:when test="${p.currentPage}"><strong><c:out value="${p.displayName}"/></strong></c:when>
    <c:otherwise><a href="<c:out value="${p.url}"/>"><c:out value="${p.displayName}"/></a></c:otherwise>
  </c:choose> </c:forEach>
  </p>
  </c:if>
  <ul id="titles">
  <c:forEach items="${sortedFacets.facets}" var="f" begin="${facetPagedResults.offset + addition}" end="${facetPagedResults.offset + facetsToDisplay}">
    <c:set var="type" value="${fn:toLowerCase(f.type)}"/>
    <li><a href="<i:browseByTitleW4URL type="${type}" value="${f.value}"/>"><c:out value="${f.value}"/></a>
      (<spring:message code="home.facets.${type}"/>, ${f.count})</li>
  </c:forEach>
  </ul>
</c:otherwise>
</c:choose>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
