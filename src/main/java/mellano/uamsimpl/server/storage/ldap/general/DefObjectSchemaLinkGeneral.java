/*
 * Provides the shared LDAP plumbing for schema links that store users and roles. At construction
 * it reads the user and role repository names and an optional project extender class from system
 * properties. It then builds entry names of the form key=id,repository, checks objectclass values
 * and runs searches. searchObjects turns a UAMS filter expression into an LDAP filter through
 * buildLDAPFilter, runs it on a pooled read connection, and wraps the results in
 * LDAPObjectEnumeration. That enumeration passes each hit's uid or rid value to getObject, so a
 * subclass supplies getObject and picks the repository to search.
 */
package mellano.uamsimpl.server.storage.ldap.general;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.server.storage.ldap.base.LDAPObjectSchemaLink;
import mellano.uamsimpl.server.storage.ldap.base.LDAPObjectSchemaLinkBase;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.LDAPFilterParser;

import java.util.Enumeration;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Control handler for the schema links used for ldap based UamsManagers
 * can handle user objects
 * 
 */

public abstract class DefObjectSchemaLinkGeneral extends LDAPObjectSchemaLinkBase implements LDAPObjectSchemaLink {
	
	public static final String PN_LDAP_SCHEMA_USERS_REPOSITORY = "ldap.manager.schemalink.users.repository";
	public static final String DEFAULT_LDAP_SCHEMA_USERS_REPOSITORY = null;
	
	public static final String PN_LDAP_SCHEMA_ROLES_REPOSITORY = "ldap.manager.schemalink.roles.repository";
	public static final String DEFAULT_LDAP_SCHEMA_ROLES_REPOSITORY = null;

	protected static final String LDAP_SCHEMA_USERID_KEY = "uid";
	protected static final String LDAP_SCHEMA_ROLEID_KEY = "rid";
	protected static final String LDAP_SCHEMA_ENTRY_KEY = "cn";	
	
	protected static final String OBJECTCLASS = "objectclass";
	
	protected static final String PN_LDAP_PROJECT = "ldap.manager.project";
	protected static final String DEFAULT_LDAP_PROJECT = "";

	/**
	 * Upper bound on search calls in searchObjects; a NamingException on the last call is reported
	 * instead of retried.
	 */
	protected static final int MAX_ATTEMPTS = 5;
	
	/**
	 * Base names that buildRdn appends to every entry name and that getAllFilter matches against
	 * the searched repository; both stay null unless their property is set.
	 */
	protected String m_userRepository = null;
	protected String m_rolesRepository = null;
	
	/**
	 * Used for maintaining project specific needs for retrieving and 
	 * storing attributes and updating the Uam 
	 **/
	protected ProjectExtender m_projectParamsProcessor = null;

	/**
	 * Used for creating this projects params processor
	 **/
	protected String m_projectClassName = null;

    
	public DefObjectSchemaLinkGeneral() {
		m_userRepository = UamsSystem.getProperty(PN_LDAP_SCHEMA_USERS_REPOSITORY,DEFAULT_LDAP_SCHEMA_USERS_REPOSITORY);
		
		m_rolesRepository = UamsSystem.getProperty(PN_LDAP_SCHEMA_ROLES_REPOSITORY,DEFAULT_LDAP_SCHEMA_ROLES_REPOSITORY);
 
		m_projectClassName = UamsSystem.getProperty(PN_LDAP_PROJECT, DEFAULT_LDAP_PROJECT);
		// An empty property value, the default, means no project extender, so
		// m_projectParamsProcessor stays null and buildLDAPFilter runs without a mapping.
		if (!m_projectClassName.equalsIgnoreCase(DEFAULT_LDAP_PROJECT)) {
			try {
				// Any failure to load, instantiate or cast the class becomes an Error, so a bad
				// class name stops construction of the schema link.
				m_projectParamsProcessor = (ProjectExtender)Class.forName(m_projectClassName).newInstance();
			} catch(Exception e) {
				throw new Error("DefObjectSchemaLinkStandard fatal error: Could\tnot instantiate project\tclass.\n"+e.getMessage());
			}
		}
	}
	
	/**
	 * Example: objId admin, repository R and key rid give rid=admin,R; a null or empty objId
	 * yields R alone, which names the repository itself.
	 */
	protected String buildRdn(String objId, String repository, String key) {
		String parentRdn = buildObjRdn( objId, key );
		
		if (!parentRdn.equals("")) {
			parentRdn += ",";
		}
	
		return parentRdn + repository;
	}	
	
	protected String buildObjRdn( String objId, String key ) {
		String ret = "";
		if ( objId != null && !objId.equals("") ) {
			ret = key + "=" + objId;
		}
		return ret;
	}	
	
	/**
	 * Returns true when any value of the attribute equals objclass ignoring case; a missing
	 * attribute gives false.
	 */
	protected boolean checkObjectClass( Attribute attrObjects, String objclass) throws NamingException {
	
		if (attrObjects == null)
			return false;
		NamingEnumeration values = attrObjects.getAll();
		boolean objcls = false;
		while (values.hasMore()) {
			String objClass = (String) values.next();
			if (objClass.equalsIgnoreCase(objclass)) {
				objcls = true;
				break;
			}
		}
		return objcls;
	}
	
		
	/**
	 * Fetches only the objectclass attribute of the entry at rdn through the base class and tests
	 * it with checkObjectClass.
	 */
	protected boolean isObjectClassSet( String rdn, String objclass) throws NamingException, UamsException {
	
		String attrs[] = { OBJECTCLASS };
		
		Attributes attrSet = super.getAttributes( rdn, attrs);
		Attribute attrObjects = attrSet.get(OBJECTCLASS);
		return checkObjectClass( attrObjects, objclass);
	}
	
	protected UamsEnumeration searchObjects( String repository, String expr, SearchControls constraints ) throws UamsException {
		UamsVerificationException ae = null;
		UamsOperationException oe = null;
		UamsException ex = null;
		NamingEnumeration results = null;
		int attempts = 0;
		boolean doAgain = false;
		DirContext multithreadEnhancementCTX = null;
		multithreadEnhancementCTX = getConnection(IN_CONNECTION);
		// Each pass makes one search; only a generic NamingException with tries left loops again,
		// and every other outcome ends the loop.
		while (attempts < MAX_ATTEMPTS) {
			attempts++;
	        try{
	            results = multithreadEnhancementCTX.search(repository, buildLDAPFilter(expr,repository), constraints);
			} catch (NoPermissionException e) {
                ae = new UamsVerificationException("Insufficient access rights");
                break;
		   } catch (InvalidSearchFilterException isfe) {
		   		oe = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(isfe.getExplanation(), isfe));
				break;
		   } catch (InvalidSearchControlsException iscx) {
		   		oe = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(iscx.getExplanation(), iscx));
				break;
			} catch (NamingException e) {
				// On tries 1 to 4 the connection goes back to read_pool with the extra true flag
				// and a fresh one is fetched, so the next try runs on a new connection; the fifth
				// failure falls to the else branch.
				if (attempts<MAX_ATTEMPTS) {
					System.out.println(e.getExplanation());
					read_pool.releaseResource(multithreadEnhancementCTX, true);
					multithreadEnhancementCTX = null;
					try {
						multithreadEnhancementCTX = getConnection(IN_CONNECTION);
						doAgain = true;
					} catch (UamsOperationException ce) {
						oe = ce;
						break;
					}
				} else {
		            System.out.println("Connection failure.");
		            e.printStackTrace();
		            oe = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));	
		            break; //This will cause UamsOperationException to be thrown
				}
		   	} catch (Exception e) {
		   			oe = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(), e));	
		            break; //This will cause UamsOperationException to be thrown
		   	} finally{
				// The finally block decides the outcome. In the retry case it continues the loop
				// before anything is released or thrown. Otherwise it returns the current
				// connection to the pool and throws a stored error, or breaks out after a
				// successful search with results set.
				if(doAgain)
				{
					doAgain = false;
					continue;
				}
				if (multithreadEnhancementCTX != null) {	
					read_pool.releaseResource(multithreadEnhancementCTX);
				}
				if (oe != null) { 
					ex = oe;
					throw ex;
				}
				if (ae != null) {
					ex = ae;
					throw ex;
				}
				break;
			}
		}
	return new LDAPObjectEnumeration(results);
	}
	
	/**
	 * A null or blank expression selects the whole repository through getAllFilter. Otherwise
	 * LDAPFilterParser converts the expression, using the project extender's mapping when one is
	 * configured and a null mapping when not. A conversion failure becomes a
	 * UamsOperationException.
	 */
	private String buildLDAPFilter( String expr, String repository ) throws UamsOperationException {
		if (expr == null) return getAllFilter(repository);
		if (expr.trim().equals("")) return getAllFilter(repository);
	
		HashSymbolTable mapping = null;
		
		if(m_projectParamsProcessor != null) {
			 mapping = m_projectParamsProcessor.getMapping();					
		}
		
		LDAPFilterParser parser = new LDAPFilterParser(mapping);
	
		try {
			if (parser != null) return parser.convert(expr);
			return expr;
		} catch (UamsIllegalArgumentException iae) {
			throw new UamsOperationException("DefObjectSchemaLinkGeneral : >>> Failed converting uams filter into LDAP filter");
		}	
		
	}
		
	/**
	 * Picks the match-all filter by substring test: a repository containing the users repository
	 * name gets uid=*, one containing the roles name gets rid=*, and anything else gets null.
	 */
	private String getAllFilter(String repository) {
		if (repository.indexOf(m_userRepository) != -1) {
			return "uid=*";
		} else if (repository.indexOf(m_rolesRepository) != -1) {
			return "rid=*";
		} 
		return null;
	}
	
	/**
	 * Wraps a JNDI result enumeration so that each result is turned into a UAMS object only when
	 * it is requested.
	 */
	class LDAPObjectEnumeration implements UamsEnumeration {
		
		protected NamingEnumeration m_enum = null;
	
		public LDAPObjectEnumeration(NamingEnumeration en) {
			m_enum = en;
		}
	
		/**
		 * Exceeding the count limit counts as the end of results and returns false; other naming
		 * errors become UamsOperationException.
		 */
		public boolean hasMore() throws UamsException {
			boolean ret = false;
			try {
				ret = m_enum.hasMore();
			} catch (SizeLimitExceededException e) {
				// the count limit the caller asked for ends the enumeration
			} catch (NamingException e) {
				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			return ret;		
		}
		
		/**
		 * Reads the next result's attribute ids: if uid is among them the uid value goes to
		 * getObject, otherwise the rid value does. Null is returned when no result remains or the
		 * count limit is hit.
		 */
		public Object next() throws UamsException {
			Object ret = null;
			try {
				if (m_enum.hasMore()) { 
					Attributes attrSet = ((SearchResult)m_enum.next()).getAttributes();
					
					Enumeration attrEnum = attrSet.getIDs();
					boolean toUser = false;
					while(attrEnum.hasMoreElements() ) {
						String value = (String)attrEnum.nextElement();
						if (value.equals("uid")) toUser = true;
					}
					if (toUser) return ret = getObject((String) attrSet.get("uid").get());
					return ret = getObject((String) attrSet.get("rid").get());
				}
			} catch (SizeLimitExceededException ne) {
			} catch (NamingException ne) {
					System.out.println(ne); 
					ne.printStackTrace();
					throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(ne.getExplanation(), ne));
			}
			return ret;
		}
	}
}
