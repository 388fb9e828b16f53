<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="${cloneGroup ? 'groups.clone.title' : (editGroup ? 'groups.edit.title' : 'groups.create.title')}"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%--
  Create, edit and clone a group (createMediaGroupView, editMediaGroupView, cloneMediaGroupView). One form
  posts to /group/submit: no mgid creates, mgid edits, mgid with cloneGroup clones that group. An empty
  defaultMediaGroup makes the group my default group. After saving, the page goes back to returnUrl (the
  groups page when none is given).
--%>
<h1><spring:message code="${titleKey}"/></h1>
<c:if test="${not empty errors}"><ul class="errors"><c:forEach items="${errors}" var="e"><li><c:out value="${e.defaultMessage}"/></li></c:forEach></ul></c:if>
<c:set var="g" value="${formBackingObject}"/>
<c:set var="mgid" value="${not empty param.mgid ? param.mgid : g.id}"/>
<c:set var="groupsUrl">${pageContext.request.scheme}://${header.host}${app}<spring:message code="link.groups.url"/></c:set>
<form method="post" action="${app}/group/submit">
  <c:if test="${not createGroup and mgid > 0}"><input type="hidden" name="mgid" value="<c:out value="${mgid}"/>"></c:if>
  <c:if test="${cloneGroup}"><input type="hidden" name="cloneGroup" value="true"></c:if>
  <input type="hidden" name="returnUrl" value="<c:out value="${empty returnUrl ? groupsUrl : returnUrl}"/>">
  <p><label><spring:message code="mediaGroups.properties.name"/> <input type="text" name="displayName" value="<c:out value="${g.displayName}"/>"></label></p>
  <p><label><spring:message code="groups.properties.description"/> <input type="text" name="description" value="<c:out value="${g.description}"/>"></label></p>
  <p><label><spring:message code="groups.properties.public"/> <select name="publiclyViewable">
    <option value="false"><spring:message code="groups.no"/></option>
    <option value="true"<c:if test="${g.publiclyViewable}"> selected</c:if>><spring:message code="groups.yes"/></option>
  </select></label></p>
  <p><label><spring:message code="mediaGroups.properties.password"/> <input type="password" name="password" value="<c:if test="${editGroup}"><c:out value="${g.password}"/></c:if>"></label>
    <spring:message code="groups.properties.password.help"/></p>
  <p><label><spring:message code="groups.properties.folder"/> <select name="folderId">
    <option value="0"><spring:message code="userSettings.label.none"/></option>
    <c:set var="folderId" value="${not empty g ? g.folderId : defaultFolderId}"/>
    <c:forEach items="${myFolders}" var="f"><option value="${f.id}"<c:if test="${f.id == folderId}"> selected</c:if>><c:out value="${f.folderName}"/></option></c:forEach>
  </select></label></p>
  <p><label><input type="checkbox" name="defaultMediaGroup" value=""<c:if test="${isDefaultGroup}"> checked</c:if>> <spring:message code="groups.properties.default"/></label></p>
  <p><input type="submit" value="<spring:message code="groups.save"/>"></p>
</form>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
