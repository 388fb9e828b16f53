<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="groups.all.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%-- All public groups, or those the search finds (formBackingObject is the search, null when none ran). --%>
<h1><spring:message code="groups.all.title"/></h1>
<form method="get" action="<i:mediaGroupsTotalURL/>">
  <input type="hidden" name="search" value="true">
  <p><label><spring:message code="groups.search.text"/> <input type="text" name="searchText" value="<c:out value="${formBackingObject.searchText}"/>"></label>
    <label><spring:message code="groups.search.user"/> <input type="text" name="userSearchText" value="<c:out value="${formBackingObject.userSearchText}"/>"></label>
    <label><input type="checkbox" name="includeLocked"<c:if test="${formBackingObject.includeLocked}"> checked</c:if>> <spring:message code="groups.search.includeLocked"/></label>
    <input type="submit" value="<spring:message code="header.search"/>"> <a href="<i:mediaGroupsTotalURL/>?reset=true"><spring:message code="groups.search.reset"/></a></p>
</form>
<c:set var="groups" value="${mediaGroups}"/><c:set var="listId" value="allGroups"/>
<%@ include file="/WEB-INF/jsp/include/groupList.jspf" %>
<p><a href="${app}<spring:message code="link.groups.url"/>"><spring:message code="groups.title"/></a></p>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
