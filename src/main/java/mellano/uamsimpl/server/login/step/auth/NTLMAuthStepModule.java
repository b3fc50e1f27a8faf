/*
 * Adds a login step that checks a user name and password against NTLM for the access point host
 * and target, then builds a user object for that name and leaves it in the login's shared state.
 * init reads the configuration and resolves the object factory and the user type id; createService
 * hands out the inner NTLMAuthStep, whose login uses those fields, so init must run first. An I/O
 * error during validation maps to FAILURE, while a SecurityException maps to REJECTED after a
 * configurable pause.
 */
package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.shared.login.NTLMAuthRejectReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import com.bea.jcom.Jvm;
import com.bea.jcom.NTLMAuthenticate;

public class NTLMAuthStepModule extends AbstractStepModule
{
   /**
    * Configuration keys read by init; all but object.factory fall back to a DEFAULT_* value when
    * absent, while a missing object.factory stops init with a configuration exception.
    */
   public static final String PN_OBJECT_FACTORY   = "object.factory";
   public static final String PN_REJECT_DELAY     = "rejectDelay";
   public static final String PN_READONLY         = "readonly";
   public static final String PN_DEFAULT_AUTHN_LEVEL = "authentication.level";
   public static final String PN_USE_JCOM_NTLM = "useJcomNTLM";

   /**
    * The defaults are plain instance fields rather than constants, and init is the only place that
    * reads them.
    */
   protected boolean DEFAULT_READONLY = false;
   protected boolean DEFAULT_USE_JCOM_NTLM = true;

   protected int DEFAULT_REJECT_DELAY = 1;
   protected int DEFAULT_AUTH_LEVEL = 0;

   protected boolean readOnly;
   protected boolean useJcomNTLM;
   protected int rejectDelay;
   /**
    * Passed unchanged as the first argument to factory.newObject when the user object is built.
    */
   protected Object m_secret;
   
   protected int authLevel;
   
   /**
    * Type id of UamsUser in the factory, resolved once in init and reused for each user object
    * created by login.
    */
   protected int userType;
 
   public NTLMAuthStepModule()
   {
      super();
   }

   protected UamsObjectFactory   factory = null;

   public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException
   {
      super.init(ctx, props);
      String tmp = props.getString(PN_OBJECT_FACTORY, null);     
      if(tmp == null)
         {
            throw new UamsConfigurationException("Object factory is not configured: " + PN_OBJECT_FACTORY);
         }
      factory = (UamsObjectFactory)ctx.lookup(tmp);
      if(factory == null)
         throw new UamsConfigurationException("Object factory was not found: " + tmp);

      // Looks up the type id by the UamsUser class name; the Class is loaded once and cached in
      // uamsUserClass, and a factory error is rethrown as UamsOperationException carrying its
      // nested message.
      try { userType = factory.getTypeId((uamsUserClass == null ? (uamsUserClass = classForName("mellano.uams.UamsUser")) : uamsUserClass).getName()); }
      catch (UamsException e) { throw new UamsOperationException(UamsException.getNestedMessage(e));}
      
      // The setting is in seconds and Thread.sleep takes milliseconds, so the default 1 becomes
      // 1000 and a setting of 3 becomes 3000.
      rejectDelay = 1000 * props.getInt(PN_REJECT_DELAY, DEFAULT_REJECT_DELAY);
      readOnly = props.getBoolean(PN_READONLY, DEFAULT_READONLY);
      authLevel = props.getInt(PN_DEFAULT_AUTHN_LEVEL, DEFAULT_AUTH_LEVEL);
      useJcomNTLM = props.getBoolean(PN_USE_JCOM_NTLM, DEFAULT_USE_JCOM_NTLM);
   }

   public void terminate() throws UamsOperationException
   {
      super.terminate();
      factory = null;
   }


   protected UamsService createService()
   {
     
      return new NTLMAuthStep();
   }

   protected class NTLMAuthStep extends AbstractStep
   {
      protected NTLMAuthStep()
      {
         super();
      }

      /**
       * Validates the credentials first and only then creates the user object; each early return
       * carries a status set on ctx plus an exception or reject reason, while success returns the
       * context with no error.
       */
      public UamsLoginSPResponse login(StepLoginContext ctx,UamsLoginInputData data)
      {
          String accessPointHost = data.getAccessPointHost(); 
          String target = data.getTarget();
          String name = data.getName();
          String password = "";
          
         UamsCredential uamsCredential = data.getCredential();
         // Only a password credential can be checked; any other type fails before NTLM is
         // contacted, so the empty default password is never sent.
         if ((uamsCredential instanceof UamsPasswordCredential)) {
         	password = ((UamsPasswordCredential)uamsCredential).getPassword();
         } else {
         	DebugLog.log(name,this,"login","FAILED : UAMS Credential is not instance of UamsPasswordCredential");
          	return new SPResponse(setStatus(ctx,UamsLoginContext.FAILURE),new UamsOperationException("UAMS Credential is not instance of UamsPasswordCredential."));
         }
                   
          // Default JCOM authentication
         try {
	 		// useJcomNTLM, true by default, selects the com.bea.jcom validator; otherwise
	 		// Jvm.register is called with java2 on every login before the com.linar.jintegra
	 		// validator runs. Either validator returns normally on success and signals failure by
	 		// exception.
	 		if (useJcomNTLM) {
		 		NTLMAuthenticate.validate(accessPointHost, target, name, password);
	 		} else { 
	 			Jvm.register("java2");
	 			com.linar.jintegra.NTLMAuthenticate.validate(accessPointHost, target, name, password);
	 		}
	    	  
          } catch (java.io.IOException ioe) {
	    	  // problem accessing NTLM
	          DebugLog.log(name,this,"login","FAILED : Authentication process has failed.");
	          // An I/O problem is reported as FAILURE at once, with no reject delay, because the
	          // credentials were never judged.
	          return new SPResponse(setStatus(ctx,UamsLoginContext.FAILURE),new UamsOperationException("Authentication process has failed."));
	    	  
          } catch (java.lang.SecurityException se) {
	    	  // denial from NTLM
	    	  String rejectionReason = se.getMessage();
	          DebugLog.log(name,this,"login","REJECTED : " + rejectionReason + ".");
	          // Pauses before answering a rejection; if the sleep is interrupted, the interrupt
	          // flag is restored and the rejection is still returned.
	          try { Thread.sleep(rejectDelay); }
	          catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
	          // The SecurityException message becomes the reject reason handed back to the caller.
	          return new SPResponse(setStatus(ctx, UamsLoginContext.REJECTED),new NTLMAuthRejectReason(rejectionReason));
          }
         
          UamsUser user = null;
          try
          {
             // The user object is newly built by the factory for the validated name, not read from
             // storage.
             user = (UamsUser)factory.newObject(m_secret, name, userType);
          }
          catch(UamsException e)
          {
             DebugLog.log(name,this,"login","Failed to create UAMS user object : " + e.getMessage());
             return new SPResponse(setStatus(ctx,UamsLoginContext.FAILURE),new UamsOperationException("Failed to create UAMS user object : " + e.getMessage()));
          }
         
          // Later steps find the user under the key login.user in the shared state of this login
          // context.
          getSharedState(ctx).put("login.user", user);
          DebugLog.log(name,this,"login","COMPLETE: " + name);
          // On success the status on ctx is left as it is and no error is attached.
          return new SPResponse(ctx,null);          
      }
   }
   
   static Class uamsUserClass;
   /**
    * Loads a class by name, turning a missing class into NoClassDefFoundError so callers need not
    * handle a checked exception.
    */
   static Class classForName(String className) {
      try { return Class.forName(className); }
      catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
   }
}
