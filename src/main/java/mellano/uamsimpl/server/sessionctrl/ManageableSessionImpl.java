package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;

import java.security.Principal;

/**
 * Session whose properties and roles can be changed after creation, in place of the Error-throwing
 * mutators of the base class.
 */
public class ManageableSessionImpl extends DefUamsSessionImpl {
        static final long serialVersionUID = 3721529014974120250L;

    /**
     * @param      name session name
     * @param      user session owner
     * @throws UamsException
     */
    public ManageableSessionImpl (String name, UamsUser user) throws UamsException {
        super (name, user);
    }

    /**
     * Replaces the session properties with a copy of the given ones.
     *
     * @param      p new properties
     */
    public void setProperties (UamsProperties p) {
        // Copied, so later changes to p do not reach the session.
        props = (UamsProperties)p.clone();
    }


    /**
     * Set a session property.
     *
     * @param      key property key
     * @param      value property value
     */
    public boolean setProperty (String key, Object value) {
        // Writes into the session's own table, while getProperties still hands out copies. Always
        // reports true.
        props.put(key, value);
        return (true);
    }


    /**
     * Add a role or resource to the role list associated with the session.
     *
     * @param      principal role or resource to add
     * @return     <code>true</code> if the role was added properly,
     *             <code>false</code> - otherwise
     */
    public boolean addRole (Principal principal) {
        return (addRole(principal.getName()));
    }


    public boolean addRole (String principal) {
        // Duplicates are refused, so through this method each name is held at most once.
        if (roles.contains(principal))
            return (false);
        roles.addElement(principal);
        return (true);
    }


    /**
     * Remove a role or resource from the role list associated with the session.
     *
     * @param      principal role or resource to remove
     * @return     <code>true</code> if the role was removed,
     *             <code>false</code> - otherwise
     */
    public boolean removeRole (Principal principal) {
        return (removeRole(principal.getName()));
    }

    public boolean removeRole (String principal) {
        if (principal == null)
            return (false);
        // Removes the first equal entry; false when the name is not held.
        return (roles.removeElement(principal));
    }
}
