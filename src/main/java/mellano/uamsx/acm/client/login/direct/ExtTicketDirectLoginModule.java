/*
 * Adds an application id to the ticket of a successful direct login. It runs the base module's
 * login first. If the result is COMPLETE and inData holds an "appId" value, it writes that value
 * as the "appId" ticket attribute through a ticket attribute helper. The helper is found in init
 * from the ticket.attr.helper property and cleared in terminate. On success the base context is
 * wrapped together with the helper's status. A failed attribute write turns the whole login into a
 * failure context.
 */
package mellano.uamsx.acm.client.login.direct;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.client.login.direct.DirectLoginServiceModule;
import mellano.uamsimpl.shared.login.DirectLoginContext;
import mellano.uamsimpl.shared.login.ExtTicketDirectLoginContext;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.ticket.UamsTicketAttributeImpl;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;

/**
 * The service is a wrapper of basic direct login module.
 * If parent method's return status is success and an application id
 * was given, it will create a new ticket with the appId attribute.
 * 
 */
public class ExtTicketDirectLoginModule extends DirectLoginServiceModule
{
    /**
     * Property naming the UamsTicketAttrHelper module; init fails with a configuration error when
     * it is missing or the lookup finds nothing.
     */
    public static final String PN_TICKET_ATTR_HELPER = "ticket.attr.helper";

    /**
     * Related ticket attribute helper
     */
    protected UamsTicketAttrHelper helper= null;
    
    
    public void init ( UamsModuleManagmentContext ctx, 
                       UamsConfigProperties props )
                  throws UamsOperationException
    {
        // The base module is set up first, then the helper lookup runs.
        super.init(ctx, props);

        String tmp= props.getString(PN_TICKET_ATTR_HELPER, null);
        if(tmp== null)
        {
            throw new UamsConfigurationException("Service " + PN_TICKET_ATTR_HELPER +
                                                " was not configured.");
        } // if

        // Lookup the ticket attribute helper
        helper = (UamsTicketAttrHelper)ctx.lookup(tmp);
        if(helper== null)
        {
          throw new UamsConfigurationException("Service " + tmp + " was not faound.");
        } // if helper= null

    } // init(.)


    /**
     * Creates the extended ticket login service
     */
    protected UamsService createService()
    {
        // Replaces the base service with the subclass of the inherited MyLoginService, so every
        // login goes through the appId step.
        return new ExtTicketDirectLogin();
    } // createService(  )


    /**
     * Releases the ticket attribute helper
     */
    public void terminate(  ) throws UamsOperationException
    {
        super.terminate(  );
        helper= null;
    } // terminate(  )

    
    // =========================================================
    //                      inner classes   
    // =========================================================
    protected class ExtTicketDirectLogin extends MyLoginService
    {

      protected ExtTicketDirectLogin()
      {
        super();
      }

      /**
       * Result cases, traced: a non-COMPLETE base result is returned as is. A COMPLETE result with
       * inData null or without "appId" is also returned as is. A COMPLETE result with "appId" =
       * "app1" gets that value set on the ticket and comes back wrapped as an
       * ExtTicketDirectLoginContext.
       */
      public UamsDirectLoginContext login ( UamsLoginContext loginCtx, 
                                            String userID, 
                                            UamsCredential credentials, 
                                            String loginURI, 
                                            long loginFlags, 
                                            String remoteHostAddress, 
                                            String accessPointHostAddress, 
                                            Hashtable inData
                                          )
      {
        UamsDirectLoginContext loginCont= 
                                  super
                                  .login(  loginCtx, 
                                     userID, 
                                     credentials, 
                                     loginURI, 
                                     loginFlags,
                                     remoteHostAddress,
                                     accessPointHostAddress,
                                     inData
                                  );
        
        // Only a completed login has a ticket to attach the attribute to.
        if(loginCont.getStatus()!= UamsLoginContext.COMPLETE) return loginCont;
        UamsTicketAttribute [] atr = new UamsTicketAttribute[1];
        // A single-element attribute array named "appId", filled below.
        atr[0]= new UamsTicketAttributeImpl("appId");
        // When the base login succeeds and inData is given, its "appId" value must be a String.
        // Otherwise this line throws.
        String appId= (inData== null) ? null : (String)inData.get("appId");
        // Without an application id the ticket is left untouched.
        if(appId== null) return loginCont;
        
        try
        {
          // If the attribute rejects the value, the login becomes a failure context carrying the
          // rejection message.
          atr[0].add(appId);
        } catch(UamsIllegalArgumentException ex)
        {
          return new DirectLoginContext(LoginContext.FAILURE_CTX,
                          ex.getMessage());
        } // catch
        UamsException uamsException= null;
        String status= null;
        // Set the new attribute
        try
        {
            // The login's ticket is passed as both of the first two arguments; the returned status
            // is kept for the extended context.
            status = helper.setAttributes ( loginCont.getTicket(), 
                                            loginCont.getTicket(), 
                                            atr, 
                                            null
                                          );

        } //  try
        catch ( UamsException uamsEx )
        {
            // The failure is printed, logged and kept, so the check below can turn it into a
            // failed login.
            System.out.println("Failed to set ticket attributes ; " + uamsEx.getMessage());
            DebugLog.log("NA", uamsEx);
            uamsException = uamsEx;
        } //  catch
        
        // A failed attribute write discards the completed base context and returns a failure
        // context with the helper's message.
        if(uamsException != null )
          return new DirectLoginContext(LoginContext.FAILURE_CTX,
                          uamsException.getMessage());
        // The base context and the helper's status are returned together.
        return new ExtTicketDirectLoginContext(loginCont, status);
      }
        
    } // class 
}
