package mellano.uamsimpl.server.ejb.wl6;

import mellano.uams.UamsRole;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Hashtable;

import weblogic.security.acl.FlatGroup;

/**
 * WLUamsGroup
 *
 */


public class WLUamsGroup extends FlatGroup implements WLUamsGroupMember {

      /**
       * The realm writes membership changes to UAMS for this group.
       */
      private WLUamsDelegate realm;
	   // the role corresponding
		UamsRole m_role = null;

      /**
       * Construct a new group backed by the given UAMS role.
       */
	   WLUamsGroup(String name, UamsRole uamsRole, WLUamsDelegate realm, Hashtable members) {
		   super(name, realm, members);
		   this.realm = realm;
		   m_role = uamsRole;
	   }

	   WLUamsGroup(String name, UamsRole uamsRole, WLUamsDelegate realm) {
		   // The group starts with an empty member table.
		   super(name, realm, new Hashtable());
		   this.realm = realm;
		   m_role = uamsRole;
	   }

    /**
     * The class is cached in a plain static field, so concurrent first calls may each load it;
     * Class.forName returns the same class either way.
     */
    static Class wlUamsUserClass;
    // We load WLUamsUser class lazily.
    protected Class getUserClass() {
        return (wlUamsUserClass == null) ?
            (wlUamsUserClass = loadClass("mellano.uamsimpl.server.ejb.wl6.WLUamsUser")) :
            wlUamsUserClass;
    }

	/**
	 * Get the UamsRole corresponding.
	 */
	UamsRole getUamsRole() {
		return m_role;
	}

      /**
       * Adds the user or group to this Group, if it is not already present.
       *
       * @param add the Object to add
       */
      public boolean addMember(java.security.Principal  add) {
      // Principals that are not UAMS members are handled by FlatGroup alone and never reach UAMS.
      if (!(add instanceof WLUamsGroupMember)) {
         return super.addMember(add);
      }
      // A group may not contain itself.
      if (equals(add)) {
         throw new SecurityException("adding group to self");
      }
      return realm.addGroupMember(this, add);
   }

      /**
       * The UAMS side changes first (the user's groups, or this role's sub-roles); because of &&
       * the member table changes only if that succeeds.
       */
      boolean add(java.security.Principal  add) {
         // add the user membership
         if (add instanceof WLUamsUser)
         {
            // Add Role membership to user
            return (((WLUamsUser)add).addGroup(this)) &&
                   super.addMemberInternal(add);
         }
         // Add Group membership to user
         return (addInternalRole(add))                 &&
                 super.addMemberInternal(add);
        }

      /**
       * Removes a user or group from this Group.
       *
       * @param remove the Object to remove
       */
      public boolean removeMember(java.security.Principal  remove) {
      // Principals that are not UAMS members are removed by FlatGroup alone, without touching
      // UAMS.
      if (!(remove instanceof WLUamsGroupMember)) {
         return super.removeMember(remove);
      }
      if (equals(remove)) {
         throw new SecurityException("removing group from self");
      }
      return realm.removeGroupMember(this, remove);
   }

      /**
       * The UAMS side is removed first; the member table changes only if that succeeds.
       */
      public boolean remove(java.security.Principal  remove) {
         // remove the user membership
           if (remove instanceof WLUamsUser)
         {
            // remove Role membership to user
            return (((WLUamsUser)remove).deleteGroup(this)) &&
                   super.removeMemberInternal(remove);
         }
         // remove Group membership to user
         return (deleteInternalRole(remove))                 &&
                 super.removeMemberInternal(remove);
        }

      /**
       * Checks if the Principal is a member of this Group. A member may be a user
       * or a group.
       *
       * @param test the Principal to check
       */
      public boolean isMember(java.security.Principal  test) {
      // For UAMS members the member itself is asked; the FlatGroup member table is not consulted.
      if (!(test instanceof WLUamsGroupMember)) {
         return super.isMember(test);
      }
      return ((WLUamsGroupMember)test).isMemberOf(this);
   }

	/**
	 * addInternalRole().
	 */
   protected boolean addInternalRole(Principal role)
	{
		// The result is whatever the role reports for the change.
		return m_role.addRole(role);
	}


	/**
	 * deleteInternalRole().
	 */
   protected boolean deleteInternalRole(Principal role)
	{
		return m_role.removeRole(role);
	}

	/**
	 * isSuperRoleOff().
	 */
   protected boolean isSuperRoleOff(Principal role)
	{
		return m_role.isInRole(role);
	}

	/**
	 * get members.
	 */
 Hashtable getMembers()
	{
		// Returns the live member table itself, so changes made through it affect this group.
		return super.members;
	}

   // ------------------------------------------------------------------------
   // Implementation of the WLUamsGroupMember interface
   // ------------------------------------------------------------------------

   public boolean isMemberOf(final Group searchGrp) {
      return m_role.isInRole((Principal)searchGrp); //* : Not as WLS, no recursive search 
   }


   /**
    * loadClass
    */
   static Class loadClass(String name) {
      try {
         // Converted to an unchecked error so that getUserClass needs no throws clause.
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

 }
