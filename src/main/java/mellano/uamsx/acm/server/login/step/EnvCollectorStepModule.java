/*
 * Login step that reads the user's roles, keeps those written as "Env@Role", and puts them into
 * the step context's shared state as a two-row array under "login.envrole.arr". init resolves the
 * user manager service, and terminate releases it. The inner EnvCollectorStep's login loads the
 * user by login name, and a UamsException there ends the step with FAILURE. Otherwise it stores
 * the array and hands off to the base step's login for the actual response.
 */
package mellano.uamsx.acm.server.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class EnvCollectorStepModule extends AbstractStepModule
{
    public static final String PN_USER_MANAGER = "user.manager";

    /**
     * Separates the environment part from the role part in a role name such as "Prod@Admin".
     */
    public static char ENV_TO_ROLE_DELIMITER = '@';
    protected UamsObjectManager  userManager = null;
    protected Object m_session = null;

    public void init(UamsModuleManagmentContext aCtx, UamsConfigProperties aConfig)
            throws UamsOperationException
    {
        super.init(aCtx, aConfig);
        String umSvcName = aConfig.getString(PN_USER_MANAGER, null);
        if( umSvcName == null )
            throw new UamsConfigurationException("User manager service not configured : " +
                PN_USER_MANAGER);

        userManager = (UamsObjectManager) aCtx.lookup(umSvcName);
        if( userManager == null )
            throw new UamsConfigurationException("User manager service " +
                umSvcName + " was not found.");
    }

    protected UamsService createService()
    {
        return new EnvCollectorStep();
    }

    public void terminate()
            throws UamsOperationException
    {
        super.terminate();
        // The reference is dropped after the base terminate, so init has to run again before login
        // can use the manager.
        userManager = null;
    }

    protected class EnvCollectorStep extends AbstractStep
    {
        protected EnvCollectorStep() { super(); }

        public UamsLoginSPResponse login(StepLoginContext aCtx, UamsLoginInputData aData)
        {
            UamsUser user = null;

            // If the user is configured, then save on state his env/role collection.
            try {
                // The user is looked up by the login name in the input data.
                user = (UamsUser) userManager.getObject(m_session, aData.getName());
            } catch( UamsException ex ) {
                DebugLog.log("N/A", ex);
                // status 3: failure
                return new SPResponse(setStatus(aCtx, UamsLoginContext.FAILURE), ex);
            }
            String[][] userEnvRoleArray = getUserEnvRoleArray(user);
            // The array is stored under "login.envrole.arr" in the step context's shared state.
            getSharedState(aCtx).put(
                "login.envrole.arr",
                userEnvRoleArray);

            // The base step's login produces the response that is returned once the array is
            // stored.
            return super.login(aCtx, aData);
        }

        protected String[][] getUserEnvRoleArray(UamsUser user)
        {
        	Enumeration userRoleEnum = user.getRoles();
        	// The TreeSet sorts role strings lexicographically and drops duplicates, so the column
        	// order of the result follows that sort.
        	Set envRoleTS = new TreeSet();
            // We take all the Role that contain the separator char
            // and add them to the sorted set.
        	while( userRoleEnum.hasMoreElements() )
            {
                String role = (String) userRoleEnum.nextElement();
                int idx = role.indexOf(ENV_TO_ROLE_DELIMITER);

                if(idx == -1)
                    continue;

                // Only roles that contain the delimiter are collected; plain role names are
                // skipped.
                envRoleTS.add(role);
            }
            // Row 0 holds environments and row 1 holds roles, with the same column index pairing
            // them; a user with no matching roles gets a 2-by-0 array.
            String[][] userEnvRoleArray = new String[2][envRoleTS.size()];
            int i = 0;

            // Break the entry of "Env@Role" to two separate string table.
        	for( Iterator iter = envRoleTS.iterator(); iter.hasNext(); i++ )
        	{
                String role = (String) iter.next();
                int idx = role.indexOf(ENV_TO_ROLE_DELIMITER);

                // Consider it as not environment.
                if(idx == -1)
                {
                    userEnvRoleArray[0][i] = "";
                    userEnvRoleArray[1][i] = "";
                    continue;
                }
                // The split is at the first delimiter, so "Prod@Admin@X" gives environment "Prod"
                // and role "Admin@X"; for roles "Dev@Ops" and "Prod@Admin" the result is
                // [["Dev","Prod"],["Ops","Admin"]].
                userEnvRoleArray[0][i] = role.substring(0, idx);
                userEnvRoleArray[1][i] = role.substring(idx+1, role.length());
            }
            return userEnvRoleArray;
        }
    }
}
