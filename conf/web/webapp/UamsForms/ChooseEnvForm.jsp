<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/html.jspf" %>
<%-- The choice of the logical environment (ACM login, EnvDataCollectorModule): the parameter envs
     lists the user's logical environments, each one ended by "$"; the form posts the chosen one as
     env back to the guarded page, with the other parameters (APP_ID ...). --%>
<% java.util.StringTokenizer envs = new java.util.StringTokenizer(request.getParameter("envs") == null ? "" : request.getParameter("envs"), "$"); %>
<html>
<head><title>Choose environment</title></head>
<body>
<h1>Choose environment</h1>
<form method="post" action="<%= h(action(request)) %>">
<%= hidden(request, ",target,envs,env,errorMessage,") %>
<p>Environment: <select name="env">
<% while (envs.hasMoreTokens()) { String env = envs.nextToken(); %>
<option value="<%= h(env) %>"><%= h(env) %></option>
<% } %>
</select></p>
<p><input type="submit" value="Continue"></p>
</form>
</body>
</html>
