<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/html.jspf" %>
<% String user = request.getParameter("m_user") != null ? request.getParameter("m_user") : request.getParameter("USERNAME"); %>
<html>
<head><title>Change password</title></head>
<body>
<h1>Change password</h1>
<p id="sign"><%= h(request.getParameter("sign")) %></p>
<form method="post" action="<%= h(action(request)) %>"
      onsubmit="if (this.NEW_PASSWORD.value != this.VERIFY_PASSWORD.value) { alert('The new passwords differ'); return false; }">
<%= hidden(request, ",target,sign,m_user,errorMessage,USERNAME,PASSWORD,NEW_PASSWORD,VERIFY_PASSWORD,") %>
<input type="hidden" name="USERNAME" value="<%= h(user) %>">
<p>User name: <b><%= h(user) %></b></p>
<p>Old password: <input type="password" name="PASSWORD"></p>
<p>New password: <input type="password" name="NEW_PASSWORD"></p>
<p>New password again: <input type="password" name="VERIFY_PASSWORD"></p>
<p><input type="submit" value="Change"></p>
</form>
</body>
</html>
