<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="advancedSearch.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %><%--
  The advanced search page behind link.search.url (no handler: a plain form that sends q to the search).
--%>
<h1><spring:message code="advancedSearch.title"/></h1>
<form method="get" action="${app}<spring:message code="link.view.search.url"/>">
  <label for="q"><spring:message code="advancedSearch.query"/></label>
  <input type="text" id="q" name="q" size="60" value="<c:out value="${param.q}"/>">
  <input type="submit" value="<spring:message code="header.search"/>">
</form>
<p><spring:message code="advancedSearch.help" htmlEscape="true"/></p>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
