<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="presentations.all.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%-- All public presentations; the search runs with search=1 and a name, description or user. --%>
<h1><spring:message code="presentations.all.title"/></h1>
<c:set var="fbo" value="${formBackingObject}"/>
<form method="get" action="<i:presentationTotalURL/>">
  <input type="hidden" name="search" value="1">
  <p><label><spring:message code="presentations.search.text"/> <input type="text" name="searchText" value="<c:out value="${fbo.searchText}"/>"></label>
    <label><spring:message code="presentations.search.user"/> <input type="text" name="userSearchText" value="<c:out value="${fbo.userSearchText}"/>"></label>
    <label><input type="checkbox" name="includeLocked"<c:if test="${fbo.includeLocked}"> checked</c:if>> <spring:message code="presentations.search.includeLocked"/></label>
    <input type="submit" value="<spring:message code="header.search"/>"> <a href="<i:presentationTotalURL/>"><spring:message code="presentations.search.reset"/></a></p>
</form>
<c:set var="listId" value="allPresentations"/>
<%@ include file="/WEB-INF/jsp/include/presentationList.jspf" %>
<p><a href="${app}<spring:message code="link.presentations.url"/>"><spring:message code="presentations.title"/></a></p>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
