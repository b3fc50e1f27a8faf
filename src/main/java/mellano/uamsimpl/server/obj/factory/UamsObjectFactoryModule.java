/*
 * Builds a factory service that creates UAMS objects through per-type constructor classes named in
 * configuration. init looks up an object type service and sizes a constructor table by its type
 * count. It then turns each "typeName:className" entry into a reflectively created constructor,
 * which it stores at that type's id. The inner MyObjectFactory answers type queries from the type
 * service and serves newObject by indexing the table, optionally passing the result through a
 * viewer. getService returns null until init completes and again after terminate.
 */
package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectType;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.utils.UamsInitializable;

/**
 * The factory provides a way to construct different types of
 * UAMS objects, such as User and Role.
 */
public final class UamsObjectFactoryModule extends UamsAbstractModule {

  /**
   * object constructors configuration.
   */
  public static final String PN_OBJECT_CONSTRUCTORS =
    "object.constructor.services";
  
  // the map of constructors.
  private UamsObjectConstructor m_CtorMap[] = null;
  
  private static boolean isInstance = false;

  /**
   * instance of the object factory implementation.
   */
  protected UamsObjectFactory myfactory = null;

  /**
   * UAMS object type service configuration.
   */
  public static final String PN_OBJECT_TYPE_SERVICE =
    "object.type.service";
  
  /**
   * object type service instance.
   */
  protected UamsObjectType m_objectType = null;

  /** constructor */
  public UamsObjectFactoryModule()
	throws UamsSecurityException {
  }

  public UamsModuleDescriptor introduce() {
    return null;
  }

  /**
   * The type service must be resolved first, because both the table size and each entry's slot
   * index come from it.
   */
  public void init( UamsModuleManagmentContext context, 
                    UamsConfigProperties      properties)
    throws UamsOperationException {
    
    m_objectType =
      (UamsObjectType) context.lookup(
        properties.getString(PN_OBJECT_TYPE_SERVICE, null));
      
    if(m_objectType == null) {
      throw new UamsConfigurationException("Failed to obtain object type service.");
    }
      
    try {
      // Slots run from 0 to getTypeCount()-1; a declared type with no configured entry keeps a
      // null slot, which newObject later reports as undefined.
      m_CtorMap = new UamsObjectConstructor[m_objectType.getTypeCount()];
    } catch(UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
    // Each entry has the form typeName:className, e.g. " User : a.b.UserCtor " gives type "User"
    // and class "a.b.UserCtor"; a missing property is a configuration error.
    String ctor_cfgs[] =
      properties.getStringArray(PN_OBJECT_CONSTRUCTORS, null);
      
    if(ctor_cfgs == null) {
      throw new UamsConfigurationException("Failed to obtain object constructor configuration.");
    }
      
    for(int i=0; i < ctor_cfgs.length; i++) {
      int colon_ind = ctor_cfgs[i].indexOf(":");
      
      // Entries without any colon are rejected here; an entry ending in a colon gets an empty
      // class name and fails at class loading below.
      if(colon_ind == -1 || colon_ind >= ctor_cfgs[i].length()) {
        throw new UamsConfigurationException(
          "Invalid object constructor configuration: " + ctor_cfgs[i]);
      }
      
      // The split is at the first colon, so any further colons stay in the class name; both halves
      // are trimmed.
      String typeName = ctor_cfgs[i].substring(0, colon_ind).trim();
      String ctorClassName =
        ctor_cfgs[i].substring(colon_ind + 1, ctor_cfgs[i].length()).trim();
        
     UamsObjectConstructor ctor = null;
     
     try {
       // The class needs an accessible no-argument constructor; any reflection error, a class that
       // is not a UamsObjectConstructor, or a failing init is rethrown as UamsOperationException.
       ctor = (UamsObjectConstructor) Class.forName(ctorClassName).newInstance();
       if(ctor instanceof UamsInitializable) {
         ((UamsInitializable) ctor).init(context, properties);
       }
     } catch(Exception ex) {
       throw new UamsOperationException(UamsException.getNestedMessage(ex));
     }
       
     try {
       // An undeclared type name makes getTypeId throw, reported as a configuration error; if two
       // entries name the same type, the later constructor replaces the earlier one.
       m_CtorMap[m_objectType.getTypeId(typeName)] = ctor;
     } catch(UamsException ex) {
       throw new UamsConfigurationException(
         UamsException.getNestedMessage(
           "Object type " + typeName + " is not declared.", ex));
     }
    }
    
    // Reached only after every entry has been processed; any exception above leaves this step out.
    myfactory = new MyObjectFactory();

  }

  public void terminate()
    throws UamsOperationException {
      
    m_CtorMap = null;
    m_objectType = null;
    
    myfactory = null;
  }

  public UamsService getService() {
    return myfactory;
  }
  
  /**
   * the implementation of the object factory.
   */
  protected class MyObjectFactory
	implements UamsObjectFactory {

    public int getTypeCount() throws UamsException {
      return m_objectType.getTypeCount();
    }

    public int getTypeId(String name)
      throws UamsNotFoundException, UamsException {
      return m_objectType.getTypeId(name);  
    }

	/**
	 * The shorter overloads pass null for the missing spec and viewer, and all of them end in the
	 * five-argument version.
	 */
	public UamsObject newObject(Object session, String objectName, int typeId)
	throws UamsIllegalArgumentException, UamsException {
      return newObject(session, objectName, null, typeId, null);
	}

	public UamsObject newObject(Object session, String objectName, int typeId,
								UamsObjectView viewer)
	throws UamsIllegalArgumentException, UamsException {
		return newObject(session, objectName, null, typeId, viewer);
	}

    public UamsObject newObject(Object session,
                                String objectName,
                                UamsObjectSpec objectSpec,
                                int typeIndex)
	throws UamsIllegalArgumentException, UamsException {
		return newObject(session, objectName, objectSpec, typeIndex, null);
	}

	public UamsObject newObject(Object session, String objectName,
								UamsObjectSpec objectSpec,
								int typeIndex, UamsObjectView viewer)
	throws UamsIllegalArgumentException, UamsException {
		try {
			
			// A null slot means the type id is within range but no constructor was configured for
			// it.
			if(m_CtorMap[typeIndex] == null) {
				throw new UamsOperationException("Constructor class for object type " +
												 typeIndex + " is not defined.");
			}
			
			// The session argument is not passed to the constructor; only the name and spec reach
			// it.
			UamsObject temp = m_CtorMap[typeIndex].newObject(objectName, objectSpec);
			// With a viewer, the caller receives whatever the viewer returns for the new object
			// instead of the object itself.
			return (viewer == null?temp:viewer.get(temp));
		}
		catch (ArrayIndexOutOfBoundsException e) {
			// A negative or too-large typeIndex lands here, and so does any
			// ArrayIndexOutOfBoundsException thrown inside the constructor or viewer, since both
			// run within the try.
			throw new UamsIllegalArgumentException(
				UamsException.getNestedMessage("Illegal object type.", e));
		}
	}
  }
}
