package mellano.uamsimpl.server.storage.rdbms;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;

import java.sql.Connection;

/**
 * Link between object and a schema in order to store it in a rdms table.
 */
public interface ObjectSchemaLink
{
    /** add a new Uams Object to the storage. */
    public void addObject(   Connection con, UamsObject object, int keyDuplicationCode)
	    throws UamsException;
    /** 
     * retrieve a Uams Object based on its name.
     * the method might throw an UamsNotFoundException.
     */
    public Object getObject( Connection con, String name)
	    throws UamsException;

    
    /** changes a Uams Object based on its name.
     *  the method might throw an UamsNotFoundException.
     */
    public void setObject( Connection con, UamsObject object)
	    throws UamsException;

    /**
     * delete a Uams Object based on its name.
     * the method might throw an UamsNotFoundException.
     */
    public void deleteObject( Connection con, String name)
	    throws UamsException;
    
    /** 
     * enumerate over a Uams Object.
     */
    public UamsEnumeration enumObjects( Connection con, String filter, long maxObjects)
	    throws UamsException;
}
