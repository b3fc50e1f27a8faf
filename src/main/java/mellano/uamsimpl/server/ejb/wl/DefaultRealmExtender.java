/*
 * Combines a delegate realm with a defaults realm of type DefaultRealmImpl. The delegate is
 * obtained in init as a UamsSystem service named by realm.delegate.service; the defaults realm is
 * loaded by class name in the constructor. User and ACL lookups ask the delegate, then the
 * defaults realm, then fall back to built-in system and guest users and the weblogic.admin,
 * weblogic.workspace and managedObject ACLs; group lookups fall back to a built-in everyone group.
 * Create, delete and setPermission calls go to the delegate when it is manageable, else to the
 * defaults realm. Listings append the built-ins through the inner MergedEnumeration, and init must
 * run before any lookup.
 */
package mellano.uamsimpl.server.ejb.wl;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

import weblogic.common.T3User;
import weblogic.security.acl.AclEntryImpl;
import weblogic.security.acl.BasicRealm;
import weblogic.security.acl.DynamicUserAcl;
import weblogic.security.acl.Everyone;
import weblogic.security.acl.ListableRealm;
import weblogic.security.acl.ManageableRealm;
import weblogic.security.acl.Security;
import weblogic.security.acl.User;
import weblogic.security.acl.UserInfo;
import weblogic.security.acl.internal.DefaultRealmImpl;

public class DefaultRealmExtender implements ManageableRealm, DynamicUserAcl {

   /** Fields and methods for the case we use mellano.uams.UamsSystem facility to 
    * read properties.
    */
   // the name of the realm
   protected String realmname = "weblogic";
   // name of file with initialization parameters
   static final String WEBLOGIC_INI_FILE = "weblogic.properties";
   // variable pointing to where the config lives
   static final String HOME_PROPERTY_NAME = "mellano.system.home";
   // The main realm service configuration info and settings
   static final String DELEGATE_REALM_PROPERTY_NAME = "realm.delegate.service";
   /**
    * Service name handed to UamsSystem.getService in init when realm.delegate.service is unset.
    */
   protected String DEFAULT_DELEGATE_REALM_CLASS = "UamsRealm";
   // The merger realm service configuration info and settings
   static final String PROPERTIES_REALM_CLASS_NAME = "defaults.realm.class";
   /**
    * Fallback for defaults.realm.class; it must name a DefaultRealmImpl with a public no-argument
    * constructor.
    */
   protected String DEFAULT_PROPERTIES_CLASS = "weblogic.security.acl.internal.WLPropertyRealm";
   
   protected String delegateClassName; 
   protected String propsRealmClassName;

   /**
    * Null until init; every lookup asks it first.
    */
   private ListableRealm realm;
   /**
    * The delegate if it implements ManageableRealm, otherwise the defaults realm; it receives all
    * create, delete and setPermission calls.
    */
   private ManageableRealm updateableRealm;
   // The owner credential supplied by the server...
   private Object ownerCredential;
   // The set of default resources...
   private DefaultRealmImpl defaults = null;
   
   /**
    * Returned by getGroup and listed by getGroups when the delegate lacks an everyone group.
    */
   private Group everyone = new Everyone(this);

   // deletePermission of the defaults realm, if it has one
   private Method m_delPermMethod = null;

   /**
    * Reads both names from UamsSystem properties, builds the defaults realm at once and looks up
    * its optional deletePermission(Permission) method. If that lookup fails, deletePermission does
    * nothing.
    */
   public DefaultRealmExtender() {
      // read the delegate realm service name
      delegateClassName = UamsSystem.getProperty( DELEGATE_REALM_PROPERTY_NAME, 
         DEFAULT_DELEGATE_REALM_CLASS);
      // read class for local properties merging realm
      propsRealmClassName = UamsSystem.getProperty( PROPERTIES_REALM_CLASS_NAME, 
         DEFAULT_PROPERTIES_CLASS);
      // Instantiate local properties file parsing and caching realm
      try {   
          // Any failure, including a wrong type, becomes an Error carrying the class name, so
          // construction never completes without a defaults realm.
          defaults = (DefaultRealmImpl) Class.forName( propsRealmClassName).newInstance();
      } catch (Exception e) {
         String msg = UamsException.getNestedMessage(
            "Failed to instantinate PropertiesRealm class " + propsRealmClassName, e);         
         System.out.println(msg);
         throw new Error(msg);
      }  
      try {
         Class[] mpdef = new Class[1];
         mpdef[0] = Class.forName("java.security.acl.Permission");
         m_delPermMethod = defaults.getClass().getMethod(
            "deletePermission", mpdef);
      } catch (NoSuchMethodException e) {
      } catch (ClassNotFoundException e) {
      } catch (SecurityException e) {
      }
   }

   /** Including re-intializes the realm */
   public void init(java.lang.String realmName, 
                    java.lang.Object ownerCredential) throws NotOwnerException {
      try {
         // delegateClassName holds a service name here, not a class name; any failure to get the
         // service or cast it to ListableRealm becomes an Error.
         realm = (ListableRealm) UamsSystem.getService( null, delegateClassName);
      } catch (Exception e) {
         String msg = UamsException.getNestedMessage(
             "Failed to intialialize the realm service: ", e);
         System.out.println(msg);
         throw new Error(msg);
      }      
      // Stored first because getUser(UserInfo) and the built-in ACL owners depend on it; both
      // realms then get the same name and credential, delegate first.
      this.ownerCredential = ownerCredential;
      ((BasicRealm)realm).init(realmName, ownerCredential);
      defaults.init(realmName, ownerCredential);
      updateableRealm = realm instanceof ManageableRealm
         ? (ManageableRealm) realm
         : (ManageableRealm) defaults;
   }

   public String getName() {
      return ((BasicRealm)realm).getName();
   }

   /**
    * Delegate, then the defaults realm, then system or guest created by defaults.newUser with the
    * name as credential; other unknown names give null.
    */
   public User getUser(String name) {
      User retUser = ((BasicRealm)realm).getUser(name);
      if (retUser != null)
         return retUser;

      retUser = defaults.getUser(name);
      if (retUser != null)
         return retUser;

      if (name.equals("system"))
         return defaults.newUser("system", "system", null);
      else if (name.equals("guest"))
         return defaults.newUser("guest", "guest", null);
      else
         return null;
   }

   /**
    * system resolves only for a userInfo equal to the owner credential and guest only for
    * T3User.GUEST, else null, whatever the realms hold; other names go delegate then defaults.
    */
   public User getUser(UserInfo userInfo) {
      String name = userInfo.getName();

      if (name.equals("system"))
         return ownerCredential.equals(userInfo)
            ? getUser(name) : null;
      else if (name.equals("guest"))
         return T3User.GUEST.equals(userInfo)
            ? getUser(name) : null;

      User retUser = ((BasicRealm)realm).getUser(userInfo);
      if (retUser != null)
         return retUser;

      retUser = defaults.getUser(userInfo);
      return retUser;
   } 

   public Principal getAclOwner(Object userCreds) {
      return ((BasicRealm)realm).getAclOwner(userCreds);
   }

   /**
    * Groups skip the defaults realm; only everyone has a built-in fallback.
    */
   public Group getGroup(String name) {
      Group retGroup = ((BasicRealm)realm).getGroup(name);
      if (retGroup != null)
         return retGroup;

      if (name.equals("everyone"))
         return everyone;

      return null;
   }

   /**
    * After both realms return null, three reserved names get an ACL built through defaults.newAcl,
    * owned by the defaults realm's owner for the stored credential. Any other name gives null.
    */
   public Acl getAcl(String name) {
      Acl retAcl = ((BasicRealm)realm).getAcl(name);
      if (retAcl != null)
         return retAcl;

      retAcl = defaults.getAcl(name);
      if (retAcl != null)
         return retAcl;

      if (name.equals("weblogic.admin")) {
         Principal p = defaults.getAclOwner(ownerCredential);
         retAcl = defaults.newAcl(p, name);

         try {
            retAcl.addEntry(p, 
                  new AclEntryImpl(getUser("system"),
                                   new Permission[] { getPermission("shutdown"),
                                                      getPermission("lockServer"),
                                                      getPermission("unlockServer") }));
         } catch (java.security.acl.NotOwnerException except) {
            // The unchecked InternalError keeps getAcl free of checked exceptions.
            throw new InternalError(UamsException.getNestedMessage(null, except));
         }
      } else if (name.equals("weblogic.workspace")) {
         Principal p = defaults.getAclOwner(ownerCredential);
         retAcl = defaults.newAcl(p, name);

         try {
            Permission readWrite[] = new Permission[] {
                     getPermission("read"), getPermission("write")
                  };
            // everyone, guest and system each get read and write from one shared array.
            retAcl.addEntry(p, new AclEntryImpl(getGroup("everyone"),readWrite));
            retAcl.addEntry(p, new AclEntryImpl(getUser("guest"), readWrite));
            retAcl.addEntry(p, new AclEntryImpl(getUser("system"), readWrite));
         } catch (java.security.acl.NotOwnerException except) {
            throw new InternalError(UamsException.getNestedMessage(null, except));
         }
      } else if (name.equals("managedObject")) {
         Principal p = defaults.getAclOwner(ownerCredential);
         retAcl = defaults.newAcl(p, name);

         try {
            retAcl.addEntry(p, new AclEntryImpl(getUser("system"),
                new Permission[] { getPermission("read"), getPermission("write") }));
         } catch (java.security.acl.NotOwnerException except) {
            throw new InternalError(UamsException.getNestedMessage(null, except));
         }
      }
      return retAcl;
   }

   /**
    * Trims one path component per try. Example: x/y with '/' tries x/y, then x; lastIndexOf from 0
    * gives -1, which stops the loop.
    */
   public Acl getAcl(String name, char path_component_sep) {
      Acl retAcl = getAcl(name);
      int slash_pos = name.lastIndexOf(path_component_sep);

      while (retAcl == null && slash_pos >= 0) {
         name = name.substring(0, slash_pos);
         retAcl = getAcl(name);
         slash_pos = name.lastIndexOf(path_component_sep, slash_pos-1);
      }
      return retAcl;
   }

   public Permission getPermission(String name) {
      Permission retPerm = ((BasicRealm)realm).getPermission(name);
      if (retPerm != null)
         return retPerm;

      // No built-in permission fallback exists, unlike users and ACLs.
      return defaults.getPermission(name);
   }

   public void load(String passwdFile, Object passwdOwnerCredential)
      throws ClassNotFoundException, IOException, java.security.acl.NotOwnerException {
      // The defaults realm loads first; save writes only the delegate.
      defaults.load(passwdFile, passwdOwnerCredential);
      ((BasicRealm)realm).load(passwdFile, passwdOwnerCredential);
   }

   public void save(String passwdFile) throws IOException {
      ((BasicRealm)realm).save(passwdFile);
   }

   public Enumeration getUsers() {
      // A delegate element equal to a built-in is deferred, so it appears once, at the end.
      return new MergedEnumeration(realm.getUsers(), 
         new User[] { getUser("system"), getUser("guest") });
   }

   public Enumeration getGroups() {
      return new MergedEnumeration(realm.getGroups(), 
         new Group[] { everyone });
   }

   public Enumeration getAcls() {
      // Reserved ACLs resolve through getAcl, so stored versions in either realm replace the
      // built-in ones.
      return new MergedEnumeration(realm.getAcls(), 
         new Acl[] { 
         getAcl("weblogic.admin"), getAcl("managedObject"), 
         getAcl("weblogic.workspace") });
   }

   public Enumeration getPermissions() {
      // Lists only the delegate's permissions.
      return realm.getPermissions();
   }

   public User newUser(String name, Object credential, Object userObject)
      throws SecurityException {
      return updateableRealm.newUser(name, credential, userObject);
   }

   public Group newGroup(String name) throws SecurityException {
      return updateableRealm.newGroup(name);
   }

   public Acl newAcl(Principal owner, String name) throws SecurityException {
      return updateableRealm.newAcl(owner, name);
   }

   public Permission newPermission(String name) throws SecurityException {
      return updateableRealm.newPermission(name);
   }

   public void deleteUser(User user) throws SecurityException {
      updateableRealm.deleteUser(user);
   }

   public void deleteGroup(Group group) throws SecurityException {
      updateableRealm.deleteGroup(group);
   }

   public void deleteAcl(Principal d, Acl acl) throws SecurityException {
      updateableRealm.deleteAcl(d, acl);
   }

   public void setPermission(Acl acl, Principal user, Permission permission, boolean positive) {
      updateableRealm.setPermission(acl, user, permission, positive);
   }

   /**
    * Creates an ACL for a resource that has none by copying the nearest ancestor ACL's entries
    * into a new defaults-realm ACL. The requested permissions are granted to the owner's positive
    * entry, or else to the current user in a new entry. A NotOwnerException stops it silently.
    */
   public synchronized void newUserAcl( String acl_name, char path_component_sep, Permission[] permissions ) {
      try {
         if (getAcl(acl_name) != null) return;

         Principal owner = defaults.getAclOwner(ownerCredential);
         // No owner principal for the stored credential means no ACL is created.
         if (owner == null) return;

         Acl newAcl = defaults.newAcl(owner, acl_name);
         Acl parent_acl = getAcl(acl_name, path_component_sep);

         User current_user = Security.getCurrentUser();
         Enumeration entries;

         boolean foundCreator = false;
         if (parent_acl != null) {
            entries = parent_acl.entries();
         } else {
            entries = null;
         }

         while (entries != null && entries.hasMoreElements()) {
            AclEntry entry = (AclEntry) ((AclEntry) entries.nextElement()).clone();
            // The owner's positive entry gets the requested permissions added to a copy of the
            // enumerated entry object.
            if (entry.getPrincipal().equals(owner) && !entry.isNegative()) {
               foundCreator = true;
               for (int i=0; i<permissions.length; i++)
                  entry.addPermission(permissions[i]);
            }
            newAcl.addEntry(owner, entry);
         }
       
         // Covers both a missing ancestor and an ancestor with no positive owner entry.
         if (!foundCreator)
            newAcl.addEntry(owner, new AclEntryImpl(current_user, permissions));
      } catch (NotOwnerException ex) {
      }
   }

   /**
    * Invokes the defaults realm's deletePermission found in the constructor; it does nothing if
    * that is absent and ignores any failure.
    */
   public void deletePermission(Permission perm) {
      if(m_delPermMethod != null) {
         try {
            Object[]  params = new Object[1];
            params[0] = perm;
            m_delPermMethod.invoke(defaults, params);
         } catch (Exception suppress) {
            // ignore
         }
      }
   }


   /**
    * Yields the realm's elements, holding back any that equal an extra, then yields the extras.
    * Example: realm A, system with extras system, guest gives A, system, guest.
    */
   class MergedEnumeration implements Enumeration {

      Enumeration delegate;
      Vector pending = new Vector();

      /**
       * extraPrincipals must not be null; its elements are copied into pending in order.
       */
      MergedEnumeration(Enumeration realmPrincipals, Object extraPrincipals[]) {
         this.delegate = realmPrincipals != null ? realmPrincipals : new Vector().elements(); // a realm that lists nothing gives null
         for (int i=0; i<extraPrincipals.length; i++)
            pending.addElement(extraPrincipals[i]);
      }

      /**
       * When the realm's enumeration runs dry, it switches once to the extras. Setting pending to
       * null marks that switch, so later calls report only what the extras have left.
       */
      public boolean hasMoreElements() {
         if (delegate.hasMoreElements())
            return true;
         if (pending == null)
            return false;

         delegate = pending.elements();
         pending = null;
         return true;
      }

      /**
       * While pending is set, elements found in it are skipped, and hasMoreElements may swap in
       * the extras. Trace: realm A, system; extras system, guest. The first call returns A. The
       * second reads system, skips it, switches to the extras and returns system from them. The
       * third returns guest.
       */
      public Object nextElement() {
         do {
            Object nextElement = delegate.nextElement();
            if (pending == null || pending.indexOf(nextElement) < 0)
               return nextElement;
         } while (hasMoreElements());

         // This should never happen, since we check for hasMoreElements.
         throw new InternalError("Was the vector empty?");
      }
      
   }
}
