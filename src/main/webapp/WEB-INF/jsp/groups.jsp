<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="groups.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%-- The groups page (and its search): a sample of the public groups, my groups and my folders. --%>
<h1><spring:message code="groups.title"/></h1>
<c:set var="fbo" value="${formBackingObject}"/><c:set var="myFbo" value="${myFormBackingObject}"/>
<form method="get" action="${app}/groups/search">
  <p><label><spring:message code="groups.search.text"/> <input type="text" name="searchText" value="<c:out value="${fbo.searchText}"/>"></label>
    <label><spring:message code="groups.search.user"/> <input type="text" name="userSearchText" value="<c:out value="${fbo.userSearchText}"/>"></label>
    <label><input type="checkbox" name="includeLocked"<c:if test="${fbo.includeLocked}"> checked</c:if>> <spring:message code="groups.search.includeLocked"/></label></p>
  <c:if test="${loggedIn}">
  <p><label><spring:message code="groups.search.mine"/> <input type="text" name="mySearchText" value="<c:out value="${myFbo.searchText}"/>"></label>
    <label><input type="checkbox" name="myIncludeLocked"<c:if test="${myFbo.includeLocked}"> checked</c:if>> <spring:message code="groups.search.includeLocked"/></label></p>
  </c:if>
  <p><input type="submit" value="<spring:message code="header.search"/>"> <a href="${app}<spring:message code="link.groups.url"/>"><spring:message code="groups.search.reset"/></a></p>
</form>

<h2><spring:message code="groups.public"/></h2>
<c:set var="groups" value="${publicMediaGroups}"/><c:set var="listId" value="publicGroups"/>
<%@ include file="/WEB-INF/jsp/include/groupList.jspf" %>
<p><spring:message code="groups.public.count" arguments="${publicMediaGroupsSize},${totalGroupCount}"/>
  <a href="<i:mediaGroupsTotalURL/>"><spring:message code="groups.all.title"/></a></p>

<c:if test="${loggedIn}">
<h2><spring:message code="groups.mine"/></h2>
<p><a href="${app}/group/create"><spring:message code="groups.create.title"/></a></p>
<c:set var="groups" value="${myMediaGroups}"/><c:set var="listId" value="myGroups"/>
<%@ include file="/WEB-INF/jsp/include/groupList.jspf" %>
<c:if test="${not empty myFolders}">
<h2><spring:message code="folders.title"/></h2>
<ul id="myFolders">
<c:forEach items="${myFolders}" var="f">
  <li><c:out value="${f.folderName}"/>: <c:forEach items="${myMediaGroups}" var="g"><c:if test="${g.folderId == f.id}"><a href="<i:groupURL value="${g}"/>"><c:out value="${g.displayName}"/></a> </c:if></c:forEach>
    <a href="${app}/group/create?fid=${f.id}"><spring:message code="groups.create.title"/></a></li>
</c:forEach>
</ul>
</c:if>
</c:if>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
