<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="maintenance.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<h1><spring:message code="maintenance.title"/></h1>
<p><spring:message code="maintenance.text"/></p>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
