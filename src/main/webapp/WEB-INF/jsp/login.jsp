<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="login.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%-- the log-in form of /login and of its two variants, which carry the media id or the group id along --%>
<h1><spring:message code="login.title"/></h1>
<c:if test="${not empty loginMessage}"><p class="message"><spring:message code="${loginMessage}" text="${loginMessage}" htmlEscape="true"/></p></c:if>
<c:set var="action" value="/login"/>
<c:if test="${addMediaToDefaultGroup}"><c:set var="action" value="/login/addMediaToDefaultGroup"/></c:if>
<c:if test="${cloneMediaGroup}"><c:set var="action" value="/login/cloneMediaGroup"/></c:if>
<form method="post" action="${app}${action}">
  <input type="hidden" name="returnUrl" value="<c:out value="${returnUrl}"/>">
  <c:if test="${addMediaToDefaultGroup}"><input type="hidden" name="mid" value="<c:out value="${mediaId}"/>"></c:if>
  <c:if test="${cloneMediaGroup}"><input type="hidden" name="mgid" value="<c:out value="${mediaGroupId}"/>"></c:if>
  <p><label><spring:message code="register.username"/> <input type="text" name="username" value="<c:out value="${username}"/>"></label></p>
  <p><label><spring:message code="register.password"/> <input type="password" name="password"></label></p>
  <p><input type="submit" value="<spring:message code="header.login"/>"></p>
</form>
<p><a href="${app}/forgotPassword"><spring:message code="login.forgotPassword.link"/></a>
<c:if test="${sessionScope.appConfig.registrationEnabled}">| <a href="${app}/register"><spring:message code="header.register"/></a></c:if></p>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
