package mellano.uamsimpl.server.storage.lock;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.server.storage.DelegationManagerImpl;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;

/**
* LockManagerImpl is used to lock users for a period of time if there is repeated
* attempts to login to the server using invalid credentials.
*/
public class LockManagerImpl extends DelegationManagerImpl
{
   protected static final String PN_UAMS_MANAGER_CLASS = "lock.storage.class";
   protected static final String PN_LOCK_SIZE = "lock.storage.size";
   protected static final String DEFAULT_UAMS_MANAGER_CLASS = "mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl";
   protected static final int DEFAULT_LOCK_SIZE = 100;

   protected LRUTable m_lockInfo;


   public LockManagerImpl()
   {
      super();

      String managerClassName = null;
      try {
         managerClassName = UamsSystem.getProperty(PN_UAMS_MANAGER_CLASS, DEFAULT_UAMS_MANAGER_CLASS);
         // The delegate class needs a public no-argument constructor. Any failure here becomes an
         // Error, so no instance exists without a delegate and a cache.
         setManager((UamsManager) (Class.forName(managerClassName).newInstance()));

         int lockSize = UamsSystem.getPropertyInt(PN_LOCK_SIZE, DEFAULT_LOCK_SIZE);
         // The lockout time is divided by 1000 and truncated to int, e.g. 90500 gives 90.
         m_lockInfo = new LRUTable(lockSize, (int)(UamsSystem.getLockoutTime()/1000));
      }
      catch (Exception e){
         String errMsg = "LockgManagerImpl: Couldn't create lock manager.";
         System.out.println(errMsg);
         e.printStackTrace();
         throw new Error(errMsg);
      }
   }

   /*
    * Overrides UamsManager.getUser() by retrieving the user from the delegate manager
    * and then checking the lockout cache in case there are any adjustments.
    */
   public UamsUser getUser(Object env, String userName) throws UamsException
   {
      UamsUser result = super.getUser(env, userName);

      UamsTicketHelper helper = UamsAuthentication.getTicketHelper(null); 
      // A ticket is reduced to its principal name so the lookup uses the same key as a plain user
      // name.
      String userKey = helper.isTicket(null, userName) ? helper.getPrincipalName(null, userName) : userName;

      CacheResult info = m_lockInfo.get(userKey);

      if (info != null) {
         LockInfo li = (LockInfo)info.getObject();
         // Cached values replace the count and last login date read from the delegate.
         result.setBadLoginCount(li.count);
         result.setLoginDate(false, li.lastTime);
      }
      return result;
   }

   /*
    * Overrides UamsManager.setUser() by storing the user through the delegate manager
    * and if the badLoginCount > 0, caching the user.
    * If badLoginCount == 0 and the user is in the cache, remove.
    */
   public void setUser(Object env, UamsUser user) throws UamsException
   {
      super.setUser(env, user);

      int badLoginCount = user.getBadLoginCount();
      String userName = user.getName();
      if (badLoginCount > 0) {
         long loginDate = user.getLoginDate(false);

         CacheResult info = m_lockInfo.get(userName);
         if (info == null) {
            // Only the first bad login inserts an entry. Later failures update the object in
            // place, so the time passed here, login date plus lockout time, is not refreshed.
            m_lockInfo.put(userName, new LockInfo(loginDate, user.getBadLoginCount()),
               (loginDate + UamsSystem.getLockoutTime()));
         }
         else {
            LockInfo li = (LockInfo)info.getObject();
            li.lastTime = loginDate;
            li.count = user.getBadLoginCount();
            li.updateTime = System.currentTimeMillis();
         }
      }
      else if (m_lockInfo.get(userName) != null) {
         // A zero count, as after a successful login, drops the cached entry.
         m_lockInfo.remove(userName);
      }
   }

   class LockInfo
   {
      long lastTime;
      int count;
      long updateTime;

      LockInfo(long lastTime, int count)
      {
         this.lastTime = lastTime;
         this.count = count;
         this.updateTime = System.currentTimeMillis();
      }
   }

}
