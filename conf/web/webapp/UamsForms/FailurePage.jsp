<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/html.jspf" %>
<html>
<head><title>Login failed</title></head>
<body>
<h1>Login failed</h1>
<%-- the filter ends each line of the reason with <br> --%>
<p id="reason"><%= h(request.getParameter("failureMessage")).replace("&lt;br&gt;", "<br>") %></p>
</body>
</html>
