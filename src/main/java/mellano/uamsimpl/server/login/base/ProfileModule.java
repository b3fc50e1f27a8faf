/*
 * Supplies a minimal profile service: both getProfile overloads ignore their arguments and return
 * a new empty Hashtable on each call. init and terminate do nothing and introduce returns no
 * descriptor. The service object exists from construction, so getService returns it even before
 * init.
 */
package mellano.uamsimpl.server.login.base;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import java.util.Hashtable;

public class ProfileModule extends UamsAbstractModule
{
    protected UamsService service = new UamsProfileService()
    {
    	@Override
        public Hashtable getProfile(String sessionName)
    	{
    		return new Hashtable();
    	}

    	@Override
        public Hashtable getProfile(String sessionName, String target)
        {
        	return new Hashtable();
        }
    };

    public ProfileModule()
    {
    }

    @Override
    public UamsModuleDescriptor introduce()
    {
    	return null;
    }

    @Override
    public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
    {
    }

    @Override
    public void terminate() throws UamsOperationException
    {
    }

    @Override
    public UamsService getService()
    {
    	return service;
    }

}
