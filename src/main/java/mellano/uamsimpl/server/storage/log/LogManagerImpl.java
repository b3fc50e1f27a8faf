package mellano.uamsimpl.server.storage.log;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uamsimpl.server.storage.DelegationManagerImpl;
import mellano.uamsimpl.shared.log.LogEvents;

import java.security.Principal;

/**
 * Wraps the storage manager named by "log.storage.class" and reports a log event after a user is
 * added or after a user's credentials change.
 */
public class LogManagerImpl extends DelegationManagerImpl
{
    /**
     * The default UAMS manager class, used if not set in the configuration
     */
    protected static final String DEFAULT_UAMS_MANAGER_CLASS = "mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl";

    /**
     * The configuration property name.<br>
     * The value is the name of the UAMS manager class to use with the
     * log manager.<br>
     * Default value - see {@link #DEFAULT_UAMS_MANAGER_CLASS}
     */
    protected static final String PN_UAMS_MANAGER_CLASS = "log.storage.class";

    /**
     * The events bundle - provides helpers for getting and reporting log events.
     * @see LogEvents
     */
    protected LogEvents m_events;

    public LogManagerImpl ()
    {
        String cstr = null;

        try
        {

            // If the class cannot be loaded or instantiated, only a message is printed.
            // Construction continues and the events bundle is still loaded.
            cstr = UamsSystem.getProperty (PN_UAMS_MANAGER_CLASS, DEFAULT_UAMS_MANAGER_CLASS);
            setManager ((UamsManager) Class.forName (cstr).newInstance ());
        }
        catch (Exception e)
        {
            System.out.println ("LogManagerImpl: Couldn't create storage manager "+cstr);
        }
        m_events = (LogEvents) UamsLogEventBundle.getBundle ("mellano.uamsimpl.shared.log.LogEvents");
    }

    /**
     * The returned object is what addUser and setUser cast to String as the acting user name. It
     * is the delegate's name, or its principal name when the name is a ticket, or "N/A" when the
     * delegate is null. The value returned by the delegated open is discarded.
     */
    public Object openUamsSession (Principal delegate)
        throws UamsException
    {
        UamsTicketHelper helper;
        Object obj = "N/A";
        super.openUamsSession (delegate);
        if (delegate != null)
        {
            String name = delegate.getName ();
            helper = UamsAuthentication.getTicketHelper (null);
            if (helper.isTicket (null, name))
            {
                obj = helper.getPrincipalName (null, name);
            }
            else
            {
                obj = name;
            }
        }
        return obj;
    }

    public void addUser (Object ownerSession, UamsUser user)
        throws UamsException
    {

        try
        {
            // A session object that is not a String raises ClassCastException, which is rethrown
            // below as UamsOperationException with code -1.
            String userMgr = ownerSession == null ? "N/A" : (String) ownerSession;
            super.addUser (ownerSession, user);

            // Reached only after the delegated add succeeds, so a failed add is never logged.
            m_events.reportNewUserLogEvent (userMgr, user.getName ());

        }
        catch (Exception e)
        {
            System.out.println ("failed: "+e);
            e.printStackTrace ();
            // Every failure, including a UamsException from the delegated add, is rethrown as a
            // new UamsOperationException with code -1.
            throw new UamsOperationException (UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage (e.getMessage (), e));
        }
    }

    public void setUser (Object ownerSession, UamsUser user)
        throws UamsException
    {
        try
        {
            String userMgr = ownerSession == null ? "N/A" : (String) ownerSession;
            boolean passwordChanged = false;

            // The previous credentials come from the system-wide manager and are read before the
            // update is written. A null stored password counts as changed when the new one is set.
            UamsUser prevUser = UamsSystem.getUamsManager ().getUser (ownerSession, user);
            Object oldPass = prevUser.getCredentials ();
            Object newPass = user.getCredentials ();
            if (oldPass == null ? newPass != null : !oldPass.equals (newPass))
            {
                passwordChanged = true;
            }

            super.setUser (ownerSession, user);

            // Only a change of credentials is logged. Other attribute changes produce no event.
            if (passwordChanged)
            {
                m_events.reportCredentialChangeLogEvent (userMgr, user.getName ());
            }

        }
        catch (UamsException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            throw new UamsOperationException (UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage (e.getMessage (), e));
        }
    }

}
