package mellano.uamsx.acm.client.admin.impl;

import mellano.uamsx.acm.client.admin.ACMConfigGroup;

/**
 * A parameter group as read from sec_config_params.xml: its name (the group's XML ID) and its
 * description. Immutable.
 */
public class ACMConfigGroupImpl implements ACMConfigGroup, java.io.Serializable
{
	protected String m_name;
	protected String m_description;

	public ACMConfigGroupImpl(String name, String description)
	{
		m_name = name;
		m_description = description;
	}

	public String getName()
	{
		return m_name;
	}

	public String getDescription()
	{
		return m_description;
	}
}
