/*
 * Builds an LDAP object storage module that does no directory work itself: init loads a
 * schema-link class named by configuration, creates it reflectively, initializes it with the same
 * context and properties, and only then creates the object manager that getService hands out. Each
 * manager call traces, checks that the module is active and forwards to the schema link.
 * Enumeration limits are clamped into 1..512 before forwarding, so the link never receives a limit
 * above MAX_OBJ_ENUM.
 */
package mellano.uamsimpl.server.obj.storage.ldap.base;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.storage.ldap.base.LDAPConnectionPool;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

/**
 * Base module for building LDAP storage components
 */
public class LDAPObjectManagerModule extends UamsAbstractModule {

     protected static final String PN_LDAP_SCHEMA_LINK_CLASS = "schema.link.class";
     protected static final String DEFAULT_LDAP_SCHEMA_LINK_CLASS = "";

     /**
      * The maximum number of objects that will be accepted in the getObjects() and
      * getNames() calls
      */
     protected static final int MAX_OBJ_ENUM = 512;

     protected UamsService m_manager = null;

     protected LDAPObjectSchemaLink m_schemaLink = null;

     protected LDAPConnectionPool m_readPool = null;
     protected LDAPConnectionPool m_writePool = null;

     public LDAPObjectManagerModule() {
     }

     public UamsModuleDescriptor introduce() {
	  return null;
     }

     public void init(UamsModuleManagmentContext ctx, UamsConfigProperties cfg)
	  throws UamsOperationException {
	  // create the schema link and call init on it
	  String schemaLinkClass = cfg.getString(PN_LDAP_SCHEMA_LINK_CLASS,
						 DEFAULT_LDAP_SCHEMA_LINK_CLASS);
	  // The configured default is an empty string, so this check fires only when getString itself
	  // yields null; an empty class name gets past it and fails in Class.forName below instead.
	  if( schemaLinkClass == null ) {
	       throw new UamsConfigurationException("LDAP Object schema link not configured.");
	  }

	  try {
	       // The class needs a no-argument constructor and must implement LDAPObjectSchemaLink; a
	       // failed lookup, failed construction or failed cast is caught below and rethrown as a
	       // configuration error.
	       m_schemaLink = (LDAPObjectSchemaLink)Class.forName(schemaLinkClass).newInstance();
	  } catch (Exception ex) {
	       throw new UamsConfigurationException(UamsException.getNestedMessage("Failed to intialialize LDAP schema link object", ex));
	  }
	  m_schemaLink.init(ctx, cfg);
	  // The manager is created last, so getService returns null until the schema link has been
	  // initialized.
	  m_manager = new MyObjectManager();
     }

     /**
      * After this, getService returns null until init runs again.
      */
     public void terminate() throws UamsOperationException {
	  m_readPool = null;
	  m_writePool = null;
	  m_schemaLink = null;
	  m_manager = null;
     }

     public UamsService getService() {
	  return m_manager;
     }


     /**
      * the implementation of object manager bound to this module
      */
     protected class MyObjectManager implements UamsObjectManager {

	  public void addObject(Object ctx, UamsObject obj) throws UamsException {
	       Tracer.TRACE(this,"addObject",obj);

	       // The active check comes before verification and delegation, so an inactive module
	       // rejects the call before the object is inspected.
	       activeCheck();

	       // Only addObject and setObject call verify, so invalid objects are rejected before the
	       // schema link sees them.
	       obj.verify();

	       m_schemaLink.addObject( ctx, obj );
	  }

	  public void removeObject(Object ctx, String name) throws UamsException {
	       Tracer.TRACE(this,"removeObject",name);
	       activeCheck();

	       m_schemaLink.removeObject( ctx, name );
	  }

	  public UamsObject getObject(Object ctx, String name) throws UamsException {
	       Tracer.TRACE(this,"getObject",name);
	       activeCheck();

	       // The link returns a plain Object; anything that is not a UamsObject fails with a
	       // ClassCastException here.
	       return (UamsObject)m_schemaLink.getObject(ctx, name);
	  }

	  public void setObject(Object ctx, UamsObject obj) throws UamsException {
	       Tracer.TRACE(this,"setObject",obj);

	       activeCheck();

	       obj.verify();

	       m_schemaLink.setObject( ctx, obj );
	  }

	  /**
	   * The shorter overloads pass a null filter, and this one also passes MAX_OBJ_ENUM as the
	   * limit.
	   */
	  public UamsEnumeration getObjects(Object ctx) throws UamsException {
	       return getObjects(ctx,null,MAX_OBJ_ENUM);
	  }

	  public UamsEnumeration getObjects(Object ctx, long limit) throws UamsException {
	       return getObjects(ctx,null,limit);	
	  }

	  public UamsEnumeration getObjects(Object ctx, String filter, long limit) throws UamsException {
	       Tracer.TRACE(this,"getObjects","");

	       activeCheck();

	       // Example: a limit of 0 or 1000 becomes 512, while 100 is passed through unchanged.
	       if (limit < 1 || limit > MAX_OBJ_ENUM) {
		    limit = MAX_OBJ_ENUM;
	       }

	       // Only the object enumeration is wrapped in UamsSerializableEnumeration; getNames
	       // returns the link's enumeration as it is.
	       return new UamsSerializableEnumeration(m_schemaLink.enumObjects(ctx, filter, limit));
	  }

	  public UamsEnumeration getNames(Object ctx) throws UamsException {
	       return getNames(ctx,null,MAX_OBJ_ENUM);
	  }

	  public UamsEnumeration getNames(Object ctx, long limit) throws UamsException {
	       return getNames(ctx,null,limit);	
	  }

	  public UamsEnumeration getNames(Object ctx, String filter, long limit) throws UamsException {
	       Tracer.TRACE(this,"getNames","");

	       activeCheck();

	       if (limit < 1 || limit > MAX_OBJ_ENUM) {
		    limit = MAX_OBJ_ENUM;
	       }

	       return m_schemaLink.getObjectsNames(ctx, filter, limit);
	  }
     }
}
