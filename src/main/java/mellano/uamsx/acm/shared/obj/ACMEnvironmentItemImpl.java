/*
 * Holds an environment item as a properties owner with two plain fields, scope and type, both null
 * until set.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uamsimpl.shared.obj.impl.AbstractPropertiesOwnerImpl;

public class ACMEnvironmentItemImpl extends AbstractPropertiesOwnerImpl
    implements ACMEnvironmentItem
{
    static final long serialVersionUID = 1031423714944159024L;

    public String getScope ()
    {
        return m_scope;
    }

    public void setScope (String m_scope)
    {
        this.m_scope = m_scope;
    }

    public String getType ()
    {
        return type;
    }

    public void setType (String type)
    {
        this.type = type;
    }

	/**
	 * Leaves the base class in its default state; only the other constructor hands an item ID to
	 * the base class.
	 */
	public ACMEnvironmentItemImpl()
	{
		;
	}

	public ACMEnvironmentItemImpl(String envItemID)
	{
		super(envItemID);
	}

    /**
     * Application
     */
    protected String m_scope = null;
    protected String type = null;
}
