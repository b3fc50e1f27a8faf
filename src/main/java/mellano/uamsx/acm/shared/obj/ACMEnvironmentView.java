/*
 * Serves as an editable snapshot of an environment: its name, description, two boolean flags and a
 * list of item names. get reads these from an ACMEnvironment and turns the TimeRestricted and
 * MultiSession string properties into booleans. set writes them back as "true" or "false" strings,
 * together with the item list. The list methods skip duplicates just as ACMEnvironmentImpl does.
 * Wrong object types raise UamsIllegalArgumentException; other failures are printed and rethrown
 * as UamsOperationException.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;

import java.util.Enumeration;
import java.util.Vector;

/**
 * *************************************************************************************
 * The class is view for Environment object
 */
public class ACMEnvironmentView implements UamsObjectView
{
	static final long serialVersionUID = 405529411234312041L;

	public String getEnvironmentID()
	{
		return environmentID;
	}

	public void setEnvironmentID(String environmentID)
	{
		this.environmentID = environmentID;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isTimeRestricted()
	{
		return timeRestricted;
	}

	public void setTimeRestricted(boolean timeRestricted)
	{
		this.timeRestricted = timeRestricted;
	}

	public boolean isMultiSession()
	{
		return multiSession;
	}

	public void setMultiSession(boolean multiSession)
	{
		this.multiSession = multiSession;
	}

	/********************************************************************************
	 * List's methods of Environment Items
	 */
	public void addEnvItem(String envItem)
	{
		// Duplicate names are ignored, so setEnvItems given repeated names stores each one once.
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
		m_envItems.clear();
		for (int i=0; i<envItems.length; i++)
		{
			addEnvItem(envItems[i]);
		}
	}

	/**
	 * @see UamsObjectView#getSpec()
	 */
	public UamsObjectSpec getSpec() throws UamsException
	{
		// No spec is supplied for environments; callers receive null.
		return null;
	}

	/**
	 * @see UamsObjectView#get(UamsObject)
	 */
	public UamsObject get(UamsObject uamsObject)
			throws UamsIllegalArgumentException, UamsOperationException
	{
		if (!(uamsObject instanceof ACMEnvironment))
		{
			throw new UamsIllegalArgumentException("Unexpected object type on "
					+ getClass().getName() + ".get(UamsObject object) method.");
		}
		ACMEnvironment env = (ACMEnvironment)uamsObject;

		try
		{
			environmentID 	= env.getName();
			description 	= (String)env.getProperty(ACMEnvironment.DESCRIPTION);
			// A missing flag reads as true because "true" is passed as the fallback, although the
			// field's own default is false. The match ignores case, so "TRUE" reads as true, while
			// any other text such as "yes" or "0" reads as false.
			timeRestricted 	= ((String)env.getProperty(ACMEnvironment.TIME_RESTRICTED, "true")).equalsIgnoreCase("true");
			multiSession 	= ((String)env.getProperty(ACMEnvironment.MULTI_SESSION, "true")).equalsIgnoreCase("true");
			// The list is rebuilt through setEnvItems, so it holds the environment's names with
			// duplicates dropped. A null array from the environment ends in
			// UamsOperationException.
			setEnvItems(env.getEnvItems());
			return this;
		}
		catch (Exception E)
		{
			String msg = UamsException.getNestedMessage(null, E);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}
	}

	/**
	 * @see UamsObjectView#set(UamsObject)
	 */
	public UamsObject set(UamsObject uamsObject) throws UamsIllegalArgumentException, UamsException
	{
		if (!(uamsObject instanceof ACMEnvironment))
		{
			throw new UamsIllegalArgumentException("Unexpected object type on " + getClass().getName() + ".set(UamsObject object) method.");
		}
		ACMEnvironment env = (ACMEnvironment)uamsObject;
		// Validation runs before any write; verify has an empty body, so set does not fail here.
		verify();

		try
		{
			env.setName(environmentID);
			env.setProperty(ACMEnvironment.DESCRIPTION, description);
			// Flags are always written as lowercase "true" or "false", so reading them back with
			// get restores the same booleans.
			env.setProperty(ACMEnvironment.TIME_RESTRICTED, timeRestricted ? "true" : "false");
			env.setProperty(ACMEnvironment.MULTI_SESSION, multiSession ? "true" : "false");
			env.setEnvItems(getEnvItems());
			return uamsObject;
		}
		catch (Exception E)
		{
			String msg = UamsException.getNestedMessage(null, E);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}
	}

	/**
	 * @see UamsObjectView#setName(String)
	 */
	public void setName(String newName)
	{
		setEnvironmentID(newName);
	}

	/**
	 * @see UamsObjectView#getName()
	 */
	public String getName()
	{
		return getEnvironmentID();
	}

	/**
	 * @see UamsObjectView#verify()
	 */
	public void verify() throws UamsVerificationException
	{
	}

	/**
	 * @see Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException
	{
       	// The inherited shallow copy already shares the string fields. Only the item Vector gets
       	// its own copy, so adding or removing names on the clone leaves this view untouched.
       	ACMEnvironmentView view = (ACMEnvironmentView)super.clone();
		view.description = description;
		view.timeRestricted = timeRestricted;
		view.multiSession = multiSession;
		view.m_envItems  = (Vector)m_envItems.clone();
		return view;
	}

	/**
	 * @see Object#toString()
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		// The item list prints through Vector's toString, for example Environment{
		// eid=env1,Description=null,TimeRestricted=false,MultiSession=false,EvironmentItems=[a,
		// b]} followed by a newline.
		buffer.append("Environment{ ")
		      .append(ENVIRONMENT_ID).append("=").append(environmentID).append(",")
		      .append(ACMEnvironment.DESCRIPTION).append("=").append(description).append(",")
		      .append(ACMEnvironment.TIME_RESTRICTED).append("=").append(timeRestricted).append(",")
	      	  .append(ACMEnvironment.MULTI_SESSION).append("=").append(multiSession).append(",")
	      	  .append("EvironmentItems").append("=").append(m_envItems)
		      .append("}\n");
		return buffer.toString();
	}

	/*
	 * Members
	 */
	public static final String ENVIRONMENT_ID = "eid";
	private String environmentID;
	private String description;
	/**
	 * Both flags are false in a fresh view. get sets a flag to true when the environment lacks
	 * that property.
	 */
	private boolean timeRestricted = false;
	protected boolean   multiSession = false;
	protected Vector m_envItems = new Vector();
}
