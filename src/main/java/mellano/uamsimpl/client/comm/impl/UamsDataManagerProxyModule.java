/*
 * Client-side proxy that turns calls on the data manager interface into remote requests, carried
 * by an invoker found by name. init builds the service object through the overridable
 * createService hook, finds the invoker named by invoker.class in the module context, and reads
 * servicename. activate then asks that invoker for the remote target. Each of the fifteen
 * interface methods copies its arguments in order into an Object array, boxes any primitives, tags
 * the request with a fixed method number from 0 to 14, and passes it to handleRequest. Overloads
 * get different numbers, and each request carries only that number and the argument array.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsDataManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsDataManagerResponse;

public class UamsDataManagerProxyModule extends UamsAbstractModule{


    private static final String timeLable = "Mon Dec 08 16:09:33 IST 2003";



    // BEAN METHODS

    // bean PNs
    public static final String PN_INVOKER = "invoker.class";  //mandatory
    /**
     * Both properties are required; init throws UamsConfigurationException when either is absent.
     */
    public static final String PN_SERVICE_NAME = "servicename";  //mandatory


    // implementation assist
    protected UamsRemoteTarget m_target = null;
    /**
     * Resolved by name from the module context in init; every request from this proxy goes through
     * it together with m_target.
     */
    protected UamsRemoteServiceInvoker remoteInvoker = null;
    protected String serviceName = null;
    protected UamsService service = null;




    /**
     * Hook for subclassing enablement.
     * Enables sub classes to implement an extended service.
     */
    protected UamsService createService(){
      return new UamsDataManagerProxyModule_serviceImpl();
    }

    /**
     *  BEAN INIT
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
        // The service object exists before the checks below, so getService can return it even when
        // init then fails. It is usable only after activate has set m_target.
        service = createService();
        String inv = config.getString(PN_INVOKER,(String)null);
        if (inv  == null) {
            throw new UamsConfigurationException("not configured: " + PN_INVOKER);
        }
        // A null lookup becomes UamsOperationException; an object of another type under that name
        // fails here with ClassCastException.
        remoteInvoker = (UamsRemoteServiceInvoker)context.lookup(inv);
        if (remoteInvoker == null) {
            throw new UamsOperationException("invoker not found: "+inv);
        }
        // get the service name
        serviceName = config.getString(PN_SERVICE_NAME, null);
        if (serviceName==null) {
           throw new UamsConfigurationException("not configured: " + PN_SERVICE_NAME);
        }

   }

    /**
     *  BEAN ACTIVATE
     */
    public void activate() throws UamsOperationException {
        super.activate();
        try{
           // The target is resolved only at activation, after init has found the invoker; a
           // configuration error is rethrown unchanged.
           m_target = remoteInvoker.getRemoteTarget(serviceName);
        } catch(UamsConfigurationException e){
          throw e;
        }
    }


    public void terminate(){
        // getService returns null after this; m_target and serviceName keep their values.
        service = null;
        remoteInvoker = null;

    }

    public UamsModuleDescriptor introduce(){
       return null;
    }


    /**
     * BEAN SERVICE
     */
     public UamsService getService(){
       return service;
    }




    /**
     * protected class for service
     */
     protected class UamsDataManagerProxyModule_serviceImpl implements UamsDataManager, UamsService {

      // methods

      protected  Object handleRequest(UamsDataManagerRequest req)throws UamsException{
        // There are three outcomes. An UamsErrorResponse becomes a COMMUNICATION_ERROR with its
        // message. A reply flagged UAMS_FAILURE rethrows its carried UamsException, or wraps any
        // other cause by its text. Otherwise the payload is returned for the public method to
        // cast.
        UamsGenericResponse response = remoteInvoker.invoke(req, m_target);
        if(response instanceof UamsErrorResponse){
          throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, ((UamsErrorResponse)response).getMessage());
        }
        // A reply of any other type throws ClassCastException here, which the public methods turn
        // into RuntimeException.
        UamsAbstractAppResponse ri = (UamsDataManagerResponse)response; // cast or throw CastException
        if (ri.UAMS_FAILURE) {
            Object causeO = ri.getResponse();
            if (causeO instanceof UamsException)  {
                throw  (UamsException)causeO;
            } else {
                throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, causeO.toString());
            }
        }
        return ri.getResponse();
      }


      /**
       * Method 0 sends an empty argument array, and the payload is cast to String[].
       */
      public java.lang.String[] getTypes() throws UamsException{
          Object[] parms = new Object[0];
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          request.setMethodId(0);
          try{
            // Any exception other than UamsException, including a wrong reply type, is rethrown as
            // RuntimeException holding only its toString text.
            return (  java.lang.String[])handleRequest(request);
          } catch(UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public mellano.uams.UamsObject newObject(Object key, java.lang.String type, mellano.uams.storage.UamsObjectSpec spec, int defaultValuesFlag) throws mellano.uams.UamsIllegalArgumentException, mellano.uams.UamsException{
          Object[] parms = new Object[4];
          parms[0] = key;
          parms[1] = type;
          parms[2] = spec;
          // Primitives are boxed because the request carries only objects; defaultValuesFlag
          // travels as an Integer in slot 3.
          parms[3] = new Integer(defaultValuesFlag);
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 1 is the four-argument newObject with a spec; the other newObject overloads use
          // 10, 11 and 14.
          request.setMethodId(1);
          try{
            return (  mellano.uams.UamsObject)handleRequest(request);
          } catch(mellano.uams.UamsIllegalArgumentException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public mellano.uams.UamsEnumeration getObjects(Object key, java.lang.String type, long queryId, int flags) throws mellano.uams.UamsNotActiveException, mellano.uams.UamsException{
          Object[] parms = new Object[4];
          parms[0] = key;
          parms[1] = type;
          // queryId goes as a Long and flags as an Integer, in slots 2 and 3.
          parms[2] = new Long(queryId);
          parms[3] = new Integer(flags);
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 2 is this four-argument getObjects; the overload that also takes an object view
          // is method 7.
          request.setMethodId(2);
          try{
            return (  mellano.uams.UamsEnumeration)handleRequest(request);
          } catch(mellano.uams.UamsNotActiveException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public void addObject(Object key, mellano.uams.UamsObject entry, int updateFlag) throws mellano.uams.UamsDuplicationException, mellano.uams.UamsVerificationException, mellano.uams.UamsNotActiveException, mellano.uams.UamsException{
          Object[] parms = new Object[3];
          parms[0] = key;
          parms[1] = entry;
          parms[2] = new Integer(updateFlag);
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 3. Only a failure reply matters here: it surfaces as one of the declared
          // exceptions, or as RuntimeException, and any success payload is discarded.
          request.setMethodId(3);
          try{
            handleRequest(request);
            return;
          } catch(mellano.uams.UamsDuplicationException e){
            throw e;
          } catch(mellano.uams.UamsVerificationException e){
            throw e;
          } catch(mellano.uams.UamsNotActiveException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public mellano.uams.UamsObject getObject(Object key, java.lang.String uid, int dragMode) throws mellano.uams.UamsNotFoundException, mellano.uams.UamsNotActiveException, mellano.uams.UamsException{
          Object[] parms = new Object[3];
          parms[0] = key;
          parms[1] = uid;
          // dragMode is boxed into slot 2.
          parms[2] = new Integer(dragMode);
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 4 is the three-argument getObject; the overload with a view filter is method
          // 12.
          request.setMethodId(4);
          try{
            return (  mellano.uams.UamsObject)handleRequest(request);
          } catch(mellano.uams.UamsNotFoundException e){
            throw e;
          } catch(mellano.uams.UamsNotActiveException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public mellano.uams.UamsEnumeration getNames(Object key, java.lang.String type, long queryId, int flags) throws mellano.uams.UamsNotActiveException, mellano.uams.UamsException{
          Object[] parms = new Object[4];
          parms[0] = key;
          parms[1] = type;
          parms[2] = new Long(queryId);
          parms[3] = new Integer(flags);
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 5 has the same four-slot layout as getObjects, method 2, so only the number
          // tells these two requests apart.
          request.setMethodId(5);
          try{
            return (  mellano.uams.UamsEnumeration)handleRequest(request);
          } catch(mellano.uams.UamsNotActiveException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public int getTypeCount() throws mellano.uams.UamsException{
          Object[] parms = new Object[0];
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 6 takes no arguments.
          request.setMethodId(6);
          try{
            // Casting the Object payload to int unboxes it through Integer, so a reply of another
            // type or null throws ClassCastException or NullPointerException. Both are rethrown
            // below as RuntimeException.
            return (  int)handleRequest(request);
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public mellano.uams.UamsEnumeration getObjects(Object key, java.lang.String type, long queryId, int flags, mellano.uams.storage.UamsObjectView objectView) throws mellano.uams.UamsNotActiveException, mellano.uams.UamsException{
          Object[] parms = new Object[5];
          parms[0] = key;
          parms[1] = type;
          parms[2] = new Long(queryId);
          parms[3] = new Integer(flags);
          parms[4] = objectView;
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 7 uses the same layout as method 2, with objectView appended as slot 4.
          request.setMethodId(7);
          try{
            return (  mellano.uams.UamsEnumeration)handleRequest(request);
          } catch(mellano.uams.UamsNotActiveException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public int getTypeId(java.lang.String namespace) throws mellano.uams.UamsNotFoundException, mellano.uams.UamsException{
          Object[] parms = new Object[1];
          parms[0] = namespace;
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 8 sends only the namespace; the int result is unboxed as in getTypeCount and
          // fails the same way on a wrong payload.
          request.setMethodId(8);
          try{
            return (  int)handleRequest(request);
          } catch(mellano.uams.UamsNotFoundException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public void removeObject(Object key, java.lang.String uid, int uncoupleIfLast) throws mellano.uams.UamsNotFoundException, mellano.uams.UamsNotActiveException, mellano.uams.UamsException{
          Object[] parms = new Object[3];
          parms[0] = key;
          parms[1] = uid;
          parms[2] = new Integer(uncoupleIfLast);
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 9; uncoupleIfLast travels as an Integer in slot 2, and the reply payload is
          // discarded.
          request.setMethodId(9);
          try{
            handleRequest(request);
            return;
          } catch(mellano.uams.UamsNotFoundException e){
            throw e;
          } catch(mellano.uams.UamsNotActiveException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public mellano.uams.UamsObject newObject(Object cred, java.lang.String type, int defValues, mellano.uams.storage.UamsObjectView view) throws mellano.uams.UamsIllegalArgumentException, mellano.uams.UamsException{
          Object[] parms = new Object[4];
          parms[0] = cred;
          parms[1] = type;
          parms[2] = new Integer(defValues);
          parms[3] = view;
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 10 has no spec and puts defValues before view, giving a four-slot array.
          request.setMethodId(10);
          try{
            return (  mellano.uams.UamsObject)handleRequest(request);
          } catch(mellano.uams.UamsIllegalArgumentException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public mellano.uams.UamsObject newObject(Object cred, java.lang.String type, mellano.uams.storage.UamsObjectSpec spec, int defValues, mellano.uams.storage.UamsObjectView view) throws mellano.uams.UamsIllegalArgumentException, mellano.uams.UamsException{
          Object[] parms = new Object[5];
          parms[0] = cred;
          parms[1] = type;
          parms[2] = spec;
          parms[3] = new Integer(defValues);
          parms[4] = view;
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 11 is the fullest newObject: five slots, with spec in slot 2 and view in slot
          // 4.
          request.setMethodId(11);
          try{
            return (  mellano.uams.UamsObject)handleRequest(request);
          } catch(mellano.uams.UamsIllegalArgumentException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public mellano.uams.UamsObject getObject(Object cred, java.lang.String uid, int view, mellano.uams.storage.UamsObjectView filter) throws mellano.uams.UamsNotFoundException, mellano.uams.UamsNotActiveException, mellano.uams.UamsException{
          Object[] parms = new Object[4];
          parms[0] = cred;
          parms[1] = uid;
          parms[2] = new Integer(view);
          parms[3] = filter;
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 12; the int view is boxed into slot 2, and the UamsObjectView filter goes into
          // slot 3.
          request.setMethodId(12);
          try{
            return (  mellano.uams.UamsObject)handleRequest(request);
          } catch(mellano.uams.UamsNotFoundException e){
            throw e;
          } catch(mellano.uams.UamsNotActiveException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public void setObject(Object cred, mellano.uams.UamsObject entry, int updateFlag) throws mellano.uams.UamsNotFoundException, mellano.uams.UamsVerificationException, mellano.uams.UamsNotActiveException, mellano.uams.UamsException{
          Object[] parms = new Object[3];
          parms[0] = cred;
          parms[1] = entry;
          parms[2] = new Integer(updateFlag);
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          request.setMethodId(13);
          // Method 13 has the same three-slot layout as addObject, method 3, so only its number
          // separates the two; the reply payload is discarded.
          try{
            handleRequest(request);
            return;
          } catch(mellano.uams.UamsNotFoundException e){
            throw e;
          } catch(mellano.uams.UamsVerificationException e){
            throw e;
          } catch(mellano.uams.UamsNotActiveException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }


      public mellano.uams.UamsObject newObject(Object cred, java.lang.String type, int defaultValuesFlag) throws mellano.uams.UamsIllegalArgumentException, mellano.uams.UamsException{
          Object[] parms = new Object[3];
          parms[0] = cred;
          parms[1] = type;
          parms[2] = new Integer(defaultValuesFlag);
          UamsDataManagerRequest request = new UamsDataManagerRequest(parms);
          // Method 14 is the shortest newObject: three slots, with the flag boxed as an Integer in
          // slot 2.
          request.setMethodId(14);
          try{
            return (  mellano.uams.UamsObject)handleRequest(request);
          } catch(mellano.uams.UamsIllegalArgumentException e){
            throw e;
          } catch(mellano.uams.UamsException e){
            throw e;
          } catch(Exception e){
            throw new RuntimeException(e.toString());
          }
      }

    } // end of serviceImpl
}
