<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="presentations.password.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%--
  The presentation asked for (session presentationId) has a password. The form asks for its slide show
  again with presentationPassword; a wrong password comes back here with errorMessage.
--%>
<h1><spring:message code="presentations.password.title"/></h1>
<c:if test="${not empty errorMessage}"><p class="error"><c:out value="${errorMessage}"/></p></c:if>
<form method="post" action="<i:presentationURL value="${sessionScope.presentationId}"/>">
  <input type="hidden" name="pid" value="${sessionScope.presentationId}">
  <p><label><spring:message code="presentations.create.password"/> <input type="password" name="presentationPassword"></label>
    <input type="submit" value="<spring:message code="presentations.password.submit"/>"></p>
</form>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
