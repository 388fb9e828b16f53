<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="groups.password.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%--
  The group asked for (session groupId) has a password. The form asks for the page that was asked for
  (request attribute returnUrl, else the group's page) again with mediaGroupPassword; a wrong password
  comes back here with errorMessage.
--%>
<h1><spring:message code="groups.password.title"/></h1>
<c:if test="${not empty errorMessage}"><p class="error"><c:out value="${errorMessage}"/></p></c:if>
<c:set var="target" value="${requestScope.returnUrl}"/>
<c:if test="${empty target}"><c:set var="target"><i:groupURL value="${sessionScope.groupId}"/></c:set></c:if>
<form method="post" action="<c:out value="${target}"/>">
  <input type="hidden" name="mgid" value="${sessionScope.groupId}">
  <p><label><spring:message code="mediaGroups.properties.password"/> <input type="password" name="mediaGroupPassword"></label>
    <input type="submit" value="<spring:message code="groups.password.submit"/>"></p>
</form>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
