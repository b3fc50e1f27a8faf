package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * A UamsWLRoleDatabaseModule represents an instance of UAMS module, which wires
 * {@link UamsWLResourceHelper}, using UamsWLRoleDatabase, which uses
 * properties file to hold the role entries.
 * <P>
 * Resource name here corresponds to {@link weblogic.security.spi.Resource} name.
 * It is just a String.
 */
public class UamsWLRoleDatabaseModule extends UamsAbstractModule
{
    protected UamsWLRoleDatabase database = null;
  
    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
    {
        // The config props are ignored, and each init loads or seeds the same file again.
        database = new UamsWLRoleDatabase( );
    }

    public void terminate() throws UamsOperationException
    {
        database = null;
    }

    public UamsService getService()
    {
        // Returns null before init and after terminate.
        return database;
    }
    

}
