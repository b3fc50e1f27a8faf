/*
 * Publishes a login service that forwards every call to another DirectLoginService, found by the
 * name in the delegate.direct.login property. init resolves that delegate and caches the local
 * host name; terminate drops the delegate. The inner wrapper passes the full login, ticket check
 * and logout straight through. Its short login builds the full call itself: it wraps the password
 * in a credential, fills the additional data from the selected user and application id, and uses
 * the cached host name for both host addresses.
 */
package mellano.uamsx.acm.client.login.direct;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.service.AbstractServiceModule;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.net.InetAddress;
import java.util.Hashtable;

/**
 * Simple wrapper of a direct login service, which delegates to the configured
 * login service and adds a user/password/selected user/application login.
 */
public class DirectLoginWrapperModule extends AbstractServiceModule
{
    public static final String PN_DELEGATE_DIRECT_LOGIN = "delegate.direct.login";

    /**
     * The LoginService
     */
    protected DirectLoginService loginService = null;
    /**
     * Resolved once in init; the short login passes it as both the remote and the access point
     * host address.
     */
    protected String localHost=null;

    /**
     *  
     *  Just calls super and sets up itself
     */
    public void init ( UamsModuleManagmentContext ctx, 
                     UamsConfigProperties props )
                    throws UamsOperationException
    {
        super.init(ctx, props);

        // The property which hold the name for the -real- login service
        String delegate= props.getString(PN_DELEGATE_DIRECT_LOGIN, null);
        // A missing delegate name fails init with a configuration error.
        if(delegate== null)
        {
            throw new UamsConfigurationException("Service " + PN_DELEGATE_DIRECT_LOGIN +
                                                    " was not configured.");
        } // if

        // Lookup the real login service
        loginService = (DirectLoginService)ctx.lookup(delegate);
        // A lookup that finds nothing also fails init. A module that is not a DirectLoginService
        // makes the cast above throw ClassCastException instead.
        if(loginService== null)
        {
          throw new UamsConfigurationException("Service " + delegate +
                                                " was not faound.");
        } // if loginService = null

        try
        {
          // If the host name cannot be resolved, init fails with UamsOperationException, so the
          // module never runs with a null localHost.
          localHost= InetAddress.getLocalHost().getHostName();
        } catch (Exception ex)
        {
          String msg = UamsException.getNestedMessage("Failed to obtain host name: ", ex);
          DebugLog.log("NA", ex);
          throw new UamsOperationException(msg);
        } // catch

    } // init(.)

    /**
     * Releases the login service
     */
    public void terminate(  ) throws UamsOperationException
    {
        super.terminate(  );
        // Calls after this reach a null delegate.
        loginService = null;
    } // terminate(  )
    
    /**
     * Just create an instance of wrapper
     */
    protected UamsService createService()
    {
        // The wrapper reads loginService and localHost from this module, so it depends on init
        // having set them.
        UamsService retVal = new DirectLoginWrapper();
        return retVal;
    } // createService(  )


    // =========================================================
    //                      inner classes   
    // =========================================================
    protected class DirectLoginWrapper implements DirectLoginServiceWraper
    {

      public UamsLoginContext login( java.lang.String user, 
                                     java.lang.String pwd, 
                                     java.lang.String selectedUser, 
                                     String appId 
                                   )
      {
        // Hashtable rejects null values, so selectedUser and appId are only added when non-null.
        Hashtable addData= new Hashtable( 2 );
        // The "appId" key is the one ExtTicketDirectLoginModule reads and casts to String.
        if (appId != null) addData.put("appId", appId);
        if (selectedUser != null) addData.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, selectedUser);
        
        // Passes no login context, no login URI and flags 0. For example, login("u", "p", null,
        // "app1") sends a table holding only appId=app1.
        return loginService.login(null, user,
                                  new UamsPasswordCredential(pwd), null, 
                                  0L, localHost, localHost, addData);
      } 

      public mellano.uams.login.direct.UamsDirectLoginContext login
                                      ( mellano.uams.login.UamsLoginContext loginCtx, 
                                        java.lang.String userID, 
                                        mellano.uams.UamsCredential credentials, 
                                        java.lang.String loginURI, 
                                        long loginFlags, 
                                        java.lang.String remoteHostAddress, 
                                        java.lang.String accessPointHostAddress, 
                                        Hashtable inData
                                      )
      {
        // Full-form login: every argument is forwarded unchanged to the delegate.
        return loginService.login ( loginCtx, 
                                    userID, 
                                    credentials, 
                                    loginURI, 
                                    loginFlags,
                                    remoteHostAddress,
                                    accessPointHostAddress,
                                    inData
                                  );        
      }

      public boolean isValidTicket( java.lang.String ticketID )
      {
        return loginService.isValidTicket(ticketID);
      }

      public boolean logout( java.lang.String ticketID )
      {
        return loginService.logout(ticketID);
      }
        
    } // class
    
 } // class DirectLoginWrapperModule{...
