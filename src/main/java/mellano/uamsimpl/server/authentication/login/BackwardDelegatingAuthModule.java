/*
 * Exposes an authentication service that forwards every call to another authentication service
 * implementation, whose class is named by configuration. The module lifecycle drives it: init
 * reads the class name, activate instantiates that class once, and terminate drops both the
 * delegate and the exposed service. The inner service holds no state of its own and reads the
 * module's delegate field on each call, so it works only between activate and terminate.
 */
package mellano.uamsimpl.server.authentication.login;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
* This class provides an authentication service that delegates to
* a configured authentication service implementation class.
*/
public class BackwardDelegatingAuthModule extends UamsAbstractModule
{
   // Properties names
   public static final String PN_AUTH_SERVICE_DELEGATE_CLASS = "auth.delegate.class";

   // Properties
   protected String DEFAULT_DELEGATE_CLASS=
                        "mellano.uamsimpl.server.authentication.cred.CredAuthImpl";
   /**
    * Set by init from the configured property, falling back to the default class name when the
    * property is absent.
    */
   protected String delegateClassName = null;
   /**
    * Created lazily by activate and cleared by terminate; the inner service reads this field on
    * every call.
    */
   protected UamsAuthenticationService delegateAuthService = null;

   /**
    * Built during field initialization, so getService already returns a working wrapper before
    * init or activate run.
    */
   protected UamsService service = createService();
   // construction
   public BackwardDelegatingAuthModule(){ super(); }



   // UamsModule
   public UamsModuleDescriptor introduce()
   {
       return null;
   }

   public void init (UamsModuleManagmentContext ctx, UamsConfigProperties moduleProps)
                                                   throws UamsOperationException
   {
      //Properties
      delegateClassName =
          moduleProps.getString( PN_AUTH_SERVICE_DELEGATE_CLASS, DEFAULT_DELEGATE_CLASS);
      // Guards the case where the property lookup yields null despite the non-null default being
      // passed in.
      if (delegateClassName == null)
      {
           throw new UamsConfigurationException("not configured: " + PN_AUTH_SERVICE_DELEGATE_CLASS);
      }
   }
   public void activate() throws UamsOperationException
   {
      super.activate();
      // A second activate keeps the existing delegate instead of loading a fresh one.
      if (delegateAuthService != null) return;
      try
      {
         // The class must be loadable by name, have a public no-argument constructor and implement
         // the authentication service interface.
         Class delegate = Class.forName(delegateClassName);
         delegateAuthService = (UamsAuthenticationService)delegate.newInstance();
      }
      catch(Exception e){
         // Any failure, such as an unknown class, a failed constructor or a failed cast, is
         // printed and rethrown as an operation exception, so activation fails.
         String msg = UamsException.getNestedMessage("failed: ", e);
         System.out.println(msg);
         throw new UamsOperationException(msg);
      }
   }
   public void terminate() throws UamsOperationException
   {
      // After this, getService returns null; a later activate would rebuild the delegate but not
      // the exposed service.
      service = null;
      delegateAuthService = null;
   }
   public UamsService getService()
   {
      return service;
   }


   protected UamsService createService()
   {
      return new DelegatingAuth();
   }

   /////////////////////////////////////////////////////
   // Service's inner classes
   protected class DelegatingAuth implements UamsAuthenticationService
   {
      public UamsAuthenticationContext authenticate(
                                   UamsAuthenticationContext authCtx,
                                   String name,
                                   UamsCredential credential,
                                   String userManager,
                                   long flags,
                                   long validateFlags,
                                   Object params
                                   )
      {
         // Passes all arguments through unchanged and returns the delegate's result as is;
         // requires activate to have set the delegate.
         return delegateAuthService.authenticate(authCtx, name,credential,
                                                  userManager,flags,validateFlags,
                                                  params);
      }
   }

} // Class BackwardDelegatingAuthModule
