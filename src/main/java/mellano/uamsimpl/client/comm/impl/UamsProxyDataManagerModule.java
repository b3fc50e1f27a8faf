/*
 * Exposes a UamsDataManager service whose calls are each packed into a UamsDataManagerRequest and
 * run on a remote service instead of locally. init creates the inner service object, looks up the
 * invoker module in the management context and reads the service name. activate then resolves the
 * remote target from that name, so both must run before any service call. Each public method fills
 * an argument array in a fixed order, tags the request with a method id and passes it to
 * handleRequest, which invokes the remote target and turns the reply into a return value or an
 * exception; terminate drops the service, after which getService returns null.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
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
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsDataManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsDataManagerResponse;
import mellano.uamsimpl.shared.utils.Tracer;

/** ****************************************************************************
 * The wrapper module that forwards data manager requests to a remote service
 ***************************************************************************** */

public class UamsProxyDataManagerModule
    extends UamsAbstractModule
{
		/**
		 * Default name of the module looked up in init as the remote invoker when the
		 * configuration has no invoker.class entry.
		 */
		public static final String DEFAULT_PN_INVOKER = "comm.impl.UamsInvokerModule";
		public static final String PN_INVOKER = "invoker.class";

		/**
		 * Default remote service name that activate passes to getRemoteTarget when servicename is
		 * not configured.
		 */
		public static final String DEFAULT_PN_SERVICE_NAME = "UamsDataManager";
		public static final String PN_SERVICE_NAME = "servicename";

		/**
		 * Created in init and cleared in terminate; getService hands out this instance.
		 */
		private DataManagerServiceImpl dataManager = null;
    /**
     * Remote endpoint resolved in activate; handleRequest sends every request to it, so it is null
     * until activate has run.
     */
    protected UamsRemoteTarget m_target = null;
    protected UamsRemoteServiceInvoker remoteInvoker = null;
    protected String serviceName = null;

		public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config)
				throws UamsOperationException
		{
			Tracer.TRACE("In the Proxy init");
			dataManager = new DataManagerServiceImpl();

			// The lookup result is cast straight to UamsRemoteServiceInvoker, so the module named
			// here must implement that interface or the cast fails.
			String moduleName = config.getString(PN_INVOKER, DEFAULT_PN_INVOKER);
			if ( moduleName != null ) {
				remoteInvoker = (UamsRemoteServiceInvoker) ctx.lookup(moduleName);
			}

			serviceName = config.getString(PN_SERVICE_NAME, DEFAULT_PN_SERVICE_NAME);
		}

		public void activate() throws UamsOperationException{
			// The superclass activation runs first, then the remote target is resolved; a
			// UamsConfigurationException from the invoker reaches the caller unchanged.
			super.activate();
			Tracer.TRACE("service name in proxy: " +  serviceName);
			try {
				m_target = remoteInvoker.getRemoteTarget(serviceName);
			} catch (UamsConfigurationException ue) {
				throw ue;
			}
		}

    /**
     * This module supplies no descriptor.
     */
    public UamsModuleDescriptor introduce()
    { return null; }

    public void terminate()
    { dataManager = null; }

    public UamsService getService()
    { return dataManager; }

    private class DataManagerServiceImpl
        implements UamsDataManager
    {

		    /**
		     * Shared by all data manager calls. A success reply yields the payload of the
		     * UamsDataManagerResponse, while a reply flagged as failure carries the exception
		     * itself as its payload and that exception is rethrown. Any other problem becomes a
		     * UamsOperationException with COMMUNICATION_ERROR: if the invoker returned a
		     * UamsErrorResponse, the cast to UamsDataManagerResponse fails and that response's
		     * message is used; otherwise the nested message of the caught exception is used.
		     */
		    protected Object handleRequest(UamsDataManagerRequest req) throws UamsException {
		        Object oResp = null;
		        UamsGenericResponse resp = null;
		        try {
		            Tracer.TRACE(getClass().getName(), "handleRequest",
		                "Request id "+ req.getServiceIndex());

		            resp = remoteInvoker.invoke(req,m_target);

				        UamsAbstractAppResponse appResp = (UamsDataManagerResponse) resp;
		            oResp = appResp.getResponse();
				        // A failure payload that is not a UamsException makes the cast below throw
				        // ClassCastException, which the generic handler then reports as a
				        // communication error.
				        if(appResp.UAMS_FAILURE){
				            throw (UamsException)oResp;
				        }
		        } catch (UamsException ue){
		            throw ue;
		        } catch (Exception e) {
		            // resp is still null when invoke itself threw, so this branch only applies
		            // when a reply arrived but was of the error type.
		            if ( resp instanceof UamsErrorResponse) {
		                oResp = ((UamsErrorResponse)resp).getMessage();
		                throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, (String)oResp);
		            }

		            throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR,
		                UamsException.getNestedMessage(e));
		        }
	          return oResp;
  		}

      public void addObject(Object context, UamsObject object,
          int flags)
        throws UamsDuplicationException,
          UamsVerificationException,
          UamsNotActiveException,
          UamsException
      {
          //  package the request and send it to the stub

          Object[] args = new Object[3];
          // Arguments are sent by position in the order of the interface parameters: context,
          // object, then flags boxed as Integer.
          args[0] = context;
          args[1] = object;
          args[2] = new Integer(flags);

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(UamsDataManagerRequest.ADD_OBJECT);
          // The reply payload is discarded; only a thrown exception signals failure.
          handleRequest(req);
      }

      public void removeObject(Object context, String name,
          int flags)
        throws UamsNotFoundException,
          UamsNotActiveException,
          UamsException
      {
          //  package the request and send it to the stub
          Object[] args = new Object[3];
          args[0] = context;
          args[1] = name;
          args[2] = new Integer(flags);

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(UamsDataManagerRequest.REMOVE_OBJECT);
          handleRequest(req);
      }

      public UamsObject getObject(Object context, String name,
          int flags, UamsObjectView view)
        throws UamsNotFoundException,
          UamsNotActiveException,
          UamsException
      {
          //  package the request and send it to the stub

          Object[] args = new Object[4];
          args[0] = context;
          args[1] = name;
          args[2] = new Integer(flags);
          args[3] = view;

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(UamsDataManagerRequest.GET_OBJECT);
          // The payload must be a UamsObject; otherwise the cast below throws ClassCastException,
          // which is not wrapped.
          Object oResp = handleRequest(req);

          return (UamsObject)oResp;
      }

      public UamsObject getObject(Object context, String name, int flags)
        throws UamsNotFoundException,
          UamsNotActiveException,
          UamsException
      {
          // Delegates with a null view, so the four-slot request is sent with args[3] null.
          return getObject(context, name, flags, null);
      }

      public void setObject(Object context, UamsObject object,
          int flags)
        throws UamsNotFoundException,
          UamsVerificationException,
          UamsNotActiveException,
          UamsException
      {
          //  package the request and send it to the stub
          Object[] args = new Object[3];
          args[0] = context;
          args[1] = object;
          args[2] = new Integer(flags);

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(UamsDataManagerRequest.SET_OBJECT);
          handleRequest(req);
      }

      public UamsEnumeration getObjects(Object context, String type,
          long attrMask, int flags, UamsObjectView view)
        throws UamsNotActiveException,
          UamsException
      {
          //  package the request and send it to the stub

          Object[] args = new Object[5];
          args[0] = context;
          args[1] = type;
          // attrMask goes as a Long and flags as an Integer; the two boxed types are not
          // interchangeable.
          args[2] = new Long(attrMask);
          args[3] = new Integer(flags);
          args[4] = view;

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(UamsDataManagerRequest.GET_OBJECTS);
          return (UamsEnumeration)handleRequest(req);
      }

      public UamsEnumeration getObjects(Object context, String type,
          long attrMask, int flags)
        throws UamsNotActiveException,
          UamsException
      {
          // Sends the five-slot request with args[4], the view, set to null.
          return getObjects(context, type, attrMask, flags, null);
      }

      public UamsEnumeration getNames(Object context, String type,
          long attrMask, int flags)
        throws UamsNotActiveException,
          UamsException
      {
          //  package the request and send it to the stub

          Object[] args = new Object[4];
          args[0] = context;
          args[1] = type;
          // Same boxing of mask and flags as getObjects, but there is no view slot, so the array
          // has four entries.
          args[2] = new Long(attrMask);
          args[3] = new Integer(flags);

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(UamsDataManagerRequest.GET_NAMES);
          return (UamsEnumeration)handleRequest(req);
      }

      public int getTypeId(String typeName)
        throws UamsNotFoundException,
          UamsException
      {
          //  package the request and send it to the stub
          Object[] args = new Object[1];
          args[0] = typeName;

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(UamsDataManagerRequest.GET_TYPE_ID);
          Object oResp = handleRequest(req);

          // The reply payload is expected to be an Integer; it is unboxed into the int result.
          return ((Integer)oResp).intValue();
      }

      public int getTypeCount()
        throws UamsException
      {
          //  package the request and send it to the stub
          Object[] args = new Object[0];

          // The request carries an empty argument array rather than none.
          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(UamsDataManagerRequest.GET_TYPE_COUNT);
          return ((Integer)handleRequest(req)).intValue();
      }

      /**
       * The full form that the other three newObject overloads delegate to, with null filling
       * objSpec and view where they are omitted.
       */
      public UamsObject newObject(Object context, String typeName,
          UamsObjectSpec objSpec, int objFlags, UamsObjectView view)
        throws UamsIllegalArgumentException,
          UamsException
      {
          //  package the request and send it to the stub
          Object[] args = new Object[5];
          args[0] = context;
          args[1] = typeName;
          args[2] = objSpec;
          args[3] = new Integer(objFlags);
          args[4] = view;

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(UamsDataManagerRequest.NEW_OBJECT);
          return (UamsObject)handleRequest(req);
      }

      public UamsObject newObject(Object context, String typeName,
          int objFlags)
        throws UamsIllegalArgumentException,
          UamsException
      {
          // For example newObject(ctx, "T", 5) sends args {ctx, "T", null, 5, null}.
          return newObject(context, typeName, null, objFlags, null);
      }

      public UamsObject newObject(Object context, String typeName,
          UamsObjectSpec objSpec, int objFlags)
        throws UamsIllegalArgumentException,
          UamsException
      {
          return newObject(context, typeName, objSpec, objFlags, null);
      }

      public UamsObject newObject(Object context, String typeName,
          int objFlags, UamsObjectView view)
        throws UamsIllegalArgumentException,
          UamsException
      {
          return newObject(context, typeName, null, objFlags, view);
      }

    }
}
