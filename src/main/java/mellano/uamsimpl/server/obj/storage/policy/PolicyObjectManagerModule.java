/*
 * Puts a chain of object policies in front of a delegating object manager. init creates an
 * instance of each class listed in policy.classes, initializes those that are
 * InitializableObjectPolicy, and keeps them in the configured order. Every operation of the
 * created service first checks that the module is active, then runs each policy whose event mask
 * matches the operation, and only then delegates. A policy rejects an operation by throwing, which
 * stops both the remaining policies and the delegated call.
 */
package mellano.uamsimpl.server.obj.storage.policy;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsObjectPolicy;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;

public class PolicyObjectManagerModule extends DelegationObjectManagerModule 
{
    protected static final String PN_POLICY_CLASSES = "policy.classes";
        
    protected UamsObjectPolicy[] policies;
    
    public void init(UamsModuleManagmentContext mngContext,
    				 UamsConfigProperties properties)
	    				throws UamsOperationException 
	{
		super.init(mngContext, properties);
        
		String[] policyClasses = properties.getStringArray(PN_POLICY_CLASSES, null);
        
        // An absent or empty list is a configuration error, so the module never starts with zero
        // policies.
        if((policyClasses == null) || (policyClasses.length == 0)) 
        {
			throw new UamsConfigurationException("No policies configured: ");
		}
        
		policies = new UamsObjectPolicy[policyClasses.length];
		// idx is declared outside the try so the catch can name the class that failed; for the
		// list [A, B] with B failing, the message names B.
		int idx = -1;
        
		try
		{
	        for(idx=0; idx < policyClasses.length; idx++) 
	        {
	            Class policyClass = Class.forName(policyClasses[idx]);
	            // Each policy class needs a no-argument constructor.
	            UamsObjectPolicy policy = (UamsObjectPolicy)policyClass.newInstance();
	            if(policy instanceof InitializableObjectPolicy)
				{
					InitializableObjectPolicy initPolicy = (InitializableObjectPolicy)policy;
    				// Policies receive the module's own properties, so their settings live in the
    				// same property set as the module's.
    				initPolicy.init(mngContext, properties);
				}
        		policies[idx] = policy;
	        }  
		}
		catch(Exception exc)
		{
			String errMsg = UamsException.getNestedMessage(
								"Policy " + policyClasses[idx] + "failed.", exc);
            System.out.println(errMsg);
			throw new UamsOperationException(errMsg);
		}
	}    
    
    protected UamsService createService() 
    { return new PolicyManagerService(); }

    /**
     * A delegation manager service that implements all its object operation by
     * calling its parents operation but adding a sequence of invoking
     * the policies' verify methods.
     */
    protected class PolicyManagerService extends DelegationManagerService
    {
        protected PolicyManagerService() { super(); }
        
        public UamsObject getObject(Object caller, String objectName) 
        			throws UamsException 
        {
            // The active check comes before any policy runs, so an inactive module triggers no
            // policy side effects such as credential history writes.
            PolicyObjectManagerModule.super.activeCheck();
            runPolicies(caller, UamsObjectPolicy.GET_OBJ_EVENT, null, null);
            return super.getObject(caller, objectName);
        }
        public UamsEnumeration getObjects(Object caller, String filter, long limit) 
        			throws UamsException 
        {
            PolicyObjectManagerModule.super.activeCheck();
            runPolicies(caller, UamsObjectPolicy.ENUM_OBJ_EVENT, null, null);
            return super.getObjects(caller, filter, limit);
        }
        public UamsEnumeration getNames(Object caller, String filter, long limit) 
        			throws UamsNotActiveException, UamsException 
        {
            PolicyObjectManagerModule.super.activeCheck();
            runPolicies(caller, UamsObjectPolicy.ENUM_NAME_EVENT, null, null);
            return super.getNames(caller, filter, limit);
        }
        public void addObject(Object caller, UamsObject object) 
        			throws UamsException 
        {
            PolicyObjectManagerModule.super.activeCheck();
            runPolicies(caller, UamsObjectPolicy.ADD_OBJ_EVENT, object, null);
            super.addObject(caller, object);
        }
        public void setObject(Object caller, UamsObject object) 
        			throws UamsException 
        {
            PolicyObjectManagerModule.super.activeCheck();
            // The stored version is read from the delegate before the update so policies can
            // compare the old and new objects.
            runPolicies(caller, UamsObjectPolicy.SET_OBJ_EVENT, object,
                		super.getObject(caller, object.getName()));
            super.setObject(caller, object);
        }
        public void removeObject(Object caller, String objectName) 
        			throws UamsException 
        {
            PolicyObjectManagerModule.super.activeCheck();
            // The object about to be removed is fetched first so policies can act on its contents.
            runPolicies(caller, UamsObjectPolicy.REM_OBJ_EVENT, null,
                		super.getObject(caller, objectName));
            super.removeObject(caller, objectName);
        }
        
        protected void runPolicies(Object caller,
        						   int policyEvent, 
		                           UamsObject newObject, 
		                           UamsObject oldObject) 
		       throws UamsException 
		{
            int numPolicies = policies.length;
            for(int i=0; i < numPolicies; i++)
            {
                // The event value is tested against each policy's mask with a bitwise AND, and a
                // policy whose mask shares no bit with the event is skipped.
                if ((policyEvent & policies[i].getPolicyEvents()) != 0) 
                {
                	policies[i].verify(caller, newObject, oldObject, policyEvent);
                }
            }
        }
    }
}
