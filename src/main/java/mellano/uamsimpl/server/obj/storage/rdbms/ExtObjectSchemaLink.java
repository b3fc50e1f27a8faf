package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.sql.Connection;
import java.util.Vector;

/** interface which defines a link between object schema access to the "rdbms" object storage module.
 * a concrete implementation may utilize internally any of the supported save/load techniques
 * such as serialization or jdbc to java primitive mapping.
 */
public interface ExtObjectSchemaLink
    extends UamsInitializable
{
    /** add an object to the data store. the connection can be associated with an existing transaction.
     * @param caller - the context in which the storage manager called the module.
     * @param connection - the existing data storage connection (from the caller home pool).
     * @param object - the object to add.
     * @param duplicationErrorCode - duplicate exception code in the "underlying" data storage.
     * @throws UamsDuplicationException - in case there is already such an object in the data store.
     * @throws UamsOperationException - in case of IO / SQL exception.
     */
    void addObject(Object caller, Connection connection, UamsObject object, int duplicationErrorCode)
        throws UamsException;        

    /** gets an object from the data store. the connection can be associated with an existing transaction.
     * @param caller - the context in which the storage manager called the module.
     * @param connection - the existing data storage connection (from the caller home pool).
     * @param objectName - the object name.
     * @return the stored object.
     * @throws UamsNotFoundException
     * @throws UamsOperationException
     */
    Object getObject(Object caller, Connection connection, String objectName)
        throws UamsException;

    /** sets an object in the data store. the connection can be associated with an existing transaction.
     * @param caller - the context in which the storage manager called the module.
     * @param connection - the existing data storage connection (from the caller home pool).
     * @param object - the object to set.
     * @throws UamsNotFoundException
     * @throws UamsOperationException
     */     
    void setObject(Object caller, Connection connection, UamsObject object)
        throws UamsException;

    /** delete an object from the data store. the connection can be associated with an existing transaction.
     * @param caller - the context in which the storage manager called the module.
     * @param connection - the existing data storage connection (from the caller home pool).
     * @param objectName - the object name.
     * @throws UamsNotFoundException
     * @throws UamsOperationException
     */ 
    void deleteObject(Object caller, Connection connection, String objectName)
        throws UamsException;

    /** enum objects in the data store based on a filter string. 
     * the connection can be associated with an existing transaction.
     * @param caller - the context in which the storage manager called the module.
     * @param connection - the existing data storage connection (from the caller home pool).
     * @param filter - the filter string.
     * @param maxCount - the maximum number of objects to return. (a numeric limit).
     * @return a UamsEnumeration of UamsObject items.
     * @throws UamsOperationException
     */
    UamsEnumeration enumObjects(Object caller, Connection connection, String filter, long maxCount)
        throws UamsException;
    
 
    /** get objects names based on a filter string. 
     * the connection can be associated with an existing transaction.
     * @param caller - the context in which the storage manager called the module.
     * @param connection - the existing data storage connection (from the caller home pool).
     * @param filter - the filter string.
     * @param maxCount - the maximum number of objects to return. (a numeric limit).
     * @return a vector of string representing object names.
     * @throws UamsOperationException
     */ 
    Vector getObjectsNames(Object caller, Connection connection, String filter, long maxCount)
        throws UamsException;
}
