package mellano.uams;

import java.security.Principal;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/** <p>
* This class implements the UamsRole interface.
*/

public class UamsRoleImpl extends UamsPrincipalImpl implements UamsRole {

	static final long serialVersionUID = 3197546347591347893L;
	/**
	 * Caps how many levels isInIndirectRole descends, which also ends the search if role
	 * inclusions form a cycle.
	 */
	static final int MAX_ROLE_DEPTH = 256;

	/**
	*	The following variables have default access so that they can be set
	*	by the proxy class.
	*/
	protected Vector m_roles = null;
	private UamsProperties m_properties = null;

	// Constructors


	
	public UamsRoleImpl() {
		super();
	}

	
	public UamsRoleImpl(String name) {
		super(name);
		setDomainName();
	}


    /**
     * set name - parse and set domain name
     * @param: name
     */

	public void setName(String name) {
		// Assign the name through here, not m_name directly, so setDomainName runs again for the
		// new name.
		m_name = name;
		setDomainName();
	}

    /**
     * verify user or role record.
     * throw UamsVerificationException if the role name is missing.
     */

    public void verify()
    throws UamsVerificationException
    {
        // Null and empty names both fail; properties are verified only when present.
        if ((m_name == null) ||
            (m_name.equals("")))
        {
            throw new UamsVerificationException("Bad role name");
        }

        if (m_properties != null)
        {
            m_properties.verify();
        }
    }

	// UamsRole methods
	

	public boolean addRole(Principal role) {
		return addRole(role.getName());
	}

	
	public boolean addRole(String name) {
		//FUT currently by name only.

		if (m_roles == null) {
			// The list is created on first add; a name already held returns false and is not added
			// twice.
			m_roles = new Vector(1, 1);
		} else if (m_roles.contains(name)) {
			/**
			@worry should we keep track of roles in an Hashtable
			*	by name and index (position location in vector) so that
			*	test os for duplication fast?
			*/
			return false;
		}
		m_roles.addElement(name);

		return true;
	}

	
	public boolean removeRole(Principal role) {
		return removeRole(role.getName());
	}

	
	public boolean removeRole(String name) {
		boolean done;

		if ((name == null) || (m_roles == null)) {
			return false;
		} else {
			done = m_roles.removeElement(name);
			// An emptied list is set back to null, so every reader must treat null as no roles.
			if (m_roles.isEmpty()) {
				/**
				@policy to reduce footprint of application we set the
				*	vector pointer to null if it s empty
				*/
				m_roles = null;
			}
			return done;
		}
	}

	
	public boolean isInRole(Principal role) {
		return isInRole(role.getName());
	}

	
	public boolean isInRole(String name) {
		String domain_name = null;
		int index;

		if (m_roles == null) {
			return false;
		} else {
			// A name like "billing/clerk" splits at the last '/' into domain "billing" and role
			// "clerk". A null name throws NullPointerException here once any role is held.
			index = name.lastIndexOf('/');
			if (index != -1) {
				domain_name = name.substring(0, index);
				name = name.substring(index + 1);
			}
			// A qualified name from another domain, or any qualified name when this role has no
			// domain, gives false; unqualified names skip this test.
			if ((domain_name != null) && ((m_domain == null)
				|| (!domain_name.equals(m_domain)))) {
				return false;
			}
			if (m_roles.contains(name)) {
				/**
				@worry shouldn't we search for a role in a given domain
				rather than assuming that the role is in the same domain
				as the role player.
				*/
				return true;
			} else {
				// Search for roles of included roles.

				UamsManager manager = UamsSystem.getUamsManager();
				Object session;
				try
				{
					boolean result;
					// The session is opened with null and closed even on failure; any exception,
					// including a fetched role of another class, gives false after printing.
					session = manager.openUamsSession(null);
					try
					{
						result = isInIndirectRole(name, manager, session, UamsRoleImpl.MAX_ROLE_DEPTH);
					}
					finally
					{
						manager.closeUamsSession(session);
					}
					return result;
				} catch (Exception e) {
					// Some error.
					System.out.println(e);
					e.printStackTrace();
					return false;
				}
			}
		}
	}

	
	protected boolean isInIndirectRole(String name, UamsManager manager,
	Object session, int depth)
         throws Exception
	{
		return isInIndirectRole(name, manager, session, depth, new HashSet());
	}

	private boolean isInIndirectRole(String name, UamsManager manager,
	Object session, int depth, HashSet visited)
         throws Exception
	{
		// depth counts down from MAX_ROLE_DEPTH; at 0 the search stops with false.
		if (depth == 0 || m_roles == null) {
			return false;
		} else {
			Enumeration enumeration = m_roles.elements();
			while (enumeration.hasMoreElements())
			{
				// Each held role is fetched under this role's domain; roles the manager cannot
				// find are skipped.
				try {

					// Get role.

					String roleName = (m_domain != null) ?
						(m_domain + "/" +
						(String)enumeration.nextElement()) :
						(String)enumeration.nextElement();
					if (!visited.add(roleName)) {
						continue;
					}
					UamsRoleImpl role = (UamsRoleImpl)
						manager.getRole(session, roleName);

					// Check role.

					if ((role.m_roles != null &&
					role.m_roles.contains(name)) ||
					role.isInIndirectRole(name, manager,
					session, depth - 1, visited)) {
						return true;
					}
				} catch (UamsNotFoundException nf) {
				}
			}
			return false;
		}
	}

	
	/**
	 * Never returns null: an empty list is created if none is held.
	 */
	public Enumeration getRoles() {
		if (m_roles == null) {
			m_roles = new Vector(1, 1);
		}
		return m_roles.elements();
	}

	
	public synchronized Object clone()
		throws CloneNotSupportedException {
		// The role list and properties are cloned so changes to the copy do not reach this object.
		UamsRoleImpl role = (UamsRoleImpl) super.clone();
		if (m_roles != null) {
			role.m_roles = (Vector)m_roles.clone();
		}
		if (m_properties != null) {
			role.m_properties = (UamsProperties)m_properties.clone();
		}
		return role;
	}

	
	public String toString() {
		return super.toString() +
			"roles = " + ((m_roles != null) ? m_roles.toString() : "null") + "\n" +
			"properties = " + ((m_properties != null) ? m_properties.toString() : "null") + "\n";
	}

	
	public UamsProperties getProperties() {
		return m_properties;
	}

	
	public void setProperties(UamsProperties p) {
		m_properties = p;
	}

	// UamsPropertiesOwner methods
	

	public Object getProperty(String key) {
		return (m_properties != null) ? m_properties.get(key) : null;
	}

	
	/**
	 * def is returned both for a missing key and for a key stored with null.
	 */
	public Object getProperty(String key, Object def) {
		Object o = getProperty(key);
		return ((o != null) ? o : def);
	}

	
	public boolean setProperty(String key, Object value) {
		// Properties are created on first set; the result is always true.
		if (m_properties == null) {
			m_properties = new UamsProperties();
		}
		m_properties.put(key, value);
		return true;
	}
}
