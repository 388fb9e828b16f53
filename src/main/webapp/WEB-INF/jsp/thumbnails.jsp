<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="thumbnails.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %><%--
  The thumbnail pages: view all (thumbnailView), one collection (collectionThumbnailView) and search results
  (searchThumbnailView). The model's thumbnailViewUrlKey names the page, so the facets narrow this page with
  who/what/where/when segments; paging, page size and sort keep the page's own URL. Links that carry
  parameters start from the absolute page URL, so that c:url adds no session id to them.
--%><c:set var="pageUrl" value="${pageContext.request.requestURL}"/><c:set
 var="w4Page"><spring:message code="${thumbnailViewUrlKey}"/></c:set>
<h1><c:out value="${title}"/></h1>
<c:if test="${not empty errorMessage}"><p class="error"><c:out value="${errorMessage}"/></p></c:if>

<c:if test="${not empty pagedResults}">
<p id="pageOptions">
  <spring:message code="thumbnails.count" arguments="${pagedResults.totalNumberOfResults}"/> |
  <spring:message code="thumbnails.pageSize"/>:
  <c:forEach items="10,20,50,100" var="size"><a href="<i:thumbnailURL value="${pageContext.request.requestURI}" pgs="${size}"/>"<c:if
   test="${size == pagedResults.pageSize}"> class="current"</c:if>>${size}</a> </c:forEach>
  | <spring:message code="thumbnails.sortBy"/>:
  <c:forEach items="${mediaFields}" var="f"><c:if test="${f.sortable}"><a href="<c:url value="${pageUrl}"><c:if
   test="${not empty param.q}"><c:param name="q" value="${param.q}"/></c:if><c:param name="sort" value="${f.fieldName}"/></c:url>"<c:if
   test="${f.fieldName == param.sort}"> class="current"</c:if>><c:out value="${f.displayName}"/></a> </c:if></c:forEach>
  <c:choose>
    <c:when test="${not empty mediaCollection}">| <a href="${app}<spring:message code="link.slideShow.collection.url"/>/<c:out value="${collectionName}"/>"><spring:message code="thumbnails.slideShow"/></a></c:when>
    <c:when test="${not empty param.q}">| <a href="<i:slideShowURL value="${param.q}"/>"><spring:message code="thumbnails.slideShow"/></a><c:if
     test="${sessionScope.AUTHENTICATED_ENTITY.credentials.exportAllowed}"> | <a href="<i:exportURL value="${param.q}"/>"><spring:message code="groups.export"/></a></c:if></c:when>
  </c:choose>
</p>
</c:if>

<div id="thumbnails">
<c:forEach items="${searchResult.results}" var="r">
  <div class="thumbnail">
    <a href="<i:detailURL id="${r.identity}"/>"><img src="<c:out value="${r.urlSize0}"/>" alt="<c:out value="${r.displayName}"/>"></a>
    <div class="preview">
    <c:forEach items="${r.previewFieldValues}" var="v"><c:if test="${not v.field.dateField}"><c:out value="${v.value}"/><br></c:if></c:forEach>
    </div>
  </div>
</c:forEach>
</div>

<%@ include file="/WEB-INF/jsp/include/pager.jspf" %>

<c:if test="${not empty facets}">
<h2><spring:message code="thumbnails.narrowBy"/></h2>
<div id="facets">
<c:forEach items="who,what,where,when" var="type">
  <c:if test="${not empty facets[type]}">
  <h3><spring:message code="home.facets.${type}"/></h3>
  <ul class="${type}">
  <c:forEach items="${facets[type]}" var="f">
    <c:set var="narrowed"><i:w4URLAdder page="${w4Page}" url="${pageContext.request.requestURI}" addition="?${type}=${f.value}"/></c:set>
    <c:if test="${not empty param.q}"><c:url var="narrowed" value="${narrowed}"><c:param name="q" value="${param.q}"/></c:url></c:if>
    <li><a href="<c:out value="${fn:replace(narrowed, ' ', '+')}"/>"><c:out value="${f.value}"/></a> (${f.count})</li>
  </c:forEach>
  </ul>
  </c:if>
</c:forEach>
</div>
</c:if>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
