<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/html.jspf" %>
<html>
<head><title>Login</title></head>
<body>
<h1>Login</h1>
<% if (request.getParameter("errorMessage") != null) { %>
<p id="error"><%= h(request.getParameter("errorMessage")) %></p>
<% } %>
<form method="post" action="<%= h(action(request)) %>">
<%= hidden(request, ",target,errorMessage,USERNAME,PASSWORD,") %>
<p>User name: <input type="text" name="USERNAME" value="<%= h(request.getParameter("USERNAME")) %>"></p>
<p>Password: <input type="password" name="PASSWORD"></p>
<p><input type="submit" value="Login"></p>
</form>
</body>
</html>
