<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="slideShow.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %><%--
  The slide show of a group, a search or a collection: the first batch of items. The handler answers the
  next batch as JSON to the same URL with batch=1 and os=<items shown>; a group that cannot be seen gives
  an empty model.
--%>
<c:choose>
<c:when test="${empty title}"><p class="error"><spring:message code="common.unknow.or.insufficient.privilege"/></p></c:when>
<c:otherwise>
<h1><spring:message code="slideShow.title"/>: <c:out value="${title}"/></h1>
<p><spring:message code="slideShow.count" arguments="${fn:length(media)},${maxNumMedia}"/>
<c:if test="${not empty returnUrl}">| <a href="<c:out value="${returnUrl}"/>"><spring:message code="slideShow.back"/></a></c:if></p>
<div id="slides">
<c:forEach items="${media}" var="m" varStatus="s">
  <div class="slide" id="slide${s.index}">
    <a href="<i:detailURL id="${m.identity}"/>"><img src="<c:out value="${m.largestUrlAvailable}"/>" alt="<c:out value="${m.displayName}"/>"></a>
    <p>${s.count} / ${maxNumMedia} <c:out value="${m.displayName}"/></p>
  </div>
</c:forEach>
</div>
<c:if test="${maxNumMedia > fn:length(media)}">
<p><a href="<c:url value="${pageContext.request.requestURL}"><c:if test="${not empty param.q}"><c:param name="q" value="${param.q}"/></c:if><c:if
 test="${not empty param.batchSize}"><c:param name="batchSize" value="${param.batchSize}"/></c:if><c:param
 name="batch" value="1"/><c:param name="os" value="${fn:length(media)}"/></c:url>"><spring:message code="slideShow.nextBatch"/></a></p>
</c:if>
</c:otherwise>
</c:choose>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
