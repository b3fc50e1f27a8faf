/*
 * Implements an environment as a properties owner plus a Vector of item names, whose add and set
 * methods skip duplicate names.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uamsimpl.shared.obj.impl.AbstractPropertiesOwnerImpl;

import java.util.Enumeration;
import java.util.Vector;

public class ACMEnvironmentImpl extends AbstractPropertiesOwnerImpl implements ACMEnvironment
{
	static final long serialVersionUID = -9219819450399973361L;

	public ACMEnvironmentImpl(String envID)
	{
		super(envID);
        m_envItems = new Vector();
	}

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals (Object obj)
    {
        // Only another ACMEnvironmentImpl can be equal; the comparison itself is left to the base
        // class.
        if (!(obj instanceof ACMEnvironmentImpl))
            return false;
        return super.equals (obj);
    }

    /********************************************************************************
     * List's methods of Environment Items
     */
	public void addEnvItem(String envItem)
	{
		if (!m_envItems.contains(envItem))
		{
			m_envItems.addElement(envItem);
		}
	}

	public void removeEnvItem(String envItem)
	{
		m_envItems.removeElement(envItem);
	}

	public boolean containsEnvItem(String envItem)
	{
		return m_envItems.contains(envItem);
	}

	/**
	 * Returns a new array in insertion order; an empty list gives a zero-length array.
	 */
	public String[] getEnvItems()
	{
		String[] ret = new String[m_envItems.size()];
		Enumeration e = m_envItems.elements();
		for (int i=0; i<ret.length && e.hasMoreElements(); i++)
		{
			ret[i] = (String)e.nextElement();
		}
		return ret;
	}

	public void setEnvItems(String[] envItems)
	{
		// Clears first, then adds through addEnvItem, so duplicates in the input collapse:
		// {"a","b","a"} becomes [a, b]. A null array throws NullPointerException after the list
		// has already been cleared.
		m_envItems.clear();
		for (int i=0; i<envItems.length; i++)
		{
			addEnvItem(envItems[i]);
		}
	}


    /**
     * Environment items list
     */
    protected Vector m_envItems = null;
}
