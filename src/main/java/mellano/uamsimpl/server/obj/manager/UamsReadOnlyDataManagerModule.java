/*
 * Supplies, through createService(), an inner service that keeps the read methods of the inherited
 * delegating service and refuses each call that would create, store, change or remove objects.
 * init() and terminate() add nothing of their own and only forward to the superclass.
 */
package mellano.uamsimpl.server.obj.manager;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;

/**
 * Data manager module providing read-only access.
 * Read methods delegate to the underlying data manager,
 * while all creating and modifying methods throw
 * a {@link UamsSecurityException}.
 */
public class UamsReadOnlyDataManagerModule
  extends DelegationDataManagerModule {

	public void init(UamsModuleManagmentContext context, UamsConfigProperties props)throws UamsOperationException
	{
		super.init(context, props);
	}
    /**
     * Default (no-argument) constructor.
     */
    public UamsReadOnlyDataManagerModule() {
        super();
    }
    
    /**
     * Each call returns a new read-only service bound to this module object, because the inner
     * class is non-static.
     */
    protected UamsService createService() {
        return
            new UamsReadOnlyDataManagerImpl();
    }

	public void terminate() throws UamsOperationException
	{
		super.terminate();
	}
    
    protected class UamsReadOnlyDataManagerImpl
        extends DelegationDataManagerService  {
        protected UamsReadOnlyDataManagerImpl() {
          super();
        }

        /**
         * Throws before looking at any argument, so even a null object or an invalid type gets the
         * security exception rather than a lookup or argument error.
         */
        public void addObject(Object handle, UamsObject object, int type)
		   throws UamsSecurityException {
      		throw new UamsSecurityException("Only read-only access allowed.");
		}

		
        /**
         * Refused in the same unconditional way; nothing is forwarded to the superclass.
         */
        public void removeObject(Object handle, String name, int type)
		   throws UamsSecurityException {
      		throw new UamsSecurityException("Only read-only access allowed.");
		}

		
        /**
         * The read methods override only to call super with unchanged arguments, so their results
         * and exceptions are exactly those of the inherited implementation.
         */
        public UamsObject getObject(Object handle, String name, int type)
		   throws UamsNotFoundException, UamsNotActiveException, UamsException {
	  		return super.getObject(handle, name, type);
		}

		
        public UamsObject getObject(
	  		Object handle, String name, int type, UamsObjectView view)
		   throws UamsNotFoundException, UamsNotActiveException, UamsException {
	  		return super.getObject(handle, name, type, view);
		}
        /**
         * Refused like addObject, so a view object passed here is never verified either.
         */
        public void setObject(Object handle, UamsObject object, int type)
		   throws UamsSecurityException {
      		throw new UamsSecurityException("Only read-only access allowed.");
		}

		
        public UamsEnumeration getObjects(Object handle, String name, long filter, int type)
		   throws UamsNotActiveException, UamsException {
	  		return super.getObjects(handle, name, filter, type);
		}

        
		/**
		 * The view variant is forwarded too, with the view passed on as given.
		 */
		public UamsEnumeration getObjects(
	  		Object handle, String name, long filter, int type, UamsObjectView view)
		   throws UamsNotActiveException, UamsException {
	  		return super.getObjects(handle, name, filter, type, view);
		}
		
        public UamsEnumeration getNames(Object handle, String name, long filter, int type)
		   throws UamsNotActiveException, UamsException {
	  		return super.getNames(handle, name, filter, type);
		}

        /**
         * Creation is refused in all four newObject overloads, so UamsIllegalArgumentException
         * never arises here; the security exception passes through the broader UamsException
         * clause.
         */
        public UamsObject newObject(Object handle, String name, int type)
		   throws UamsIllegalArgumentException, UamsException {
      		throw new UamsSecurityException("Only read-only access allowed.");
		}

		
        public UamsObject newObject(Object handle, String name, UamsObjectSpec spec, int type)
	     	throws UamsIllegalArgumentException, UamsException {
      		throw new UamsSecurityException("Only read-only access allowed.");
		}

		
       	public UamsObject newObject(Object handle, String name, int type, UamsObjectView view)
	     	throws UamsIllegalArgumentException, UamsException {
      		throw new UamsSecurityException("Only read-only access allowed.");
		}

		
        public UamsObject newObject(
      		Object handle, String name, UamsObjectSpec spec, int type, UamsObjectView view)
	     	throws UamsIllegalArgumentException, UamsException {
      		throw new UamsSecurityException("Only read-only access allowed.");
		}

    }
    
}
