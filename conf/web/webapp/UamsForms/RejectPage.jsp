<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/html.jspf" %>
<html>
<head><title>Login refused</title></head>
<body>
<h1>Login refused</h1>
<p id="error"><%= h(request.getParameter("error")) %></p>
</body>
</html>
