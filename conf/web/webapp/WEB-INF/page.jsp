<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/html.jspf" %>
<%-- The page the filters guard; the filter keeps the login profile in the session. --%>
<% java.util.Hashtable profile = (java.util.Hashtable) session.getAttribute("PROFILE"); %>
<html>
<head><title>Protected page</title></head>
<body>
<h1>Protected page</h1>
<p>You are logged in.</p>
<% if (profile != null) { %>
<table>
<% for (java.util.Enumeration e = profile.keys(); e.hasMoreElements(); ) {
     Object key = e.nextElement();
     Object value = profile.get(key);
     if (value instanceof Object[]) value = java.util.Arrays.asList((Object[]) value); %>
<tr><td><%= h(String.valueOf(key)) %></td><td><%= h(String.valueOf(value)) %></td></tr>
<% } %>
</table>
<% } %>
<p><a href="<%= request.getContextPath() + request.getServletPath() %>/Logout">Logout</a></p>
</body>
</html>
