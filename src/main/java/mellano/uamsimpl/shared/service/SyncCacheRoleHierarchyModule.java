/*
 * Provides a role hierarchy cache service that adds a reverse dependency map to the inherited
 * cache, so invalidating a role also invalidates the cached entries stored with it. createService
 * picks the tracing variant when the inherited toTrace flag is set. That variant subclasses the
 * synchronized one and adds log lines around invalidate, isInRole, clear and getRoles. put and
 * invalidate share the depend map and both lock on the service instance, so a map update and the
 * matching cache change happen together.
 */
package mellano.uamsimpl.shared.service;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.utils.collection.StringOrderedEntry;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SyncCacheRoleHierarchyModule extends CacheRoleHierarchyModule
{

    /** This method creates the service instance.
     */
    protected UamsService createService()
    {
        // Tracing wraps the synchronized service rather than replacing it, so dependency tracking
        // stays active when tracing is on.
        if(toTrace)return new TraceSyncCacheRoleHierarchy();
        return new SyncCacheRoleHierarchy();
    }

    /** This class extends the CacheRoleHierarchy service, using tracing frame */
    protected class TraceSyncCacheRoleHierarchy extends SyncCacheRoleHierarchy
    {
        private String className = TraceSyncCacheRoleHierarchy.class.getName();

        protected TraceSyncCacheRoleHierarchy()
        {
            super();
        }

        public void invalidate(Object session, String roleName) throws UamsException
        {
            // The logged user is the session's user name only for a UamsSession; any other session
            // object, including null, is logged as N/A.
            String user = "N/A";
            if (session instanceof UamsSession)
            {
                user = ((UamsSession) session).getUserName();
            }
            DebugLog.log(user,getClass().getName(),"invalidate(session, roleName)"," Role name "
                    +roleName);
            super.invalidate(session, roleName);
        }

        public boolean isInRole(Object session, UamsRolePlayer player, java.lang.String roleName)
                throws UamsException
        {
            String user = "N/A";
            if (session instanceof UamsSession)
            {
                user = ((UamsSession) session).getUserName();
            }
            // The call runs before logging so the log line can carry the result, while the other
            // traced methods log before delegating.
            boolean result = super.isInRole(session, player, roleName);
            DebugLog.log(user,className,"isInRole()", " >> The role player is "+player.toString()
                    +"\n"+">> The role is " +roleName+"\n"+">> The result is: "+
                    result );
            return result;
        }

        public void clear(java.lang.Object session) throws UamsException
        {
            String user = "N/A";
            if (session instanceof UamsSession)
            {
                user = ((UamsSession) session).getUserName();
            }
            DebugLog.log(user,className,"clear()","");
            super.clear(session);
        }

        public UamsEnumeration getRoles(Object session, UamsRolePlayer player)
                throws UamsException
        {
            String user = "N/A";
            if (session instanceof UamsSession)
            {
                user = ((UamsSession) session).getUserName();
            }
            DebugLog.log(user,className,"getRoles()","RolePlayer is: "+player);
            return super.getRoles(session, player);
        }
    }

    /** This class extends the CacheRoleHierarchy service, adding synchronized access */
    protected class SyncCacheRoleHierarchy extends CacheRoleHierarchy
    {
        /**
         * Maps a role name to the set of entry names that were put with that role among their
         * elements; a key is removed once its role is invalidated.
         */
        private HashMap depend;

        protected SyncCacheRoleHierarchy()
        {
            depend = new HashMap();
        }

        public boolean isInRole(Object session, UamsRolePlayer player, java.lang.String roleName)
                throws UamsException
        {
            return super.isInRole(session, player, roleName);
        }

        public void invalidate(Object session, String roleName) throws UamsException
        {
            synchronized(this)
            {
                super.invalidate(session, roleName);
                // Example: after put of entry A with elements [B, C], depend holds B->{A} and
                // C->{A}; invalidate(B) drops B, then A, then the B key. Dependents are
                // invalidated through the inherited method, so their own sets in depend are not
                // followed here.
                Set dList = (Set)depend.get(roleName);
                if (dList==null) return;
                Iterator deps = dList.iterator();
                while (deps.hasNext())
                    super.invalidate(session,(String)deps.next());
                depend.remove(roleName);
            }
        }

        protected void put(StringOrderedEntry element, List elements)
        {
            synchronized(this)
            {
                // The cache entry is stored first, then each name in elements gets this entry's
                // name added to its set; the set ignores duplicates, so repeated puts of the same
                // entry do not grow it.
                super.put(element, elements);
                Iterator elDeps = elements.iterator();
                while (elDeps.hasNext())
                {
                    String dep = (String)elDeps.next();
                    Set depList= (Set)depend.get(dep);
                    if (depList==null)
                    {
                        depList = new HashSet();
                        depend.put(dep,depList);
                    }
                    depList.add(element.getName());
                }
            }
        }
    }
}
