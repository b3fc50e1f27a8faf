/*
 * Adds a login step that passes the user's name and password to a SiteMinder policy server through
 * the agent API. init checks the agent name, agent secret and server address, applies port
 * defaults, and builds the AgentAPI together with an InitDef describing one server connection. The
 * inner step's login then initializes the agent with that InitDef and logs in, on every call. Any
 * non-zero return code from either call yields FAILURE; this step never reports REJECTED and puts
 * nothing in shared state.
 */
package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;

import netegrity.siteminder.javaagent.AgentAPI;
import netegrity.siteminder.javaagent.AttributeList;
import netegrity.siteminder.javaagent.InitDef;
import netegrity.siteminder.javaagent.RealmDef;
import netegrity.siteminder.javaagent.ResourceContextDef;
import netegrity.siteminder.javaagent.ServerDef;
import netegrity.siteminder.javaagent.SessionDef;
import netegrity.siteminder.javaagent.UserCredentials;

public class SiteMinderAuthStepModule extends AbstractStepModule
{
   /**
    * Agent name, secret and server address are required; the three port keys fall back to the
    * defaults given in init.
    */
   public static final String PN_AGENT_NAME 		= "siteminder.agent.name";
   public static final String PN_SECRET           	= "siteminder.agent.secret";
   public static final String PN_SERVER_IP_ADDRESS	= "siteminder.server.ip.address";
   public static final String PN_AUTHORIZATION_PORT	= "siteminder.server.authorization.port";
   public static final String PN_AUTHENTICATION_PORT	= "siteminder.server.authentication.port";
   public static final String PN_ACCOUNTING_PORT	= "siteminder.server.accounting.port";
   
   protected AgentAPI agentAPI = null;
   protected InitDef initDef = null;
 
   public SiteMinderAuthStepModule(){super();}

   public void init(UamsModuleManagmentContext context,UamsConfigProperties props) throws UamsOperationException
   {
      super.init(context,props);
      
      String agentName = props.getString(PN_AGENT_NAME,null);
      if(agentName == null)
         {
            throw new UamsConfigurationException("SiteMinder Agent name is not configured: " + PN_AGENT_NAME);
         }
      String agentSecret = props.getString(PN_SECRET,null);
      if(agentSecret == null) throw new UamsConfigurationException("SiteMinder Agent Secret: " + PN_SECRET + " is not defined");
      
      String ipAddress = props.getString(PN_SERVER_IP_ADDRESS,null);
      if(ipAddress == null) throw new UamsConfigurationException("SiteMinder Server IP Address: " + PN_SERVER_IP_ADDRESS + " is not defined");
      // An absent port key takes the default shown, so a value of 0 is reached only when the
      // configuration sets it explicitly, and init refuses it.
      int authorizationPort = props.getInt(PN_AUTHORIZATION_PORT,44443);
      if(authorizationPort == 0) throw new UamsConfigurationException("SiteMinder Server IP Address: " + PN_AUTHORIZATION_PORT + " is not defined");
      int authenticationPort = props.getInt(PN_AUTHENTICATION_PORT,44442);
      if(authenticationPort == 0) throw new UamsConfigurationException("SiteMinder Server IP Address: " + PN_AUTHENTICATION_PORT + " is not defined");
      int accountingPort = props.getInt(PN_ACCOUNTING_PORT,44441);
      if(accountingPort == 0) throw new UamsConfigurationException("SiteMinder Server IP Address: " + PN_ACCOUNTING_PORT + " is not defined");
      agentAPI = new AgentAPI();
      // Describes a single server with a connection pool fixed at one: minimum, maximum and step
      // are all 1, and the timeout is set to 20.
      ServerDef serverDef = new ServerDef();
      serverDef.serverIpAddress = ipAddress;
      serverDef.connectionMin = 1;
      serverDef.connectionMax = 1;
      serverDef.connectionStep = 1;
      serverDef.timeout = 20;
      serverDef.authorizationPort = authorizationPort;
      serverDef.authenticationPort = authenticationPort;
      serverDef.accountingPort = accountingPort;
      // Holds the agent name, secret and the ServerDef; built once here and reused by every login.
      initDef = new InitDef(agentName, agentSecret, false, serverDef);
            
   }

   /**
    * Clears both references after the base class shuts down; only init builds them again.
    */
   public void terminate() throws UamsOperationException
   {
      super.terminate();
      agentAPI = null;
      initDef = null;
   }


   protected UamsService createService()
   {    
      return new SiteMinderAuthStep();
   }

   protected class SiteMinderAuthStep extends AbstractStep
   {
      protected SiteMinderAuthStep(){super();}
      public UamsLoginSPResponse login(StepLoginContext context,UamsLoginInputData data)
      {
		  int iRetval = -1;
   
   		  // The agent is initialized with the stored InitDef at the start of each login; a
   		  // non-zero code is reported as FAILURE before any user data is sent.
   		  iRetval = agentAPI.init(initDef);
   		  if (iRetval != 0) return new SPResponse(setStatus(context, UamsLoginContext.FAILURE),new UamsOperationException("Cannot establish connection to SiteMinder Server."));
   		  
		  // The session carries the user name as its id and the password as its spec.
		  SessionDef sessionDef = new SessionDef();
		  sessionDef.id = data.getName();
		  // The credential is cast directly, so it must be a UamsPasswordCredential; any other
		  // type throws ClassCastException out of login.
		  sessionDef.spec = ((UamsPasswordCredential)data.getCredential()).getPassword();
		  // Resource, realm, user credentials and attribute list are all empty placeholders; only
		  // the session definition carries user data, and a non-zero return is FAILURE.
		  iRetval = agentAPI.login("",new ResourceContextDef("","","",""),new RealmDef(),new UserCredentials("",""),sessionDef,new AttributeList());
   		  if (iRetval != 0) return new SPResponse(setStatus(context, UamsLoginContext.FAILURE),new UamsOperationException("Ticket is not valid with SiteMinder Server."));

   		  // Success attaches no error and leaves the status on context unchanged.
   		  return new SPResponse(context,null);
      }
   }
}
