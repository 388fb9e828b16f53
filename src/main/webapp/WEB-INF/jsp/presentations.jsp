<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="presentations.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%-- The presentations page (and its search): a sample of the public presentations, my presentations and
     my folders (their forms come back here: the handlers take the page they were called from as returnUrl). --%>
<h1><spring:message code="presentations.title"/></h1>
<c:set var="fbo" value="${formBackingObject}"/><c:set var="myFbo" value="${myFormBackingObject}"/>
<form method="get" action="${app}/presentations/search">
  <p><label><spring:message code="presentations.search.text"/> <input type="text" name="searchText" value="<c:out value="${fbo.searchText}"/>"></label>
    <label><spring:message code="presentations.search.user"/> <input type="text" name="userSearchText" value="<c:out value="${fbo.userSearchText}"/>"></label>
    <label><input type="checkbox" name="includeLocked"<c:if test="${fbo.includeLocked}"> checked</c:if>> <spring:message code="presentations.search.includeLocked"/></label></p>
  <c:if test="${loggedIn}">
  <p><label><spring:message code="presentations.search.mine"/> <input type="text" name="mySearchText" value="<c:out value="${myFbo.searchText}"/>"></label>
    <label><input type="checkbox" name="myIncludeLocked"<c:if test="${myFbo.includeLocked}"> checked</c:if>> <spring:message code="presentations.search.includeLocked"/></label></p>
  </c:if>
  <p><input type="submit" value="<spring:message code="header.search"/>"> <a href="${app}<spring:message code="link.presentations.url"/>"><spring:message code="presentations.search.reset"/></a></p>
</form>

<h2><spring:message code="presentations.public"/></h2>
<c:set var="presentations" value="${publicPresentations}"/><c:set var="listId" value="publicPresentations"/>
<%@ include file="/WEB-INF/jsp/include/presentationList.jspf" %>
<p><spring:message code="presentations.public.count" arguments="${publicPresentationsCount},${totalPresentationCount}"/>
  <a href="<i:presentationTotalURL/>"><spring:message code="presentations.all.title"/></a></p>

<c:if test="${loggedIn}">
<h2><spring:message code="presentations.mine"/></h2>
<p><a href="${app}/presentation/create"><spring:message code="presentations.create.title"/></a>
  | <a href="${app}<spring:message code="link.workspace.url"/>"><spring:message code="workspace.title"/></a>
  | <a href="${app}/folder/create"><spring:message code="folders.create.title"/></a></p>
<c:set var="presentations" value="${userPresentations}"/><c:set var="listId" value="myPresentations"/>
<%@ include file="/WEB-INF/jsp/include/presentationList.jspf" %>
<c:if test="${not empty myFolders}">
<h2><spring:message code="folders.title"/></h2>
<ul id="myFolders">
<c:forEach items="${myFolders}" var="f">
  <li><c:out value="${f.folderName}"/><c:forEach items="${myFolders}" var="parent"><c:if test="${parent.id == f.parentFolderId}"> (<spring:message code="folders.parent"/> <c:out value="${parent.folderName}"/>)</c:if></c:forEach>:
    <c:forEach items="${userPresentations}" var="p"><c:if test="${p.folderId == f.id}"><a href="<i:presentationURL value="${p}"/>"><c:out value="${p.displayName}"/></a> </c:if></c:forEach>
    | <a href="${app}/folder/edit?fid=${f.id}"><spring:message code="folders.edit.title"/></a>
    | <a href="${app}/folder/create?fid=${f.id}"><spring:message code="folders.create.inside"/></a></li>
</c:forEach>
</ul>
</c:if>
</c:if>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
