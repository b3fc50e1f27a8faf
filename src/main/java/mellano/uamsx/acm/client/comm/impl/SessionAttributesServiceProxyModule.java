/*
 * Exposes a SessionAttributesService whose calls run on a remote service, reached through a remote
 * service invoker. init creates the inner proxy object, looks up the invoker module by its
 * configured name and reads the remote service name. activate then asks the invoker for the remote
 * target of that name. Each proxy method packs its arguments and a method id into a request, and
 * handleRequest sends it to the target and unpacks the reply into a return value or an exception.
 * The invoker and target are shared by all calls, so init and then activate must run before any
 * call.
 */
package mellano.uamsx.acm.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsx.acm.shared.comm.impl.SessionAttributesServiceRequest;
import mellano.uamsx.acm.shared.comm.impl.SessionAttributesServiceResponse;
import mellano.uamsx.acm.shared.services.SessionAttributesService;

public class SessionAttributesServiceProxyModule extends UamsAbstractModule
  {
    /**
     * Names of the two required configuration properties read in init: the lookup name of the
     * invoker module and the name of the remote service.
     */
    public final static String PN_INVOKER = "invoker.class";
    public final static String PN_SERVICE_NAME = "servicename";
    
    /**
     * Set only in activate; handleRequest passes it with every request, so a call made before
     * activate sends a null target.
     */
    protected UamsRemoteTarget m_target= null;
    protected UamsRemoteServiceInvoker remoteInvoker = null;
    protected String serviceName= null;
    protected UamsService service= null;
    
    /**
     * Called once from init; getService hands out the object it returns.
     */
    protected UamsService createService()
    {
      return new SessionAttributesServiceProxyModule_serviceImpl();
    }
    
    /**
     * Creates the service and resolves the remote invoker and service name
     */
    public void init( UamsModuleManagmentContext context, UamsConfigProperties props )
            throws UamsOperationException
    {
      // The service object is created before the properties are checked, so it is already set even
      // when init throws below.
      service= createService();
      String invName= props.getString(PN_INVOKER, null);
      if( invName== null )
      {
        throw new UamsConfigurationException("not configured: " + PN_INVOKER);
      } // if
      // The invoker is another module, resolved by name through the management context; the cast
      // throws ClassCastException if that module is not a UamsRemoteServiceInvoker.
      remoteInvoker= ( UamsRemoteServiceInvoker )context.lookup(invName);
      if( remoteInvoker== null )
      {
        throw new UamsOperationException("invoker not found: " + invName);
      }
      // activate passes this name to the invoker to resolve the remote target.
      serviceName= props.getString(PN_SERVICE_NAME, null);
      if( serviceName== null )
      {
        throw new UamsConfigurationException("not configured: " + PN_SERVICE_NAME);
      } // if
    }

    /**
     * Resolves the remote target of the configured service
     */
    public void activate()
           throws UamsOperationException
    {
      super.activate();
      try
      {
        // The target is resolved here rather than in init, and only after super.activate() has
        // run.
        m_target= remoteInvoker.getRemoteTarget(serviceName);
      } catch( UamsConfigurationException ex )
      {
        throw ex;
      }
    }

    public UamsModuleDescriptor introduce()
    {
      return null;
    }

    /**
     * After this, getService returns null and any proxy call fails on the cleared invoker.
     */
    public void terminate()
    {
      service= null;
      remoteInvoker= null;
    }

    public UamsService getService()
    {
      return service;
    }

    /**
     * Proxy handed to callers; each of its methods turns one SessionAttributesService call into a
     * SessionAttributesServiceRequest and returns whatever handleRequest yields.
     */
    protected class SessionAttributesServiceProxyModule_serviceImpl implements SessionAttributesService, UamsService
    {
      
      /**
       * Sends the request through the shared invoker to the resolved target. The reply then maps
       * to one of three outcomes: a transport error, a remote failure or a plain result.
       */
      protected Object handleRequest( SessionAttributesServiceRequest appreq )
                throws UamsException
      {
        UamsGenericResponse res= null;
        res= remoteInvoker.invoke(appreq, m_target);
        // An error response is raised as COMMUNICATION_ERROR carrying the error's message.
        if( res instanceof UamsErrorResponse )
        {
          throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR,
                  ( ( UamsErrorResponse )res ).getMessage());
        }
        else
        {
          // Any other response must be a SessionAttributesServiceResponse; a different type throws
          // ClassCastException, which the calling method wraps in a RuntimeException.
          SessionAttributesServiceResponse appres= ( SessionAttributesServiceResponse )res;
          
          // On remote failure the payload is expected to be the thrown exception. A UamsException
          // is rethrown with its own subtype, so callers' typed catches such as
          // UamsNotFoundException still match. Any other payload only contributes its toString()
          // text.
          if(appres.UAMS_FAILURE)
          {
            Object obj= appres.getResponse();
            if(obj instanceof UamsException)
            {
              throw(UamsException)obj;
            } else
            {
              throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR,
                  obj.toString());
            } // else
          } else
          { // simple result
            return appres.getResponse();
          }
        }
      }
    // implementation of SessionAttributesService methods
      public Object setProperty( java.lang.String arg0, java.lang.String arg1, java.lang.Object arg2 )
              throws mellano.uams.UamsNotFoundException, mellano.uams.UamsSecurityException,
              mellano.uams.UamsIllegalArgumentException, mellano.uams.UamsNotActiveException, 
              mellano.uams.UamsException
      {
        // Arguments are packed by position, so their order here is the order the request carries
        // them.
        Object[] params= new Object[3];
        params[0]= arg0;
        params[1]= arg1;
        params[2]= arg2;
        SessionAttributesServiceRequest req= new SessionAttributesServiceRequest(params);
        // Ids 0, 1 and 2 tell the three proxy methods apart; the two getProperty overloads build
        // the same request type and differ only in id and argument count.
        req.setMethodId(0);
        try
        {
          // UamsException and its subtypes pass through unchanged. Any other exception, for
          // example a ClassCastException from handleRequest, becomes a RuntimeException with only
          // the original's toString() as message.
          return handleRequest(req);
        } catch( UamsNotFoundException ex )
        {
          throw ex;
        } catch( UamsSecurityException ex )
        {
          throw ex;
        } catch( UamsIllegalArgumentException ex )
        {
          throw ex;
        } catch( UamsNotActiveException ex )
        {
          throw ex;
        } catch( UamsException ex )
        {
          throw ex;
        } catch( Exception ex )
        {
          throw new java.lang.RuntimeException(ex.toString());
        }// catch
      }

      public Object getProperty( java.lang.String arg0, java.lang.String arg1, java.lang.Object arg2 )
              throws mellano.uams.UamsNotFoundException, mellano.uams.UamsSecurityException,
              mellano.uams.UamsIllegalArgumentException, mellano.uams.UamsNotActiveException,
              mellano.uams.UamsException
      {
        Object[] params= new Object[3];
        params[0]= arg0;
        params[1]= arg1;
        params[2]= arg2;
        SessionAttributesServiceRequest req= new SessionAttributesServiceRequest(params);
        // Same packing as setProperty, with id 1 for the three-argument getProperty.
        req.setMethodId(1);
        try
        {
          return handleRequest(req);
        } catch( UamsNotFoundException ex )
        {
          throw ex;
        } catch( UamsSecurityException ex )
        {
          throw ex;
        } catch( UamsIllegalArgumentException ex )
        {
          throw ex;
        } catch( UamsNotActiveException ex )
        {
          throw ex;
        } catch( UamsException ex )
        {
          throw ex;
        } catch( Exception ex )
        {
          throw new java.lang.RuntimeException(ex.toString());
        }// catch
      }

      public Object getProperty( java.lang.String arg0, java.lang.String arg1 )
              throws mellano.uams.UamsNotFoundException, mellano.uams.UamsSecurityException,
              mellano.uams.UamsIllegalArgumentException, mellano.uams.UamsNotActiveException,
              mellano.uams.UamsException
      {
        Object[] params= new Object[2];
        params[0]= arg0;
        params[1]= arg1;
        SessionAttributesServiceRequest req= new SessionAttributesServiceRequest(params);
        // Two-argument overload: a two-element parameter array and id 2.
        req.setMethodId(2);
        try
        {
          return handleRequest(req);
        } catch( UamsNotFoundException ex )
        {
          throw ex;
        } catch( UamsSecurityException ex )
        {
          throw ex;
        } catch( UamsIllegalArgumentException ex )
        {
          throw ex;
        } catch( UamsNotActiveException ex )
        {
          throw ex;
        } catch( UamsException ex )
        {
          throw ex;
        } catch( Exception ex )
        {
          throw new java.lang.RuntimeException(ex.toString());
        }// catch
      }

    } // class
}
