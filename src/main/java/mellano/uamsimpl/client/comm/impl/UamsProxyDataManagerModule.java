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
		 * Lookup key for the invoker module; init resolves it through the management context.
		 */
		public static final String DEFAULT_PN_INVOKER = "comm.impl.UamsInvokerModule";
		public static final String PN_INVOKER = "invoker.class";

		public static final String DEFAULT_PN_SERVICE_NAME = "UamsDataManager";
		public static final String PN_SERVICE_NAME = "servicename";

		/**
		 * Created in init and cleared in terminate, so getService returns null outside that
		 * window.
		 */
		private DataManagerServiceImpl dataManager = null;
    protected UamsRemoteTarget m_target = null;
    protected UamsRemoteServiceInvoker remoteInvoker = null;
    protected String serviceName = null;

		public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config)
				throws UamsOperationException
		{
			Tracer.TRACE("In the Proxy init");
			dataManager = new DataManagerServiceImpl();

			// The key has a non-null default, so a lookup is made unless the setting yields null;
			// activate calls the invoker this finds.
			String moduleName = config.getString(PN_INVOKER, DEFAULT_PN_INVOKER);
			if ( moduleName != null ) {
				remoteInvoker = (UamsRemoteServiceInvoker) ctx.lookup(moduleName);
			}

			serviceName = config.getString(PN_SERVICE_NAME, DEFAULT_PN_SERVICE_NAME);
		}

		/**
		 * Must run after init, because the invoker and service name are set there. Every forwarded
		 * request goes to the target resolved here.
		 */
		public void activate() throws UamsOperationException{
			super.activate();
			Tracer.TRACE("service name in proxy: " +  serviceName);
			try {
				m_target = remoteInvoker.getRemoteTarget(serviceName);
			} catch (UamsConfigurationException ue) {
				throw ue;
			}
		}

    public UamsModuleDescriptor introduce()
    { return null; }

    public void terminate()
    { dataManager = null; }

    public UamsService getService()
    { return dataManager; }

    /**
     * Turns each UamsDataManager call into a positional argument array and a method id, then sends
     * it through handleRequest.
     */
    private class DataManagerServiceImpl
        implements UamsDataManager
    {

		    /**
		     * A UamsException from the invoker or from the remote side keeps its type. Any other
		     * failure becomes a UamsOperationException with code 3.
		     */
		    protected Object handleRequest(UamsDataManagerRequest req) throws UamsException {
		        Object oResp = null;
		        UamsGenericResponse resp = null;
		        try {
		            Tracer.TRACE(getClass().getName(), "handleRequest",
		                "Request id "+ req.getServiceIndex());

		            resp = (UamsGenericResponse) remoteInvoker.invoke(req,m_target);

				        // Any response that is not a UamsDataManagerResponse fails this cast. If
				        // it was a UamsErrorResponse, the catch below reports its message.
				        UamsAbstractAppResponse appResp = (UamsDataManagerResponse) resp;
		            oResp = ( Object ) appResp.getResponse();
				        // On failure the payload is the remote exception, and it is rethrown as
				        // is. A payload that is not a UamsException fails the cast and ends up
				        // wrapped with code 3.
				        if(appResp.UAMS_FAILURE){
				            throw (UamsException)oResp;
				        }
		        } catch (UamsException ue){
		            throw ue;
		        } catch (Exception e) {
		            if ( resp instanceof UamsErrorResponse) {
		                oResp = ((UamsErrorResponse)resp).getMessage();
		                throw new UamsOperationException(3, (String)oResp);
		            }

		            throw new UamsOperationException(3,
		                UamsException.getNestedMessage(e));
		        }
	          return oResp;
  		}

      public void addObject(Object objClassRef, UamsObject object,
          int noOfParams)
        throws UamsDuplicationException,
          UamsVerificationException,
          UamsNotActiveException,
          UamsException
      {
          //  package the request and send it to the stub

          Object[] args = new Object[3];
          // The array positions and the method id together make up the request contract with the
          // remote service. Change them only in step with that side.
          args[0] = objClassRef;
          args[1] = object;
          // Primitives are boxed because the request carries an Object array.
          args[2] = new Integer(noOfParams);

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(0);
          Object oResp = handleRequest(req);
      }

      public void removeObject(Object objClassRef, String name,
          int noOfParams)
        throws UamsNotFoundException,
          UamsNotActiveException,
          UamsException
      {
          //  package the request and send it to the stub
          Object[] args = new Object[3];
          args[0] = objClassRef;
          args[1] = name;
          args[2] = new Integer(noOfParams);

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(1);
          Object oResp = handleRequest(req);
      }

      public UamsObject getObject(Object objClassRef, String name,
          int noOfAttributes, UamsObjectView view)
        throws UamsNotFoundException,
          UamsNotActiveException,
          UamsException
      {
          //  package the request and send it to the stub

          Object[] args = new Object[4];
          args[0] = objClassRef;
          args[1] = name;
          args[2] = new Integer(noOfAttributes);
          args[3] = view;

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(2);
          Object oResp = handleRequest(req);

          // A null payload returns null; any other type that is not a UamsObject throws
          // ClassCastException.
          return (UamsObject)oResp;
      }

      public UamsObject getObject(Object objClassRef, String name, int noOfParams)
        throws UamsNotFoundException,
          UamsNotActiveException,
          UamsException
      {
          // Same request as the four-argument form, with a null view.
          return getObject(objClassRef, name, noOfParams, null);
      }

      public void setObject(Object objClassRef, UamsObject object,
          int noOfFields)
        throws UamsNotFoundException,
          UamsVerificationException,
          UamsNotActiveException,
          UamsException
      {
          //  package the request and send it to the stub
          Object[] args = new Object[3];
          args[0] = objClassRef;
          args[1] = object;
          args[2] = new Integer(noOfFields);

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(3);
          Object oResp = handleRequest(req);
      }

      public UamsEnumeration getObjects(Object objClassRef, String pattern,
          long startIndex, int noOfItems, UamsObjectView view)
        throws UamsNotActiveException,
          UamsException
      {
          //  package the request and send it to the stub

          Object[] args = new Object[5];
          args[0] = objClassRef;
          args[1] = pattern;
          // startIndex goes as a Long and noOfItems as an Integer; the two boxed types are not
          // interchangeable.
          args[2] = new Long(startIndex);
          args[3] = new Integer(noOfItems);
          args[4] = view;

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(4);
          Object oResp = handleRequest(req);

          return (UamsEnumeration)oResp;
      }

      public UamsEnumeration getObjects(Object objClassRef, String pattern,
          long startIndex, int noOfItems)
        throws UamsNotActiveException,
          UamsException
      {
          return getObjects(objClassRef, pattern, startIndex, noOfItems, null);
      }

      public UamsEnumeration getNames(Object objClassRef, String pattern,
          long startIndex, int noOfItems)
        throws UamsNotActiveException,
          UamsException
      {
          //  package the request and send it to the stub

          Object[] args = new Object[4];
          args[0] = objClassRef;
          args[1] = pattern;
          args[2] = new Long(startIndex);
          args[3] = new Integer(noOfItems);

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(5);
          Object oResp = handleRequest(req);

          return (UamsEnumeration)oResp;
      }

      public int getTypeId(String typeName)
        throws UamsNotFoundException,
          UamsException
      {
          //  package the request and send it to the stub
          Object[] args = new Object[1];
          args[0] = typeName;

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(6);
          Object oResp = handleRequest(req);

          // A null or non-Integer payload fails here at runtime, outside the wrapping done in
          // handleRequest.
          return ((Integer)oResp).intValue();
      }

      public int getTypeCount()
        throws UamsException
      {
          //  package the request and send it to the stub
          Object[] args = new Object[0];

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(7);
          Object oResp = handleRequest(req);
          return ((Integer)oResp).intValue();
      }

      public UamsObject newObject(Object objClassRef, String name,
          UamsObjectSpec objSpec, int noOfParams, UamsObjectView view)
        throws UamsIllegalArgumentException,
          UamsException
      {
          //  package the request and send it to the stub
          Object[] args = new Object[5];
          args[0] = objClassRef;
          args[1] = name;
          args[2] = objSpec;
          args[3] = new Integer(noOfParams);
          args[4] = view;

          UamsDataManagerRequest req = new UamsDataManagerRequest(args);
          req.setMethodId(8);
          Object oResp = handleRequest(req);

          return (UamsObject)oResp;
      }

      public UamsObject newObject(Object objClassRef, String name,
          int noOfParams)
        throws UamsIllegalArgumentException,
          UamsException
      {
          // All newObject overloads send method id 8 with null in place of the omitted spec or
          // view.
          return newObject(objClassRef, name, null, noOfParams, null);
      }

      public UamsObject newObject(Object objClassRef, String name,
          UamsObjectSpec objSpec, int noOfParams)
        throws UamsIllegalArgumentException,
          UamsException
      {
          return newObject(objClassRef, name, objSpec, noOfParams, null);
      }

      public UamsObject newObject(Object objClassRef, String name,
          int noOfParams, UamsObjectView view)
        throws UamsIllegalArgumentException,
          UamsException
      {
          return newObject(objClassRef, name, null, noOfParams, view);
      }

    }
}
