/*
 * Console data collector that reads answers from standard input and builds login input for the
 * interactive login flow. init converts the configured credential lifetime from days to
 * milliseconds and records the local host name; both are used when input is built. The first
 * request asks for user, password and an optional target. Follow-up requests react to the
 * provider's interaction data: they either ask for an old and a new password or let the user pick
 * an environment by name or by index. All prompting goes through askQuestion, which repeats until
 * a required answer is non-empty.
 */
package mellano.uamsimpl.client.login.interactive;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Hashtable;

public class PromptDataCollectorModule extends UamsAbstractModule
{
	public static final String PN_NEW_CREDENTIALS_EXPIRATION = "new.credential.expiration";
	/**
	 * Default lifetime, in days, of a new credential when the property is absent.
	 */
	protected int DEFAULT_NEW_CREDENTIALS_EXPIRATION = 30;	
	protected long credExpiration;
	
	protected String localHost;
	protected UamsService service = createService();
	
	public UamsModuleDescriptor introduce()
		{ return null; }


	public void init(UamsModuleManagmentContext mgmtCtx, UamsConfigProperties props) throws UamsOperationException
	{
		credExpiration = props.getInt(PN_NEW_CREDENTIALS_EXPIRATION, DEFAULT_NEW_CREDENTIALS_EXPIRATION);
		// The int product 86,400,000 is multiplied into the long field, so the arithmetic is done
		// in long; the default of 30 days becomes 2,592,000,000 ms.
		credExpiration *= 24 * 60 * 60 * 1000; // 24h in milisec
		try
		{
			// The host name fills both host fields of every LoginInputData built here, so a
			// failure to resolve it aborts init.
			localHost = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			String errMsg = UamsException.getNestedMessage("Failed to obtain host name: ", e);
			System.out.println(errMsg);
			throw new UamsOperationException(errMsg);
		}
	}

	public void terminate() throws UamsOperationException
	{
	}

	public UamsService getService()
		{ return service; }


	protected UamsService createService()
		{ return new PromptCollector(); }


	public class PromptCollector implements InteractiveDataCollector
	{
		/**
		 * One reader over System.in per collector, so any input buffered ahead is kept between
		 * questions.
		 */
		protected BufferedReader lineReader = new BufferedReader(new InputStreamReader(System.in));

		public UamsLoginInputData collectLoginData() throws UamsOperationException
			{
				try
				{
					String user = askQuestion("User name", true);
					
					String password = askQuestion("Password", true);
					UamsCredential credentials = new UamsPasswordCredential(password);
					
					String target = askQuestion("Target", false);
					
					// Target may be null because it is optional; no optional data is attached to
					// the first request.
					return new LoginInputData(user, credentials, target, 0L, localHost, localHost, null);
				}
				catch (Exception e)
				{
					String errMsg = UamsException.getNestedMessage("failed: ", e);
					System.out.println(errMsg);
					throw new UamsOperationException(errMsg);
				}
			}

		/**
		 * True only for the three interaction-data types this collector can answer; null
		 * interaction data gives false.
		 */
		protected boolean checkKnownResponseTypes(UamsLoginSPResponse prevResp)
		{
			Object addData = prevResp.getInteractionData();

			if (addData instanceof CredExpiredRespAdditionalData
			||  addData instanceof CredChangeNotVerifiedAdditionalData
			||	addData instanceof EnvironmentAdditionalData)
				return true;
			
			return false;
		}
									
		public UamsLoginInputData collectLoginData(UamsLoginSPResponse prevResp) throws UamsOperationException
			{
				try
				{
					Object addData = prevResp.getInteractionData();
					
					// Unknown or null interaction data throws here, and the first catch below
					// rethrows that exception unchanged instead of wrapping it again.
					if (!checkKnownResponseTypes(prevResp))
						throw new UamsOperationException("unknown response");
					
					if (addData instanceof CredExpiredRespAdditionalData)
						System.out.println("Old cred expired and must be replaced.");
					else if (addData instanceof CredChangeNotVerifiedAdditionalData)
						System.out.println("Invalid new password value. Try another.");
					else if (addData instanceof EnvironmentAdditionalData)
						System.out.println("Login environment should be chosen.");
					else
						return null;
					
					// Both password-related responses collect the same old/new password input; an
					// environment request passes its data on so the options can be listed.
					if (addData instanceof CredExpiredRespAdditionalData
					||	addData instanceof CredChangeNotVerifiedAdditionalData)
						return collectNewPwdData();
					else if (addData instanceof EnvironmentAdditionalData)
						return collectEnvData((EnvironmentAdditionalData)addData);
					else
						return null;
				}
				catch (UamsOperationException e)
					{ throw e; }
				catch (Exception e)
				{
					String errMsg = UamsException.getNestedMessage("failed: ", e);
					System.out.println(errMsg);
					throw new UamsOperationException(errMsg);
				}
			}

		public UamsLoginInputData collectLoginData(UamsLoginContext prevCtx) throws UamsOperationException
			{
				// the LoginContext is not used now
				return collectLoginData();
			}

		public void sendErrorMessage(String value) throws UamsOperationException
			{
				System.out.println("Failure: "+value);
			}

		
		/**
		 * Asks again for the user and old password along with the new password. The new credential
		 * expires credExpiration ms after the current time and is sent in the optional data under
		 * the key new_credential.
		 */
		protected UamsLoginInputData collectNewPwdData() throws Exception
			{

					String user = askQuestion("User name", true);
					
					String password = askQuestion("Old password", true);
					UamsCredential credentials = new UamsPasswordCredential(password);

					password = askQuestion("New password", true);
					UamsCredential newCredential = new UamsPasswordCredential(password, System.currentTimeMillis() + credExpiration);
					
					String target = askQuestion("Target", false);
					
					Hashtable optionalData = new Hashtable();
					optionalData.put("new_credential", newCredential);

					return new LoginInputData(user, credentials, target, 1L, localHost, localHost, optionalData);
			}

		
		protected UamsLoginInputData collectEnvData(EnvironmentAdditionalData addData) throws UamsOperationException
			{
				// Options are printed with their array index, so the user can answer with either
				// the number or the environment name.
				String[] avail_envs = addData.getEnvironments();
				
				System.out.println("Avalable environments: ");
				for (int i=0; i<avail_envs.length; i++)
					System.out.println("\t"+i+") "+avail_envs[i]);

				String selectedEnv;
				try
				{
					// The answer is required, so an empty line repeats the prompt, and end of
					// input raises EOFException, which is rewrapped as an UamsOperationException;
					// free text is accepted as typed.
					selectedEnv = askQuestion("Select login environment", true, avail_envs);
				}
				catch (Exception e)
				{
					String errMsg = UamsException.getNestedMessage("failed: ", e);
					System.out.println(errMsg);
					throw new UamsOperationException(errMsg);
				}
				
				Hashtable optionalData = new Hashtable(1);
				optionalData.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, selectedEnv);
				
				// Only the selected environment is sent; user, credentials and target are left
				// null.
				return new LoginInputData(null, null, null, 0, localHost, localHost, optionalData);
			}
					
	
		protected String askQuestion(String text, boolean nonEmpty) throws Exception
			{
				return askQuestion(text, nonEmpty, null);
			}
					
	
		/**
		 * The prompt is printed once and not repeated on retries. A line that parses to an index
		 * within options is replaced by that option: with options {a, b}, an answer of 1 yields b,
		 * while 5 or -1 stays as typed. An empty answer returns null. End of input returns null
		 * for optional questions and throws for required ones.
		 */
		protected String askQuestion(String text, boolean nonEmpty, String[] options) throws Exception
			{
				String line = null;
				System.out.print( text + " : " );
				do {
					line = lineReader.readLine();
					if (line == null)
					{
						if (nonEmpty) throw new EOFException("No more console input");
						break;
					}
					line = line.trim();
					int i=-1;
					try { i = Integer.parseInt(line); }
					catch (NumberFormatException e){}
					// a number answer selects the option with that index
					if (i>=0 && i < (options==null ? 0 : options.length)) line=options[i];
	
				} while (nonEmpty && (line==null || line.length()==0));
	
				return line==null ? line : (line.equals("") ? null : line);
			}
	
	}

}
