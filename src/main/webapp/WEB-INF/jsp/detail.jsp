<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %><c:set
 var="titleKey" value="detail.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %><%--
  One media item: its image in the sizes the credentials allow, its field values and the image information
  (metadata) from the collection server. An item without an image is unknown here or not allowed.
--%>
<c:choose>
<c:when test="${not empty errorMessage}"><p class="error"><c:out value="${errorMessage}"/></p></c:when>
<c:when test="${empty media or empty media.largestUrlAvailable}"><p class="error"><spring:message code="common.unknow.or.insufficient.privilege"/></p></c:when>
<c:otherwise>
<h1><c:out value="${media.displayTitle}" default="${media.identity}"/></h1>
<div id="image"><img src="<c:out value="${media.largestUrlAvailable}"/>" alt="<c:out value="${media.displayTitle}"/>"></div>
<%@ include file="/WEB-INF/jsp/include/mediaGroupActions.jspf" %>
<p id="sizes"><spring:message code="detail.sizes"/>:
<c:forEach items="${media.fullImageUrls}" var="u" varStatus="s"><a href="<c:out value="${u}"/>">${s.index}</a> </c:forEach>
</p>
<c:if test="${noInfo}"><p><spring:message code="detail.noInfo"/></p></c:if>
<table id="fields">
<c:forEach items="${media.fieldValues}" var="v"><c:if test="${not v.metaData}">
  <tr><th><c:out value="${v.field.displayName}"/></th>
    <td><c:choose><c:when test="${v.field.dateField}"><fmt:formatDate value="${v.value}" pattern="yyyy-MM-dd"/></c:when><c:otherwise><c:out value="${v.value}"/></c:otherwise></c:choose></td></tr>
</c:if></c:forEach>
</table>
<h2><spring:message code="detail.metaData"/></h2>
<table id="metaData">
<c:forEach items="${media.fieldValues}" var="v"><c:if test="${v.metaData}">
  <tr><th><c:out value="${v.field.displayName}"/></th><td><c:out value="${v.value}"/></td></tr>
</c:if></c:forEach>
</table>
<c:if test="${not empty media.collection}">
<p><spring:message code="detail.collection"/>: <a href="<i:mediaCollectionURL value="${media.collection}"/>"><c:out value="${media.collection.collectionName}"/></a></p>
</c:if>
</c:otherwise>
</c:choose>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
