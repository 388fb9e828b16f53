<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="groups.manage.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%-- Manage my group: copy, move or remove the selected items, or go to another of my groups. --%>
<c:set var="g" value="${formBackingObject}"/>
<h1><spring:message code="groups.manage.title"/>: <a href="<i:groupURL value="${g}"/>"><c:out value="${g.displayName}"/></a></h1>
<c:if test="${not empty alert}"><p class="message"><spring:message code="${alert}"/></p></c:if>
<p><a href="${app}/group/organize?mgid=${g.id}"><spring:message code="groups.organize"/></a> |
  <a href="${app}/group/edit?mgid=${g.id}"><spring:message code="groups.edit"/></a> |
  <a href="${app}<spring:message code="link.groups.url"/>"><spring:message code="groups.title"/></a></p>
<form method="post" action="${app}/group/manage">
  <input type="hidden" name="mgid" value="${g.id}">
  <div id="media">
  <c:forEach items="${media}" var="m">
    <label class="thumbnail"><input type="checkbox" name="selectedMedia" value="<c:out value="${m.identity}"/>">
      <img src="<c:out value="${m.urlSize0}"/>" alt="<c:out value="${empty m.displayName ? m.identity : m.displayName}"/>"> <c:out value="${empty m.displayName ? m.identity : m.displayName}"/></label>
  </c:forEach>
  <c:if test="${empty media}"><p><spring:message code="group.thumbnailView.no.media.found"/></p></c:if>
  </div>
  <p><label><spring:message code="groups.manage.targetGroup"/> <select name="targetGroup">
    <c:forEach items="${myMediaGroups}" var="t"><c:if test="${t.id != g.id}"><option value="${t.id}"<c:if test="${t.id == targetGroup}"> selected</c:if>><c:out value="${t.displayName}"/></option></c:if></c:forEach>
  </select></label>
    <button type="submit" name="actionType" value="copyTo"><spring:message code="groups.manage.copyTo"/></button>
    <button type="submit" name="actionType" value="moveTo"><spring:message code="groups.manage.moveTo"/></button>
    <button type="submit" name="actionType" value="goTo"><spring:message code="groups.manage.goTo"/></button>
    <button type="submit" name="actionType" value="remove"><spring:message code="groups.manage.remove"/></button></p>
</form>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
