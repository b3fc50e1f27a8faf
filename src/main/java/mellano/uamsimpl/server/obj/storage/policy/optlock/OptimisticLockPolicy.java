package mellano.uamsimpl.server.obj.storage.policy.optlock;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsObjectPolicy;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsOptimisticLockException;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsVerificationException;

public class OptimisticLockPolicy
    implements UamsObjectPolicy
{
    protected static final String UPDATE_TIMESTAMP = "UpdateTimestamp";
    
    /** allows a policy module to indicate the required combined operations for which verify should be called.
     * @return bitwise combination of operation event types for which verify should be called.
     */
    public int getPolicyEvents()
    {
        return 6; 
    }
    
    /** verifies an object using this policy business logic before it is used by manager.
     * a policy implementation might chose which operations to verify using the supplied indication flags.
     * @param caller - the object which called the manager.
     * @param object - the object instance to verify before it is used.
     * @param previousObject - the previous object instance from the storage (or null).
     * @param operationCode - the operation code.
     * @return a UamsObject.
     * @throws UamsVerificationException - indicates problem with object nature or the supplied policy arguments.
     * @throws UamsOperationException - indicates problem with policy verification process itself (general failure).
     */
    public UamsObject verify(Object caller, UamsObject object, UamsObject previousObject, int operationCode)
        throws UamsVerificationException, UamsOperationException
    {
        if (object == null)
		{
			throw new UamsVerificationException("The object for verification cannot be null");
		}

        try {
            UamsPropertiesOwner user = (UamsPropertiesOwner)object;
            Long zero = new Long(0);
            long objectUpdateTSValue = ((Long)user.getProperty(UPDATE_TIMESTAMP, zero)).longValue();
            Long newUpdateTSValue = new Long(System.currentTimeMillis());
            long previousUpdateTSValue;

            switch (operationCode) {
                case ADD_OBJ_EVENT:
                    break;

                case SET_OBJ_EVENT:
                    previousUpdateTSValue = 0;
                    UamsPropertiesOwner lastUser = (UamsPropertiesOwner)previousObject;
                    
                    if (lastUser != null){
                        previousUpdateTSValue = ((Long)lastUser.getProperty(UPDATE_TIMESTAMP, zero)).longValue();
                    }

                    if (objectUpdateTSValue != 0 && (previousUpdateTSValue != objectUpdateTSValue)) {
                        // setting user but user was already modified in repository by different call
                        // throw optimistic lock excpetion to notify this concurrency condition
                        throw new UamsOptimisticLockException("Optimistic Locking: Object"+object.getName()+"was already modified in repository by different call.");
                    }

                    break;

                default:
                    throw new UamsOperationException("Unexpected policy event");
            }

            // modify the object's property
            user.setProperty(UPDATE_TIMESTAMP, newUpdateTSValue);
        }
        catch (UamsVerificationException ve) {
            throw ve;
        }
        catch (UamsOperationException oe) {
            throw oe;
        }
        catch (Exception e) {
            throw new UamsOperationException(UamsException.getNestedMessage(e));
        }

        return object;
    }

}
