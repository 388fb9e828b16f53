<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="comingSoon.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<h1><spring:message code="comingSoon.title"/></h1>
<p><spring:message code="comingSoon.text"/></p>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
