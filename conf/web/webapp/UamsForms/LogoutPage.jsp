<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/html.jspf" %>
<% String appId = request.getParameter("APP_ID"); %>
<html>
<head><title>Logged out</title></head>
<body>
<h1>You are logged out</h1>
<% if (request.getParameter("message") != null) { %>
<p id="message"><%= h(request.getParameter("message")) %></p>
<% } %>
<% if (appId != null) { %>
<p><a href="<%= request.getContextPath() %>/protected/?APP_ID=<%= h(java.net.URLEncoder.encode(appId, "UTF-8")) %>">Log in again</a></p>
<% } %>
</body>
</html>
