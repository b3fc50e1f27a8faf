/*
 * Session constraint that stops a user from holding two live sessions in the same logical
 * environment, unless that environment permits multiple sessions. init resolves a session storage
 * service plus the logical environment and environment managers, and must run before apply. apply
 * maps the session's "Env" property to its environment and reads "MultiSession"; an unset value or
 * "true" allows the session. Otherwise it queries storage for the user's sessions and keeps only
 * those that pass verify(). It then throws SessionConstraintViolationException if any other kept
 * session, told apart by name, has the same "Env" value.
 */
package mellano.uamsx.acm.server.login.constraint;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsVerifiable;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint;
import mellano.uamsimpl.server.sessionctrl.UamsSessionCtrlModule;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.ArrayList;
import java.util.List;

public class MultiSessionEnvConstraint implements UamsInitializableSessionConstraint
{
    /**
     * Caps how many stored sessions one query returns; sessions beyond 10000 are never examined.
     */
    protected int		MAX_RETRIEVED_SESSIONS = 10000;
    public static final String PN_LE_MGR  = "logic.env.manager";
    public static final String PN_ENV_MGR  = "env.manager";

    protected UamsSessionStorageService  sessStor = null;
    protected UamsObjectManager  leManager = null;
    protected UamsObjectManager  envManager = null;

    public void init(UamsModuleManagmentContext aCtx,
            UamsConfigProperties aConfig)
            throws UamsOperationException
    {
        // When the key is absent, the name falls back to the session control module's default
        // permanent storage service.
        String svcName = aConfig.getString("storage.service.name",
                UamsSessionCtrlModule.DEFAULT_SESSION_PERMANENT_STORAGE_SERVICE);
        if( svcName == null )
            throw new UamsConfigurationException("not configured: storage.service.name");

        // A configured name that does not resolve to a service throws UamsOperationException; the
        // two managers below follow the same pattern.
        sessStor = (UamsSessionStorageService) aCtx.lookup(svcName);
        if( sessStor == null )
            throw new UamsOperationException("Not found: cSess. Store service " + svcName);


        svcName = aConfig.getString(PN_LE_MGR, null);
        if( svcName == null )
            throw new UamsConfigurationException("not configured: " + PN_LE_MGR);

        leManager = (UamsObjectManager) aCtx.lookup(svcName);
        if( leManager == null )
            throw new UamsOperationException("LEManager not found: " + svcName );

        svcName = aConfig.getString(PN_ENV_MGR, null);
        if( svcName == null )
            throw new UamsConfigurationException("not configured: " + PN_ENV_MGR);

        envManager = (UamsObjectManager) aCtx.lookup(svcName);
        if( envManager == null )
            throw new UamsOperationException("EnvManager is not found: " + svcName );
    }

    public boolean isApplicableOn(UamsSession uamsSession, UamsPropertiesReader aCtx)
            throws UamsException
    {
        return true;
    }
    public void apply(UamsSession aSess, UamsPropertiesReader aConfig)
            throws SessionConstraintViolationException, UamsException
    {

        String leRef=(String)aSess.getProperty("Env");
        if(null==leRef) return;
        //find the le
        ACMLogicEnvironment le= (ACMLogicEnvironment)leManager.getObject(null,leRef);
        String envRef= le.getEnvironment();
        //find env
        ACMEnvironment env= (ACMEnvironment)envManager.getObject(null,envRef);
        // No default is given here, so an environment without "MultiSession" counts as allowing
        // several sessions.
        String multiSession=(String)env.getProperty("MultiSession");
        //return if is multi session or null definition
        if("true".equalsIgnoreCase(multiSession)|| multiSession==null) return;
        //get all user sessions in this environment
        String userName=aSess.getUserName();
        // Builds a filter of the form "(uid = alice)" for user alice, so only that user's stored
        // sessions are fetched.
        StringBuffer filter = new StringBuffer();
        filter.append("(uid = ");
        filter.append(userName);
        filter.append(')');
        UamsEnumeration  enumSession = sessStor.getObjects(null,filter.toString(), MAX_RETRIEVED_SESSIONS);
        List s= new ArrayList();
        while(enumSession.hasMore())
        {
            // verify() throws for a session that no longer passes verification; such a session, or
            // any other exception, just drops that entry from the list.
            UamsVerifiable t = (UamsSession)enumSession.next();
            try
            {
                t.verify();
                s.add(t);
            }
            catch (Exception e)
            {
                continue;
            }

        }
        // A single valid session is accepted without comparing Env values; with none, the loop
        // below finds nothing either.
        if( s.size()==1 ) return;
        UamsSession t=null;
        String lear=null;
        String name=null;
        String currName=null;
        String name1=null ;
        lear=null;
        t=null;
        for(int i=0;i< s.size();i++)
        {
            t=(UamsSession)s.get(i);
            name= t.getName();
            currName= aSess.getName();
            // Sessions are told apart by name, so the session being checked is never compared with
            // itself.
            if( !name.equals(currName))
            {
                lear=(String)t.getProperty("Env");
                // Example: if the user's stored sessions are A with Env le1 and B with Env le2, a
                // new session C with Env le1 matches A and is rejected.
                if(leRef.equals(lear))
                    throw new SessionConstraintViolationException(this.getClass().getName(), null);
            }
        }

    }
}
