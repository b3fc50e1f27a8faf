/*
 * Pairs a role with a changed flag that starts false, and exposes the role as a UamsObject through
 * WUamsObject, the type WMutableTreeNode casts its user object to.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsObject;
import mellano.uams.UamsRole;

public class WRoleObject implements WUamsObject {
    /**
     * Both fields are public, so they can be set directly as well as through setChanged.
     */
    public  UamsRole   m_role;
    public  boolean       isChanged;

    WRoleObject(UamsRole role)
    {
        m_role = role;
        isChanged = false;
    }

    public UamsObject getObject()
    {
        return m_role;
    }
    public boolean getChanged()
    {
        return isChanged;
    }

    public void setChanged(boolean changed)
    {
        isChanged = changed;
    }
}
