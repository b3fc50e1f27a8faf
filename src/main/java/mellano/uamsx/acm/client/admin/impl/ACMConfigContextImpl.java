/*
 * Holds the groups and parameters built by the admin service and offers per-group lookup and reset
 * over them. It keeps the arrays it is given, so resets act on the same parameter objects the
 * caller holds and later passes to setConfigContext.
 */
package mellano.uamsx.acm.client.admin.impl;

import mellano.uamsx.acm.client.admin.ACMConfigContext;
import mellano.uamsx.acm.client.admin.ACMConfigGroup;
import mellano.uamsx.acm.client.admin.ACMConfigParameter;

import java.util.ArrayList;
import java.util.Iterator;

public class ACMConfigContextImpl implements ACMConfigContext
{

	protected ACMConfigGroup[] groups = null;
	protected ACMConfigParameter[] parameters = null;

	public ACMConfigContextImpl(ACMConfigGroup[] config_groups,
			ACMConfigParameter[] config_param)
	{
		groups = config_groups;
		parameters = config_param;
	}

	public ACMConfigGroup[] getConfigGroups()
	{
		return groups;
	}

	public ACMConfigParameter[] getConfigParameters()
	{
		return parameters;
	}

	/**
	 * Collects matches in the order of the parameters array, comparing each parameter's group with
	 * equals. An unknown group gives an empty array, not null.
	 */
	public ACMConfigParameter[] getConfigParameters(String group)
	{
		ArrayList list = new ArrayList();
		for (int i = 0; i < parameters.length; i++)
		{
			if (parameters[i].getGroup().equals(group))
			{
				list.add(parameters[i]);
			}
		}
		ACMConfigParameter[] arr = new ACMConfigParameter[list.size()];
		Iterator it = list.iterator();
		int i = 0;
		while (it.hasNext() && i < arr.length)
		{
			arr[i++] = (ACMConfigParameter) it.next();
		}

		return arr;
	}

	public void resetToDefaults()
	{
		for (int i = 0; i < parameters.length; i++)
		{
			parameters[i].resetToDefault();
		}
	}

	/**
	 * Resets only the parameters whose group equals the argument; all others keep their current
	 * values.
	 */
	public void resetToDefaults(String group)
	{
		for (int i = 0; i < parameters.length; i++)
		{
			if (parameters[i].getGroup().equals(group))
			{
				parameters[i].resetToDefault();
			}
		}
	}

}
