/*
 * Session constraint that confines logins in time-restricted environments to the session's working
 * hours. init resolves two object managers by configured service names and must run before apply,
 * because both managers start out null. apply follows the session's "Env" property to a logical
 * environment and then to its environment, and reads the environment's "TimeRestricted" flag. When
 * the flag is set, it checks the current local day, hour and minute against the session's
 * "WorkingHours" string through TimePeriodsChecker. It throws SessionConstraintViolationException
 * when the working hours are missing or the current time is not allowed.
 */
package mellano.uamsx.acm.server.login.constraint;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint;
import mellano.uamsimpl.shared.utils.timechk.TimePeriodsChecker;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.Calendar;

public class LoginTimeConstraint implements UamsInitializableSessionConstraint
{
    /**
     * Configuration key whose value names the logical environment manager service; PN_ENV_MGR
     * plays the same role for the environment manager.
     */
    public static final String PN_LE_MGR  = "logic.env.manager";
    public static final String PN_ENV_MGR  = "env.manager";

    protected UamsObjectManager  leManager = null;
    protected UamsObjectManager  envManager = null;
    /**
     * Built in the field initializer through the overridable getChecker, so a subclass can supply
     * its own checker; the override runs before that subclass's own fields are initialized.
     */
    TimePeriodsChecker checker= getChecker();

    protected TimePeriodsChecker getChecker()
    {
        return new TimePeriodsChecker();
    }

    public void init(UamsModuleManagmentContext aCtx,
            UamsConfigProperties aConfig)
            throws UamsOperationException
    {
        // A missing key throws UamsConfigurationException, while a configured name that the
        // context cannot resolve throws UamsOperationException.
        String svcName = aConfig.getString(PN_LE_MGR, null);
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
        // The constraint is offered for every session; the real filtering happens inside apply.
        return true;
    }
    public void apply(UamsSession aSess, UamsPropertiesReader aConfig)
            throws SessionConstraintViolationException, UamsException
    {

        String leRef=(String)aSess.getProperty("Env");
        // Sessions with no "Env" property are not checked at all.
        if(null==leRef) return;
        //find the le
        ACMLogicEnvironment le= (ACMLogicEnvironment)leManager.getObject(null,leRef);
        String envRef= le.getEnvironment();
        //find env
        ACMEnvironment env= (ACMEnvironment)envManager.getObject(null,envRef);
        // Defaults to "false" when the property is absent, and the comparison ignores case, so
        // "TRUE" restricts logins while "yes" does not.
        String flag=(String)env.getProperty("TimeRestricted","false");
        boolean timeRestricted=flag.equalsIgnoreCase("true");
        if(!timeRestricted)return;
        String wh =(String)aSess.getProperty("WorkingHours" );
        // The environment is time-restricted but the session carries no working hours, so the
        // login is rejected outright.
        if(null==wh)
            throw new SessionConstraintViolationException(this.getClass().getName(), null);
        /* Start checking the current time  */
        boolean	result = false;

        // Calendar.getInstance uses the JVM default time zone; DAY_OF_WEEK runs from 1 for Sunday
        // to 7 for Saturday and HOUR_OF_DAY from 0 to 23, so Monday 14:05 is passed as 2, 14, 5.
        Calendar calendar 	= Calendar.getInstance();
        int dayOfWeek 		= calendar.get(Calendar.DAY_OF_WEEK);
        int hourOfDay 		= calendar.get(Calendar.HOUR_OF_DAY);
        int minutesOfHour 	= calendar.get(Calendar.MINUTE);

        // How the working-hours string is parsed and matched is left entirely to
        // TimePeriodsChecker.isAllowed.
        if (!checker.isAllowed(wh, dayOfWeek, hourOfDay, minutesOfHour)) {
            throw new SessionConstraintViolationException(this.getClass().getName(), null);
        }
    }
}
