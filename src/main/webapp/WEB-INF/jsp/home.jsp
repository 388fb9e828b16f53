<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="home.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<h1><spring:message code="home.title"/></h1>
<c:if test="${not empty sessionScope.EXTENDED_COLLECTION_PROPERTIES.introductionText}">
<p id="introduction"><c:out value="${sessionScope.EXTENDED_COLLECTION_PROPERTIES.introductionText}"/></p>
</c:if>

<c:if test="${not empty publicCollectionList}">
<h2><spring:message code="home.publicCollections"/></h2>
<ul id="publicCollections">
<c:forEach items="${publicCollectionList}" var="mc">
  <li><a href="<i:mediaCollectionURL value="${mc}"/>"><c:out value="${mc.collectionName}"/></a>
    (<a href="<i:mediaCollectionHomePageURL value="${mc}"/>"><c:out value="${mc.abbreviatedName}"/></a>)</li>
</c:forEach>
</ul>
</c:if>
<c:if test="${not empty privateCollectionList}">
<h2><spring:message code="home.privateCollections"/></h2>
<ul id="privateCollections">
<c:forEach items="${privateCollectionList}" var="mc">
  <li><a href="<i:mediaCollectionURL value="${mc}"/>"><c:out value="${mc.collectionName}"/></a>
    (<a href="<i:mediaCollectionHomePageURL value="${mc}"/>"><c:out value="${mc.abbreviatedName}"/></a>)</li>
</c:forEach>
</ul>
</c:if>

<h2><spring:message code="home.previewMedia"/></h2>
<div id="previewMedia">
<c:forEach items="${previewMedia}" var="m">
  <a href="<i:detailURL id="${m.identity}"/>" title="<c:out value="${m.displayName}"/>"><img src="<c:out value="${m.urlSize0}"/>" alt="<c:out value="${m.displayName}"/>"></a>
</c:forEach>
<c:if test="${empty previewMedia}"><spring:message code="home.noMedia"/></c:if>
</div>

<h2><spring:message code="home.facets"/></h2>
<div id="facets">
<c:forEach items="who,what,where,when" var="type">
  <h3><spring:message code="home.facets.${type}"/></h3>
  <ul class="${type}">
  <c:forEach items="${facets[type]}" var="f">
    <li><a href="<i:browseByTitleW4URL type="${type}" value="${f.value}"/>"><c:out value="${f.value}"/></a> (${f.count})</li>
  </c:forEach>
  </ul>
</c:forEach>
</div>

<p><a href="<i:browseAllURL/>"><spring:message code="header.browseAll"/></a> (${searchResult.size})</p>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
