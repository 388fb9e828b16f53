<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="slideShow.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %><%--
  The slide show of a presentation: its slides with their pictures, placed by their position and size
  (fractions of the slide). /slideshow/slides?pid= answers the slides as JSON. A presentation that cannot
  be seen gives an empty model.
--%>
<c:choose>
<c:when test="${empty presentation}"><p class="error"><spring:message code="common.unknow.or.insufficient.privilege"/></p></c:when>
<c:otherwise>
<h1><spring:message code="slideShow.title"/>: <c:out value="${title}"/></h1>
<p><c:out value="${presentation.description}"/>
<c:if test="${not empty returnUrl}">| <a href="<c:out value="${returnUrl}"/>"><spring:message code="slideShow.back"/></a></c:if>
| <a href="${app}/slideshow/slides?pid=${presentation.id}"><spring:message code="presentations.slides.json"/></a></p>
<div id="slides">
<c:forEach items="${slides}" var="s" varStatus="st">
  <div class="slide" id="slide${st.index}" style="position:relative;width:800px;height:600px;border:1px solid #999">
    <p>${st.count} / ${maxNumMedia} <c:out value="${s.description}"/></p>
    <c:forEach items="${s.slideImages}" var="si">
      <img src="<c:out value="${si.media.largestUrlAvailable}"/>" alt="<c:out value="${si.media.displayName}"/>"
       style="position:absolute;left:${si.positionX * 800}px;top:${si.positionY * 600}px;width:${si.width * 800}px;height:${si.height * 600}px;z-index:${si.stackOrder}">
    </c:forEach>
  </div>
</c:forEach>
</div>
</c:otherwise>
</c:choose>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
