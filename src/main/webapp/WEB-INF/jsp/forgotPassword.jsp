<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="forgotPassword.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<h1><spring:message code="forgotPassword.title"/></h1>
<c:if test="${not empty loginMessage}"><p class="message"><spring:message code="${loginMessage}"/></p></c:if>
<p><spring:message code="forgotPassword.text"/></p>
<form method="post" action="${app}/forgotPassword">
  <p><label><spring:message code="register.email"/> <input type="text" name="email" value="<c:out value="${param.email}"/>"></label></p>
  <p><input type="submit" value="<spring:message code="forgotPassword.submit"/>"></p>
</form>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
