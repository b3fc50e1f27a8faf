package mellano.uamsimpl.server.obj.storage.multi;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Multi-managet module builds On top of one or more object mangers and 
 *  assigns each one of them an identifier (domain).
 *  The property set for this module is described in the method <init(UamsConfigProperties)>
 * 
 */
public class MultiManagerModule extends UamsAbstractModule {

    protected static final String    PN_MANAGER_CLASSES = "multi.manager.services";
    protected static final String    PN_OBJECT_DEFAULT_MANAGER = "multi.manager.default";

    protected static final String    PN_TICKET_HELPER = "ticket.helper.service";
    
    /**
     * Filter key that selects the sub-manager in getObjects and getNames.
     */
    public static    final String    UAMS_DOMAIN_KEY = "uams_domain";
    
    /**
     * Index value meaning no manager. getDomainId also returns it for an unknown domain, so
     * callers test for it before indexing m_managers.
     */
    protected static final int    DEFAULT_OBJECT_DEFAULT_MANAGER = -1;  /// means "none" 
    
    /**
     * Slots in the array returned by splitName.
     */
    protected static final int    DOMAIN = 0;
    protected static final int    NAME = DOMAIN+1;
    
    ManagerEntry[]    m_managers;
    protected UamsTicketHelper    m_ticketHelper = null;
    protected Object        m_secret = null;
    protected int        m_objectDefault = DEFAULT_OBJECT_DEFAULT_MANAGER;
    protected MultiManagerService    m_service = null;
    
    public UamsModuleDescriptor introduce() {
        return null;
    }

    /**
     * This implementation requires two compulsory arguments:
     * <nl>
     *    <li> PN_TICKET_HELPER = "ticket.helper.service" - object name for the ticket helper
     *    <li> PN_MANAGER_CLASSES = "multi.manager.services" - list of names that define
     *            each manager and it's mode of operation
     * </nl>
     *  Optionally another string argument should be specified as follows
     * <nl>
     *    <li> PN_OBJECT_DEFAULT_MANAGER = "multi.manager.default" - 
     *      the default domain name to be applied to an unqualified (domainless) object id. 
     * </nl>
     *  Each manager specification string has its own internal structure
     * <li> domainName:name[:flags] 
     * where 
     * <nl>
     *    <li> "domainName" is the domain name identifying the manager
     *    <li> "name" is the object name of the underlying object manager
     *    <li> flags is an optional parameter. 
     *        <nl> 'T' in the attribute field implies that requests from clients 
     *                 already containing the domainName (a ticket) should be relayed unchanged to
     *                 the corresponding manager. Otherwise, the domainName prefix and delimiter will 
     *                 be stripped (considered already resolved) before the requets is further 
     *                 propagated. Normally, 'T' should be specified on the manager level that serves directly 
     *                 the subscriber bundles
     *    </nl>
     * </nl>
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
        throws UamsOperationException
    {
        String[]    mgrs   = properties.getStringArray(PN_MANAGER_CLASSES, null);
        
        if( mgrs == null )
            throw new UamsConfigurationException("Could not find a sub-manager list.");
        
        // The array is sized from the list before the ticket helper is checked. A failure below
        // leaves a partly filled array that terminate() clears.
        m_managers = new ManagerEntry[mgrs.length];
        
        String    pn = properties.getString(PN_TICKET_HELPER, null);

        m_ticketHelper = (UamsTicketHelper) context.lookup(pn);
        
        if( m_ticketHelper == null )
            throw new UamsConfigurationException("Could not find a ticket helper object.");
        
        for(int i = 0;  i < mgrs.length; i++ ) { 
            try {
                // Each entry must have at least "domain:name"; fewer tokens throw
                // NoSuchElementException, reported as a format error. Tokens after the third are
                // ignored.
                StringTokenizer strtok = new StringTokenizer(mgrs[i], ":", false);
                m_managers[i] = new ManagerEntry();
                m_managers[i].name = strtok.nextToken().trim();
                
                // Each domain is compared only with the entries already parsed, which is enough to
                // catch every duplicate pair once.
                for( int j = 0; j < i; j++ ) { 
                    if( m_managers[i].name.equals(m_managers[j].name) ) 
                        throw new UamsConfigurationException("Duplicated domain name " + 
                                                             m_managers[i].name);
                }
                
                pn = strtok.nextToken().trim();
                
                try {
                   m_managers[i].manager = (UamsObjectManager) context.lookup(pn);   
                }
                catch( Exception exp ) {
                    throw new UamsConfigurationException(UamsException.getNestedMessage("Failed to obtain manager " + pn, exp)); 
                }
                // Only the third token is read as flags, and only 'T' has an effect; other
                // characters are ignored.
                if( strtok.hasMoreTokens() ) { 
                    m_managers[i].setFlags(strtok.nextToken().trim());
                }
            }
            catch(NoSuchElementException exp ) {
                throw new UamsConfigurationException(UamsException.getNestedMessage("Argument format error", exp)); 
            }
        }
        // The service must exist before the default is resolved, because getDomainId belongs to it
        // and reads m_managers. Both must already be filled by the loop above.
        m_service = new MultiManagerService(); 

        pn = properties.getString(PN_OBJECT_DEFAULT_MANAGER, null);
        if( pn != null ) {
            // Here def is -1, which never equals an index, so any configured domain name maps to
            // its index. An unknown name leaves m_objectDefault at -1 and does not raise an error.
            m_objectDefault = m_service.getDomainId(pn.trim(), DEFAULT_OBJECT_DEFAULT_MANAGER);
        }
    }

    /**
     * Returns the module to its state before init. After this, getService returns null.
     */
    public void terminate() {
        m_service = null;
        m_ticketHelper = null;
        m_managers = null;
        m_objectDefault = DEFAULT_OBJECT_DEFAULT_MANAGER;
    }
    
    public UamsService getService() {
        return m_service;
    }
    
    /**
     *  Multi-manager implementation that delegates to different 
     *  managers based on a configuration given in the init() method.
     */
    protected class MultiManagerService implements UamsObjectManager {
        public void addObject(Object caller, UamsObject object)
            throws UamsDuplicationException,
                   mellano.uams.UamsVerificationException,
                   mellano.uams.UamsNotActiveException,
                   mellano.uams.UamsException
        {
            MultiManagerModule.super.activeCheck();
            String    pn = object.getName();
            
            // A ticket is first reduced to its principal name, so routing always works on
            // "domain/name" or a plain name.
            boolean    externalForm = m_ticketHelper.isTicket(m_secret, pn);
            
            if( externalForm )
                pn = m_ticketHelper.getPrincipalName(m_secret, pn);

            String[] elements = splitName(pn);

            int    idx = getDomainId(elements[DOMAIN], m_objectDefault);
            
            // A -1 index here covers an unknown domain and a domainless name when no default is
            // set.
            if( idx == DEFAULT_OBJECT_DEFAULT_MANAGER ) {
                throw new UamsNotFoundException("MultiManagerModule: Destination domain for object " + pn + " does not exist");
            }
            
            // We consider the object ready to pass what ever it has, 
            // or an object that has never (domainless) had any prefix
            //
            
            if( (externalForm && m_managers[idx].getFlags(ManagerEntry.TICKET_REQUIRED)) ||
            	(! externalForm && idx == m_objectDefault) ) {
                m_managers[idx].manager.addObject(caller, object);
            } else {
                m_managers[idx].manager.addObject(caller, cloneAndSetName(object, elements[NAME]));
            }
        }

        public void removeObject(Object caller, String name)
            throws UamsNotFoundException,
                   mellano.uams.UamsNotActiveException,
                   mellano.uams.UamsException
        {
            MultiManagerModule.super.activeCheck();
            boolean    externalForm = m_ticketHelper.isTicket(m_secret, name);
            String    pn = name;
            
            if( externalForm )
                pn = m_ticketHelper.getPrincipalName(m_secret, name);

            String[] elements = splitName(pn);
            int      idx = getDomainId(elements[DOMAIN], m_objectDefault);
            
            if( idx == DEFAULT_OBJECT_DEFAULT_MANAGER ) {
                throw new UamsNotFoundException("MultiManagerModule: Destination domain for object " + name + " does not exist");
            }
            // A ticket goes unchanged only to a manager flagged 'T'. Everything else, including
            // domainless names, is removed by its bare name.
            if( externalForm && m_managers[idx].getFlags(ManagerEntry.TICKET_REQUIRED) ) {
                m_managers[idx].manager.removeObject(caller, name);
            }
            else {
                m_managers[idx].manager.removeObject(caller, elements[NAME]);
            }
        }

        public UamsObject getObject(Object caller, String name)
            throws UamsNotFoundException,
                   mellano.uams.UamsNotActiveException,
                   mellano.uams.UamsException
        {
            MultiManagerModule.super.activeCheck();
            boolean    externalForm = m_ticketHelper.isTicket(m_secret, name);
            String    pn = name;
            UamsObject    reply;
            
            if( externalForm )
                pn = m_ticketHelper.getPrincipalName(m_secret, name);
            
            String[] elements = splitName(pn);
            
            int      idx = getDomainId(elements[DOMAIN], m_objectDefault);
            
            if( idx == DEFAULT_OBJECT_DEFAULT_MANAGER ) {
                throw new UamsNotFoundException("MultiManagerModule: Destination domain for object " + pn + " does not exist");
            }

            if( externalForm && m_managers[idx].getFlags(ManagerEntry.TICKET_REQUIRED) ) {
                reply = m_managers[idx].manager.getObject(caller, name);
            }
            else {
                reply = m_managers[idx].manager.getObject(caller, elements[NAME]);
                // Domainless names routed to the default manager keep the name the manager
                // returned. Any other reply is renamed to the full domain-qualified name the
                // caller resolved.
                if( idx != m_objectDefault ) {
                    reply.setName(pn);
                }
            }
            return reply;
        }

        public void setObject(Object caller, UamsObject object)
            throws UamsNotFoundException,
                   mellano.uams.UamsVerificationException,
                   mellano.uams.UamsNotActiveException,
                   mellano.uams.UamsException
        {
            MultiManagerModule.super.activeCheck();
            String    name = object.getName();
            String    pn = name;
            boolean    externalForm = m_ticketHelper.isTicket(m_secret, pn);
            
            if( externalForm )
                pn = m_ticketHelper.getPrincipalName(m_secret, pn);

            String[] elements = splitName(pn);
            
            int      idx = getDomainId(elements[DOMAIN], m_objectDefault);
            
            if( idx == DEFAULT_OBJECT_DEFAULT_MANAGER ) {
                throw new UamsNotFoundException("MultiManagerModule: Destination domain for object " + name + " does not exist");
            }

            if( (externalForm && m_managers[idx].getFlags(ManagerEntry.TICKET_REQUIRED)) ||
            	(! externalForm && idx == m_objectDefault) ) {
                m_managers[idx].manager.setObject(caller, object);
            }
            else if( externalForm || (!externalForm && idx != m_objectDefault) ) {
                m_managers[idx].manager.setObject(caller, cloneAndSetName(object, elements[NAME]));
            }
        }

        /**
         * This implementation acts on the content of the uams_domain key to get objects
         * from a specific manager. If no uams_domain key is specified, the default object
         * manager index is used instead.
         */
        public UamsEnumeration getObjects(Object caller, String filter, long countLimit)
            throws mellano.uams.UamsNotActiveException,
                   mellano.uams.UamsException
        {
            MultiManagerModule.super.activeCheck();
            
            if( filter != null ) {
                int    i = filter.indexOf(')');
                
                // Only the text before the first ')' is examined for a uams_domain=value term.
                // Whitespace and '(' tokens are dropped before the key is compared, so "(
                // uams_domain = crm)" is read like "(uams_domain=crm)".
                if( i >= 6 ) {
                    // get domain name, if exists
                    String d = null;
                    String d1 = filter.substring(0,i);
                    StringTokenizer strtok = new StringTokenizer(d1, " \t\n\r\f(", true);
                    StringBuffer buf = new StringBuffer();

                    while( strtok.hasMoreElements() ) {
                        String tok = strtok.nextToken();
                        if(!(tok.equals(" ") || tok.equals("\t") || tok.equals("\n") || tok.equals("\r") ||tok.equals("\f"))) {
                            buf.append(tok);
                        }
                        
                    }
                    String fltr = buf.toString();
                    int iflg = -1;
                    if(fltr.startsWith("(")&&(fltr.length()>3))
                        iflg=1;
                    // A leading "(&(" means the domain term is the first operand of an AND, so
                    // parsing starts after three characters rather than one.
                    if(fltr.startsWith("(&(")&&(fltr.length()>5))
                        iflg=3;
                    if(iflg>0) {
                        String s=fltr.substring(iflg, fltr.length());
                        int j = s.indexOf('=');    
                        String key = "";
                        String value="";
                        if((j>0)&&(j<s.length())) {
                            key = s.substring(0,j);
                            value = s.substring(j+1,s.length());
                                
                        }
                        if(key.equals(UAMS_DOMAIN_KEY)) {
                            d = value;
                        }
                    }
                    int     midx = DEFAULT_OBJECT_DEFAULT_MANAGER;
                    
                    if( d != null ) {
                        midx = getDomainId(d, DEFAULT_OBJECT_DEFAULT_MANAGER);
                    }
                    // On a known domain, only the text between the first and the last ')' is
                    // forwarded as that manager's filter, two or more terms kept under the AND;
                    // with nothing there, the filter is null.
                    // An unknown or missing domain falls through and sends the whole filter to the
                    // default manager.
                    if( midx >= 0 ) {
                        // if there is a filter past the uams_domain token, return it
                        d = null;
                        int ei = filter.lastIndexOf(')');
                      
                        if(ei>i) {
                            d=andTerms(filter.substring(i+1,ei));
                        }
                        return m_managers[midx].manager.getObjects(caller, d, countLimit);
                    }
                   
                    
                }
            }
            // With no default domain configured and no usable uams_domain term, the result is an
            // empty enumeration rather than an exception.
            if( m_objectDefault != DEFAULT_OBJECT_DEFAULT_MANAGER ) {
                return m_managers[m_objectDefault].manager.getObjects(caller, filter, countLimit);
            }
            return new UamsSerializableEnumeration((new Vector()).elements());
        }

        /**
         * This implementation acts on the content of the uams_domain key to get names
         * from a specific manager. If no uams_domain key is specified, the default object
         * manager index is used instead.
         */
        public UamsEnumeration getNames(Object caller, String filter, long countLimit)
            throws mellano.uams.UamsNotActiveException,
                   mellano.uams.UamsException
        {
            MultiManagerModule.super.activeCheck();
            
            if( filter != null ) {
                int    i = filter.indexOf(')');
                
                
                // Same uams_domain parsing and routing as getObjects, applied to names.
                if( i >= 6 ) {
                    // get domain name, if exists
                    String d = null;
                   String d1 = filter.substring(0,i);
                   
                    StringTokenizer strtok = new StringTokenizer(d1, " \t\n\r\f(", true);
                    StringBuffer buf = new StringBuffer();
                    while( strtok.hasMoreElements() ) {
                        String tok = strtok.nextToken();
                        if(!(tok.equals(" ") || tok.equals("\t") || tok.equals("\n") || tok.equals("\r") ||tok.equals("\f"))) {
                            buf.append(tok);
                        }
                    }
                    String fltr = buf.toString();
                    int iflg = -1;
                    if(fltr.startsWith("(")&&(fltr.length()>3))
                        iflg=1;
                      
                        if(fltr.startsWith("(&(")&&(fltr.length()>5))
                            iflg=3;
                        if(iflg>0) {
                            String s=fltr.substring(iflg, fltr.length());
                            int j = s.indexOf('=');   
                            String key = "";
                            String value="";
                            if((j>0)&&(j<s.length())) {
                                key = s.substring(0,j);
                                value = s.substring(j+1,s.length());
                                    
                            }
                            if(key.equals(UAMS_DOMAIN_KEY)) {
                                d = value;
                            }
                        }
                        int     midx = DEFAULT_OBJECT_DEFAULT_MANAGER;
                        
                        if( d != null ) {
                            midx = getDomainId(d, DEFAULT_OBJECT_DEFAULT_MANAGER);
                        }
                        if( midx >= 0 ) {
                        	// if there is a filter past the uams_domain token, return it
                        	d = null;
                        	int ei = filter.lastIndexOf(')');
                  
                        	if(ei>i) {
                        		d=andTerms(filter.substring(i+1,ei));
                        	}
    
                            return m_managers[midx].manager.getNames(caller, d, countLimit);
                        }
                    
                }
            }
            if( m_objectDefault != DEFAULT_OBJECT_DEFAULT_MANAGER ) {
                return m_managers[m_objectDefault].manager.getNames(caller, filter, countLimit);
            }
            return new UamsSerializableEnumeration((new Vector()).elements());
        }

        /**
         * A name that matches the manager at index def yields -1, the same as no match; only a
         * null name returns def itself. So when def is m_objectDefault, a caller gets
         * m_objectDefault back only for a domainless name.
         */
        private final int getDomainId(String name, int def) {
            if( name == null )
                return def;
            
            for(int i = 0; i < m_managers.length; i++ ) {
                if( name.equals(m_managers[i].name) ) {
                    if( def != i )
                        return i;
                    else
                        return DEFAULT_OBJECT_DEFAULT_MANAGER;
                }
            }
            return DEFAULT_OBJECT_DEFAULT_MANAGER;
        }
        
        private final UamsObject cloneAndSetName(UamsObject obj, String name)
            throws UamsOperationException
        {
            UamsObject    reply;
            
            try {
                reply = (UamsObject) obj.clone(); 
            }
            catch( CloneNotSupportedException exp ) {
                throw new UamsOperationException(UamsException.getNestedMessage("Object does not support clone", exp)); 
            }
            reply.setName(name);
            return reply;
        }

        /**
         * Splits at the last '/', so the domain part may itself contain '/'. For example, "a/b/c"
         * gives domain "a/b" and name "c". With no '/', the domain is null, which getDomainId maps
         * to its default.
         */
        private final String[] splitName(String name) {
            String[]    s = new String[2];
            int         i = name.lastIndexOf('/');
            
            if( i != -1 ) {
                s[DOMAIN] = name.substring(0,i);
                s[NAME]   = name.substring(i+1);
            }
            else {
                s[DOMAIN] = null;
                s[NAME] = name;
            }
            return s;
        }
    }
    
    /**
     * The terms that followed the uams_domain term of an AND: two or more top-level terms go
     * on under the AND, a single one as it is. "(a=1)(b=2)" gives "(&(a=1)(b=2))", while
     * "(a=1)" stays "(a=1)".
     */
    public static String andTerms(String terms) {
        int depth = 0;
        int count = 0;
        for(int j = 0; j < terms.length(); j++ ) {
            if( terms.charAt(j) == '(' && depth++ == 0 )
                count++;
            else if( terms.charAt(j) == ')' )
                depth--;
        }
        return (count > 1) ? "(&" + terms + ")" : terms;
    }

    /**
     *   Manager registry helper
     */
    protected static class ManagerEntry {
        /**
         * Flag character in the optional third field of a manager specification.
         */
        static final char         TICKET_REQUIRED_CHAR = 'T';
        /**
         * Bit in status set by 'T'. Requests carrying a ticket then reach this manager with the
         * ticket left intact.
         */
        static final int        TICKET_REQUIRED = 1;
        
        UamsObjectManager         manager = null;
        String                    name = null;
        int                       status = 0;
        
        final void setFlags(String flagsStr) {
            if( flagsStr.indexOf(TICKET_REQUIRED_CHAR) != -1 )
                status |= TICKET_REQUIRED;
        }
        
        final boolean getFlags(int requestedFlags) {
            // True when every requested bit is set in status. For example, status 1 and request 1
            // give (1 & ~1) == 0, so true; a request of 0 is always true.
            return (requestedFlags & ~status) == 0;
        }
    }
}
