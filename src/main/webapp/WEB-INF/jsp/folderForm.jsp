<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="f" value="${formBackingObject}"/><c:set
 var="editing" value="${f.id > 0}"/><c:set var="titleKey" value="${editing ? 'folders.edit.title' : 'folders.create.title'}"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%--
  Create a folder (createFolderView; fid names the folder it goes in) or rename and move one
  (editFolderView), each with formSubmit; after saving the page goes back to returnUrl (the presentations
  page when none is given). /folder/delete deletes a folder with its folders, groups and presentations
  and answers JSON.
--%>
<h1><spring:message code="${titleKey}"/></h1>
<c:if test="${not empty errors}"><ul class="errors"><c:forEach items="${errors}" var="e"><li><c:out value="${e.defaultMessage}"/></li></c:forEach></ul></c:if>
<c:set var="presentationsUrl">${pageContext.request.scheme}://${header.host}${app}<spring:message code="link.presentations.url"/></c:set>
<form method="post" action="${app}/folder/${editing ? 'edit' : 'create'}">
  <input type="hidden" name="formSubmit" value="true">
  <c:if test="${editing}"><input type="hidden" name="fid" value="${f.id}"></c:if>
  <input type="hidden" name="returnUrl" value="<c:out value="${empty returnUrl ? presentationsUrl : returnUrl}"/>">
  <p><label><spring:message code="folders.properties.folderName"/> <input type="text" name="folderName" value="<c:out value="${f.folderName}"/>"></label></p>
  <p><label><spring:message code="folders.parent"/> <select name="parentFolderId">
    <option value="0"><spring:message code="folders.none"/></option>
    <c:forEach items="${folders}" var="parent"><c:if test="${parent.id != f.id}"><option value="${parent.id}"<c:if test="${parent.id == f.parentFolderId}"> selected</c:if>><c:out value="${parent.folderName}"/></option></c:if></c:forEach>
  </select></label></p>
  <p><input type="submit" value="<spring:message code="presentations.save"/>"></p>
</form>
<c:if test="${editing}">
<form method="post" action="${app}/folder/delete"><input type="hidden" name="fid" value="${f.id}">
  <p><input type="submit" value="<spring:message code="folders.delete"/>"></p></form>
</c:if>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
