<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="register.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%-- the form, again with the errors and the values given (the two passwords are not given back) --%>
<h1><spring:message code="register.title"/></h1>
<c:if test="${not empty errors}"><ul class="errors"><c:forEach items="${errors}" var="e"><li><c:out value="${e.defaultMessage}"/></li></c:forEach></ul></c:if>
<form method="post" action="${app}/register">
  <input type="hidden" name="formSubmit" value="true">
  <p><label><spring:message code="register.username"/> <input type="text" name="username" value="<c:out value="${username}"/>"></label></p>
  <p><label><spring:message code="register.password"/> <input type="password" name="password"></label></p>
  <p><label><spring:message code="register.password.confirm"/> <input type="password" name="passwordConfirm"></label></p>
  <p><label><spring:message code="register.first.name"/> <input type="text" name="firstName" value="<c:out value="${firstName}"/>"></label></p>
  <p><label><spring:message code="register.last.name"/> <input type="text" name="lastName" value="<c:out value="${lastName}"/>"></label></p>
  <p><label><spring:message code="register.email"/> <input type="text" name="email" value="<c:out value="${email}"/>"></label></p>
  <p><label><spring:message code="register.defaultPageSize"/> <input type="text" name="defaultPageSize" value="<c:out value="${empty defaultPageSize ? 20 : defaultPageSize}"/>"></label></p>
  <p><label><spring:message code="register.defaultThumbnailSize"/> <input type="text" name="defaultThumbnailSize" value="<c:out value="${empty defaultThumbnailSize ? 1 : defaultThumbnailSize}"/>"></label></p>
  <p><input type="submit" value="<spring:message code="header.register"/>"></p>
</form>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
