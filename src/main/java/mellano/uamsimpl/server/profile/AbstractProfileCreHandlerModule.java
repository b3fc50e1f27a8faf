/*
 * Base for profile-creation handler modules. init builds the handler through the subclass's
 * createService, then reads the handled.scopes list. A first entry of "<ALL_SCOPES>" in any case,
 * or "*", marks the module as covering every scope; otherwise the listed names form a sorted set,
 * and an empty set fails configuration. isInScope answers from these fields, and profile.key is
 * read but may be absent.
 */
package mellano.uamsimpl.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractProfileCreHandlerModule extends UamsAbstractModule 
{
	////////////////
	// Constants
	////////////////
	
	public static final String	PN_SCOPES	= "handled.scopes";
	public static final String	ALL_SCOPES_KEY = "<ALL_SCOPES>";
	public static final String	PN_PROFILE_KEY = "profile.key";
	
	////////////////
	// Members
	////////////////
	protected UamsService handler = null;
	protected String[] handledScopesArr = null;
	protected Set handledScopesSet = null;
	protected String profileKey = null;
	protected boolean isForAllScopes = false;
	
	public UamsModuleDescriptor introduce() {return null;}

	public void init(UamsModuleManagmentContext ctx, 
			UamsConfigProperties properties) throws UamsOperationException 
	{
		// createService runs before any scope field is set, so the service object must not read
		// those fields while it is being built.
		handler = createService();
		
		handledScopesArr = properties.getStringArray(PN_SCOPES,new String[0]);
		
		handledScopesSet = new TreeSet();
		
		// Only index 0 is checked for the wildcard; for {"a","*"} the module is not for all scopes
		// and "*" becomes a literal scope name.
		if((handledScopesArr.length > 0 ) && 
		   ( ALL_SCOPES_KEY.equalsIgnoreCase(handledScopesArr[0]) ||
		     "*".equals(handledScopesArr[0]) ))
	    {
	        isForAllScopes = true;
	    }
	    else
	    {
	        isForAllScopes = false;
	    }
		
		for(int i=0; !isForAllScopes && i < handledScopesArr.length; ++i)
		{
			// Later entries equal to "<ALL_SCOPES>" in exact case are skipped, but a differently
			// cased one such as "<all_scopes>" is added as a literal name.
			if(!ALL_SCOPES_KEY.equals(handledScopesArr[i]))
			{
				handledScopesSet.add(handledScopesArr[i]);
			}
		}
		
		if(!isForAllScopes && handledScopesSet.isEmpty())
		{
			throw new UamsConfigurationException("No scopes defined");
		}
		
		profileKey = properties.getString(PN_PROFILE_KEY,null);
	}

	public void terminate() throws UamsOperationException 
	{ 
	    handledScopesArr = null;
		handledScopesSet = null;
		handler = null;
	}
	
	public UamsService getService() {return handler;}
	
	protected boolean isInScope(String scope)
	{
	    // After terminate handledScopesSet is null, so this throws NullPointerException unless
	    // isForAllScopes is true.
	    return isForAllScopes || handledScopesSet.contains(scope);
	}
	
	/**
	 * Creates the service implementation
	 * @return the UamsService instance 
	 */
	protected abstract UamsService createService(); 
}//end of AbstractProfileCreHandlerModule
