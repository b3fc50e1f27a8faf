package mellano.uamsimpl.server.ejb;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * Publishes a WebLogic realm as a UAMS service, for the realms that look their delegate up by name:
 * <code>wl6.WLUamsRealm</code> takes the service "UamsWLRealm" (a ManageableRealm such as
 * <code>wl6.WLUamsDelegate</code>), <code>wl.DefaultRealmExtender</code> the service "UamsRealm"
 * (a ListableRealm such as <code>wl.UamsRealm</code>).
 * <p>
 * Property <code>realm.class</code>: the realm class, with a public no-argument constructor. The
 * realm is made on the first getService, after the start-up, because its constructor reaches the
 * UAMS manager through UamsSystem; one realm serves every caller.
 */
public class UamsRealmModule extends UamsAbstractModule
{
    /** Property naming the realm class. */
    public static final String PN_REALM_CLASS = "realm.class";

    protected String m_realmClass = null;
    protected UamsService m_realm = null;

    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException
    {
        m_realmClass = props.getString(PN_REALM_CLASS, null);
        if (m_realmClass == null)
            throw new UamsConfigurationException("Not configured: " + PN_REALM_CLASS);
    }

    public void terminate() throws UamsOperationException
    {
        m_realm = null;
    }

    /**
     * @return the realm; a realm class that cannot be made is an Error
     */
    public synchronized UamsService getService()
    {
        if (m_realm == null && m_realmClass != null)
        {
            try
            {
                m_realm = (UamsService)Class.forName(m_realmClass).newInstance();
            }
            catch (Exception e)
            {
                throw new Error(UamsException.getNestedMessage("Failed to make realm " + m_realmClass + ": ", e));
            }
        }
        return m_realm;
    }
}
