/*
 * Maps directory entries to role and user objects through JNDI, as the shared base for LDAP schema
 * links whose subclasses read and write one kind of object. init loads an optional
 * ProjectExtender, whose symbol table buildLDAPFilter then uses to turn a filter into LDAP syntax.
 * searchObjects and searchObjectsNames both run the same retry loop on a pooled read connection.
 * They differ only in the enumeration they return: one yields full objects through getObject, the
 * other yields bare uid or rid strings. A subclass supplies getAllFilter, which is used when no
 * filter is given, and getObject, which the object enumeration calls back.
 */
package mellano.uamsimpl.server.obj.storage.ldap.general;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.ldap.base.LDAPObjectSchemaLink;
import mellano.uamsimpl.server.obj.storage.ldap.base.LDAPObjectSchemaLinkBase;
import mellano.uamsimpl.server.storage.ldap.general.ProjectExtender;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.LDAPFilterParser;

import java.util.Enumeration;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidSearchControlsException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public abstract class DefObjectSchemaLinkGeneral extends LDAPObjectSchemaLinkBase
		implements LDAPObjectSchemaLink {

	/* KEY NAMES*/
	protected static final String LDAP_SCHEMA_USERID_KEY = "uid";
	protected static final String LDAP_SCHEMA_ROLEID_KEY = "rid";
	protected static final String LDAP_SCHEMA_ENTRY_KEY = "cn";

	protected static final String OBJECTCLASS = "objectclass";
	
	/**
	 * Config key for the fully qualified class name of a ProjectExtender; the empty default means
	 * no extender is loaded.
	 */
	protected static final String PN_LDAP_PROJECT					= "ldap.manager.project";
	protected static final String DEFAULT_LDAP_PROJECT = "";

    
    /**
     * Counts every search call, including the first, so a search is tried at most five times
     * before the connection failure is reported.
     */
    protected static final int MAX_ATTEMPTS = 5;


 	/**
 	 * Base DNs that buildRdn appends after the entry's own attribute=value part; the role subclass
 	 * fills m_rolesRepository in its init.
 	 */
 	protected String m_userRepository = null;
 	protected String m_rolesRepository = null;

	/**
	 * Stays null unless init loads a class, and in that case buildLDAPFilter passes a null symbol
	 * table to the parser.
	 */
	protected ProjectExtender m_projectParamsProcessor = null;
	protected String m_projectClassName = null;

	/**
	 * Session passed to getObject by the search result enumerations.
	 */
	protected Object m_session = null;
	

	public DefObjectSchemaLinkGeneral() {
		super();
	}
	
	/**
	 * Must run before any search, since it sets up the extender that filter building reads;
	 * super.init runs first so the base link is configured before project-specific setup.
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
		throws UamsOperationException
	{
		super.init(context, props);


		m_projectClassName	= props.getString(PN_LDAP_PROJECT, DEFAULT_LDAP_PROJECT);
		// A blank class name skips reflection entirely, leaving m_projectParamsProcessor null.
		if (!m_projectClassName.equalsIgnoreCase(""))
		{
			try
			{
				Class project = Class.forName(m_projectClassName);
				m_projectParamsProcessor = (ProjectExtender) project.newInstance();
			}
			catch(Exception e)
			{
				// Any failure, whether the class is missing, cannot be instantiated or is not a
				// ProjectExtender, is raised as an unchecked Error rather than the declared
				// UamsOperationException.
				throw new Error(UamsException.getNestedMessage("DefObjectSchemaLinkGeneral fatal error: Could not instantiate project class.\n", e));
			}
		}
	}
	
	/**
	 * Joins the object's own part to the repository DN. For example, name "admin", key "rid" and
	 * repository "ou=roles" give "rid=admin,ou=roles"; a null or empty name yields just "ou=roles"
	 * with no leading comma.
	 */
	protected String buildRdn(String name, String repository, String key )
	{
		String attrStr = buildObjRdn(name, key);
		if (!attrStr.equals(""))
		{
			attrStr += ",";
		}
		attrStr += repository;
		return attrStr;
	}

	/**
	 * Returns "" rather than "key=" when the name is null or empty, so that buildRdn can tell
	 * whether a comma is needed.
	 */
	protected String buildObjRdn(String name, String nameKey )
	{
		String attrValue = "";
		if (name != null && !name.equals(""))
		{
			attrValue = nameKey + "=" + name;
		}
		return attrValue;
	}

	/**
	 * Matches the object class value case-insensitively against every value of the attribute; an
	 * absent attribute counts as no match rather than an error.
	 */
	protected boolean checkObjectClass(Attribute objectClassAttr, String objectClassValue)
		throws NamingException
	{
		
		if (objectClassAttr == null)
		{
			return false;
		}

		boolean klassExists = false;
		NamingEnumeration objectClassValues = objectClassAttr.getAll();
		while(objectClassValues.hasMore())
		{
			String nextValue = (String) objectClassValues.next();
			if (nextValue.equalsIgnoreCase(objectClassValue))
			{
				klassExists = true;
				break;
			}
		}
		return klassExists;
	}

	/**
	 * Reads only the objectclass attribute of the named entry, then applies the same
	 * case-insensitive test as checkObjectClass.
	 */
	protected boolean isObjectClassSet(String dirObjectName, String objectClassValue)
		throws NamingException, UamsException
	{
		Attributes attrs = null;
		String[] searchAttrs = { OBJECTCLASS };

		Attribute objectClassAttr = null;

		attrs = super.getAttributes(dirObjectName, searchAttrs);

		objectClassAttr = attrs.get(OBJECTCLASS);

		return  checkObjectClass(objectClassAttr, objectClassValue);
	}

	/**
	 * Inner class so that next can call the enclosing link's getObject and read its m_session.
	 */
	class LDAPObjectEnumeration implements UamsEnumeration
	{
		protected NamingEnumeration m_enum = null;

		public LDAPObjectEnumeration(NamingEnumeration e)
		{
			super();
			m_enum = e;
		}
	
		/**
		 * A NamingException while probing is swallowed and reported as no more results, ending
		 * iteration quietly.
		 */
		public boolean hasMore()
		{
			boolean more = false;
			try
			{
				more = m_enum.hasMore();
			}
			catch(NamingException e){}
			return more;
		}

		/**
		 * Returns null when the underlying results are exhausted instead of throwing.
		 */
		public Object next()
			throws UamsException
		{
			Object ret = null;
			SearchResult nextElement = null;
			try
			{
				if (m_enum.hasMore())
				{
					nextElement = (SearchResult) m_enum.next();
					Attributes attrs = nextElement.getAttributes();
					Enumeration e = attrs.getIDs();
					// An entry that has a uid attribute is treated as a user id; any other entry
					// must carry rid, or the get below meets a null attribute.
					boolean uid = false;
					while(e.hasMoreElements())
					{
						String nextid = (String) e.nextElement();
						if (nextid.equals(LDAP_SCHEMA_USERID_KEY))
						{
							uid = true;
						}
					}
					if (uid)
					{
						String uidstr = (String)(attrs.get(LDAP_SCHEMA_USERID_KEY).get());
						ret = getObject(m_session, uidstr);
					}
					else
					{
						String ridstr = (String)(attrs.get(LDAP_SCHEMA_ROLEID_KEY).get());
						ret = getObject(m_session, ridstr);
					}
				}
				
			}
			catch(NamingException e)
			{
				System.out.println(e);
				e.printStackTrace();
				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			return ret;
		}
	}

	/**
	 * Same uid-or-rid choice as LDAPObjectEnumeration, but it returns the id string itself and
	 * never calls getObject.
	 */
	class LDAPObjNamesEnumeration implements UamsEnumeration
	{
		protected NamingEnumeration m_enum = null;

		public LDAPObjNamesEnumeration(NamingEnumeration e)
		{
			super();
			m_enum = e;
		}

		public boolean hasMore()
		{
			boolean more = false;
			try
			{
				more = m_enum.hasMore();
			}
			catch(NamingException e){}
			return more;
		}

		public Object next()
			throws UamsException
		{
			String ret = null;
			SearchResult nextElement = null;
			try
			{
				if (m_enum.hasMore())
				{
					nextElement = (SearchResult) m_enum.next();
					Attributes attrs = nextElement.getAttributes();
					Enumeration e = attrs.getIDs();
					boolean uid = false;
					while(e.hasMoreElements())
					{
						String nextid = (String) e.nextElement();
						if (nextid.equals(LDAP_SCHEMA_USERID_KEY))
						{
							uid = true;
						}
					}
					if (uid)
					{
						ret = (String)(attrs.get(LDAP_SCHEMA_USERID_KEY).get());
					}
					else
					{
						ret = (String)(attrs.get(LDAP_SCHEMA_ROLEID_KEY).get());
					}
				}

			}
			catch(NamingException e)
			{
				System.out.println(e);
				e.printStackTrace();
				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
			}
			return ret;
		}
	}

	/**
	 * Takes a connection, converts the filter and searches, retrying only on generic
	 * NamingExceptions; permission, filter and control errors stop at once. The finally block
	 * alone decides whether to continue, throw or leave the loop, so every catch only records
	 * throwMe or sets next.
	 */
	protected UamsEnumeration searchObjects(String repositoryDN, String uamsFilter, SearchControls controls )
		throws UamsException
	{
		UamsException throwMe = null;
		NamingEnumeration iterBase = null;
		String filter = null;
		boolean next = false;
		int attempts = 0;

		// The first connection is taken outside the loop, so a failure here propagates directly
		// without any retry.
		DirContext ctx = getConnection(IN_CONNECTION);
		while(attempts < MAX_ATTEMPTS)
		{
			attempts++;
			try
			{
                // The filter is rebuilt on every attempt, so a conversion failure surfaces through
                // the generic Exception catch and stops retrying.
                filter = buildLDAPFilter(uamsFilter, repositoryDN);
				iterBase = ctx.search(repositoryDN, filter, controls);
			}
			catch(NoPermissionException e1)
			{
				throwMe = new UamsVerificationException(UamsException.getNestedMessage("Insufficient access rights",e1)) ;
				break;
			}
			catch(InvalidSearchFilterException e2)
			{
				throwMe = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e2.getExplanation(),e2));
				break;
			}
			catch(InvalidSearchControlsException e3)
			{
				throwMe = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e3.getExplanation(),e3));
				break;
			}
			catch(NamingException e)
			{
				// With MAX_ATTEMPTS 5, the first four NamingExceptions each swap in a fresh
				// connection, and the fifth falls to the else branch and is reported.
				if (attempts < MAX_ATTEMPTS)
				{
					System.out.println(e.getExplanation());
					// The failed context goes back to the pool with the extra true argument, and
					// the next search uses a newly obtained connection.
					m_readPool.releaseResource(ctx, true);
					ctx = null;
					try
					{
						ctx = getConnection(IN_CONNECTION);
						next = true;
					}
					catch(UamsOperationException ce)
					{
						throwMe = ce;
						break;
					}
				}
				else
				{
					System.out.println("Connection failure.");
					e.printStackTrace();
					throwMe = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
					break;
				}
			}
			catch(Exception e5)
			{
				throwMe = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e5.getMessage(),e5));
				break;
			}
			finally
			{
				// The continue here overrides nothing else: it skips both releasing and throwing,
				// so the replacement connection survives into the next attempt.
				if (next)
				{
					next = false;
					continue;
				}
				// The context is returned to the pool whether the search succeeded or failed; ctx
				// is null only when a reconnect attempt itself failed.
				if (ctx != null)
				{
					m_readPool.releaseResource(ctx);
				}
				if (throwMe != null)
				{
					throw throwMe;
				}
				else
				{
					break;
				}
			}
		}
		// This line is reached only after a successful search, because every failure path throws
		// from the finally block.
		return new LDAPObjectEnumeration(iterBase);
	}

	/**
	 * Same retry and error handling as searchObjects; only the returned enumeration type differs.
	 */
	protected UamsEnumeration searchObjectsNames(String repositoryDN, String uamsFilter, SearchControls controls )
		throws UamsException
	{
		NamingEnumeration iterBase = null;
		UamsException throwMe = null;
		String filter = null;
		boolean next = false;
		int attempts = 0;

		DirContext ctx = getConnection(IN_CONNECTION);
		while(attempts < MAX_ATTEMPTS)
		{
			attempts++;
			try
			{
                filter = buildLDAPFilter(uamsFilter, repositoryDN);
				iterBase = ctx.search(repositoryDN, filter, controls);
			}
			catch(NoPermissionException e1)
			{
				throwMe = new UamsVerificationException(UamsException.getNestedMessage("Insufficient access rights",e1)) ;
				break;
			}
			catch(InvalidSearchFilterException e2)
			{
				throwMe = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e2.getExplanation(),e2));
				break;
			}
			catch(InvalidSearchControlsException e3)
			{
				throwMe = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e3.getExplanation(),e3));
				break;
			}
			catch(NamingException e)
			{
				if (attempts < MAX_ATTEMPTS)
				{
					System.out.println(e.getExplanation());
					m_readPool.releaseResource(ctx, true);
					ctx = null;
					try
					{
						ctx = getConnection(IN_CONNECTION);
						next = true;
					}
					catch(UamsOperationException ce)
					{
						throwMe = ce;
						break;
					}
				}
				else
				{
					System.out.println("Connection failure.");
					e.printStackTrace();
					throwMe = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
					break;
				}
			}
			catch(Exception e5)
			{
				throwMe = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e5.getMessage(),e5));
				break;
			}
			finally
			{
				if (next)
				{
					next = false;
					continue;
				}
				if (ctx != null)
				{
					m_readPool.releaseResource(ctx);
				}
				if (throwMe != null)
				{
					throw throwMe;
				}
				else
				{
					break;
				}
			}
		}
		return new LDAPObjNamesEnumeration(iterBase);
	}

    /**
     * A null or blank filter becomes the subclass's match-all filter; any other filter goes
     * through LDAPFilterParser. A parse failure is rethrown as UamsOperationException.
     */
    private String buildLDAPFilter(String uamsFilter, String repositoryDN)
        throws UamsOperationException
	{
        if(uamsFilter == null)
		{
            return getAllFilter(repositoryDN);
		}
		else if (uamsFilter.trim().equals(""))
		{
			return getAllFilter(repositoryDN);
		}

        HashSymbolTable h = null;
        if (m_projectParamsProcessor != null)
            h = m_projectParamsProcessor.getMapping();

        LDAPFilterParser parser = new LDAPFilterParser(h);
		try
		{
            if (parser != null) {
			    return parser.convert(uamsFilter);
            }
		}
		catch(UamsIllegalArgumentException e)
		{
			throw new UamsOperationException(UamsException.getNestedMessage("DefObjectSchemaLinkGeneral : >>> Failed converting uams filter into LDAP filter",e));
		}
        return uamsFilter;
	}

	/**
	 * Must return a filter that matches every entry of this link's kind under repositoryDN; it is
	 * used whenever the caller passes no filter.
	 */
	protected abstract String getAllFilter( String repositoryDN );
}
