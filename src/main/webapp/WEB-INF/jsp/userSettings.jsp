<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="userSettings.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%-- formBackingObject: the user (after errors, the values given); saving goes back to returnUrl, else here, and adds
     the media mid (carried from "log in and add to my default group") to the default group chosen --%>
<h1><spring:message code="userSettings.title"/></h1>
<c:if test="${not empty param.messageKey}"><p class="message"><spring:message code="${param.messageKey}" text="" htmlEscape="true"/></p></c:if>
<c:if test="${not empty errors}"><ul class="errors"><c:forEach items="${errors}" var="e"><li><c:out value="${e.defaultMessage}"/></li></c:forEach></ul></c:if>
<c:set var="u" value="${formBackingObject}"/>
<form method="post" action="${app}<spring:message code="link.user.setttings.url"/>">
  <input type="hidden" name="formSubmit" value="true">
  <input type="hidden" name="returnUrl" value="<c:out value="${empty returnUrl ? pageContext.request.requestURL : returnUrl}"/>">
  <c:if test="${not empty param.mid}"><input type="hidden" name="mid" value="<c:out value="${param.mid}"/>"></c:if>
  <p><label><spring:message code="userSettings.label.firstName"/> <input type="text" name="firstName" value="<c:out value="${u.firstName}"/>"></label></p>
  <p><label><spring:message code="userSettings.label.lastName"/> <input type="text" name="lastName" value="<c:out value="${u.lastName}"/>"></label></p>
  <p><label><spring:message code="userSettings.label.email"/> <input type="text" name="email" value="<c:out value="${u.email}"/>"></label></p>
  <p><label><spring:message code="register.defaultPageSize"/> <input type="text" name="defaultPageSize" value="${u.defaultPageSize}"></label></p>
  <p><label><spring:message code="register.defaultThumbnailSize"/> <input type="text" name="defaultThumbnailSize" value="${u.defaultThumbnailSize}"></label></p>
  <p><label><spring:message code="userSettings.label.defaultGroup"/> <select name="defaultGroupId">
    <option value="0"><spring:message code="userSettings.label.none"/></option>
    <c:forEach items="${userGroups}" var="g"><option value="${g.id}"<c:if test="${g.id == u.defaultGroupId}"> selected</c:if>><c:out value="${g.displayName}"/></option></c:forEach>
  </select></label>
  <c:if test="${empty userGroups}"><%-- the group form (my default group preset) comes back here with mid and returnUrl --%>
    <c:set var="server" value="${pageContext.request.scheme}://${header.host}${app}"/><spring:message code="link.user.setttings.url" var="settingsPath"/>
    <c:url var="settingsUrl" value="${server}${settingsPath}"><c:param name="mid" value="${param.mid}"/><c:param name="returnUrl" value="${returnUrl}"/></c:url>
    <c:url var="createGroupUrl" value="${server}/group/create"><c:param name="returnUrl" value="${settingsUrl}"/></c:url>
    <a href="<c:out value="${createGroupUrl}"/>"><spring:message code="groups.create.title"/></a></c:if></p>
  <p><spring:message code="userSettings.label.defaultCollections"/>
  <c:forEach items="${u.mediaCollections}" var="mc"><c:set var="checked" value=""/><c:forEach items="${u.defaultCollectionIds}" var="id"><c:if test="${id == mc.id}"><c:set var="checked" value=" checked"/></c:if></c:forEach>
    <label><input type="checkbox" name="defaultCollectionIds" value="<c:out value="${mc.id}"/>"${checked}> <c:out value="${mc.collectionName}"/></label></c:forEach></p>
  <p><label><spring:message code="userSettings.label.password"/> <input type="password" name="password"></label>
    <label><spring:message code="userSettings.label.passwordConfirm"/> <input type="password" name="passwordConfirm"></label>
    <spring:message code="userSettings.label.password.keep"/></p>
  <p><input type="submit" value="<spring:message code="userSettings.submit"/>"></p>
</form>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
