package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is ACM UAMS implementation of <code>UamsRole</code>. 
 * <p>An ACM Role is logically an "aggregation" of other <code>Role</code>s.
 * A role thus, never manipulates anything itself, only the aggregated roles
 * do the real work. These aggregated roles of a <code>Role</code> can be 
 * accessed and modified directly (see {@link #addRole} {@link #getRoles} and
 * {@link #removeRole}).</p>
 * <p>In order to test for membership a Security module can call the 
 * {@link #isInRole} method, passing the role it is testing for.</p>
 * <p>This implementation contains type and scope attributes. This information
 * can be used to make context specific work with roles.</p>
 *
 * @see UamsRole
 * @see UamsPrincipal
 */

public class ACMUamsRoleImpl extends UamsPrincipalImpl implements ACMRole {
	static final long serialVersionUID = 5406534349093973986L;

	/**
	 * Null until the first addRole; removeRole sets it back to null when the last name is removed.
	 */
	protected Vector m_roles = null;
	protected UamsProperties  m_properties = null;
	/**
	 * Assigned only in the constructor, trimmed, and never null.
	 */
	protected String scope = null;
    /**
     * Holds -1 only until the constructor assigns the given type.
     */
    protected int roleType = -1;
    
	/**
	 *  Creates a new Role object
	 *
	 * @param roleName Name of the Role.
	 */
	public ACMUamsRoleImpl(String roleName, int type, String scope) {
		super(roleName);
		// Called after super so the domain is derived from the name; setName repeats it for the
		// same reason.
		setDomainName();
		this.scope = scope != null ? scope.trim() : "";
		this.roleType = type;
	}

	public void setName(String name) {
		m_name = name;
		setDomainName();
	}

	/**
	 * Defines the verification of security-related data.
	 * 
	 * @throws UamsVerificationException 
	 */
	public void verify() throws UamsVerificationException {
       	    // Rules: the name is non-empty, the type is 0, 1 or 2, and any type other than 0 needs
       	    // a non-empty scope. For example, type 1 with scope "" fails, while type 0 with scope
       	    // "" passes.
       	    if(m_name == null || m_name.equals("")) throw new UamsVerificationException("Illegal role name");
	    if((scope == null || scope.equals("")) &&  roleType != BUSINESS_ROLE_TYPE)
		    throw new UamsVerificationException("Illegal scope name"); 
	    if(roleType != BUSINESS_ROLE_TYPE && roleType != PRIVATE_APP_ROLE_TYPE && roleType != PUBLIC_APP_ROLE_TYPE)
	        throw new UamsVerificationException("Illegal role type"); 
	    if(m_properties != null) 
                m_properties.verify();
        }

	/**
	 * Add a role to the existing Role. The role
	 * will NOT be added if the role already exists with this 
     * <code>Role</code>
	 *
	 * @param newRole New Role to add to this Role.
	 */
	public boolean addRole(Principal newRole) {
		// A null principal throws NullPointerException here; the same holds for removeRole and
		// isInRole.
		return addRole(newRole.getName());
	}

	/**
	 * Add a role to the existing Role. The role
	 * will NOT be added if the role already exists with this 
     * <code>Role</code>
	 *
	 * @param role Role (by name) to add to this Role.
	 */
	public boolean addRole(String role) {
		// Names are compared with equals, so adding a duplicate returns false and leaves the list
		// unchanged. The vector grows one slot at a time.
		if (m_roles == null)
			m_roles = new Vector(1,1);
		else if (m_roles.contains(role))
			return false;
		m_roles.addElement(role);
		return true;
	}

	/**
	 * Remove a role from the existing Role. The role
	 * will ONLY be removed if the sub-Role exists with this 
     * <code>Role</code>
	 *
	 * @param role Role to remove from this Role.
	 */
	public boolean removeRole(Principal role) {
		return removeRole(role.getName());
	}

	/**
	 * Remove a role from the existing Role. The role
	 * will ONLY be removed if the sub-Role exists with this 
     * <code>Role</code>
	 *
	 * @param roleName Name of the Role to remove from this Role.
	 */
	public boolean removeRole(String roleName) {
		if (roleName == null || m_roles == null)
			return false;
		
		boolean result = m_roles.removeElement(roleName);
		// Dropping an empty list back to null lets isInRole and clone take their null shortcuts.
		if(m_roles.isEmpty()) 
		    m_roles = null;
		
		return result;
	}

	/**
	 * Checks if the sub-Role (by name
	 * only) exists in this Role.
	 *
	 * @param role Name of a sub-Role to check existance of.
	 */
	public boolean isInRole(Principal role) {
		return isInRole(role.getName());
	}

	 /**
	 * Checks if the sub-Role (by name
	 * only) exists in this Role.
	 *
	 * @param roleName Name of a sub-Role to check existance of.
	 */
	public boolean isInRole(String roleName) {
		if (m_roles == null) return false;

		if(m_roles.contains(roleName)) 
		    return true;
		else 
		    return false;
	}

	/**
	 * Get a list of sub-Roles, in an
	 * Enumeration, from this Role.
	 */
	public Enumeration getRoles() {
	    // Never returns null; as a side effect it allocates an empty list.
	    if (m_roles == null) m_roles = new Vector(1,1);
		return m_roles.elements();
	}

	public synchronized Object clone() throws CloneNotSupportedException {
            // The roles vector is copied so adding or removing on the clone leaves the original's
            // list unchanged; the name strings themselves are shared.
            ACMUamsRoleImpl cloneRole = (ACMUamsRoleImpl)super.clone();
            if(m_roles != null) 
                cloneRole.m_roles = (Vector)m_roles.clone();

            return cloneRole;
	}

	public String toString() {
	    return super.toString() + 
	    "scope = "   + scope  + "\n" +
	    "type = "    + roleType  + "\n" +
	    "roles = "   + (m_roles != null ? m_roles.toString() : "null") + "\n" +
	    "properties = " + (m_properties != null ? m_properties.toString()   : "null") + "\n";
        }
	
	//Extensions	
	public UamsProperties getProperties() {
            return m_properties;
        }

	public void setProperties(UamsProperties props) {
            // Stores the given map itself, so later changes by the caller show through; null
            // clears all properties.
            m_properties = props;
        }
	
	public Object getProperty(String name) {
          return m_properties != null ? m_properties.get(name) : null;
        }

	 public Object getProperty(String name, Object def) {
	    Object ret = getProperty(name);
	    return ret != null ? ret : def;
          }
	
	 /**
	 * Set a property of this role.
	 *
	 * @param name Name of the property.
	 * @param value New value of the property
	 * @return always true
	 */
	public boolean setProperty(String name, Object value) {
	   // Created on first use so setProperty works on a role built without properties.
	   if(m_properties == null) m_properties = new UamsProperties();
           m_properties.put(name, value);
	   return true;    
        }
		
	/**
	 * Remove a property of this role.
	 *
	 * @param name Name of the property.
	 * @return value the removed value of the property
	 */
	public Object removeProperty(String name) {
	    if(m_properties == null)
		 return null;
	    return m_properties.remove(name);    
        }

	public String getDisplayableName()  {
	    return getName();
        }
	    
    public String getScope() {
        return scope;
    }

    public String setScope(String scope) {
	    return null;
    }
    
    public int getType() {
        return roleType;
    }

    public int setType(int type) {
	    return -1;
    }
}
