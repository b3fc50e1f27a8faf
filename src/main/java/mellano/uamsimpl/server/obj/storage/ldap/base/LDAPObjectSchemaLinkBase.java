package mellano.uamsimpl.server.obj.storage.ldap.base;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.storage.ldap.base.LDAPConnectionPool;
import mellano.uamsimpl.shared.utils.ResourcePool;

import java.rmi.RemoteException;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

/**
 * <p>
 * Title: LDAPObjectSchemaLinkBase
 * </p>
 * <p>
 * Description: module implements basic functionality for accessing LDAP objects
 * according to LDAPObjectSchemaLink interface. The actual create,get, remove, set, operations
 * should be implemented by descendants
 * </p>
 */

public abstract class LDAPObjectSchemaLinkBase implements LDAPObjectSchemaLink {

  /**
   * These select the pool in getConnection(int): IN_CONNECTION takes from m_readPool and
   * OUT_CONNECTION from m_writePool. Reads use IN_CONNECTION; bind, rebind, destroy and modify use
   * OUT_CONNECTION.
   */
  protected static final int IN_CONNECTION = 0;
  protected static final int OUT_CONNECTION = 1;

  /**
   * This is not final, so any code that changes it changes which pool getConnection() uses for
   * every instance.
   */
  protected static int DEFAULT_CONNECTION_TYPE = IN_CONNECTION;

  // used as lookup names for the LDAP connection pool services
  protected static final String PN_LDAP_READ_POOL_CLASS =  "ldap.read.pool.service";
  protected static final String PN_LDAP_WRITE_POOL_CLASS =  "ldap.write.pool.service";

  protected static final String DEFAULT_LDAP_READ_POOL_CLASS = null;
  protected static final String DEFAULT_LDAP_WRITE_POOL_CLASS = null;

  /**
   * This counts total directory calls, not retries. A generic NamingException on attempts 1 to 4
   * swaps the connection and loops. On attempt 5 it is thrown as a UamsOperationException, so an
   * operation makes at most 5 calls and takes at most 4 replacement connections.
   */
  private static final int MAX_ATTEMPTS = 5;

  // store connection pools
  protected LDAPConnectionPool     m_readPool = null, m_writePool = null;

  public LDAPObjectSchemaLinkBase(){
  }

  /**
	 * module initialization. The method looks up the read and write
	 * connection pools; the write pool falls back to the read pool
	 *
   * @param context - UAMS environment module managment context received
   *           at initialization. Pools are retrieved using
   *           context.lookup(refName) call.
   * @param config - module configuration parameters.
   * @exception UamsOperationException exception occurred during module initialization
	 * @see mellano.uams.module.UamsModuleManagmentContext#lookup
	 */
  public void init(UamsModuleManagmentContext context, UamsConfigProperties config)
                                                        throws UamsOperationException {
    // Both property values are names looked up in the module context. When a property is absent,
    // its default is null.
    String readDsn = config.getString(PN_LDAP_READ_POOL_CLASS, DEFAULT_LDAP_READ_POOL_CLASS),
           writeDsn = config.getString(PN_LDAP_WRITE_POOL_CLASS, DEFAULT_LDAP_WRITE_POOL_CLASS);

    m_readPool = (LDAPConnectionPool)context.lookup(readDsn);
    m_writePool = (LDAPConnectionPool)context.lookup(writeDsn);

    // The read pool is mandatory. The write pool is optional: when its lookup yields null, writes
    // go through the read pool.
    if(m_readPool == null){
      throw new UamsConfigurationException("LDAPObjectSchemaLinkBase >>> Failed to intialialize LDAP connection pool object");
    }if(m_writePool == null){
      m_writePool = m_readPool;
    }
	}

   /**
   * create a new object within a container
   * @param className java.lang.String - name to bind the object under
   * @param object UamsObject object to create
   * @param attrs attributes of the new object
   * @exception UamsException if a UAMSObject with a similar name exists in the same container
   */
  public void addObject(java.lang.String className, UamsObject object, Attributes attrs)
         throws UamsException {
    UamsException ldapEx = null;
    boolean recoverable = false;
    DirContext connection = null;
    int attempt = 0;
    // The first connection is taken outside the try, so a failure here propagates before the loop
    // starts and nothing is released.
    connection = getConnection(OUT_CONNECTION);
    while(attempt < MAX_ATTEMPTS){
      attempt++;
      // This is reset on every pass, so a non-retried exception on a later attempt makes the
      // finally block exit the method.
      recoverable = false;
      try{
        connection.bind(className, object,attrs);
      }catch(NoPermissionException e){
        // set a permissions verification exception and return out
        ldapEx = new UamsVerificationException(UamsException.getNestedMessage("Insufficient access rights", e));
        break;
      }catch(NameAlreadyBoundException e){
        ldapEx = new UamsDuplicationException(UamsException.getNestedMessage("Create failed", e));
        break;
      }catch(NamingException e){
        if (attempt < MAX_ATTEMPTS ) {
          System.out.println(e.getExplanation());
          recoverable = true;
          // The failed connection goes back with the true flag and is set to null before the
          // replacement is taken. If getConnection then throws, recoverable is already true, so
          // the finally block releases nothing and the exception propagates.
          m_writePool.releaseResource(connection,true);
          connection = null;
          connection = getConnection(OUT_CONNECTION);
        } else {
          ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        }
      }catch(Exception e){
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getMessage(),e));
        break;
      }finally {
        // This finally block is the only way out of the loop. A break still runs it, and with
        // recoverable false it releases the connection and then returns or rethrows. Only the
        // retry path sets recoverable, which lets the loop go round again.
        if(!recoverable) {
          if (connection != null)
            m_writePool.releaseResource(connection);
          if(ldapEx != null)
            throw ldapEx;
          else
            return;
        }
      }
    } // attempt
  }

  /**
   * remove the object
   * @param nameURI java.lang.String
   * @exception UamsException if no such object found
   */
  public void removeObject(java.lang.String nameURI) throws UamsException{
    UamsException ldapEx = null;
    boolean recoverable = false;
    Context connection = null;
    int attempt = 0;
    connection = getConnection(OUT_CONNECTION);
    while(attempt < MAX_ATTEMPTS){
      attempt++;
      recoverable = false;
      try{
        // NameNotFoundException is raised as a UamsNotFoundException without retrying.
        connection.destroySubcontext(nameURI);
      }catch(NoPermissionException e){
        // set a permissions verification exception and return out
        ldapEx = new UamsVerificationException(UamsException.getNestedMessage("Insufficient access rights ", e));
        break;
      }catch(NameNotFoundException e){
        // set a not found exception and return out
        ldapEx = new UamsNotFoundException(UamsException.getNestedMessage(nameURI + " was not found.", e));
        break;
      }catch(NamingException e){
        if (attempt < MAX_ATTEMPTS ) {
          System.out.println(e.getExplanation());
          recoverable = true;
          m_writePool.releaseResource(connection,true);
          connection = null;
          connection = getConnection(OUT_CONNECTION);
        } else {
          e.printStackTrace();
          ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
          e.printStackTrace();
        }
      }catch(Exception e){
        // Like the other non-naming failures, this is printed and not retried, and the connection
        // is still released in the finally block.
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getMessage(),e));
        e.printStackTrace();
        break;
      }finally {
        if(!recoverable) {
          if (connection != null)
            this.m_writePool.releaseResource(connection);
          if(ldapEx != null)
            throw ldapEx;
          else
            return;
        }
      }
    }

  }

  /**
   * get an object from a container , by name
   * @param nameURI java.lang.String
   * @return object with nameURI
   * @exception UamsException if no such object found
   */
  public Object getObject(java.lang.String nameURI) throws UamsException{
    UamsException uamsEx = null;
    boolean recoverable = false;
    Object obj = null;
    Context connection = null;
    int attempt = 0;
    connection = getConnection(IN_CONNECTION);
    while(attempt < MAX_ATTEMPTS){
      attempt++;
      recoverable = false;
      try{
        obj = connection.lookup(nameURI);
      }catch(NoPermissionException e){
        // set a permissions verification exception and return out
        uamsEx = new UamsVerificationException(UamsException.getNestedMessage("Insufficient access rights ", e));
        break;
      }catch(NameNotFoundException e){
        // set a not found exception and return out
        uamsEx = new UamsNotFoundException(UamsException.getNestedMessage(nameURI + " was not found.", e));
        break;
      }catch(NamingException e){
        if (attempt < MAX_ATTEMPTS ) {
          System.out.println(e.getExplanation());
          recoverable = true;
          m_readPool.releaseResource(connection,true);
          connection = null;
          connection = getConnection(IN_CONNECTION);
        } else {
          e.printStackTrace();
          uamsEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        }
      }catch(Exception e){
        uamsEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getMessage(),e));
        break;
      }finally{
        if(!recoverable) {
          if (connection != null)
            m_readPool.releaseResource(connection);
          if(uamsEx != null)
            throw uamsEx;
          else
            return obj;
        }
      }
    }
    // No path reaches this line, since every pass with recoverable false returns or throws in the
    // finally block. It is kept because the compiler cannot prove the loop always exits that way.
    return obj;
  }

  /**
   * set an object within a container
   * @param nameURI java.lang.String
   * @param object UamsObject to store
   * @param attrs attributes of the object
   * @exception UamsException if fails to store the object
   */
  public void setObject(java.lang.String nameURI, UamsObject object,
                        Attributes attrs) throws UamsException {
    UamsException ue = null;
    boolean recoverable = false;
    DirContext connection = null;
    int attempt = 0;
    connection = getConnection(OUT_CONNECTION);
    while(attempt < MAX_ATTEMPTS){
      attempt++;
      recoverable = false;
      try{
        connection.rebind(nameURI, object,attrs);
      }catch(NameNotFoundException e){
        ue = new UamsNotFoundException();
        break;
      }catch(javax.naming.NoPermissionException e){
        ue = new UamsVerificationException(UamsException.getNestedMessage("Insufficient access rights ",e));
        break;
      }catch(NamingException e){
        if (attempt < MAX_ATTEMPTS ) {
          System.out.println(e.getExplanation());
          recoverable = true;
          m_writePool.releaseResource(connection,true);
          connection = null;
          connection = getConnection(OUT_CONNECTION);
        } else {
          e.printStackTrace();
          ue = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        }
      }catch(Exception e){
        System.out.println("Update failed: " + e);
        e.printStackTrace();
        ue = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getMessage(),e));
        break;
      }finally{
        if(!recoverable) {
          if (connection != null)
            m_writePool.releaseResource(connection);
          if(ue != null)
            throw ue;
          else
            return;
        }
      }
    }
  }

  /**
   * prepare iterator for enumerating container objects.
   * The iteration provides sequential access to all/some of objects
   * located within given container.
   * @param  name java.lang.String
   * @param filter LDAP filter
   * @param controls Search controls
   * @return iteration of objects satisfying given filter
   * @exception UamsException if some error occurs during request preparation
   */
  public UamsEnumeration enumObjects(java.lang.String name,
                                       String filter, SearchControls controls)
         throws UamsException {
    UamsException ee = null;
    boolean recoverable = false;
    NamingEnumeration results = null;
    DirContext connection = null;
    int attempt = 0;
    connection = getConnection(IN_CONNECTION);
    while(attempt < MAX_ATTEMPTS){
      attempt++;
      recoverable = false;
      try {
        results =  connection.search(name, filter, controls);
      } catch (javax.naming.NoPermissionException nrex) {
        ee = new UamsVerificationException(UamsException.getNestedMessage("Insufficient access rights ",nrex));
        break;
      } catch (javax.naming.directory.InvalidSearchFilterException ex) {
        ee = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(ex.getExplanation(),ex));
        break;
      } catch (javax.naming.directory.InvalidSearchControlsException ex) {
        ee = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(ex.getExplanation(),ex));
        break;
      }catch(NamingException e){
        if (attempt < MAX_ATTEMPTS ) {
          System.out.println(e.getExplanation());
          recoverable = true;
          m_readPool.releaseResource(connection,true);
          connection = null;
          connection = getConnection(IN_CONNECTION);
        } else {
          System.out.println("Connection failure.");
          e.printStackTrace();
          ee = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(),e));
        }
      }catch(Exception e){
        ee = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getMessage(),e));
        break;
      } finally {
        if(!recoverable) {
          if (connection != null)
            m_readPool.releaseResource(connection);
          if(ee != null)
            throw ee;
          else
            return new LDAPObjectEnumeration(results);
        }
      }
    }
    // No path reaches this line, since every exit from the loop happens in the finally block.
    return new LDAPObjectEnumeration(results);
  }

  /**
   * get all/selected attributes of the UAMSObject container
   * @param objName java.lang.String - UAMSObject name
   * @param ids java.lang.String[] - all/selected attribute identifiers : null for all
   * @return javax.naming.directory.Attributes
   * @exception UamsException if no such UAMSObject found or some error occurred
   */
  public javax.naming.directory.Attributes getAttributes(java.lang.String objName, java.lang.String[] ids)
         throws UamsException {
    UamsException ldapEx = null;
    boolean recoverable = false;
    Attributes attrs = null;
    DirContext rconnection = null;
    int attempt = 0;
    rconnection = getConnection(IN_CONNECTION);
    while(attempt < MAX_ATTEMPTS){
      attempt++;
      recoverable = false;
      try{
        attrs = rconnection.getAttributes(objName, ids);
      }catch(javax.naming.NoPermissionException e){
        // set a permissions verification exception and return out
        ldapEx = new UamsVerificationException(UamsException.getNestedMessage("Insufficient access rights ", e));
        break;
      }catch(javax.naming.NameNotFoundException e){
        // set a not found exception and return out
        ldapEx = new UamsNotFoundException(UamsException.getNestedMessage(objName + " was not found.", e));
        break;
      }catch(NamingException e){
        if (attempt < MAX_ATTEMPTS ) {
          System.out.println(e.getExplanation());
          recoverable = true;
          m_readPool.releaseResource(rconnection,true);
          rconnection = null;
          rconnection = getConnection(IN_CONNECTION);
        } else {
          e.printStackTrace();
          ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        }
      }catch(Exception e){
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getMessage(),e));
        break;
      }finally{
        if(!recoverable) {
          if(rconnection != null)
            m_readPool.releaseResource(rconnection);
          if(ldapEx != null)
            throw ldapEx;
          else
            return attrs;
        }
      }
    }
    // As in getObject, this is reached by no path, since the finally block returns attrs or
    // throws.
    return attrs;
  }

  /**
   * modify attributes of the object
   * @param objName java.lang.String - UAMSObject nameURI
   * @param mods javax.naming.directory.ModificationItem[] - list of modification items
   * @exception UamsException if some error occurred
   * @see javax.naming.directory.ModificationItem
   */
  public void modifyAttributes(java.lang.String objName, javax.naming.directory.ModificationItem[] mods)
         throws UamsException{
    UamsException ldapEx = null;
    boolean recoverable = false;
    DirContext connection = null;
    int attempt = 0;
    connection = getConnection(OUT_CONNECTION);
    while(attempt < MAX_ATTEMPTS){
      attempt++;
      recoverable = false;
      try{
        connection.modifyAttributes(objName, mods);
      }catch(javax.naming.NoPermissionException e){
        // set a permissions verification exception and return out
        ldapEx = new UamsVerificationException(UamsException.getNestedMessage("Insufficient access rights", e));
        break;
      }catch(javax.naming.NameNotFoundException e){
        // set a not found exception and return out
        ldapEx = new UamsNotFoundException(UamsException.getNestedMessage(objName + " was not found.", e));
        break;
      }catch(javax.naming.directory.AttributeInUseException e){
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getExplanation(), e));
        break;
      }catch(javax.naming.directory.AttributeModificationException e){
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        break;
      }catch(javax.naming.directory.InvalidAttributeIdentifierException e){
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        break;
      }catch(javax.naming.directory.InvalidAttributesException e){
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        break;
      }catch(javax.naming.directory.InvalidAttributeValueException e){
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        break;
      }catch(javax.naming.directory.InvalidSearchControlsException e){
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        break;
      }catch(javax.naming.directory.InvalidSearchFilterException e){
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        break;
      }catch(javax.naming.directory.NoSuchAttributeException e){
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        break;
      }catch(javax.naming.directory.SchemaViolationException e){
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        break;
      }
      catch(NamingException e){
        if (attempt < MAX_ATTEMPTS ) {
          System.out.println(e.getExplanation());
          recoverable = true;
          m_writePool.releaseResource(connection,true);
          connection = null;
          connection = getConnection(OUT_CONNECTION);
        } else {
          e.printStackTrace();
          ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getExplanation(),e));
        }
      }catch(Exception e){
        ldapEx = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(e.getMessage(),e));
        break;
      } finally {
        if(!recoverable) {
          if (connection != null)
            m_writePool.releaseResource(connection);
          if(ldapEx != null)
            throw ldapEx;
          else
            return;
        }
      }
    }
  }

  /**
   * get a pooled connection of the default type
   * @return DirContext
   * @throws UamsOperationException if the connection cannot be obtained
   */
  protected DirContext getConnection() throws UamsOperationException{
    // This uses the read pool unless DEFAULT_CONNECTION_TYPE has been changed.
    return getConnection(DEFAULT_CONNECTION_TYPE);
  }

  /**
   * get a pooled connection from the read or write pool
   * @param poolType IN_CONNECTION for the read pool, OUT_CONNECTION for the write pool
   * @return DirContext
   * @throws UamsOperationException for an unknown pool type or a remote failure
   */
  protected DirContext getConnection(int poolType) throws UamsOperationException{
    ResourcePool pool = null;
    switch(poolType){
    case IN_CONNECTION:
      pool = m_readPool;
      break;
    case OUT_CONNECTION:
      pool = m_writePool;
      break;
      // Any value other than the two pool selectors throws instead of returning a null connection.
      default: throw new UamsOperationException("Unknown connection pool type: " + poolType);
    }
    DirContext connection = null;
    try{
      connection = (DirContext)pool.getIndividualResource();
    }catch(RemoteException e){
      throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(), e));
    }catch(Exception e){
      e.printStackTrace();
      throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e.getMessage(), e));
    }
    return connection;
  }

  /**
   * create a new object within a container
   * @param connection Open connection
   * @param object UamsObject object to create
   * @exception UamsException if the object cannot be created
   */
  public abstract void addObject(java.lang.Object connection, UamsObject object)
         throws UamsException;

  /**
   * remove the object
   * @param connection Open connection
   * @param nameURI java.lang.String
   * @exception UamsException if the object cannot be removed
   */
  public abstract void removeObject(java.lang.Object connection, java.lang.String nameURI) throws UamsException;

  /**
   * get an object from a container , by name
   * @param connection Open connection
   * @param nameURI java.lang.String
   * @return object with nameURI
   * @exception UamsException if the object cannot be retrieved
   */
  public abstract Object getObject(java.lang.Object connection, java.lang.String nameURI) throws UamsException;

  /**
   * set an object within a container
   * @param connection Open connection
   * @param object UamsObject to store
   * @exception UamsException if fails to store the object
   */
  public abstract void setObject(java.lang.Object connection, UamsObject object) throws UamsException;

  /**
   * prepare iterator for enumerating container objects.
   * The iteration provides sequential access to all/some of objects
   * located within given container.
   * @param connection Open connection
   * @param  nameURI java.lang.String
   * @param maxCount long - maximum count of objects to enum
   * @return iteration of objects
   * @exception UamsException if some error occurs during request preparation
   */
  public abstract UamsEnumeration enumObjects(java.lang.Object connection, java.lang.String nameURI,
                                            long maxCount)
         throws UamsException;

  /**
   * prepare iterator for enumerating all container objects names ( DN ).
   * The iteration provides sequential access to all/some of objects
   * located within given container.
   * @param connection Open connection
   * @param  nameURI java.lang.String
   * @param maxCount long - maximum count of objects to enum
   * @return iteration of object names
   * @throws UamsException if some error occurs during request preparation
   */
  public abstract UamsEnumeration getObjectsNames(java.lang.Object connection, java.lang.String nameURI,
                                          long maxCount) throws UamsException;


}
