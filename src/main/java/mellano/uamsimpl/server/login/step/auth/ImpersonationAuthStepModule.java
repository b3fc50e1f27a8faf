/*
 * Supplies the impersonation check that AuthStep calls when request flag 0x4 is set. Access is
 * granted only when the credential is a ticket that the ticket helper accepts and that the role
 * hierarchy service reports in the configured super role. init must resolve both services, each
 * named by a required property, before any check runs; terminate clears them.
 */
package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

public class ImpersonationAuthStepModule extends AuthStepModule {

    /**
     * Tag names in configuration file
     */
    public static final String PN_ROLE_HIERARCHY_SERVICE = "role.hierarchy";

    /**
     * Same property name as StepLoginSpModule's ticket.helper, so one configuration entry can
     * serve both modules.
     */
    public static final String PN_TICKET_HELPER_SERVICE = "ticket.helper";

    public static final String PN_SU_ROLE_NAME = "authn.su.rolename";

    /**
     * Default values
     */
    public static final String DEFAULT_SU_ROLE_NAME = "SuperUser" ;
        
    protected UamsRoleHierarchyService uamsRoleHierarchyService;
    protected String superRole ;
    protected UamsTicketHelper uamsTicketHelper ;

    public void init(UamsModuleManagmentContext mngcontext, UamsConfigProperties config) throws UamsOperationException {
        super.init(mngcontext, config);
        String tmp = config.getString(PN_ROLE_HIERARCHY_SERVICE,null);
        if (tmp == null) {
            throw new UamsConfigurationException("Service "+PN_ROLE_HIERARCHY_SERVICE+" was not configured.");          
        }
        uamsRoleHierarchyService = (UamsRoleHierarchyService)mngcontext.lookup(tmp);
        if (uamsRoleHierarchyService == null) {
            throw new UamsOperationException("Uams Role HierarchyService property not found: "+tmp);
        }
        tmp = config.getString(PN_TICKET_HELPER_SERVICE,null);
        if (tmp == null) {
            throw new UamsConfigurationException("Service "+PN_TICKET_HELPER_SERVICE+" was not configured.");          
        }
        uamsTicketHelper = (UamsTicketHelper)mngcontext.lookup(tmp);
        if (uamsTicketHelper == null) {
            throw new UamsOperationException("Uams Ticket Helper property not found: "+tmp);
        }
        // Optional; without it the check asks for the "SuperUser" role.
        superRole = config.getString(PN_SU_ROLE_NAME, DEFAULT_SU_ROLE_NAME);
    }

    protected UamsService createService() {
        return new ImpersonationAuthStep();
    }

    public void terminate() throws UamsOperationException {
        super.terminate();
        uamsRoleHierarchyService = null;
        uamsTicketHelper = null;
        superRole = null ;
    }

    protected class ImpersonationAuthStep extends AuthStep {
        
        /**
         * Checks run in order: credential type, then ticket validity, then role membership. The
         * first failure returns false, and AuthStep turns false into a REJECTED response with a
         * UamsSecurityException.
         */
        protected boolean checkImpersonationAccess(UamsLoginInputData inputData) {
        	String user = inputData.getName() ;
        	boolean access = true;
            // A password credential, or none at all, fails here before either service is called.
            if (!(inputData.getCredential() instanceof UamsTicketCredential)) {
               	DebugLog.log(user,this, "checkImpersonationAccess", "Credenials for impersonation are not of UamsTicketCredential");
                return false;
            }
            String ticket = ((UamsTicketCredential)inputData.getCredential()).getTicket();
            try {
                access = uamsTicketHelper.isValid(m_secret,ticket);
            } catch (UamsException ex) {
               	// Lookup errors deny access rather than propagate, so a failing service rejects
               	// the impersonated login.
               	DebugLog.log(user,this, "checkImpersonationAccess", UamsException.getNestedMessage(ex));
               	return false;
            }
            if (access) {
            	try
            	{
            		// The role check is passed the ticket, not inputData.getName(), so the
            		// impersonated account's own roles play no part here.
            		access = uamsRoleHierarchyService.isInRole(m_secret,ticket, superRole);
            	} catch (UamsException ex) {
                	DebugLog.log(user,this, "checkImpersonationAccess", UamsException.getNestedMessage(ex));
                	return false;
            	}
            }
            else {
               	DebugLog.log(user,this, "checkImpersonationAccess", "Ticket is invalid");
            	return false;
            }
            // Here access holds the role result; the initial true is always overwritten before
            // this point.
            return access;
        }
        
    }

}
