/*
 * Command-line entry for the admin tool: it authenticates the given user and password through the
 * authentication service, opens a manager session under the returned ticket, runs CmdLoop until it
 * returns, then closes the session. Arguments after the password are an optional server url
 * followed by key=value options that tune the authentication request. The static user, password
 * and url set by main are also what getInitialContext uses for its JNDI context.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * UamsSimple Admin Tool
 * <p>
 * Controls the uams repository
 */

public class OldAdmin {

	/**
	 * Printed when fewer than the two required arguments are given.
	 */
	static final String USAGE = "Usage: java <package>.Admin user password [{url} [(key=value)*] ]";
	public static final String NEW_CREDENTIAL_KEY = "new_credential";
	public static final String TARGET_NAME_KEY = "target_name";
	public static final String REQ_FLAGS_KEY = "req_flags";
	public static final String REQ_TIME_KEY = "req_time";

	/**
	 * Login name from the command line; after successful authentication it is replaced by the
	 * ticket.
	 */
	static String user = null;

	static String password = null;

	/**
	 * Default server url, replaced by the third argument when present.
	 */
	static String url = "t3://localhost:7001";

	/**
	 * Main method.
	 */
	public static void main(String args[]) {

		System.out.println(UamsSystem.getVersionString() + "\n");

		try {
			if (args.length < 2) {
				System.out.println(USAGE);
				return;
			}

			user = args[0];
			password = args[1];
			if (args.length > 2 && args[2] != null)
				url = args[2];

			String targetName = null;
			// Defaults sent to authenticate unless req_flags or req_time options override them.
			long reqFlags = 2L;
			long reqTime = 0;
			Hashtable optIn = null;

			if (args.length > 3) {
				for (int arg_idx = 3; arg_idx < args.length; ++arg_idx) {
					// Only an '=' after at least one character splits the argument: "req_time=500"
					// gives key req_time and value 500, while "=x" or a word without '=' leaves
					// the key empty and the argument is ignored.
					int equal_idx = args[arg_idx].indexOf('=');
					String key = "";
					String value = "";
					if (equal_idx > 0 && equal_idx < args[arg_idx].length()) {
						key = args[arg_idx].substring(0, equal_idx);
						value = args[arg_idx].substring(equal_idx + 1,
								args[arg_idx].length());
					}

					if ( key.equals(TARGET_NAME_KEY) ) {
						targetName = value;
					} else 
					if ( key.equals(REQ_FLAGS_KEY) ) {
						try {
							// An unparsable number prints a warning and keeps the default.
							reqFlags = Long.parseLong(value);
						} catch (NumberFormatException e) {
							System.out
							.println("Warning: illegal " + REQ_FLAGS_KEY + ". Use default.");
						}
					} else 
					if ( key.equals(REQ_TIME_KEY) ) {
						try {
							reqTime = Long.parseLong(value);
						} catch (NumberFormatException e) {
							System.out
							.println("Warning: illegal " + REQ_TIME_KEY + ". Use default.");
						}
					} else 
					if ( key.equals(NEW_CREDENTIAL_KEY) ) {
						// optIn stays null unless an extra option is given, so authenticate then
						// receives null.
						if (optIn == null) {
							optIn = new Hashtable();
						}
						// The new credential is wrapped as a password credential; any other key is
						// passed on with its plain string value.
						optIn.put(NEW_CREDENTIAL_KEY, new UamsPasswordCredential(value));					
					} else 
					if ( !key.equals("") ) { 
						if (optIn == null) {
							optIn = new Hashtable();
						}
						
						optIn.put(key, value);
					}

				}
			}

			// Authenticate through the authentication service
			UamsAuthenticationContext context = UamsAuthentication
					.getAuthenticationService(null).authenticate(null, user,
					new UamsPasswordCredential(password), targetName, reqFlags,
					reqTime, optIn);

			int status = context.getStatus();
			Object outData = context.getOutData();

			if (status != UamsAuthenticationContext.COMPLETE) {
				// authentication failed
				System.out.println("Authentication failed.\n Code: " + status
						+ "\n\n");
				// The failure detail is shown only when outData is a UamsException and
				// client.authentication.verbose is true.
				if (outData instanceof UamsException) {
					boolean verbose = Boolean.valueOf(
							UamsSystem.getProperty("client.authentication.verbose", "false"))
							.booleanValue();
					if (verbose) {
						System.out.println(((UamsException) outData)
								.getMessage());
					}
				}
			} else {
				// The server url property is set before the manager is obtained.
				System.setProperty("weblogic.server.url", url);
				user = context.getTicket();
				if (Boolean.valueOf(UamsSystem.getProperty( "client.authentication.verbose","false")).booleanValue())
					System.out
							.println("::verbose::> Ticket: " + user + " ::: \n\n");

				UamsManager um = UamsSystem.getUamsManager();
				// The ticket, not the login name, becomes the session principal.
				UamsPrincipalImpl principal = new UamsPrincipalImpl(user);
				Object session = um.openUamsSession(principal);

				CmdLoop loop = new CmdLoop(session, um);
				loop.loop();
				
				// Runs once loop returns, on quit or end of input.
				um.closeUamsSession(session);
			}
		} catch (UamsException ex) {
			System.out.println("Exception: " + ex);
			ex.printStackTrace();
		} catch (Exception ex) {
			System.out.println("Exception: " + ex);
			ex.printStackTrace();
		}
	}

	public static Context getInitialContext() throws Exception {
		// Built from the static url, plus user and password when a user is set; a null password is
		// sent as an empty string. After main succeeds, the user value is the ticket.
		Properties props = new Properties();
		props.put("java.naming.factory.initial",
				"weblogic.jndi.TengahInitialContextFactory");
		props.put("java.naming.provider.url", url);

		if (user != null) {
			props.put("java.naming.security.principal", user);
			if (password == null) {
				password = "";
			}
			props.put("java.naming.security.credentials", password);
		}

		return new InitialContext(props);
	}
}
