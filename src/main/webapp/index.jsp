<%@ page session="false" %><%-- The welcome page sends the visitor to the home page of the servlet. It makes no session:
 the first request with a new session is where the visitor gets authenticated by address. --%><% response.sendRedirect(request.getContextPath() + "/servlet/home"); %>
