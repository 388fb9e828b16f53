<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="workspace.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %>
<%--
  The workspace: each form or link calls one of its handlers, which answers JSON. The page shows my groups
  and, from the session, the queued items and the presentation opened with "Open" (its slides as they
  were last loaded or changed here): reload it to see a change.
--%>
<c:set var="ws" value="${app}/workspace"/>
<c:set var="slides" value="${sessionScope.WORKING_SLIDES}"/>
<c:set var="slideOptions"><c:forEach items="${slides}" var="s"><option value="${s.id}">${s.id} <c:out value="${s.description}"/></option></c:forEach></c:set>
<h1><spring:message code="workspace.title"/></h1>

<h2><spring:message code="workspace.media"/></h2>
<p><a href="${ws}/fetchMediaGroups"><spring:message code="workspace.groups"/></a>:
<c:forEach items="${groups}" var="g"> <a href="${ws}/fetchGroupImages?mgid=${g.id}"><c:out value="${g.displayName}"/></a></c:forEach></p>
<form method="get" action="${ws}/fetchSearchImages"><p><input type="text" name="q"> <input type="submit" value="<spring:message code="header.search"/>"></p></form>
<form method="get" action="${ws}/fetchImage"><p><spring:message code="workspace.mediaId"/> <input type="text" name="mid"> <input type="submit" value="<spring:message code="workspace.fetchImage"/>"></p></form>
<form method="post" action="${ws}/addImage"><p><spring:message code="workspace.mediaId"/> <input type="text" name="mid"> <input type="submit" value="<spring:message code="workspace.queue"/>"></p></form>
<p><a href="${ws}/fetchAddedImages"><spring:message code="workspace.queued"/></a>: <c:forEach items="${sessionScope.WORKSPACE_IMAGES_TO_ADD}" var="mid"><c:out value="${mid}"/> </c:forEach></p>
<form method="post" action="${ws}/confirmAddedImage"><p><spring:message code="workspace.mediaId"/> <input type="text" name="mid"> <input type="submit" value="<spring:message code="workspace.confirm"/>"></p></form>

<h2><spring:message code="presentations.mine"/></h2>
<p><a href="${ws}/fetchPresentations"><spring:message code="presentations.mine"/></a> | <a href="${ws}/fetchAddPresentationToWorkspace"><spring:message code="workspace.newPresentation"/></a>
  | <a href="${app}/presentation/create"><spring:message code="presentations.create.title"/></a></p>
<form method="get" action="${ws}/fetchSlides"><p><spring:message code="workspace.presentationId"/> <input type="text" name="pid" value="${sessionScope.WORKING_PRESENTATION.id}"> <input type="submit" value="<spring:message code="workspace.open"/>"></p></form>

<c:if test="${not empty sessionScope.WORKING_PRESENTATION}">
<h2><c:out value="${sessionScope.WORKING_PRESENTATION.displayName}"/></h2>
<ol id="slides">
<c:forEach items="${slides}" var="s"><li>${s.id} <c:out value="${s.description}"/>:<c:forEach items="${s.slideImages}" var="si"> [${si.id} <c:out value="${si.mediaId}"/>]</c:forEach></li></c:forEach>
</ol>
<form method="post" action="${ws}/createSlide"><p><spring:message code="presentations.description"/> <input type="text" name="description"> <input type="submit" value="<spring:message code="workspace.createSlide"/>"></p></form>
<form method="post" action="${ws}/editSlide"><p><select name="id">${slideOptions}</select> <spring:message code="presentations.description"/> <input type="text" name="description"> <input type="submit" value="<spring:message code="workspace.editSlide"/>"></p></form>
<c:forEach items="cloneSlide,saveSlide,deleteSlide" var="op">
<form method="post" action="${ws}/${op}"><p><select name="sid">${slideOptions}</select> <input type="submit" value="<spring:message code="workspace.${op}"/>"></p></form>
</c:forEach>
<form method="post" action="${ws}/slideReorder"><p><select name="sid">${slideOptions}</select> <spring:message code="workspace.position"/> <input type="text" name="nip" size="3"> <input type="submit" value="<spring:message code="workspace.slideReorder"/>"></p></form>

<h3><spring:message code="workspace.pictures"/></h3>
<%-- the pictures of a slide as sip<n>.<property> (one form for one picture, one for two): "Put on the
     slide" replaces the slide's pictures in the session, "Save slide" above stores them --%>
<c:forEach items="updateSlideImage,fetchSlideFromRequestUrl" var="op"><c:forEach begin="0" end="1" var="last">
<form method="post" action="${ws}/${op}"><p><select name="sip0.slideId">${slideOptions}</select></p>
  <c:forEach begin="0" end="${last}" var="n"><p><spring:message code="workspace.mediaId"/> <input type="text" name="sip${n}.mediaId">
    x <input type="text" name="sip${n}.positionX" value="${n * 0.5}" size="3"> y <input type="text" name="sip${n}.positionY" value="0" size="3">
    <spring:message code="workspace.size"/> <input type="text" name="sip${n}.width" value="0.5" size="3"> <input type="text" name="sip${n}.height" value="0.5" size="3">
    <input type="hidden" name="sip${n}.stackOrder" value="${n}"></p></c:forEach>
  <p><input type="submit" value="<spring:message code="workspace.${op}" arguments="${last + 1}"/>"></p>
</form>
</c:forEach></c:forEach>
<form method="post" action="${ws}/deleteSlideImage"><p><select name="slideId">${slideOptions}</select> <spring:message code="workspace.pictureId"/> <input type="text" name="id" size="4"> <input type="submit" value="<spring:message code="workspace.deleteSlideImage"/>"></p></form>

<form method="post" action="${ws}/clonePresentation" style="display:inline"><input type="submit" value="<spring:message code="presentations.clone"/>"></form>
<form method="post" action="${ws}/deletePresentation" style="display:inline"><input type="submit" value="<spring:message code="presentations.delete"/>"></form>
| <a href="<i:presentationURL value="${sessionScope.WORKING_PRESENTATION}"/>"><spring:message code="slideShow.title"/></a>
</c:if>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
