/*
 * Lets a client log in over HTTP and reports the result as plain text. doGet sorts the request
 * parameters into user name, password, optional new password, target, request flags and extra
 * input data. It calls the authentication service with these and writes status, user status,
 * ticket, profile properties and error message, both as response headers and as body lines. doPost
 * handles requests the same way.
 */
package mellano.uamsimpl.server.authentication.http;

import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UamsLoginServlet 
    extends HttpServlet 
{
     public void doGet(HttpServletRequest req, HttpServletResponse res) 
     	throws ServletException, IOException
    {   
    	// A missing username or password is sent as an empty string.
    	String userName = "";
    	String password = "";
    	String target = null;
    	long requestFlags = 0;
    	UamsPasswordCredential credential = null;
    	Object inData = null;
        PrintWriter out = res.getWriter();
        
        // Parameters without a reserved name go into a Hashtable that is made only when one
        // appears. For a value, the first one of a repeated name is used.
        for(Enumeration en = req.getParameterNames(); en.hasMoreElements(); ) {
        	String name = (String) en.nextElement();
        	String val = req.getParameter(name);
			if(name.equals("username")) {
				userName = val;
			} else if(name.equals("password")) {
				password = val;
			} else if(name.equals("new_password")) {
				credential = new UamsPasswordCredential(val);
			} else if(name.equals("target")) {
				target = val;
			} else if(name.equals("req_flags")) {
				try {
					requestFlags = Long.parseLong(val);
				} catch (NumberFormatException e) {
					// A non-numeric req_flags value is treated as 0.
					requestFlags = 0;
				}
			} else {
				if(inData == null) {
					inData = new Hashtable();
				}
				((Hashtable) inData).put(name, val);
			}
        }
        
        // A new password is handed on inside the input data. With username=bob, password=x and
        // new_password=y, inData becomes the credential itself. With an extra lang=en, it becomes
        // a Hashtable holding lang=en and new_credential.
        if(credential != null) {
        	if(inData != null) {
        		((Hashtable) inData).put("new_credential", credential);
        	} else {
        		inData = credential;
        	}
        }
        
        // Response flags are always 0.
        UamsAuthenticationContext ctx = UamsAuthentication.getAuthenticationService(null).authenticate(
        			null,
        			userName,
        			new UamsPasswordCredential(password),
        			target,
        			requestFlags,
        			0,
        			inData);
        
        int status = ctx.getStatus();
        
        StringBuffer buf = new StringBuffer();
        String profile;
        String error = "";
        String ticket = "";
        if(status == UamsAuthenticationContext.COMPLETE) {
	        ticket = ctx.getTicket();
	        // On success the out data must be a Hashtable or null. Any other type throws
	        // ClassCastException.
	        Hashtable props = (Hashtable)ctx.getOutData();
	        if(props != null) {
		        // Builds name=value; pairs in Hashtable order, which is not fixed, for example
		        // roles=[admin];mail=a;.
		        for (Enumeration enum1 = props.keys(); enum1.hasMoreElements();) {
		        	String name = (String)enum1.nextElement();
	        		// An array (the roles) is answered as its elements: [admin]
	        		Object value = props.get(name) instanceof Object[] ? Arrays.asList((Object[])props.get(name)) : props.get(name);
		        	buf.append(name);
		        	buf.append("=");
		        	buf.append(value);
		        	buf.append(";");
		        }
	        }
        } else {
        	// On failure the error text is filled only when the out data is a UamsException.
        	// Otherwise it stays empty.
        	if(ctx.getOutData() instanceof UamsException) {
        		error = ((UamsException)ctx.getOutData()).getMessage();
			}
        }
        profile = buf.toString();
        if (profile == null) profile = "";
        
        res.setContentType("text/plain");
        // The same values go into headers and into the body, so clients can read either.
        res.addIntHeader("uams-status",status);
        res.addHeader("uams-userstatus",Long.toString(ctx.getUserStatus()));
        res.addHeader("uams-profile",profile);
        res.addHeader("uams-exception",error);
        res.addHeader("uams-ticket",ticket);
        out.println("uams-status: "+status);
        out.println("uams-ticket: "+ticket);
        out.println("uams-userstatus: "+Long.toString(ctx.getUserStatus()));
        out.println("uams-props: "+profile);
        out.println("uams-exeption: "+error);
    }

     public void doPost(HttpServletRequest req, HttpServletResponse res) 
     	throws ServletException, IOException
    {
        doGet(req, res);
    }

}
