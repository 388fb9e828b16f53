<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="p" value="${formBackingObject}"/><c:set
 var="editing" value="${not clonePresentation and p.id > 0}"/><c:set var="titleKey" value="${clonePresentation ? 'presentations.clone.title' : (editing ? 'presentations.edit.title' : 'presentations.create.title')}"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%--
  Create, edit and copy a presentation (createPresentationView, editPresentationView, clonePresentationView).
  A new presentation posts to /presentation/submit and gets its first slide; a copy posts there too with
  clonePresentation and the id of the presentation copied (its slides and their pictures are copied);
  an edit posts to /presentation/edit with formSubmit and pid. Each goes back to the presentations page.
--%>
<h1><spring:message code="${titleKey}"/></h1>
<c:if test="${not empty errors}"><ul class="errors"><c:forEach items="${errors}" var="e"><li><c:out value="${e.defaultMessage}"/></li></c:forEach></ul></c:if>
<form method="post" action="${app}/presentation/${editing ? 'edit' : 'submit'}">
  <c:if test="${editing}"><input type="hidden" name="formSubmit" value="true"><input type="hidden" name="pid" value="${p.id}"></c:if>
  <c:if test="${clonePresentation}"><input type="hidden" name="clonePresentation" value="true"><input type="hidden" name="id" value="${p.id}"></c:if>
  <input type="hidden" name="returnUrl" value="<c:out value="${returnUrl}"/>">
  <p><label><spring:message code="presentations.create.name"/> <input type="text" name="displayName" value="<c:out value="${p.displayName}"/>"></label></p>
  <p><label><spring:message code="presentations.description"/> <input type="text" name="description" value="<c:out value="${p.description}"/>"></label></p>
  <p><label><spring:message code="presentations.public.label"/> <select name="publiclyViewable">
    <option value="false"><spring:message code="presentations.no"/></option>
    <option value="true"<c:if test="${p.publiclyViewable}"> selected</c:if>><spring:message code="presentations.yes"/></option>
  </select></label></p>
  <p><label><spring:message code="presentations.create.password"/> <input type="password" name="password" value="<c:if test="${editing}"><c:out value="${p.password}"/></c:if>"></label>
    <spring:message code="presentations.password.help"/></p>
  <p><label><spring:message code="presentations.folder"/> <select name="folderId">
    <option value="0"><spring:message code="folders.none"/></option>
    <c:forEach items="${myFolders}" var="f"><option value="${f.id}"<c:if test="${f.id == p.folderId}"> selected</c:if>><c:out value="${f.folderName}"/></option></c:forEach>
  </select></label></p>
  <p><input type="submit" value="<spring:message code="presentations.save"/>"></p>
</form>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
