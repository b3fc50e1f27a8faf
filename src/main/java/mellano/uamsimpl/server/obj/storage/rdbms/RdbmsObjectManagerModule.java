/*
 * Serves object add, get, update, delete and listing requests against a relational database. init
 * builds a name-translation symbol table, creates the configured schema link by reflection and
 * initialises it with the same settings, then looks up a JDBC pool by name. Only after all that is
 * the MyObjectManager service created, so getService returns null before init and after terminate.
 * Each manager method checks that the module is active, borrows one connection, hands it with the
 * request to the schema link and releases any borrowed connection in a finally block.
 * UamsException passes through unchanged; any other exception becomes a UamsOperationException
 * with UNKNOWN_ERROR.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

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
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.sql.Connection;
import java.util.Vector;

public class RdbmsObjectManagerModule extends UamsAbstractModule
{
	protected static final String PN_TRANSLATION_TABLE = "name.map";
	protected static final String PN_SCHEMA_LINK_CLASS = "schema.link.class";
	protected static final String PN_JDBC_POOL_CLASS = "jdbc.pool.service";
	
	protected static final String DEFAULT_TRANSLATION_TABLE = null;
	
	/* MEMBERS */
	protected UamsService  m_manager = null;
	/**
	 * Translation table given to SQLFilterParser when filter strings are converted to SQL; built
	 * from name.map, which defaults to null.
	 */
	protected SymbolTable  m_symTable = null;
	protected ExtObjectSchemaLink  m_schemaLink = null;
	protected JDBCObjectPool  m_pool = null;
	
	/**
	 * Introduce module.
	 */
	public UamsModuleDescriptor introduce() {
		return null ;
	}
	
	/**
	 * Implement interface UamsModule.
	 */
	public void init(
			UamsModuleManagmentContext context,
			UamsConfigProperties properties) throws UamsOperationException {
		
		m_symTable = new HashSymbolTable(properties.getString(PN_TRANSLATION_TABLE,DEFAULT_TRANSLATION_TABLE));
		
		String classSchema = properties.getString(PN_SCHEMA_LINK_CLASS,null);
		if (classSchema == null)
			throw new UamsConfigurationException("Object schema link not configured.");
		try{
			// The class named by schema.link.class needs a no-argument constructor and must
			// implement ExtObjectSchemaLink. Any failure here, including a wrong type, is reported
			// as a configuration error.
			m_schemaLink = (ExtObjectSchemaLink)Class.forName(classSchema).newInstance();
		}catch(Exception e){
			throw new UamsConfigurationException(UamsException.getNestedMessage("Failed to intialialize schema link object",
										e));
		}
		// The schema link receives the full module properties, so its own keys, such as
		// delegate.schema for ObjectSchemaLinkWrapper, belong in this module's configuration.
		m_schemaLink.init(context, properties);
		
		// jdbc.pool.service holds the name of a registered service, not a class name, and the
		// object found must be a JDBCObjectPool.
		m_pool = (JDBCObjectPool)context.lookup(properties.getString(PN_JDBC_POOL_CLASS,null));
		if (m_pool == null)
			throw new UamsConfigurationException("Failed to intialialize JDBC pool object");

		m_manager = new MyObjectManager() ;
	}

	/**
	 * Implement interface UamsModule.
	 */
	public void terminate() throws UamsOperationException {
		m_symTable = null ;
		m_schemaLink = null ;
		m_pool = null ;
		// The manager reads these fields on every call, so it must not be used after terminate.
		m_manager = null ;
	}

	/**
	 * Implement interface UamsModule.
	 */
	public UamsService getService()
	{ return(m_manager); }

	/* INTERNAL MANAGER OBJECT */
	protected class MyObjectManager implements UamsObjectManager
	{
		public void addObject(Object sessionContext, UamsObject newObject) 
			throws mellano.uams.UamsException
		{
			Tracer.TRACE(this, "addObject", newObject);
			// Fails before any connection is borrowed if the module is not active. verify then
			// rejects an invalid object, also without taking a connection.
			RdbmsObjectManagerModule.super.activeCheck();
			newObject.verify();
			Connection conn = null;
			try{
				conn  = (Connection)m_pool.getIndividualResource();
				// The policy passed to the schema link is the key-duplication code reported by the
				// pool.
				m_schemaLink.addObject(sessionContext, conn, newObject, m_pool.getKeyDuplicationCode());
			}catch(UamsException e){
				// throws same object
				throw e;
			}catch(Exception e){
				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
									UamsException.getNestedMessage(e));
			}finally{
				// conn stays null when getIndividualResource threw, so there is nothing to
				// release.
				if (conn != null)
					m_pool.releaseResource(conn);
			}
		}
	
		public void removeObject(Object sessionContext, String objName)
			throws mellano.uams.UamsException
		{
			Tracer.TRACE(this, "removeObject", objName);
			RdbmsObjectManagerModule.super.activeCheck();
			Connection conn = null;
			try{
				conn = (Connection)m_pool.getIndividualResource();
				m_schemaLink.deleteObject(sessionContext, conn, objName);
			}catch(UamsException e){
				// throws same object
				throw e;
			}catch(Exception e){
				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
									UamsException.getNestedMessage(e));
			}finally{
				if (conn != null)
					m_pool.releaseResource(conn);
			}
		}
		
		public UamsObject getObject(Object sessionContext, String objName)
			throws mellano.uams.UamsException
		{
			Tracer.TRACE(this, "getObject", objName);
			RdbmsObjectManagerModule.super.activeCheck();
			Connection conn = null;
			try{
				conn =(Connection) m_pool.getIndividualResource();
				return((UamsObject)m_schemaLink.getObject(sessionContext, conn, objName));
			}catch (UamsException e){
				// throws same object
				throw e;
			}catch(Exception e){
				// This is the only method here that prints the stack trace of an unexpected
				// exception before wrapping it.
				e.printStackTrace();
				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
									UamsException.getNestedMessage(e));
			}finally{
				if (conn != null)
					m_pool.releaseResource(conn);
			}
		}
	
		public void setObject(Object sessionContext, UamsObject updatedObject)
			throws mellano.uams.UamsException
		{
			Tracer.TRACE(this, "setObject", updatedObject);
			RdbmsObjectManagerModule.super.activeCheck();
			updatedObject.verify();
			Connection conn = null;
			try{
				conn = (Connection)m_pool.getIndividualResource();
				m_schemaLink.setObject(sessionContext, conn, updatedObject);
			}catch(UamsException e){
				throw e;
			}catch(Exception e){
				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
									UamsException.getNestedMessage(e));
			}finally{
				if (conn != null)
					m_pool.releaseResource(conn);
			}
		}
	
		public UamsEnumeration getObjects(Object sessionContext, String filterString, long sizeLimit)
			throws mellano.uams.UamsException
		{
			Tracer.TRACE(this, "getObjects", "");
			RdbmsObjectManagerModule.super.activeCheck();
			UamsEnumeration enm = null;
			Connection conn = null;
			try{
				conn = (Connection)m_pool.getIndividualResource();
				// A new parser is made for each call; it converts the caller's filter to SQL text
				// using m_symTable before the schema link sees it.
				SQLFilterParser parser = new SQLFilterParser(m_symTable);
				enm = m_schemaLink.enumObjects(sessionContext,
										conn,
										parser.convert(filterString),
										sizeLimit);

				return(enm);
			}catch(UamsException e){
				// throws same object
				throw e;
			}catch(Exception e){
				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
									UamsException.getNestedMessage(e));
			}finally{
				if (conn != null)
					m_pool.releaseResource(conn);
			}
		}
	
		public UamsEnumeration getNames(Object sessionContext, String filterString, long sizeLimit) 
			throws mellano.uams.UamsException
		{
			Tracer.TRACE(this, "getNames", "");
			RdbmsObjectManagerModule.super.activeCheck();
			Connection conn = null;
			try{
				conn = (Connection)m_pool.getIndividualResource();
				SQLFilterParser parser  = new SQLFilterParser(m_symTable);
				// With ObjectSchemaLinkWrapper as the schema link this throws
				// UamsNotImplementedException, which reaches the caller unchanged.
				Vector arr = m_schemaLink.getObjectsNames(sessionContext, 
						conn, parser.convert(filterString), sizeLimit);				
				// sizeLimit is applied by the schema link, not here; the returned Vector is only
				// wrapped as an enumeration.
				return(new UamsVectorEnumeration(arr));
			}catch(UamsException e){
				// throws same object
				throw e;
			}catch(Exception e){
				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,
									UamsException.getNestedMessage(e));
			}finally{
				if (conn != null)
					m_pool.releaseResource(conn);
			}
		}
	}
}
