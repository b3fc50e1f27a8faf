package mellano.uamsimpl.server.storage.multi;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.server.obj.storage.multi.MultiManagerModule;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.security.Principal;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * MultiManagerImpl is a UamsManager implementation that
 * can run other UAMS manager implementations side by side.
 * <p>
 * The configuration property "multi.manager.classes" should contain a list of
 * UamsManager classes along with the domain name and any flags.<br>
 * For example:<br>
 * "multi.manager.classes=operators:com.db.XyzManagerImpl,o1:LdapManagerImpl:T"<br>
 * Will instantiate two manager instances - additional configuration properties required for
 * the Xyz and Ldap implementation must also be provided.
 * Also, the names - 'operators' and 'o1' must not contain any reserved characters
 * such as '\', '/' and ':'.<br>
 * The configuration property "multi.manager.userdefault" and "multi.manager.roledefault"
 * is used to set the domain that will be used as default when no domain is specified.<br>
 * For example:<br>
 * multi.manager.userdefault=operators
 * <p>
 * The optional character in the domain entry is the 'T' flag, used to indicate support
 * for ticket based authentication.
 */
public class MultiManagerImpl implements UamsManager
{
    /**
     * The configuration property name.<br>
     * The value is a list of manager specifications separated by commas.
     * The form is of a domain name, a colon, and the class of a UAMS manager
     * implementation. For example: PN_MANAGER_CLASSES="operators:com.pkg.XyzImpl,o1:LdapImpl"
     */
    protected static final String PN_MANAGER_CLASSES = "multi.manager.classes";

    /**
     * The configuration property name - optional.<br>
     * The value is the name of the domain used by default for user entries.<br>
     * If no domain is given in the search request, the default domain is used.<br>
     * Default value - None, a search with no domain qualifier will return no results.
     */
    protected static final String PN_USERDEFAULT_MANAGER = "multi.manager.userdefault";

    /**
     * The configuration property name - optional.<br>
     * The value is the name of the domain used by default for roles entries.<br>
     * If no domain is given in the search request, the default domain is used.<br>
     * Default value - None, a search with no domain qualifier will return no results.
     */
    protected static final String PN_ROLEDEFAULT_MANAGER = "multi.manager.roledefault";

    /**
     * When this key forms the first term of a getUsers or getRoles filter, the rest of the filter
     * is sent to the named domain.
     */
    public static final String UAMS_DOMAIN_KEY = "uams_domain";

    /**
     * -1 means there is no default domain. Unqualified names then fail with UamsNotFoundException,
     * and unqualified searches return no entries.
     */
    protected static final int DEFAULT_USERDEFAULT_MANAGER = -1;
    protected static final int DEFAULT_ROLEDEFAULT_MANAGER = -1;


    /**
     * Indexes into the pair returned by splitName.
     */
    protected static final int DOMAIN = 0;
    protected static final int NAME = 1;

    protected static class ManagerEntry
    {
        final static char TICKET_REQUIRED_CHAR = 'T';
        final static int TICKET_REQUIRED = 1;

        UamsManager manager = null; // the manager instance
        String  name    = null;     // the domain name
        int     status  = 0;        // bit vector for flags

        /**
         * Any 'T' anywhere in the flags field sets the ticket bit. Other characters are ignored.
         */
        final void setFlags (String str)
        {
            if (str.indexOf (TICKET_REQUIRED_CHAR) != -1)
            {
                status |= TICKET_REQUIRED;
            }
        }

        /**
         * True only when every bit of mask is set in status. With status 0 and mask
         * TICKET_REQUIRED, 1 & ~0 is 1, so the result is false. A mask of 0 always gives true.
         */
        final boolean getFlags (int mask)
        {
            return (mask & (~status)) == 0;
        }
    };

    ManagerEntry[] m_managers;
    protected UamsTicketHelper m_ticketHelper = null;
    protected Object m_secret = null;
    protected int m_userDefault = DEFAULT_USERDEFAULT_MANAGER;
    protected int m_roleDefault = DEFAULT_ROLEDEFAULT_MANAGER;

    /**
     * Each comma-separated entry has the form "domain:class[:flags]". Any of these throws Error,
     * so construction never yields a partial list: a missing property, a missing name or class
     * token, a duplicate domain, or a class that cannot be instantiated.
     */
    public MultiManagerImpl ()
    {
        UamsManager mgr;
        StringTokenizer st;
        StringTokenizer substr;
        String cstr;
        String defUser;
        String defRole;
        String mgrList = UamsSystem.getProperty (PN_MANAGER_CLASSES, null);
        if (mgrList == null)
        {
            throw new Error ("MultiManagerImpl: could not find a sub-manager list");
        }
        st = new StringTokenizer (mgrList, ",");
        // The do-while reads at least one token. An empty or comma-only list therefore fails in
        // nextToken and is reported as a format error.
        m_managers = new ManagerEntry [st.countTokens ()];
        // m_secret is still null here, and it is passed as null to every ticket helper call.
        m_ticketHelper = UamsAuthentication.getTicketHelper (m_secret);
        int idx = 0;
        do
        {
            try
            {
                substr = new StringTokenizer (st.nextToken (), ":", false);
                m_managers [idx] = new ManagerEntry ();
                m_managers [idx].name = substr.nextToken ().trim ();
                // check for duplicate domains
                for (int i = 0 ; i < idx ; i++)
                {
                    if (m_managers [idx].name.equals (m_managers [i].name))
                    {
                        throw new Error ("MultiManagerImpl: configuration error - duplicated domain name "+m_managers [idx].name);
                    }
                }
                cstr = substr.nextToken ().trim ();
                try
                {
                    mgr = (UamsManager) Class.forName (cstr).newInstance ();
                    m_managers [idx].manager = mgr;
                }
                catch (Exception e)
                {
                    throw new Error ("MultiManagerImpl: could not create instance of manager: "+cstr);
                }
                if (substr.hasMoreTokens ())
                {
                    m_managers [idx].setFlags (substr.nextToken ().trim ());
                }
            }
            catch (NoSuchElementException se)
            {
                throw new Error ("MultiManagerImpl: argument format error");
            }
            idx++;
        }
        while (st.hasMoreTokens ());
        // Defaults are resolved only after all entries exist, because getDomainId scans
        // m_managers. Passing -1 lets any configured name match. An unknown name leaves no
        // default.
        defUser = UamsSystem.getProperty (PN_USERDEFAULT_MANAGER, null);
        defRole = UamsSystem.getProperty (PN_ROLEDEFAULT_MANAGER, null);
        try
        {
            if (defUser != null)
            {
                m_userDefault = getDomainId (defUser.trim (), -1);
            }
            if (defRole!= null)
            {
                m_roleDefault = getDomainId (defRole.trim (), -1);
            }
        }
        catch (UamsException e)
        {
            throw new Error ("MultiManagerImpl: error - "+e.getMessage ());
        }
    }

    /**
     * Opens a session on every sub-manager and drops their session objects. The returned null
     * matches the null owner session used in every delegated call here. If one open fails, the
     * earlier ones stay open.
     */
    public Object openUamsSession (Principal delegate)
        throws UamsException
    {
            // need to create a session for each manager.
            for (int i = 0 ; i < m_managers.length ; i++)
            {
                m_managers [i].manager.openUamsSession (delegate);
            }
            return null;
    }

    public void closeUamsSession (Object ssnObj)
        throws UamsException
    {
            for (int i = 0 ; i < m_managers.length ; i++)
            {
                // The given session is ignored, and every sub-manager is closed with null.
                m_managers [i].manager.closeUamsSession (null);
            }
    }

    /**
     * A ticket name is first resolved to its principal name, then split at the last '/'. The user
     * object is passed unchanged in two cases: a ticket name whose target supports tickets, or an
     * unqualified name going to the default domain. Otherwise a clone carrying only the bare name
     * is passed, so "o1/u1" reaches domain o1 as "u1".
     */
    public void addUser (Object ownerSession, UamsUser user)
        throws UamsException
    {
            // determine the manager
            String name = user.getName ();
            boolean isTicket = m_ticketHelper.isTicket (m_secret, name);
            if (isTicket)
            {
                name = m_ticketHelper.getPrincipalName (m_secret, name);
            }

            String[] ndata = splitName (name);
            // Naming the default domain explicitly yields -1 and thus UamsNotFoundException. For
            // example, "operators/u1" fails when operators is the default.
            int idx = getDomainId (ndata [DOMAIN], m_userDefault);
            if (idx == -1)
            {
                throw new UamsNotFoundException ("MultiManagerImpl: Destination domain for user "+name+" does not exist");
            }
            if (isTicket && m_managers [idx].getFlags (ManagerEntry.TICKET_REQUIRED) ||
                ! isTicket && idx == m_userDefault)
            {
                // ticket supported - leave domain for name
                m_managers [idx].manager.addUser (null, user);
            }
            else
            {
                // ticket not supported used by manager - clip domain from name.
                m_managers [idx].manager.addUser (null,
                                                  (UamsUser) cloneAndSetName (user, ndata [NAME]));
            }
    }

    public void removeUser (Object ownerSession, Principal user)
        throws UamsException
    {
        removeUser (null, user.getName ());
    }

    public void removeUser (Object ownerSession, String userName)
        throws UamsException
    {
            // determine the manager
            boolean isTicket = m_ticketHelper.isTicket (m_secret, userName);
            String name = isTicket ? m_ticketHelper.getPrincipalName (m_secret, userName) : userName;
            String[] ndata = splitName (name);
            int idx = getDomainId (ndata[DOMAIN], m_userDefault);
            if (idx == -1)
            {
                throw new UamsNotFoundException ("MultiManagerImpl: Destination domain for user "+userName+" does not exist");
            }
            // An unqualified name for the default domain takes the else branch, where ndata[NAME]
            // equals the original name.
            if (isTicket && m_managers [idx].getFlags (ManagerEntry.TICKET_REQUIRED))
            {
                // ticket supported - leave domain for name
                m_managers [idx].manager.removeUser (null, userName);
            }
            else
            {
                // ticket not supported used by manager - clip domain from name.
                m_managers [idx].manager.removeUser (null, ndata[NAME]);
            }
    }

    public UamsUser getUser (Object ownerSession, String userName)
        throws UamsException
    {
        UamsUser ret;
            // determine the manager
            // note - ownerSession may be null here.
            boolean isTicket = m_ticketHelper.isTicket (m_secret, userName);
            String name = isTicket ? m_ticketHelper.getPrincipalName (m_secret, userName) : userName;
            String[] ndata = splitName (name);
            int idx = getDomainId (ndata [DOMAIN], m_userDefault);
            if (idx == -1)
            {
                throw new UamsNotFoundException ("MultiManagerImpl: Destination domain for user "+name+" does not exist");
            }
            if (isTicket && m_managers [idx].getFlags (ManagerEntry.TICKET_REQUIRED))
            {
                // ticket supported - leave domain for name
                ret = m_managers [idx].manager.getUser (null, userName);
            }
            else
            {
                // ticket not supported used by manager - clip domain from name.
                ret = m_managers [idx].manager.getUser (null, ndata[NAME]);
                // Results from a non-default domain are renamed to the qualified, ticket-resolved
                // name, so callers see "o1/u1". Default-domain results keep the name the
                // sub-manager gave.
                if (idx != m_userDefault)
                {
                    ret.setName (name);
                }
            }
        // Return entry with appropriate name
        return ret;
    }

    public UamsUser getUser (Object ownerSession, Principal user)
        throws UamsException
    {
        return (getUser (null, user.getName ()));
    }

    public void setUser (Object ownerSession, UamsUser user)
        throws UamsException
    {
        // determine the manager
        String name = user.getName ();
        boolean isTicket = m_ticketHelper.isTicket (m_secret, name);
        if (isTicket)
        {
            name = m_ticketHelper.getPrincipalName (m_secret, name);
        }
        String[] ndata = splitName (name);
        int idx = getDomainId (ndata [DOMAIN], m_userDefault);
        if (idx == -1)
        {
            throw new UamsNotFoundException ("MultiManagerImpl: Destination domain for user "+user.getName ()+" does not exist");
        }
        if (isTicket && m_managers [idx].getFlags (ManagerEntry.TICKET_REQUIRED) ||
            ! isTicket && idx == m_userDefault)
        {
            // ticket supported - leave domain for name
            m_managers [idx].manager.setUser (null, user);
        }
        else if (isTicket || idx != m_userDefault)
        {
            // ticket not supported used by manager - clip domain from name.
            m_managers [idx].manager.setUser (null,
                                              (UamsUser) cloneAndSetName (user, ndata [NAME]));
        }
    }

    /**
     * Only the first term of the filter is examined. In "(&(uams_domain=o1)(cn=a*))" the first ')'
     * is at index 17. The term parses to key uams_domain and value o1, and domain o1 receives
     * "(cn=a*)", the text between that ')' and the last one; two or more terms there go on under
     * the and-operator, so "(&(uams_domain=o1)(cn=a*)(sn=b))" sends "(&(cn=a*)(sn=b))".
     * "(uams_domain=o1)" sends a null filter. With an unknown domain or no domain term, the whole filter goes to the default
     * domain, or no entries are returned when there is no default.
     */
    public UamsEnumeration getUsers (Object ownerSession, String filter, long limit)
        throws UamsException
    {
        // if the first term of the filter is the 'domain' key, strip it
        // and pass the rest to that domain's manager.
        if (filter != null)
        {
            /*
             * get the filter string ready for parsing.
             * 1. check that it's at least (t=v)
             * 2. clip everything after the first close bracket.
             * 3. reduce whitespace.
             */
            int closepos = filter.indexOf (')');
            String tmp;
            // Filters whose first ')' lies before index 6 skip domain detection.
            if (closepos >= 6)
            {
                int pos;
                String domain = null;
                tmp = filter.substring (0, closepos);
                StringTokenizer st = new StringTokenizer (tmp," \t\n\r\f(",true);
                StringBuffer sb = new StringBuffer ();
                while (st.hasMoreElements ())
                {
                    tmp = st.nextToken ();
                    // remove whitespace delimiters
                    if (! tmp.equals (" ") &&
                        ! tmp.equals ("\t") &&
                        ! tmp.equals ("\n") &&
                        ! tmp.equals ("\r") &&
                        ! tmp.equals ("f"))
                    {
                        sb.append (tmp);
                    } // fi for removing whitespace.
                } // for each token
                tmp = sb.toString ();
                pos = -1;
                if (tmp.startsWith ("(") && tmp.length () > 3)
                {
                    // this is a single element
                    pos = 1;
                } //fi single element check
                // This test runs after the single-element test, so an and-list replaces pos 1 with
                // 3.
                if (tmp.startsWith ("(&(") && tmp.length () > 5)
                {
                    // this is an 'and' list, first element should be a comparison
                    pos = 3;
                } // fi and list check.
                if (pos > 0)
                {
                    int idx = -1;
                    tmp = tmp.substring (pos,tmp.length ()); // negate leading bracket
                    int eq = tmp.indexOf ('=');
                    String key = "";
                    String value = "";
                    // eq > 0 requires a non-empty key. A term without '=' leaves the key empty, so
                    // it never matches.
                    if (eq > 0 && eq < tmp.length ())
                    {
                        key = tmp.substring (0,eq);
                        value = tmp.substring (eq+1,tmp.length ());
                    }
                    if (key.equals (UAMS_DOMAIN_KEY))
                    {
                        domain = value;
                    }
                }
                // Strip out the domain name from the filter expression.
                ManagerEntry target = null;
                if (domain != null)
                {
                    // With -1 as the default, every configured domain matches, including the
                    // default one.
                    int mgrid = getDomainId (domain, -1);
                    if (mgrid >= 0)
                    {
                        target = m_managers [mgrid];
                    } // fi targetting a single domain
                }
                if (target != null)
                {
                    // pass on what follows the domain term, up to the last close bracket,
                    // with two or more terms kept under the and-operator
                    String lFilter = null;
                    int lastBracket = filter.lastIndexOf (')');
                    if (lastBracket > closepos)
                    {
                        lFilter = MultiManagerModule.andTerms (filter.substring (closepos+1,lastBracket));
                    }
                    return (target.manager.getUsers (ownerSession,lFilter,limit));
                }
            }
        }
        if (m_userDefault != -1)
        {
            return (m_managers [m_userDefault].manager.getUsers (ownerSession, filter, limit));
        }
        // mimic a non-existent option -  no entries returned.
        Vector v = new Vector ();
        return (new UamsSerializableEnumeration (v.elements ()));
    }

    /**
     * Roles have no ticket handling. Unqualified names go unchanged to the role default. Qualified
     * names go to their domain as a clone with the bare name. Naming the default domain explicitly
     * gives UamsNotFoundException.
     */
    public void addRole (Object ownerSession, UamsRole group)
        throws UamsException
    {
        // determine the manager
        String name = group.getName ();

        String[] ndata = splitName (name);
        int idx = getDomainId (ndata [DOMAIN], m_roleDefault);
        if (idx == -1)
        {
            throw new UamsNotFoundException ("MultiManagerImpl: Destination domain for role "+name+" does not exist");
        }
        if (idx == m_roleDefault)
        {
            // default domain - leave name as is
            m_managers [idx].manager.addRole (null, group);
        }
        else
        {
            // clip domain from name.
            m_managers [idx].manager.addRole (null,
                                              (UamsRole) cloneAndSetName (group, ndata [NAME]));
        }
    }

    public void setRole (Object ownerSession, UamsRole group)
        throws UamsException
    {
        // determine the manager
        String name = group.getName ();
        String[] ndata = splitName (name);
        int idx = getDomainId (ndata [DOMAIN], m_roleDefault);
        if (idx == -1)
        {
            throw new UamsNotFoundException ("MultiManagerImpl: Destination domain for role "+group.getName ()+" does not exist");
        }
        if (idx == m_roleDefault)
        {
            // default domain - leave name as is
            m_managers [idx].manager.setRole (null, group);
        }
        else
        {
            // clip domain from name.
            m_managers [idx].manager.setRole (null,
                                              (UamsRole) cloneAndSetName (group, ndata [NAME]));
        }
    }

    public void removeRole (Object ownerSession, Principal entity)
        throws UamsException
    {
        removeRole (null, entity.getName ());
    }

    public void removeRole (Object ownerSession, String role)
        throws UamsException
    {

        // determine the manager
        String name = role;
        String[] ndata = splitName (name);
        int idx = getDomainId (ndata [DOMAIN], m_roleDefault);
        if (idx == -1)
        {
            throw new UamsNotFoundException ("MultiManagerImpl: Destination domain for role "+role+" does not exist");
        }
        if (idx == m_roleDefault)
        {
            // default domain - leave name as is
            m_managers [idx].manager.removeRole (null, role);
        }
        else
        {
            // clip domain from name.
            m_managers [idx].manager.removeRole (null, ndata [NAME]);
        }
    }

    public UamsRole getRole (Object ownerSession, String role)
        throws UamsException
    {
        UamsRole ret;
            // determine the manager
            String name = role;
            String[] ndata = splitName (name);
            int idx = getDomainId (ndata [DOMAIN], m_roleDefault);
            if (idx == -1)
            {
                throw new UamsNotFoundException ("MultiManagerImpl: Destination domain for role "+role+" does not exist");
            }
            if (idx == m_roleDefault)
            {
                // default domain - leave name as is
                ret = m_managers [idx].manager.getRole (null, role);
            }
            else
            {
                // clip domain from name, then restore the qualified name on the result.
                ret = m_managers [idx].manager.getRole (null, ndata [NAME]);
                // Restores the qualified name that was passed in, so "o1/r1" comes back as "o1/r1"
                // rather than "r1".
                ret.setName (role);
            }
        return ret;
    }

    public UamsRole getRole (Object ownerSession, Principal entity)
        throws UamsException
    {
        return getRole (null, entity.getName ());
    }

    /**
     * Uses the same filter routing as getUsers, with the role default in place of the user
     * default.
     */
    public UamsEnumeration getRoles (Object ownerSession, String filter, long limit)
        throws UamsException
    {
            // if the first term of the filter is the 'domain' key, strip it
            // and pass the rest to that domain's manager.
            if (filter != null)
            {
                /*
                 * get the filter string ready for parsing.
                 * 1. check that it's at least (t=v)
                 * 2. clip everything after the first close bracket.
                 * 3. reduce whitespace.
                 */
                int closepos = filter.indexOf (')');
                String tmp;
                if (closepos >= 6)
                {
                    int pos;
                    String domain = null;
                    tmp = filter.substring (0, closepos);
                    StringTokenizer st = new StringTokenizer (tmp," \t\n\r\f(",true);
                    StringBuffer sb = new StringBuffer ();
                    while (st.hasMoreElements ())
                    {
                        tmp = st.nextToken ();
                        // remove whitespace delimiters
                        if (! tmp.equals (" ") &&
                            ! tmp.equals ("\t") &&
                            ! tmp.equals ("\n") &&
                            ! tmp.equals ("\r") &&
                            ! tmp.equals ("f"))
                        {
                            sb.append (tmp);
                        } // fi for removing whitespace.
                    } // for each token
                    tmp = sb.toString ();
                    pos = -1;
                    if (tmp.startsWith ("(") && tmp.length () > 3)
                    {
                        // this is a single element
                        pos = 1;
                    } //fi single element check
                    if (tmp.startsWith ("(&(") && tmp.length () > 5)
                    {
                        // this is an 'and' list, first element should be a comparison
                        pos = 3;
                    } // fi and list check.
                    if (pos > 0)
                    {
                        int idx = -1;
                        tmp = tmp.substring (pos,tmp.length ());
                        int eq = tmp.indexOf ('=');
                        String key = "";
                        String value = "";
                        if (eq > 0 && eq < tmp.length ())
                        {
                            key = tmp.substring (0,eq);
                            value = tmp.substring (eq+1,tmp.length ());
                        }
                        if (key.equals (UAMS_DOMAIN_KEY))
                        {
                            domain = value;
                        }
                    }
                    // Strip out the domain name from the filter expression.
                    ManagerEntry target = null;
                    if (domain != null)
                    {
                        int mgrid = getDomainId (domain, -1);
                        if (mgrid >= 0)
                        {
                            target = m_managers [mgrid];
                        } // fi targetting a single domain
                    }
                    if (target != null)
                    {
                        // pass on what follows the domain term, up to the last close bracket,
                        // with two or more terms kept under the and-operator
                        String lFilter = null;
                        int lastBracket = filter.lastIndexOf (')');
                        if (lastBracket > closepos)
                        {
                            lFilter = MultiManagerModule.andTerms (filter.substring (closepos+1,lastBracket));
                        }
                        return (target.manager.getRoles (ownerSession,lFilter,limit));
                    }
                }
            }
            if (m_roleDefault != -1)
            {
                return (m_managers [m_roleDefault].manager.getRoles (ownerSession, filter, limit));
            }
            // mimic a non-existent option -  no entries returned.
            Vector v = new Vector ();
            return (new UamsSerializableEnumeration (v.elements ()));
    }

    //================== Internal utility functions ===========================

    private final int getDomainId (String name, int defIdx)
        throws UamsException
    {
        // A null name gives defIdx. A name matching entry i gives i, unless i is defIdx, in which
        // case it gives -1. An unknown name gives -1. With [operators, o1] and default 0: "o1"
        // gives 1, "operators" gives -1, and null gives 0.
        int targetIdx = -1;
        if (name == null)
        {
            targetIdx = defIdx;
        }
        else
        {
            for (int i = 0 ; i < m_managers.length ; i++)
            {
                if (name.equals (m_managers [i].name))
                {
                    if (defIdx != i)
                    {
                        targetIdx = i;
                    }
                    // an explicit name matching the default entry yields -1
                    break;
                } // fi name found
            } // for each manager entry
        }
        return targetIdx;
    }
	
	
    /**
     * The sub-manager receives a clone, so this method never renames the caller's object. An
     * object without clone support raises UamsOperationException.
     */
    private final UamsObject cloneAndSetName (UamsObject object, String name)
        throws UamsOperationException
    {
        UamsObject ret;
        try
        {
            ret = (UamsObject) object.clone ();
        }
        catch (CloneNotSupportedException e)
        {
            throw new UamsOperationException ("Object does not support clone");
        }
        ret.setName (name);
        return ret;
    }

    /**
     * Splits at the last '/'. "a/b/c" gives domain "a/b" and name "c". "/u1" gives an empty
     * domain, which matches no entry. A name without '/' gives a null domain, which selects the
     * default.
     */
    private final String[] splitName (String input)
    {
        String[] ret = new String [2];
        int idx = input.lastIndexOf ('/');
        if (idx != -1)
        {
            ret [DOMAIN] = input.substring (0,idx);
            ret [NAME] = input.substring (idx+1);
        }
        else
        {
            ret [DOMAIN] = null;
            ret [NAME] = input;
        }
        return ret;
    }
}
