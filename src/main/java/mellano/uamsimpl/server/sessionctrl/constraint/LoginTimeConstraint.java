/*
 * Refuses a login outside the time windows held in the session's "WorkingHours" property. init
 * creates the checker through getChecker. apply passes that string to it together with the current
 * local day of week, hour and minute. A session without the property is not restricted.
 */
package mellano.uamsimpl.server.sessionctrl.constraint;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint;
import mellano.uamsimpl.shared.utils.timechk.TimePeriodsChecker;

import java.util.Calendar;

public class LoginTimeConstraint implements UamsInitializableSessionConstraint {
	TimePeriodsChecker checker = null;
	
	/**
	 * Factory hook a subclass can override to supply another checker. init must run first, or
	 * apply meets a null checker.
	 */
	protected TimePeriodsChecker getChecker() {
		return new TimePeriodsChecker();
	}
	
	/*(non-Javadoc)
	 * @see mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties configProperties) throws UamsOperationException {
		checker = getChecker();
	}

	public boolean isApplicableOn(UamsSession session, UamsPropertiesReader newSessProps) throws UamsException {
		return true;
	}

	public void apply(UamsSession session, UamsPropertiesReader newSessProps) throws SessionConstraintViolationException, UamsException {
		String str  = (String)session.getProperty("WorkingHours");
		if (str==null)
			return;

		int k = 0;

		Calendar c = Calendar.getInstance();
		// Calendar gives 1 for Sunday through 7 for Saturday and hours 0–23, in the default time
		// zone.
		int day = c.get(Calendar.DAY_OF_WEEK);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);
		if (!checker.isAllowed(str,day,hours,minutes)) 
			throw new SessionConstraintViolationException(this.getClass().getName(),null);
		
	}


}
