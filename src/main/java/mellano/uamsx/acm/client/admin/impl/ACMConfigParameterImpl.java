/*
 * Holds one configuration parameter's definition and current value, and checks each new value
 * against the parameter's type code before storing it. Integer kinds are checked against the
 * inclusive min and max range, boolean words are normalized to "true" or "false", and string kinds
 * are stored as given. The value is null until setValue or resetToDefault runs.
 */
package mellano.uamsx.acm.client.admin.impl;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uamsx.acm.client.admin.ACMConfigParameter;

import java.util.StringTokenizer;

/**
 * This is not only an interface implementation class - it also contains
 * additional constants that can be used in some tasks.
 */
public class ACMConfigParameterImpl implements ACMConfigParameter
{
	protected int type;
	protected int minVal;
	protected int maxVal;
	protected String name;
	protected String group;
	protected String description;
	protected String key;
	/**
	 * Current value; null until setValue or resetToDefault assigns it.
	 */
	protected String val;
	protected String defVal;
	protected String[] valSet;

	/**
	 * Both word lists are scanned in one loop bounded by trueStringValues.length, so the two
	 * arrays must keep the same length.
	 */
	public static final String[] trueStringValues =
			{ "true", "yes", "y", "1" , Boolean.TRUE.toString()};
	public static final String[] falseStringValues =
			{ "false", "no", "n", "0", Boolean.FALSE.toString() };

	public ACMConfigParameterImpl(String c_name, String c_group, String c_descr,
			int c_type, String c_key, String c_default, int c_min, int c_max,
			String[] c_vals)
	{

		type = c_type;
		minVal = c_min;
		maxVal = c_max;
		name = c_name;
		group = c_group;
		description = c_descr;
		key = c_key;
		defVal = c_default;
		valSet = c_vals;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getGroup()
	{
		return group;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public String getDefaultValue()
	{
		return defVal;
	}

	@Override
	public String getKey()
	{
		return key;
	}

	@Override
	public String getValue()
	{
		return val;
	}

	@Override
	public void setValue(String p_val) throws UamsIllegalArgumentException
	{
		if (p_val == null)
		{
			throw new UamsIllegalArgumentException("Can not set null value.");
		}
		switch (type)
		{
		// String kinds accept any non-null text; valSet is not consulted here.
		case STRING_TYPE: // string
			val = p_val;
			break;
		case STRING_ARR_TYPE: // string array
			val = p_val;
			break;
		case INTEGER_TYPE: // int
			checkInt(p_val);
			val = p_val.trim();
			break;
		case INTEGER_ARR_TYPE: // int array

			// Each comma-separated element is trimmed and range-checked, but the whole untrimmed
			// text is what gets stored. With range [0, 5], "1, 4" passes, while "1,9" throws and
			// leaves val unchanged. StringTokenizer skips empty tokens, so "1,,2" checks only "1"
			// and "2".
			StringTokenizer st = new StringTokenizer(p_val, ",");
			while (st.hasMoreTokens())
			{
				checkInt(st.nextToken().trim());
			}
			val = p_val;
			break;
		case BOOLEAN_TYPE: // boolean
			// Accepted words are stored as "true" or "false". A value in neither list is rejected
			// and leaves val unchanged.
			for (int i = 0; i < trueStringValues.length; i++)
			{
				if (trueStringValues[i].equalsIgnoreCase(p_val))
				{
					val = Boolean.TRUE.toString();
					return;
				}
				if (falseStringValues[i].equalsIgnoreCase(p_val))
				{
					val = Boolean.FALSE.toString();
					return;
				}
			}
			throw new UamsIllegalArgumentException("Can not set " + p_val
					+ " as a boolean value.");
		default:
			throw new UamsIllegalArgumentException("Unknown parameter type.");
		}

	}

	/**
	 * The bounds are inclusive: with min 1 and max 10, "10" passes and "11" throws. Non-numeric
	 * text is reported as not an integer.
	 */
	private void checkInt(String int_val) throws UamsIllegalArgumentException
	{
		try
		{
			int c_int = Integer.parseInt(int_val);
			if ((c_int < minVal) || (c_int > maxVal))
			{
				throw new UamsIllegalArgumentException("Integer value of " + int_val
						+ " is out of allowed range.");
			}
		}
		catch (NumberFormatException npe)
		{
			throw new UamsIllegalArgumentException("Can not set " + int_val
					+ " as an integer value.");
		}

	}

	@Override
	public int getType()
	{
		return type;
	}

	@Override
	public int getIntMinValue()
	{
		return minVal;
	}

	@Override
	public int getIntMaxValue()
	{
		return maxVal;
	}

	@Override
	public String[] getValidValues()
	{
		return valSet;
	}

	@Override
	public void resetToDefault()
	{
		// Copies the default as it stands, without any type or range check.
		val = defVal;
	}

}
