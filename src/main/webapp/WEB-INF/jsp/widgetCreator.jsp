<%@ include file="/WEB-INF/jsp/include/taglibs.jspf" %><c:set var="titleKey" value="widgetCreator.title"/><%@ include file="/WEB-INF/jsp/include/header.jspf" %><%--
  The widget creator behind /widget<page> (no handler): the widget URL of that page, which shows the page
  through the widget parent view, and an iframe for another site.
--%><c:set var="widgetUrl"><i:widgetURL/></c:set><c:set
 var="widgetCode"><iframe src="${widgetUrl}" width="600" height="400"></iframe></c:set>
<h1><spring:message code="widgetCreator.title"/></h1>
<p><label for="widgetUrl"><spring:message code="widgetCreator.url"/></label><br>
<input type="text" id="widgetUrl" size="100" readonly value="<c:out value="${widgetUrl}"/>"></p>
<p><label for="widgetCode"><spring:message code="widgetCreator.code"/></label><br>
<textarea id="widgetCode" rows="3" cols="100" readonly><c:out value="${widgetCode}"/></textarea></p>
<p><a href="<c:out value="${widgetUrl}"/>"><spring:message code="widgetCreator.open"/></a></p>
<%@ include file="/WEB-INF/jsp/include/footer.jspf" %>
