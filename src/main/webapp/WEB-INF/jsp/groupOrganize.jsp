<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="groups.organize.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%--
  Organize my group: sort it by up to ten fields (the order is saved), go to another of my groups, or move
  one item before another (/group/reorder answers JSON; reload this page to see the new order).
--%>
<c:set var="g" value="${formBackingObject}"/>
<h1><spring:message code="groups.organize.title"/>: <a href="<i:groupURL value="${g}"/>"><c:out value="${g.displayName}"/></a></h1>
<p><a href="${app}/group/manage?mgid=${g.id}"><spring:message code="groups.manage"/></a> |
  <a href="${app}<spring:message code="link.groups.url"/>"><spring:message code="groups.title"/></a></p>
<form method="post" action="${app}/group/organize">
  <input type="hidden" name="mgid" value="${g.id}">
  <p><spring:message code="thumbnails.sortBy"/>:
  <c:forEach begin="1" end="10" var="i"><c:set var="sortKey" value="sort${i}"/>
    <select name="sort${i}"><option value="0">-</option>
    <c:forEach items="${mediaFields}" var="f"><c:if test="${f.sortable}"><option value="${f.fieldId}"<c:if
     test="${requestScope[sortKey] == f.fieldId}"> selected</c:if>><c:out value="${f.displayName}"/></option></c:if></c:forEach>
    </select>
  </c:forEach>
  <button type="submit" name="actionType" value="sort"><spring:message code="groups.organize.sort"/></button></p>
  <p><label><spring:message code="groups.manage.targetGroup"/> <select name="targetGroup">
    <c:forEach items="${myMediaGroups}" var="t"><c:if test="${t.id != g.id}"><option value="${t.id}"><c:out value="${t.displayName}"/></option></c:if></c:forEach>
  </select></label>
    <button type="submit" name="actionType" value="goTo"><spring:message code="groups.manage.goTo"/></button></p>
</form>
<ol id="media">
<c:forEach items="${media}" var="m">
  <li><img src="<c:out value="${m.urlSize0}"/>" alt="<c:out value="${empty m.displayName ? m.identity : m.displayName}"/>"> <c:out value="${empty m.displayName ? m.identity : m.displayName}"/>
    <form method="post" action="${app}/group/reorder" style="display:inline">
      <input type="hidden" name="mgid" value="${g.id}"><input type="hidden" name="wmid" value="<c:out value="${m.identity}"/>">
      <select name="pmid"><c:forEach items="${media}" var="p"><c:if test="${p.identity != m.identity}"><option value="<c:out value="${p.identity}"/>"><c:out value="${empty p.displayName ? p.identity : p.displayName}"/></option></c:if></c:forEach></select>
      <input type="submit" value="<spring:message code="groups.organize.moveBefore"/>">
    </form></li>
</c:forEach>
</ol>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
