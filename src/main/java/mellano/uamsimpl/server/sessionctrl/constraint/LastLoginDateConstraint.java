/*
 * Blocks a login when the user's last recorded login is older than a configured number of days.
 * init resolves the user manager by its configured name and reads the timeout. isApplicableOn and
 * apply each fetch the user record anew from that manager, so init must run before either. The
 * check applies only to users who have a stored login date and flag bit 0x100 set; apply then
 * compares whole elapsed days with the timeout.
 */
package mellano.uamsimpl.server.sessionctrl.constraint;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserInfo;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint;

public class LastLoginDateConstraint implements UamsInitializableSessionConstraint 
{
	public static final String PN_USER_MANAGER = "user.manager";
	protected UamsObjectManager usersManager = null;
	/**
	 * Passed as the secret on every user lookup; nothing in this class assigns it, so it stays
	 * null.
	 */
	protected Object m_secret = null;
	
    public static final String PN_INACTIVE_TIMEOUT = "inactive.timeout";
    protected int DEFAULT_INACTIVE_TIMEOUT = 30;
	/**
	 * Stays -1 until init runs; apply treats any value of zero or below as disabled.
	 */
	protected int inactiveTimeOut = -1;

    public LastLoginDateConstraint() {
        super();
    }

    /*(non-Javadoc)
     * @see mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties configProperties) throws UamsOperationException {
        String userManagerName = configProperties.getString(PN_USER_MANAGER,null);
        if (userManagerName==null)
        	throw new UamsConfigurationException("not configured: "+PN_USER_MANAGER);
    	
    	// A name that resolves to nothing fails init here rather than at the first login check.
    	usersManager = (UamsObjectManager)context.lookup(userManagerName);
    	if (usersManager==null)
    		throw new UamsOperationException(new StringBuffer().append("UserManager not found").append(userManagerName).toString());
    	
        inactiveTimeOut = configProperties.getInt(PN_INACTIVE_TIMEOUT, DEFAULT_INACTIVE_TIMEOUT);
    }

    public boolean isApplicableOn(UamsSession session, UamsPropertiesReader newSessProps) throws UamsException {
    	String uid = session.getUserName();
        UamsUserInfo user = (UamsUser)usersManager.getObject(m_secret,uid);
        long flags = user.flagsToLong();
        // A zero login date means no prior login is recorded, so the constraint is skipped even
        // when the flag bit is set.
        if  ((user.getLoginDate(true) != 0) && ((flags & 0x100L)!=0)) {
            return true; //check the login_date field
        }
        return false;
    }

    public void apply(UamsSession session, UamsPropertiesReader newSessProps) throws SessionConstraintViolationException, UamsException {
    	String uid = session.getUserName();
        UamsUser user = (UamsUser)usersManager.getObject(m_secret,uid);
        long lastLoginDate = user.getLoginDate(true);
        long currentDate = System.currentTimeMillis();
        // Elapsed milliseconds are divided by 86,400,000 and truncated to whole days. For example,
        // 30 days 23 hours gives 30, which does not exceed a timeout of 30 and passes, while 31
        // days does exceed it and throws.
        if (inactiveTimeOut > 0 && ((currentDate-lastLoginDate)/(24*3600*1000)) > inactiveTimeOut )
        	throw new SessionConstraintViolationException(this.getClass().getName(),new Object[] {"Last login date timeout"});
    }
}
