<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="group.thumbnailView.default.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%-- One group's items, page by page (os, pgs), with its slide show, zip export and, for its owner, manage
     and organize. --%>
<h1><c:out value="${title}"/></h1>
<c:if test="${not empty errorMessage}"><p class="error"><c:out value="${errorMessage}"/></p></c:if>
<c:if test="${not empty group}">
<c:if test="${not empty group.description}"><p id="description"><c:out value="${group.description}"/></p></c:if>
<p id="groupActions"><a href="<i:slideShowURL value="${group}"/>"><spring:message code="thumbnails.slideShow"/></a>
  <c:if test="${sessionScope.AUTHENTICATED_ENTITY.credentials.exportAllowed}">| <a href="<i:exportURL value="${group}"/>"><spring:message code="groups.export"/></a></c:if>
  <c:if test="${loggedIn and group.userId == entity.id}">| <a href="${app}/group/manage?mgid=${group.id}"><spring:message code="groups.manage"/></a>
    | <a href="${app}/group/organize?mgid=${group.id}"><spring:message code="groups.organize"/></a></c:if>
  | <a href="${app}<spring:message code="link.groups.url"/>"><spring:message code="groups.title"/></a></p>
</c:if>
<c:if test="${not empty pagedResults}">
<p id="pageOptions"><spring:message code="thumbnails.count" arguments="${pagedResults.totalNumberOfResults}"/> |
  <spring:message code="thumbnails.pageSize"/>:
  <c:forEach items="10,20,50,100" var="size"><a href="<i:thumbnailURL value="${pageContext.request.requestURI}" pgs="${size}"/>"<c:if
   test="${size == pagedResults.pageSize}"> class="current"</c:if>>${size}</a> </c:forEach></p>
</c:if>
<div id="thumbnails">
<c:forEach items="${searchResult.results}" var="r">
  <div class="thumbnail">
    <a href="<i:detailURL id="${r.identity}"/>"><img src="<c:out value="${r.urlSize0}"/>" alt="<c:out value="${r.displayName}"/>"></a>
    <div class="preview"><c:out value="${r.displayName}"/></div>
  </div>
</c:forEach>
</div>
<%@ include file="/WEB-INF/jsp/include/pager.jspf" %>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
