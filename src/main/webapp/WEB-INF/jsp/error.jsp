<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="error.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<h1><spring:message code="error.title"/></h1>
<p><spring:message code="error.text"/></p>
<c:if test="${not empty exception}"><p class="exception"><c:out value="${exception}"/></p></c:if>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
