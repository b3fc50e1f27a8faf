/*
 * Acts as an editable snapshot of an environment item. get copies name, scope, type, the
 * properties object and the description from an ACMEnvironmentItem into the view and returns the
 * view. set runs verify and writes the same fields back, returning the target object. Both reject
 * any other object type with UamsIllegalArgumentException, and wrap every other failure in
 * UamsOperationException after printing its nested message. The item ID doubles as the
 * UamsObjectView name.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.obj.impl.AbstractPropertiesOwnerImpl;

/**
* The class is view for Environment item(Connection) object
*/
public class ACMEnvItemView extends AbstractPropertiesOwnerImpl
    implements UamsObjectView
{
    static final long serialVersionUID = 405529411234312041L;

    public String getEnvItemID ()
    {
        return envItemID;
    }

    public void setEnvItemID (String envItemID)
    {
        this.envItemID = envItemID;
    }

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

    public String getDescription ()
    {
        return description;
    }

    public void setDescription (String description)
    {
        this.description = description;
    }

    /**
     * Starts with the empty ID "" rather than null.
     */
    public ACMEnvItemView ()
    {
        this ("");
    }

    public ACMEnvItemView (String envItemID)
    {
        super (envItemID);
    }

    /**
	 * @see UamsObjectView#getSpec()
	 */
	public UamsObjectSpec getSpec() throws UamsException
	{
		// No spec is supplied for this view; callers receive null.
		return null;
	}

    /**
     * @see UamsObjectView#get(UamsObject)
     */
    public UamsObject get (UamsObject uamsObject)
    throws UamsIllegalArgumentException, UamsOperationException
    {
        // The type check comes before any field is touched, so a rejected call leaves the view
        // unchanged.
        if (!(uamsObject instanceof ACMEnvironmentItem))
        {
            throw new UamsIllegalArgumentException ("Unexpected object type on " + getClass ().getName () +
                                                    ".get(UamsObject object) method.");
        }
        ACMEnvironmentItem envItem = (ACMEnvironmentItem) uamsObject;

        try
        {
            envItemID = envItem.getName ();
            m_scope  = envItem.getScope ();
            type = envItem.getType ();
            // The view takes whatever properties object the item returns instead of building its
            // own. The description is then read through the view's own getProperty, so that line
            // must follow this assignment.
            m_properties = envItem.getProperties ();
            description = (String) getProperty (ACMEnvironmentItem.DESCRIPTION);
            return this;
        }
        catch (Exception E)
        {
            // Any failure while copying, such as a ClassCastException from a non-string
            // description, is printed to standard output and rethrown with its nested message.
            // Fields copied before the failure keep their new values.
            String msg = UamsException.getNestedMessage (null, E);
            System.out.println (msg);
            throw new UamsOperationException (msg);
        }
    }

    /**
     * @see UamsObjectView#set(UamsObject)
     */
    public UamsObject set (UamsObject uamsObject)
    throws UamsIllegalArgumentException, UamsException
    {
        if (!(uamsObject instanceof ACMEnvironmentItem))
        {
            throw new UamsIllegalArgumentException ("Unexpected object type on " + getClass ().getName () +
                                                    ".set(UamsObject object) method.");
        }
        ACMEnvironmentItem envItem = (ACMEnvironmentItem) uamsObject;

        // verify runs before any write; its body is empty, so set never fails at this step.
        verify ();

        try
        {
            envItem.setName (envItemID);
            envItem.setScope (m_scope);
            envItem.setType (type);
            // Properties are replaced first and the description is written after them, so the
            // description field overrides any Description entry carried in m_properties.
            envItem.setProperties (m_properties);
            envItem.setProperty (ACMEnvironmentItem.DESCRIPTION, description);
            return uamsObject;
        }
        catch (Exception E)
        {
            String msg = UamsException.getNestedMessage (null, E);
            System.out.println (msg);
            throw new UamsOperationException (msg);
        }
    }

	/**
     * @see UamsObjectView#setName(String)
     */
    public void setName(String newName)
    {
		setEnvItemID(newName);
    }

    /**
 	 * @see UamsObjectView#getName()
 	 */
 	public String getName()
 	{
 		return getEnvItemID();
 	}

    /**
     * @see UamsObjectView#verify()
     */
    public void verify () throws UamsVerificationException
    {
    }

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Produces one line such as EnvironmentItem{
		// eiid=conn1,Description=null,Scope=app,Type=null,Properties=null} followed by a newline.
		buffer.append("EnvironmentItem{ ")
		      .append(ENVITEMID).append("=").append(envItemID).append(",")
		      .append(ACMEnvironmentItem.DESCRIPTION).append("=").append(description).append(",")
		      .append("Scope").append("=").append(m_scope).append(",")
		      .append("Type").append("=").append(type).append(",")
		      .append("Properties").append("=").append((m_properties != null ? m_properties.toString() :"null"))
		      .append("}\n");
		return buffer.toString();
	}

	/* **************************************************
	 * Members
	 */
	public static final String ENVITEMID = "eiid";
    protected String m_scope = null;
    protected String type = null;
    protected String description;
    private   String envItemID;
}
