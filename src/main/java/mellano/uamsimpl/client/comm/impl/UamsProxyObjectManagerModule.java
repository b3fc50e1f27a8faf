/*
 * Exposes a UamsObjectManager service that forwards each call as a UamsObjectManagerRequest to a
 * remote target through an invoker module. init creates the stub through createService, looks up
 * the invoker and fails at once if it is not configured or not found, then reads the service name;
 * activate resolves the remote target from that name. Every stub method builds its request through
 * createRequest, sets a method id and passes it to handleRequest, which returns the reply payload
 * or throws. Subclasses can replace the stub or the request type by overriding the two factory
 * methods.
 */
package mellano.uamsimpl.client.comm.impl;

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
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsObjectManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectManagerResponse;
import mellano.uamsimpl.shared.utils.Tracer;

/** ****************************************************************************
 * The module to contact to object manager service
 *****************************************************************************/
public class UamsProxyObjectManagerModule
    extends UamsAbstractModule
{

		public static final String DEFAULT_PN_INVOKER = "comm.impl.UamsInvokerModule";
		public static final String PN_INVOKER = "invoker.class";

		/**
		 * No default: unless servicename is configured, activate passes null to getRemoteTarget.
		 */
		public static final String DEFAULT_PN_SERVICE_NAME = null;
		public static final String PN_SERVICE_NAME = "servicename";

		/**
		 * Built in init rather than at construction, and cleared by terminate.
		 */
		protected UamsService objectManagerStub = null;
    protected UamsRemoteTarget	m_target 				= null;
    protected UamsRemoteServiceInvoker remoteInvoker	= null;
    protected String serviceName				 		= null;

    public UamsModuleDescriptor introduce()
    { return null; }

    public void init( UamsModuleManagmentContext ctx, UamsConfigProperties config )
    throws UamsOperationException {
        objectManagerStub = createService();

		String moduleName = config.getString(PN_INVOKER, DEFAULT_PN_INVOKER);
		// A missing invoker name stops initialisation with a configuration error instead of
		// leaving remoteInvoker null.
		if ( moduleName == null )
			throw new UamsConfigurationException("not configured: " + PN_INVOKER);

		remoteInvoker = (UamsRemoteServiceInvoker) ctx.lookup(moduleName);
		// Checked here so that a failed lookup surfaces during init rather than later as a null
		// invoker in activate.
		if ( remoteInvoker == null )
			throw new UamsOperationException("not found invoker service: " + moduleName);

		serviceName = config.getString(PN_SERVICE_NAME, DEFAULT_PN_SERVICE_NAME);

    }

    public void activate()
    throws UamsOperationException{
        super.activate();
        try {
		    m_target = remoteInvoker.getRemoteTarget(serviceName);
		} catch (UamsConfigurationException ue){
		    throw ue;
		}

    }

    public void terminate()
    { objectManagerStub = null; }

    public UamsService getService()
    { return objectManagerStub; }

	 protected UamsService createService() {
        return new ObjectManagerStub();
    }

    protected class ObjectManagerStub
        implements UamsObjectManager
    {
      /**
       * A success reply returns its payload; a failure reply's payload is rethrown as the
       * UamsException it carries. Other exceptions are traced and wrapped in a
       * UamsOperationException with COMMUNICATION_ERROR. When the reply was a UamsErrorResponse,
       * the cast to UamsObjectManagerResponse fails and the error message is combined with the
       * nested message of that cast failure.
       */
      protected Object handleRequest(UamsObjectManagerRequest req) throws UamsException {
          Object oResp = null;
          UamsGenericResponse resp = null;
          try {
              resp = remoteInvoker.
                invoke(req,m_target);

		        UamsAbstractAppResponse appResp = (UamsObjectManagerResponse) resp;
              oResp = appResp.getResponse();
		        if(appResp.UAMS_FAILURE){
		            throw (UamsException)oResp;
		        }
		    } catch (UamsException ue){
		        throw ue;

		    }  catch (Exception e) {
		        Tracer.TRACE(getClass().getName(), "handleRequest", "Exception: " + e.getMessage());

			      // resp is null when invoke threw, so this branch needs a reply to have arrived.
			      if ( resp instanceof UamsErrorResponse) {
			          oResp = ((UamsErrorResponse)resp).getMessage();

			          oResp = UamsException.getNestedMessage((String)oResp, e);
			          throw new UamsOperationException
			              (UamsOperationException.COMMUNICATION_ERROR, (String)oResp);
			      }

			      oResp = UamsException.getNestedMessage(e);
			      throw new UamsOperationException
                (UamsOperationException.COMMUNICATION_ERROR, (String)oResp);
		    }

        return oResp;
    }

    /**
     * Package-private factory used by every stub method; each caller casts the result to
     * UamsObjectManagerRequest, so an override must return that type or the cast fails.
     */
    UamsAbstractRequest createRequest(Object[] args) {
        return new UamsObjectManagerRequest(args);
    }

    public void addObject(Object contextHandler, UamsObject object)
      throws UamsDuplicationException, UamsVerificationException
        ,UamsNotActiveException, UamsException
    {
        // Arguments travel by position: context handler first, then the object.
        UamsObjectManagerRequest req =
            (UamsObjectManagerRequest)createRequest( new Object[] {contextHandler, object});
        req.setMethodId( UamsObjectManagerRequest.ADD_OBJECT );
        handleRequest(req);
    }

    public void removeObject(Object contextHandler, String name)
      throws UamsNotFoundException
        ,UamsNotActiveException, UamsException
    {
        // Removal and lookup send the same two arguments; only the method id set below tells them
        // apart.
        UamsObjectManagerRequest req =
            (UamsObjectManagerRequest)createRequest( new Object[] {contextHandler, name});
        req.setMethodId( UamsObjectManagerRequest.REMOVE_OBJECT );
        handleRequest(req);
    }

    public UamsObject getObject(Object contextHandler, String name)
      throws UamsNotFoundException, UamsNotActiveException, UamsException
    {
        UamsObjectManagerRequest req = (UamsObjectManagerRequest)createRequest(
            new Object[] {contextHandler, name});
        req.setMethodId( UamsObjectManagerRequest.GET_OBJECT );
        // The payload must be a UamsObject; a different type makes this cast throw
        // ClassCastException, which is not wrapped.
        return (UamsObject)handleRequest(req);
    }

    public void setObject(Object contextHandler, UamsObject object)
      throws UamsNotFoundException, UamsVerificationException,
        UamsNotActiveException, UamsException
    {
        UamsObjectManagerRequest req =
            (UamsObjectManagerRequest)createRequest(
                new Object[] {contextHandler, object});
        req.setMethodId( UamsObjectManagerRequest.SET_OBJECT );
        handleRequest(req);
    }

    public UamsEnumeration getObjects(Object contextHandler,
            String type, long attrMask )
      throws UamsNotActiveException, UamsException
    {
        UamsObjectManagerRequest req =
            (UamsObjectManagerRequest)createRequest(
                new Object[] {contextHandler, type, new Long(attrMask)});
        req.setMethodId( UamsObjectManagerRequest.GET_OBJECTS );
        return (UamsEnumeration)handleRequest(req);
    }

    public UamsEnumeration getNames(Object contextHandler,
            String type, long attrMask )
      throws UamsNotActiveException, UamsException
    {
        UamsObjectManagerRequest req =
            (UamsObjectManagerRequest)createRequest(
                new Object[] {contextHandler, type, new Long(attrMask)});
        // Same arguments as getObjects; only the method id differs.
        req.setMethodId( UamsObjectManagerRequest.GET_NAMES );
        return (UamsEnumeration)handleRequest(req);
    }

  }
}
