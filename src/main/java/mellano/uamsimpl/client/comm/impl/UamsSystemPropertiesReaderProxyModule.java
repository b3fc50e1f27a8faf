/*
 * Client-side module that reads typed system properties from a remote server through an invoker.
 * init creates the service and requires the invoker and service-name settings, activate fetches
 * the remote target, and terminate clears the service and invoker. Each getter builds a
 * UamsSystemPropertiesReaderRequest from its three arguments and a method id from 0 to 9, then
 * runs it through handleRequest. The getters declare no checked exceptions, so every failure,
 * including a UamsException from the server, reaches the caller as a RuntimeException carrying
 * only the original's toString text.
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
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsSystemPropertiesReaderRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSystemPropertiesReaderResponse;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;

public class UamsSystemPropertiesReaderProxyModule extends UamsAbstractModule{
	
	private static final String timeLable="Thu Aug 14 18:05:52 IDT 2003";
	/**
	 * This is proxy module for the UamsSystemPropertiesReader service
	 * to the application it will appear as it is the real service
	 */
	public static final String PN_INVOKER="invoker.class";
	/**
	 * Required property naming the remote service; init throws UamsConfigurationException when it
	 * is absent.
	 */
	public static final String PN_SERVICE_NAME="servicename";

	protected UamsRemoteTarget m_target=null;
	protected UamsRemoteServiceInvoker remoteInvoker=null;
	protected String serviceName=null;
	protected UamsService service=null;

	public UamsSystemPropertiesReaderProxyModule() 
	{
		
	}
	
	protected UamsService createService(){
		return new UamsSystemPropertiesReaderProxyModule_serviceImpl();
	}
	
	public void init(
		UamsModuleManagmentContext ctx,
		UamsConfigProperties config)
		throws UamsOperationException 
	{
		// Created in init, so getService returns null before init and after terminate.
		service=createService();
		
		String invokerName=config.getString(PN_INVOKER, null);
		if(invokerName!=null)
		{
			remoteInvoker=(UamsRemoteServiceInvoker)ctx.lookup(invokerName);
			// A name the context cannot resolve gives UamsOperationException; a missing name gives
			// UamsConfigurationException below.
			if(remoteInvoker==null){
				throw new UamsOperationException(
					new StringBuffer("invoker not found: ").append(invokerName).toString());
			}
		}
		else{
			throw new UamsConfigurationException("not configured: "+PN_INVOKER);
		}

		serviceName=config.getString(PN_SERVICE_NAME, null);
		if(serviceName==null){
			throw new UamsConfigurationException("not configured: "+PN_SERVICE_NAME);
		}
	}

	/**
	 * activate
	 * @throws UamsOperationException
	 */
	public void activate() throws UamsOperationException
	{
		super.activate();
		try
		{
			// Requires init to have set remoteInvoker; the resulting target is passed with every
			// request.
			m_target=remoteInvoker.getRemoteTarget(serviceName);
		} catch (UamsConfigurationException ex) 
		{
			throw ex;
		}
	}

	/**
	 * introduce
	 */
	public UamsModuleDescriptor introduce()
	{
		return null; 
	}

	/**
	 * terminate
	 */
	public void terminate()
	{
		service=null;
		remoteInvoker=null;
	}

	/**
	 * getService
	 */
	public UamsService getService()
	{
		return service;
	}
	 
	protected class UamsSystemPropertiesReaderProxyModule_serviceImpl
		implements UamsSystemPropertiesReader, UamsService{

		/**
		 * Do the actual remote invoke and handle internal exceptions
		 */
		protected Object handleRequest(UamsSystemPropertiesReaderRequest request)
			throws UamsException
		{
			UamsGenericResponse response=null;
			response=remoteInvoker.invoke(request,m_target);
			// Checked before the response cast, so an error response becomes a
			// UamsOperationException with code 3 and its message rather than a ClassCastException.
			if(response instanceof UamsErrorResponse){
				throw new UamsOperationException(
					3, ((UamsErrorResponse)response).getMessage());
			}
				
			UamsAbstractAppResponse appResponse=
				(UamsSystemPropertiesReaderResponse)response;

			// A failure payload is rethrown when it is a UamsException and otherwise wrapped using
			// its toString text; the getters below then turn either into a RuntimeException.
			if(appResponse.UAMS_FAILURE){
				Object exObject=appResponse.getResponse();
				if(exObject instanceof UamsException){
					throw (UamsException)exObject;
				}
				else{
					throw new UamsOperationException(
						3, exObject.toString());
				}
			}
			return appResponse.getResponse();
		}

		public boolean[]getBooleanArray(Object arg0, String arg1, boolean[] arg2)
		{
			Object args[]=new Object[]{arg0, arg1, arg2};
			UamsSystemPropertiesReaderRequest request=
				new UamsSystemPropertiesReaderRequest(args);
			// Ids follow the order of the getters in this class: 0 boolean array, 1 boolean, 2
			// object array, 3 string, 4 string array, 5 int array, 6 int, 7 object, 8 float, 9
			// float array.
			request.setMethodId(0);
			boolean[] result;
			try{
				result=
					(boolean[])this.handleRequest(request);
			}catch(Exception e){
				// Catching Exception also catches UamsException, so server-side errors lose their
				// type here; the RuntimeException keeps only the original's toString text.
				throw new RuntimeException(e.toString());
			}
			return result;
		}

		public boolean getBoolean(Object arg0, String arg1, boolean arg2)
		{
			// The primitive third argument is boxed so that it fits in the Object argument array.
			Object args[]=new Object[]{arg0, arg1, new Boolean(arg2)};
			UamsSystemPropertiesReaderRequest request=
				new UamsSystemPropertiesReaderRequest(args);
			request.setMethodId(1);
			boolean result;
			try{
				// Unboxing needs a Boolean result. A null result throws NullPointerException and
				// any other type throws ClassCastException; both are caught below and rethrown as
				// RuntimeException.
				result=((Boolean)this.handleRequest(request)).booleanValue();
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}

		public Object[]getObjectArray(Object arg0, String arg1, Object[] arg2)
		{
			Object args[]=new Object[]{arg0, arg1, arg2};
			UamsSystemPropertiesReaderRequest request=
				new UamsSystemPropertiesReaderRequest(args);
			request.setMethodId(2);
			Object[] result;
			try{
				// Array results are cast to the exact array type; a null result passes through as
				// null.
				result=
					(Object[])this.handleRequest(request);
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}

		public String getString(Object arg0, String arg1, String arg2)
		{
			Object args[]=new Object[]{arg0, arg1, arg2};
			UamsSystemPropertiesReaderRequest request=
				new UamsSystemPropertiesReaderRequest(args);
			request.setMethodId(3);
			String result;
			try{
				result=
					(String)this.handleRequest(request);
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}

		public String[]getStringArray(Object arg0, String arg1, String[] arg2)
		{
			Object args[]=new Object[]{arg0, arg1, arg2};
			UamsSystemPropertiesReaderRequest request=
				new UamsSystemPropertiesReaderRequest(args);
			request.setMethodId(4);
			String[] result;
			try{
				result=
					(String[])this.handleRequest(request);
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}

		public int[]getIntArray(Object arg0, String arg1, int[] arg2)
		{
			Object args[]=new Object[]{arg0, arg1, arg2};
			UamsSystemPropertiesReaderRequest request=
				new UamsSystemPropertiesReaderRequest(args);
			request.setMethodId(5);
			int[] result;
			try{
				result=
					(int[])this.handleRequest(request);
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}

		public int getInt(Object arg0, String arg1, int arg2)
		{
			// Boxed into an Integer for the argument array; the reply must also be an Integer for
			// the unboxing cast to succeed.
			Object args[]=new Object[]{arg0, arg1, new Integer(arg2)};
			UamsSystemPropertiesReaderRequest request=
				new UamsSystemPropertiesReaderRequest(args);
			request.setMethodId(6);
			int result;
			try{
				result=((Integer)this.handleRequest(request)).intValue();
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}

		public Object getObject(Object arg0, String arg1, Object arg2)
		{
			Object args[]=new Object[]{arg0, arg1, arg2};
			UamsSystemPropertiesReaderRequest request=
				new UamsSystemPropertiesReaderRequest(args);
			request.setMethodId(7);
			Object result;
			try{
				// The cast to Object always succeeds, so only exceptions from handleRequest itself
				// reach the catch.
				result=
					(Object)this.handleRequest(request);
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}

		public float getFloat(Object arg0, String arg1, float arg2)
		{
			// Boxed as a Float. A reply of another numeric type, such as Double, still fails the
			// cast to Float.
			Object args[]=new Object[]{arg0, arg1, new Float(arg2)};
			UamsSystemPropertiesReaderRequest request=
				new UamsSystemPropertiesReaderRequest(args);
			request.setMethodId(8);
			float result;
			try{
				result=((Float)this.handleRequest(request)).floatValue();
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}

		public float[]getFloatArray(Object arg0, String arg1, float[] arg2)
		{
			Object args[]=new Object[]{arg0, arg1, arg2};
			UamsSystemPropertiesReaderRequest request=
				new UamsSystemPropertiesReaderRequest(args);
			request.setMethodId(9);
			float[] result;
			try{
				result=
					(float[])this.handleRequest(request);
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}
	}
}
