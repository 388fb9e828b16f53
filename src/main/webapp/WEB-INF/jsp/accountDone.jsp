<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="${doneKey}"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%-- logged in, logged out, registered: doneKey comes from the view in views.properties --%>
<h1><spring:message code="${doneKey}"/></h1>
<p><a href="<i:homePageURL/>"><spring:message code="header.home"/></a></p>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
