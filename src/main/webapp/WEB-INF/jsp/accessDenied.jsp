<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="accessDenied.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<h1><spring:message code="accessDenied.title"/></h1>
<p><spring:message code="accessDenied.text"/></p>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
