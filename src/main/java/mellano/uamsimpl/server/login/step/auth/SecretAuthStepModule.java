/*
 * Adds a login step that accepts a user only when the request supplies a string equal to the
 * configured secret, then builds a user object for the name and stores it in the login's shared
 * state. init resolves the object factory and user type id and reads the secret and reject delay;
 * the step returned by createService reads all of these in login, so init must run before it is
 * used.
 */
package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;

public class SecretAuthStepModule extends AbstractStepModule
{
   public static final String PN_OBJECT_FACTORY   	 = "object.factory";
   /**
    * secret.string has no default: init throws a configuration exception when it is missing.
    */
   public static final String PN_SECRET_STRING 	 = "secret.string";
   public static final String PN_REJECT_DELAY     = "rejectDelay";
   protected int DEFAULT_REJECT_DELAY = 1;

   protected String secretString;
   protected Object m_secret;
   
   protected int userType;
   protected int rejectDelay;
   public SecretAuthStepModule(){super();}

   protected UamsObjectFactory   factory = null;

   public void init(UamsModuleManagmentContext context,UamsConfigProperties props) throws UamsOperationException
   {
      super.init(context,props);
      
      String tmp = props.getString(PN_OBJECT_FACTORY,null); 
      if(tmp == null)	throw new UamsConfigurationException("Object factory is not configured: " + PN_OBJECT_FACTORY);
      factory = (UamsObjectFactory)context.lookup(tmp);
      if(factory == null)	throw new UamsConfigurationException("Object factory was not found: " + tmp);

      // Resolves the UamsUser type id once, caching the Class in uamsUserClass; a factory error is
      // rethrown as UamsOperationException.
      try { userType = factory.getTypeId((uamsUserClass == null ? (uamsUserClass = classForName("mellano.uams.UamsUser")) : uamsUserClass).getName()); }
      catch (UamsException e) { throw new UamsOperationException(UamsException.getNestedMessage(e));}
      
      secretString = props.getString(PN_SECRET_STRING,null);
      if(secretString == null) throw new UamsConfigurationException("Parameter: " + PN_SECRET_STRING + " is not defined");
      // Seconds converted to milliseconds: the default 1 gives a 1000 ms pause on a wrong secret.
      rejectDelay = 1000 * props.getInt(PN_REJECT_DELAY, DEFAULT_REJECT_DELAY);
      
   }

   public void terminate() throws UamsOperationException
   {
      super.terminate();
      factory = null;
   }


   protected UamsService createService()
   {    
      return new SecretAuthStep();
   }

   protected class SecretAuthStep extends AbstractStep
   {
      protected SecretAuthStep(){super();}
      public UamsLoginSPResponse login(StepLoginContext context,UamsLoginInputData data)
      {
    	  UamsOperationException ex = null;
          UamsUser user = null;
          String secret = null;
   
          String name = data.getName();
          // The caller's value is read from the input map under the key SecretString, and the cast
          // requires it to be a String.
          secret = (String)data.getIndata().get("SecretString");
          
          // A missing value is a FAILURE returned at once, with no delay, rather than a rejection.
          if(secret == null) return new SPResponse(setStatus(context,UamsLoginContext.FAILURE),new UamsOperationException("Secret was not provided by the user:SecretString"));
          // Secret will be provided by the request
          if(!secretString.equals(secret)){
        	  // The pause comes before the REJECTED response; an interrupt restores the thread
        	  // flag and the rejection is still returned.
        	  try { Thread.sleep(rejectDelay); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
        	  ex = new UamsOperationException("REJECTED: Wrong Secret");
              return new SPResponse(setStatus(context,UamsLoginContext.REJECTED),ex);
          }
          // Builds a fresh user object for the name; a factory error becomes FAILURE carrying its
          // message.
          try{user = (UamsUser)factory.newObject(m_secret, name, userType);}
          catch(UamsException e){
			  ex = new UamsOperationException("Failed to create UAMS user object : " + e.getMessage());
              return new SPResponse(setStatus(context,UamsLoginContext.FAILURE),ex);
          }
   
          // Published under login.user for later steps; success leaves the status on context
          // unchanged.
          getSharedState(context).put("login.user", user);
          return new SPResponse(context,null);
      }
   }
   static Class uamsUserClass;
   static Class classForName(String className) {
      try { return Class.forName(className); }
      catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
   }
   
}
