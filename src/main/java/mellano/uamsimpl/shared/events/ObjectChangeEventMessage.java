package mellano.uamsimpl.shared.events;

import mellano.uams.UamsObject;
import mellano.uams.events.UamsEventMessage;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.IOException;

/**
 * Represents a change/removal event for some managed-object.
 */

public class ObjectChangeEventMessage extends UamsEventMessage implements UamsExternalizable
{
	
	/**
	 * UID of the object, who was removed/changed.
	 */
	protected String objName = null;
	
	/**
	 * The descripion of the type-class.
	 */
	protected String objClass = null;
	
	/*
	 * 
	 * Constructor(s).
	 * 
	 */

	/**
	 * Explicit constructor.
	 * 
	 * @param topicId
	 * @param objName
	 * @param objClass
	 */
	public ObjectChangeEventMessage (String topicId, String objName, String objClass)
	{
		super(topicId);
		this.objName = objName;
		this.objClass = objClass;
	}
	
	/**
	 * Explicit constructor.
	 * 
	 * @param topicId
	 * @param object
	 */
	public ObjectChangeEventMessage (String topicId, UamsObject object)
	{
		super(topicId);
		this.objName = object.getName();
		this.objClass = object.getClass().getName();
	}
	
	/**
	 * For de-externalization only.
	 */
	public ObjectChangeEventMessage () { }
	
	
	/*
	 * 
	 * Methods.
	 * 
	 */
	
	/**
	 * Return the name of the changed object.
	 */
	public String getObjectName () { return this.objName; }
	
	/**
	 * Return the name of the class of the object.
	 * 
	 * @return
	 */
	public String getObjectClass () { return this.objClass; }
	
	public void writeExternal (UamsObjectOutput out) throws IOException
	{ 
		super.writeExternal(out);
		
		out.writeUTF(this.objName);
		out.writeUTF(this.objClass);
	}

	public Object readExternal (UamsObjectInput in) throws IOException
	{
		super.readExternal(in);
		
		this.objName = in.readUTF();
		this.objClass = in.readUTF();
		
		return this;
	}
	
	public String toString ()
	{ return "ObjectChangeEventMessage: " + this.topicid + "/" + this.objName + "/" + this.objClass; }
	
}
