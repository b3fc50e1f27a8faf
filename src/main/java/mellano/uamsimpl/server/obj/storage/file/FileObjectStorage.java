package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsVerificationException;

import java.util.Properties;
import java.util.Vector;

/**
 * Base class for <CODE>Properties</CODE> based object storages.
 */
abstract class FileObjectStorage extends Properties
{
	/**
     * Persists an object into a storage.
     * 
     * @param object object to be persisted.
     * @throws UamsVerificationException if object verification failed.
     * @throws UamsException on general problems. 
     */
	abstract void putObject(UamsObject object)
		throws UamsVerificationException, UamsException;

    /**
     * Retrieves an object given its name.
     * @param name name of the object. 
     * @throws UamsNotFoundException if the object is not registered.
     * @throws UamsException on internal errors.
     * @return the required object instance.
     */
	abstract UamsObject getObject(String name)
		throws UamsNotFoundException, UamsException;

    abstract void removeObject(String name)
		throws UamsNotFoundException, UamsException;

    abstract boolean containsObject(String name);
    
    abstract Vector getObjectsNames(String filterSpec, long max);

    /** Returns the objects for the matching names; objects that fail to load are skipped. */
    Vector getObjects(String filterSpec, long max)
	{
    	// filterSpec and max are passed on as given; how they are applied depends on
    	// getObjectsNames.
    	final Vector v = getObjectsNames(filterSpec, max);
    	final Vector rt = new Vector();
    	
    	for(int i=0;i<v.size();i++)
    	{
    		try
			{
				rt.add(getObject((String)v.elementAt(i)));
			}
			catch(UamsException e){}
    	}
    	
    	return rt;
	}

}
