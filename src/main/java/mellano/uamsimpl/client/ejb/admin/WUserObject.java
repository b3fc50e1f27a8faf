/*
 * Wraps a UamsUser as a WUamsObject and pairs it with a changed flag that starts false, which
 * setChanged or direct writes to the public field alter; getObject returns the wrapped user
 * itself.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsObject;
import mellano.uams.UamsUser;

class WUserObject implements WUamsObject
{
	public UamsUser m_user;
	public boolean isChanged;
	
	WUserObject(UamsUser user)
	{
		m_user = user;
		isChanged = false;
	}
	
	/* (non-Javadoc)
	 * @see mellano.uamsimpl.client.ejb.admin.WUamsObject#getObject()
	 */
	public UamsObject getObject()
	{
		return m_user;
	}
	
	/* (non-Javadoc)
	 * @see mellano.uamsimpl.client.ejb.admin.WUamsObject#getChanged()
	 */
	public boolean getChanged()
	{
		return isChanged;
	}
	
	/* (non-Javadoc)
	 * @see mellano.uamsimpl.client.ejb.admin.WUamsObject#setChanged(boolean)
	 */
	public void setChanged(boolean changed)
	{
		isChanged = changed;
	}
}
