/*
 * Rejects a login when the user already holds more verified sessions than allowed. init reads the
 * default limit and looks up the session storage service by name. apply takes the limit from the
 * session's "MaxSessions" property when present, otherwise the configured one. It then queries the
 * storage for the user's sessions and counts those that pass verification. A limit of zero
 * disables the check.
 */
package mellano.uamsimpl.server.sessionctrl.constraint;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint;
import mellano.uamsimpl.server.sessionctrl.UamsSessionCtrlModule;

import java.util.ArrayList;
import java.util.List;

public class LimitedSessionsNumberConstraint implements UamsInitializableSessionConstraint 
{
	protected String USER_SESSLIMIT_KEY = "sessions_limit";
	protected int DEFAULT_SESSIONS_LIMIT = 1;
	/**
	 * Limit value that means no restriction; apply returns early on it.
	 */
	protected int UNLIMIT_SESSIONS_NUM = 0;
	protected int sessLimit;
	/**
	 * Cap on sessions fetched per check; sessions beyond it are not counted.
	 */
	protected int MAX_RETRIEVED_SESSIONS = 10000;
	
	protected UamsSessionStorageService sessStor = null;
	
	/*(non-Javadoc)
	 * @see mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties configProperties) throws UamsOperationException {
		sessLimit = configProperties.getInt(USER_SESSLIMIT_KEY, DEFAULT_SESSIONS_LIMIT);

		String storName = configProperties.getString("storage.service.name",UamsSessionCtrlModule.DEFAULT_SESSION_PERMANENT_STORAGE_SERVICE);
		// getString returns the default constant when the property is absent, so this only fires
		// if that default itself is null.
		if (storName==null)
			throw new UamsConfigurationException("not configured: storage.service.name");
		sessStor = (UamsSessionStorageService)context.lookup(storName);
		if (sessStor==null)
			throw new UamsOperationException( new StringBuffer().append("Not found: cSess. Store service ").append(storName).toString());
	}

	public boolean isApplicableOn(UamsSession session, UamsPropertiesReader newSessProps) throws UamsException {
		return true;
	}

	public void apply(UamsSession session, UamsPropertiesReader newSessProps) throws SessionConstraintViolationException, UamsException {
		int sl;
		// A per-session value overrides the configured limit; it must be an Integer or the cast
		// throws.
		Integer sl_ = (Integer)session.getProperty("MaxSessions");
		if (sl_==null)
			sl = this.sessLimit;
		else
			sl = sl_.intValue();

		if (sl==UNLIMIT_SESSIONS_NUM)
			return;
		
		String uid = session.getUserName();
		// Builds the filter "(uid = <name>)" with the user name inserted as is.
		String condition = new StringBuffer().append("(").append("uid").
		                             					   append(" = ").append(uid).append(")").toString();
		UamsEnumeration ses = this.sessStor.getObjects(null,condition,MAX_RETRIEVED_SESSIONS);
		List sess = new ArrayList();
		while (ses.hasMore()) {
			UamsSession s = (UamsSession)ses.next();
			try {
				// Sessions whose verify throws are left out of the count, whatever the exception.
				s.verify();
				sess.add(s.getName());
			}
			catch (Exception e) {}
		}
		
		// The count must exceed the limit to fail. With a limit of 1, one valid session passes and
		// two throw, with the limit carried as the message argument.
		if (sess.size()>sl)
			throw new SessionConstraintViolationException(this.getClass().getName(),new Object[] {new Integer(sl)});
	}

}
