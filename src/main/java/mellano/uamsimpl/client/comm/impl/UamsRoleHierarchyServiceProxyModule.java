/*
 * Client-side module that presents a role hierarchy service whose role queries run on a remote
 * server. init creates the service object and requires both the invoker module name and the remote
 * service name in configuration, with no defaults. activate then asks the invoker for the remote
 * target. Each service method packs its arguments into a UamsRoleHierarchyServiceRequest with a
 * numeric method id and sends it through handleRequest, which relies on the invoker and target set
 * up by init and activate.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsRoleHierarchyServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsRoleHierarchyServiceResponse;

public class UamsRoleHierarchyServiceProxyModule extends UamsAbstractModule{
	
	private static final String timeLable="Sun Dec 07 17:30:26 IST 2003";
	public static final String PN_INVOKER="invoker.class";
	public static final String PN_SERVICE_NAME="servicename";

	protected UamsRemoteTarget m_target=null;
	protected UamsRemoteServiceInvoker remoteInvoker=null;
	protected String serviceName=null;
	protected UamsService service=null;

	public UamsRoleHierarchyServiceProxyModule() 
	{
		
	}
	
	protected UamsService createService(){
		return new UamsRoleHierarchyServiceProxyModule_serviceImpl();
	}
	
	public void init(
		UamsModuleManagmentContext ctx,
		UamsConfigProperties config)
		throws UamsOperationException 
	{
		// Created here rather than in the constructor, so getService returns null until init runs
		// and again after terminate.
		service=createService();
		
		String invokerName=config.getString(PN_INVOKER, null);
		if(invokerName!=null)
		{
			remoteInvoker=(UamsRemoteServiceInvoker)ctx.lookup(invokerName);
			// A configured name that the context cannot resolve is reported as an operation
			// failure, while a missing name is reported as a configuration error below.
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
			// Needs init to have set remoteInvoker; the target obtained here is sent with every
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
		// Both references are cleared, so calls made after terminate through a previously obtained
		// service object throw NullPointerException when they reach the invoker.
		remoteInvoker=null;
	}

	/**
	 * getService
	 */
	public UamsService getService()
	{
		return service;
	}
	 
	protected class UamsRoleHierarchyServiceProxyModule_serviceImpl
		implements UamsRoleHierarchyService, UamsService{

		/**
		 * Do the actual remote invoke and handle internal exceptions
		 */
		protected Object handleRequest(UamsRoleHierarchyServiceRequest request)
			throws UamsException
		{
			UamsGenericResponse response=null;
			response=remoteInvoker.invoke(request,m_target);
			// Checked before the cast below, so an error response becomes a UamsOperationException
			// carrying its message rather than a ClassCastException.
			if(response instanceof UamsErrorResponse){
				throw new UamsOperationException(
					3, ((UamsErrorResponse)response).getMessage());
			}
				
			UamsAbstractAppResponse appResponse=
				(UamsRoleHierarchyServiceResponse)response;

			// On failure the payload is rethrown if it is a UamsException; any other payload is
			// wrapped using its toString text.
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
		public boolean isInRole(Object arg0, UamsRolePlayer player, String arg2)
			throws UamsException 
		{
			Object args[]=new Object[]{arg0, player, arg2};
			UamsRoleHierarchyServiceRequest request=
				new UamsRoleHierarchyServiceRequest(args);
			// Method ids tell the four operations apart: 0 is getRoles by name, 1 is isInRole by
			// player, 2 is getRoles by player and 3 is isInRole by name.
			request.setMethodId(1);
			boolean result;
			try{
				// UamsExceptions pass straight through. Anything else, such as a
				// ClassCastException when the result is not a Boolean or a NullPointerException
				// when it is null, becomes a RuntimeException holding only the original's toString
				// text.
				result=((Boolean)this.handleRequest(request)).booleanValue();
			}catch(UamsException e){
				throw e;
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}

		public UamsEnumeration getRoles(Object arg0, UamsRolePlayer player)
			throws UamsException 
		{
			Object args[]=new Object[]{arg0, player};
			UamsRoleHierarchyServiceRequest request=
				new UamsRoleHierarchyServiceRequest(args);
			request.setMethodId(2);
			UamsEnumeration result;
			try{
				// A null result is returned as null here, unlike the boolean methods, where it
				// ends in a RuntimeException.
				result=(UamsEnumeration)this.handleRequest(request);
			}catch(UamsException e){
				throw e;
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}

		public UamsEnumeration getRoles(Object arg0, String arg1)
			throws UamsException 
		{
			Object args[]=new Object[]{arg0, arg1};
			UamsRoleHierarchyServiceRequest request=
				new UamsRoleHierarchyServiceRequest(args);
			request.setMethodId(0);
			UamsEnumeration result;
			try{
				result=(UamsEnumeration)this.handleRequest(request);
			}catch(UamsException e){
				throw e;
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}

		public boolean isInRole(Object arg0, String arg1, String arg2)
			throws UamsException 
		{
			Object args[]=new Object[]{arg0, arg1, arg2};
			UamsRoleHierarchyServiceRequest request=
				new UamsRoleHierarchyServiceRequest(args);
			request.setMethodId(3);
			boolean result;
			try{
				result=((Boolean)this.handleRequest(request)).booleanValue();
			}catch(UamsException e){
				throw e;
			}catch(Exception e){
				throw new RuntimeException(e.toString());
			}
			return result;
		}
	}
}
