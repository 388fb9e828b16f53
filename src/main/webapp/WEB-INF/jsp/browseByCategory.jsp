<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="browse.category.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %><%--
  Browse by category: the who/what/where/when values of the media in context, each list with its own pager
  (pagedResults1..4, offsets os1..os4); a value links to all media narrowed by it.
--%>
<h1><spring:message code="browse.category.title"/></h1>
<%@ include file="/WEB-INF/jsp/include/titleLetters.jspf" %>
<c:if test="${empty facets}"><p><spring:message code="home.noMedia"/></p></c:if>
<c:if test="${not empty facets}">
<c:forEach items="who,what,where,when" var="type" varStatus="s">
  <c:set var="pagerName">pagedResults${s.count}</c:set><c:set var="pager" value="${requestScope[pagerName]}"/>
  <h2><spring:message code="home.facets.${type}"/></h2>
  <ul class="${type}">
  <c:forEach items="${facets[type]}" var="f" begin="${pager.offset}" end="${pager.offset + pager.pageSize - 1}">
    <li><a href="<i:browseByTitleW4URL type="${type}" value="${f.value}"/>"><c:out value="${f.value}"/></a> (${f.count})</li>
  </c:forEach>
  </ul>
  <c:if test="${pager.totalNumberOfPages > 1}">
  <p class="pager">
  <c:forEach items="${pager.pages}" var="p"><c:choose>
    <c:when test="${p.currentPage}"><strong><c:out value="${p.displayName}"/></strong></c:when>
    <c:otherwise><a href="<c:out value="${p.url}"/>"><c:out value="${p.displayName}"/></a></c:otherwise>
  </c:choose> </c:forEach>
  </p>
  </c:if>
</c:forEach>
</c:if>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
