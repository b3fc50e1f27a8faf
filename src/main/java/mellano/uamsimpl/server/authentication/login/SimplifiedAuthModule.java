/*
 * Authenticates users against a user store: it loads the named user, checks the credential,
 * evaluates status flag bits, and returns a complete, continue-needed, rejected or failed
 * authentication context. init resolves the default read and write user managers and reads
 * settings for the reject delay, read-only mode, inactivity timeout and optional event reporting.
 * The inner service shares these module fields and, unless read-only or impersonating, writes
 * login dates, flag changes and new credentials back through the write manager. Rejected unknown
 * users and bad credentials are slowed by the same delay, and failed credential checks are
 * reported when an event bundle is configured.
 */
package mellano.uamsimpl.server.authentication.login;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsOptimisticLockException;
import mellano.uams.UamsService;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.login.AuthContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;

/**
* This class provides a simplified authentication service.
*/
public class SimplifiedAuthModule extends UamsAbstractModule
{
   // Properties names
   public static final String USERS_MANAGER_READ  = "users.manager.read";
   public static final String USERS_MANAGER_WRITE = "users.manager.write";
   public static final String PN_READONLY = "readonly";
   public static final String PN_REJECT_DELAY = "rejectDelay";
   public static final String PN_INACTIVE_TIMEOUT = "inactive.timeout";
   public static final String PN_EVENT_BUNDLE = "event.bundle";

   // Properties

   protected boolean DEFAULT_READONLY = false;
   /**
    * Expressed in seconds; init multiplies it by 1000 before it is used with sleep.
    */
   protected int DEFAULT_REJECT_DELAY = 1;
   /**
    * Expressed in days; zero or a negative value disables locking for inactivity.
    */
   protected int DEFAULT_INACTIVE_TIMEOUT = 0;

   /**
    * Stays -1 until init replaces it with the configured value or the default.
    */
   protected int inactiveTimeOut = -1;
   /**
    * The write manager is the read manager itself when no separate writer is configured.
    */
   protected UamsObjectManager defaultReadManager, defaultWriteManager;
   protected UamsConfigProperties moduleProps = null;
   protected UamsModuleManagmentContext moduleCtx = null;
   protected UamsEvents logEvents = null;
   protected boolean readOnly;
   protected int rejectDelay;

   /**
    * Remains null within this module and is passed as the secret argument to every system, lookup
    * and storage call.
    */
   protected Object m_secret = null;
   /**
    * Created during field initialization, so the service object exists before init has resolved
    * any manager.
    */
   protected UamsService service = createService();

   // construction
   public SimplifiedAuthModule(){ super(); }

   // UamsModule
   public UamsModuleDescriptor introduce()
   {
       return null;
   }

   public void init (UamsModuleManagmentContext ctx, UamsConfigProperties moduleProps)
                                             throws UamsOperationException
   {
      this.moduleCtx = ctx;
      this.moduleProps = moduleProps;
      // Properties

      String propValue = moduleProps.getString( USERS_MANAGER_READ, null);
      if (propValue == null){
           throw new UamsConfigurationException("not configured: " + USERS_MANAGER_READ);
      }
      // The configured value is a service name resolved through the management context, not a
      // class name.
      defaultReadManager = (UamsObjectManager) ctx.lookup(propValue);
      if (defaultReadManager == null){
         throw new UamsOperationException ("Default reading users manager service not found: "+
                                            propValue);
      }
      propValue = moduleProps.getString( USERS_MANAGER_WRITE, null);
      if (propValue != null)
      {
          defaultWriteManager = (UamsObjectManager) ctx.lookup(propValue);
          if (defaultWriteManager == null){
             throw new UamsOperationException ("Writing users manager service not found: "+
                                                propValue);
          }
      }
      else
      {
         // Without a separate writer, updates go back through the same manager that reads users.
         defaultWriteManager=defaultReadManager;
      }
      // Event reporting is optional, but when a bundle is named and cannot be loaded, init fails.
      if ((propValue=moduleProps.getString(SimplifiedAuthModule.PN_EVENT_BUNDLE,null)) != null)
      {
         try{
            logEvents = (UamsEvents) UamsLogEventBundle.getBundle(propValue);
         }catch(Exception e){
            String msg = UamsException.getNestedMessage("failed: ", e);
            System.out.println(msg);
            throw new UamsOperationException(msg);
         }
      }
      // For example, a configured value of 3 gives a 3000 ms delay, and the default of 1 gives
      // 1000 ms.
      rejectDelay = 1000 * moduleProps.getInt( PN_REJECT_DELAY, DEFAULT_REJECT_DELAY);
      readOnly = moduleProps.getBoolean( PN_READONLY, DEFAULT_READONLY);

      this.inactiveTimeOut = moduleProps.getInt(PN_INACTIVE_TIMEOUT,DEFAULT_INACTIVE_TIMEOUT);
   }

   public void terminate() throws UamsOperationException
   {
      // Only the read manager is cleared; the write manager, settings and the inner manager cache
      // stay referenced.
      service = null;
      defaultReadManager = null;
   }
   public UamsService getService()
   {
      return service;
   }


   protected SimplifiedAuth createService()
   {
      return new SimplifiedAuth();
   }


   /////////////////////////////////////////////////////
   // Service's inner classes

   protected class SimplifiedAuth implements UamsAuthenticationService
   {
      /**
       * Caches user managers by the name passed to authenticate, so each name is resolved through
       * the system at most once after a successful lookup.
       */
      protected Hashtable knownManagers;

      public SimplifiedAuth()
      {
         knownManagers = new Hashtable();
      }

      public UamsAuthenticationContext authenticate
      (
      UamsAuthenticationContext authCtx,
      String userName,
      UamsCredential credential,    // user's credential
      String userManager,           // to be resolved in naming context
      long flags,                   // operational flags
      long validateFlags,
      Object params
      // flags and their meaning is protocol specific
      )
      {
         UamsObjectManager readUsers=null, writeUsers=null;
         boolean credOk;

         // Bit 4 requests impersonation; bit 1, checked next, requests a password change and is
         // ignored when impersonating.
         boolean impersonation = ((flags & 4L)!=0);          // impersonation flag
         UamsCredential newCredential=null;                  // new credential given with a password change

         // password change flag, ignored on impersonation
         if (((flags & 1L)!=0)&&(!impersonation))
         {
            // The new credential comes either directly as params or from a Hashtable under
            // "new_credential"; when neither yields a value, verification fails before any user
            // lookup.
            if (params instanceof UamsCredential) newCredential = (UamsCredential)params;  // normal flow
            if (params instanceof Hashtable) newCredential = (UamsCredential)((Hashtable)params).get("new_credential");  // custom flow
            if ( newCredential == null )
            {
               return AuthContext.VERIF_FAILED_CTX;
            }
         }
         // A named manager serves both reads and writes; when resolving it through the system
         // fails, the request is rejected without the reject delay and nothing is cached.
         if (userManager != null)
         {
            readUsers = (UamsObjectManager) knownManagers.get(userManager);
            if (readUsers == null)
            {
               try{
                  readUsers = writeUsers =
                          (UamsObjectManager) UamsSystem.getService(m_secret,userManager);
               }catch(Exception ume){
                  return AuthContext.REJECTED_CTX;
               }
               // add to known managers
               knownManagers.put(userManager, readUsers);
            } else {
               writeUsers = readUsers;
            }
         }
         else
         {
            // With no manager name, the module's configured defaults are used.
            readUsers = defaultReadManager;
            writeUsers = defaultWriteManager;
         }
         // now access the user, handling exceptions
         UamsUser user;
         try{
            // An unknown user gets the same delay as a bad credential, then REJECTED; other lookup
            // errors return FAILURE carrying the exception.
            user = (UamsUser)readUsers.getObject(m_secret, userName);
         }
         catch(UamsNotFoundException e){
            // delay
            try{ Thread.currentThread().sleep(rejectDelay); }catch (InterruptedException e1){}
            return AuthContext.REJECTED_CTX;  // reject
         }
         catch(UamsException e)
         {
            return new AuthContext(UamsAuthenticationContext.FAILURE,0L,
                  null,e);
         }catch(Exception e){
            String msg = UamsException.getNestedMessage(" FAILED: ", e);
            return new AuthContext(UamsAuthenticationContext.FAILURE, 0L, null,
                              new UamsOperationException(msg));
         }

         if (impersonation)
         {
            // The credential must be a ticket credential here; in this class the access check
            // returns false, so every impersonation request ends as REJECTED.
            if (!checkImpersonationAccess(user,((UamsTicketCredential)credential).getTicket(),
                                                   null,userName,credential,
                                                   userManager,flags,validateFlags,params))
                  return AuthContext.REJECTED_CTX;
         }

         // an allowed impersonation skips the credential check
         if (impersonation)
         {
            credOk=true;
         }
         else   //the normal flow of user
         {
            // Only reached for normal logins, since a permitted impersonation sets credOk without
            // checking credentials.
            credOk = user.checkCredentials(credential);
         }

         //log failed login
         if (!credOk && (logEvents != null))
         {
            try {
               String originator = "N/A";
               String originatorName = "N/A";
               String programName = "N/A";

               // Only a Hashtable params supplies the program name, read from "appId"; all other
               // event fields are fixed to "N/A".
               if (!((params == null) || (!(params instanceof Hashtable))))
               {
                  Hashtable hashtable = ((Hashtable)params);
                  programName = (String)hashtable.get("appId");
                  if (programName == null) programName = "N/A";
               }
               String sessionId = "N/A";

               programName = programName.trim();
               long flagsLong = user.flagsToLong();

               logEvents.reportLOGIN_FAILUREEvent("UAMS", sessionId, "UAMS", originatorName,
                                                  originator, programName, flagsLong, userName);

            } catch (Exception e) {
               // Reporting errors are printed and swallowed, so a logging problem never changes
               // the authentication outcome.
               String msg = UamsException.getNestedMessage("<< UAMS >> Warning: failed to report reportLOGIN_FAILUREEvent event : ", e);
               System.out.println(msg);
               //we just don't have reported failed login atempt
            }
         }



         // Bits read below: 1 locked, 2 blocked, 4 suspended, 0x100 checked for inactivity, 0x200
         // or 0x800 expired, 0x10000 restricted time and 0x20000 retired.
         long userFlags = user.flagsToLong();
         boolean blocked = ((userFlags & 2L)!=0);

          boolean locked = ((userFlags & 1L)!=0);
          boolean retired = ((userFlags & 0x20000L)!=0);
          boolean suspended = ((userFlags & 4L)!=0);

          // login expired or password expired
          boolean expiredLogin =  ((userFlags & 0x200L)!=0) ||
                                   ((userFlags & 0x800L)!=0);
          boolean restrictedTime = ((userFlags & 0x10000L)!=0);
          // inactive for more days than the timeout (8.64E07 ms per day)
          boolean expiredByIA = credOk && !locked && !retired && (inactiveTimeOut > 0) && ((userFlags&0x100L)!=0) &&
                                   (((System.currentTimeMillis()-user.getLoginDate(true))/8.64E07)>inactiveTimeOut);

          // Retired and expiry bits are not part of this test; expiry is handled inside it, and
          // retired accounts pass when every listed condition holds.
          if (credOk && !blocked && !expiredByIA && !locked && !restrictedTime && !suspended)
          {
            //now check password expiration
            if (!expiredLogin || (newCredential != null))
            {
               // Clears the 0x20000 bit on the in-memory user; it is stored only when the update
               // below runs.
               user.clearFlags(131072L);
               // update entries
               if ( (!readOnly) && (!impersonation))
               {
                  // Records a successful login date, which the inactivity check reads, and sets
                  // bit 0x100, which that check requires.
                  user.setLoginDate(true);
                  user.setFlags(256L);
                  if (newCredential != null)
                  {
                     user.setCredentials(newCredential);
                     // Supplying a new credential clears the 0x800 expiry bit, so the next login
                     // is not sent back for verification.
                     user.clearFlags(2048L);
                  }
                  try{
                     // A concurrent update gives REJECTED with the lock exception, a refused new
                     // credential gives verification failure, and any other error gives FAILURE.
                     writeUsers.setObject(m_secret, user);
                  }catch (UamsOptimisticLockException e)
                  {
                     DebugLog.log(user.getName(),
                                    this.getClass().getName(),
                                    "authenticate():complete",
                                    "optimistic lock");
                     return new AuthContext(UamsAuthenticationContext.REJECTED, 0L,
                                               null, e);
                  }catch(UamsVerificationException uve){
                     return AuthContext.VERIF_FAILED_CTX;
                  }catch(UamsException e){
                        String msg = UamsException.getNestedMessage("FAILED: ", e);
                        System.out.println(msg);
                        return new AuthContext(UamsAuthenticationContext.FAILURE,0L,
                                                null,e);
                  }catch(Exception e){
                     String msg = UamsException.getNestedMessage("FAILED: ", e);
                     System.out.println(msg);
                     return new AuthContext(UamsAuthenticationContext.FAILURE, 0L, null,
                                            new UamsOperationException(msg));

                  }

               }
               // Re-read because the steps above may have changed the flags that are returned to
               // the caller.
               userFlags = user.flagsToLong();
               return new AuthContext(UamsAuthenticationContext.COMPLETE, userFlags, null,
                                         null);


            }
            // expired login without a new credential: credential must be verified
            return new AuthContext(UamsAuthenticationContext.CONTINUE_NEEDED /* verify credential */,
                                         userFlags,  // a hint for a client about its status
                                   null,             // no description of an object
                                   null) ; // no pending failure
         } // end if

         //Otherwise login fails we should take appropriate action

         if (!readOnly && (!impersonation))
         {
            // update the user
            if (!credOk)
            {
               // Records a failed login date; a correct credential refused for status reasons
               // leaves it unchanged.
               user.setLoginDate(false);
            }
            if (expiredByIA)
            {
               // inactive too long: lock the account
               user.setFlags(1L);
               // Inactivity sets both the locked bit and the 0x20000 bit, and the returned flags
               // are refreshed to include them.
               user.setFlags(131072L);
               userFlags = user.flagsToLong();
            }
            try{
               // The user is written back on every refusal outside read-only or impersonation
               // mode, even when no field changed.
               writeUsers.setObject(m_secret, user);
            }catch (UamsOptimisticLockException e)
            {
               DebugLog.log(user.getName(),
                              this.getClass().getName(),
                              "authenticate():reject",
                              "optimistic lock");
               return new AuthContext(UamsAuthenticationContext.REJECTED, 0L,
                                   null, e);
            }catch(UamsException e){
               String msg = UamsException.getNestedMessage("FAILED: ", e);
               System.out.println(msg);
               return new AuthContext(UamsAuthenticationContext.FAILURE,0L,
                                      null,e);
            }catch(Exception e){
               String msg = UamsException.getNestedMessage("FAILED: ", e);
               System.out.println(msg);
               return new AuthContext(UamsAuthenticationContext.FAILURE, 0L, null,
                                      new UamsOperationException(msg));
            }
         }
         // Blocked users get only bit 2; a correct credential returns the real flags; a wrong one
         // returns 0. For example, a wrong password on a locked account yields 0.
         userFlags = (blocked?2L : (credOk ? userFlags : 0L) );

         AuthContext authctx = new AuthContext(UamsAuthenticationContext.REJECTED, userFlags,
                                   null, null) ;

         //delay in case credentials are not OK
         if (!credOk)
         {
            // The delay applies only to bad credentials, not to refusals caused by status flags.
            try{ Thread.currentThread().sleep(rejectDelay); }catch (InterruptedException e1){}
         }
         return authctx;
      } // end public authenticate.
      //////////////////////////////////////////////////////////////
      ///////////////////////////////////////////////////////////////
      protected boolean checkUser(UamsUser user)
      {
         return true;
      }

      protected class CheckFlagsRes{
         protected int status;
         protected long userStatus;
      }

      /**
       * Receives the ticket taken from the caller's ticket credential, a null context and the
       * original authenticate arguments.
       */
      protected boolean checkImpersonationAccess(UamsUser user,
                                                 String tgtTicket,
                                                 UamsAuthenticationContext authCtx,
                                                 String name,
                                                 UamsCredential credential,
                                                 String userManager,
                                                 long flags,
                                                 long validateFlags,
                                                 Object params)
      {
         return false;
      }
   } // end SimplifiedAuth class.
}
