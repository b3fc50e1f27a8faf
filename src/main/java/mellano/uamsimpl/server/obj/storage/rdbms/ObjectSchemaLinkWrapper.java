package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.storage.rdbms.ObjectSchemaLink;

import java.sql.Connection;
import java.util.Vector;

/**
 * Adapts a plain ObjectSchemaLink to ExtObjectSchemaLink. The context argument of every method is
 * dropped before delegating.
 */
public class ObjectSchemaLinkWrapper implements ExtObjectSchemaLink
{
	public final static String PN_DELEGATE_SCHEMA = "delegate.schema";
	protected ObjectSchemaLink  delegateSchema = null;
	
	public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException {
		String  delegateClass = properties.getString(PN_DELEGATE_SCHEMA,null);
		if (delegateClass == null)
			throw new UamsConfigurationException("Not configured: " + PN_DELEGATE_SCHEMA);
		
		try{
			// delegate.schema must name a class with a public no-arg constructor that is an
			// ObjectSchemaLink. Load, instantiation and cast failures all surface as
			// UamsOperationException.
			delegateSchema = (ObjectSchemaLink)Class.forName(delegateClass).newInstance();
		}catch(Exception e){
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	/* 
	 * Add  a new object into an underlying storage (relational database) 
	 */
	public void addObject(Object context, Connection conn, UamsObject obj, int policy) throws UamsException
	{
		delegateSchema.addObject(conn, obj, policy);
	}

	/* 
	 * Get  an object from an underlying storage (relational database) 
	 */
	public Object getObject(Object context, Connection conn, String objName) throws UamsException
	{
		return(delegateSchema.getObject(conn, objName));
	}

	/* 
	 * Set  an object in an underlying storage (relational database) 
	 */
	public void setObject(Object context, Connection conn, UamsObject newObject) throws UamsException
	{
		delegateSchema.setObject(conn, newObject);
	}

	/* 
	 * Delete an object from an underlying storage (relational database) 
	 */
	public void deleteObject(Object context, Connection conn, String objName) throws UamsException
	{
		delegateSchema.deleteObject(conn, objName);
	}

	/* 
	 * Get  a number of objects from an underlying storage (relational database) 
	 */
	public UamsEnumeration enumObjects(Object context, Connection conn, String filter, long limit) throws UamsException
	{
		return(delegateSchema.enumObjects(conn, filter, limit));
	}

	/* 
	 * Get  a number of names from an underlying storage (relational database) 
	 */
	public Vector getObjectsNames(Object context, Connection conn, String filterString, long limit) throws UamsException
	{
		// Always throws, so a manager using this wrapper cannot list names.
		throw(new UamsNotImplementedException("Get Objects Names does not supported."));
	}
}
