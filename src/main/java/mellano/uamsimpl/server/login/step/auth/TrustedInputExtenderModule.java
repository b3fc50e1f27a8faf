/*
 * Extends the trusted-input step so that a user name missing from the object manager is created
 * and stored on the fly instead of being looked up only. The module and its step otherwise defer
 * to TrustedInputStepModule; getUser is the one behaviour that changes.
 */
package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.credentials.pwd.PwdGenerator;
import mellano.uamsimpl.shared.credentials.pwd.PwdVerifier;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Hashtable;

public class TrustedInputExtenderModule extends TrustedInputStepModule
{
   public TrustedInputExtenderModule()
   {
      super();
   }

   public void init(UamsModuleManagmentContext ctx,UamsConfigProperties props) throws UamsOperationException
   {
      super.init(ctx, props);
   }

   protected UamsService createService()
   {
      return new TrustedInputExtender();
   }

   public void terminate() throws UamsOperationException
   {
      super.terminate();
   }

   protected class TrustedInputExtender extends TrustedInputStep
   {
      protected TrustedInputExtender()
      {
         super();
      }

      /**
       * Returns the stored user for name; when the manager throws UamsNotFoundException, builds a
       * new user with an empty attribute table, gives it a generated password credential and an
       * expiration of 0, adds it, and reads it back. Other exceptions from the manager or factory
       * reach the caller.
       */
      protected UamsUser getUser(String name, Hashtable indata) throws UamsException
      {
         UamsUser user = null;
         try { user = (UamsUser)manager.getObject(m_secret,name); }
         catch(UamsNotFoundException e)
         {
            // The UamsUser type id is looked up only on this path, with the Class cached in
            // uamsUserClass after first use.
            int type = factory.getTypeId((uamsUserClass == null ? (uamsUserClass = classForName("mellano.uams.UamsUser")) : uamsUserClass).getName());
            user = (UamsUser)factory.newObject(m_secret, name, new UamsObjectHashtableSpec(new Hashtable()), type);
            // unknown user: store it with a generated password
            PwdVerifier verifier = new PwdVerifier( 4,240,0,0,0,0,false,0,new BitSet(4),new HashMap(),null);
            // The generator is built from a verifier with fixed settings and produces the password
            // from the new user object.
            PwdGenerator generator = new PwdGenerator(verifier);
            String npass = generator.GeneratePassword(user);
            user.setCredentials(new UamsPasswordCredential(npass, 0L));
            user.setExpiration(0L);
            // The user is read again after addObject so the caller gets the object as held by the
            // manager rather than the local instance.
            manager.addObject(m_secret,user);
            user = (UamsUser)manager.getObject(m_secret,name);
         }
         return user;
      }
   }
   static Class uamsUserClass;
   static Class classForName(String className) {
      try { return Class.forName(className); }
      catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
   }
}
