<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false" %><%--
  The container's page for 404 (web.xml); it is not reached through the DispatcherServlet, so it uses no
  project tags, and it makes no session (see index.jsp). --%><%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><spring:message code="notFound.title"/></title></head>
<body>
<h1><spring:message code="notFound.title"/></h1>
<p><spring:message code="notFound.text"/></p>
<p><a href="${pageContext.request.contextPath}/"><spring:message code="header.home"/></a></p>
</body>
</html>
