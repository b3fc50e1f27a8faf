/*
 * Runs a servlet login flow through four services that init looks up by their configured names: a
 * system-properties reader, a data collector, a login SP and a ticket marker. The inner service
 * gathers login input from the request through the collector and passes it to the login SP. Then,
 * by the status of the returned context, it either writes the ticket to the response through the
 * marker or stores continuation, failure or rejection details in the context's profile. The inner
 * service uses the module's fields directly, so init must finish before any login or ticket call.
 * terminate drops the collector, login SP and service references.
 */
package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.servlet.ServletLoginService;
import mellano.uams.login.servlet.UamsDataCollector;
import mellano.uams.login.servlet.UamsMarker;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.FailureReason;
import mellano.uamsimpl.shared.login.RejectReason;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;

import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Each lookup in init casts the service found under a configured name to the interface this module
 * expects.
 */
public class ServletLoginModule extends UamsAbstractModule {

   //***********************************************************************
   // Constants
   //***********************************************************************
   public static final String
      /** service supplying the login SP */
      PN_LOGINSP_SERVICE        = "servlet.loginsp.service",
      /** information key for the interaction result */
      INTERACT_DATA_KEY      = "interactData";

   //***********************************************************************
   // Attributes
   //***********************************************************************

   protected String PN_UAMS_PROPS_READER = "servlet.datacollector.syspropsreader";
   
   /** the data collector session */
   protected UamsDataCollector dataCollector = null;
   
   /** the marker for reading and setting the ticket */
   protected UamsMarker marker = null;
   
   /** the login SP*/
   protected UamsLoginSP loginSP = null;
   
   /**
    * Used only in init, to read the locale settings.
    */
   protected UamsSystemPropertiesReader propsReaderService = null;

   /** the locale for interpreting failure reasons */
   protected Locale locale = Locale.getDefault();
   
   /** context returned when the login fails (status 3) */
   protected static UamsLoginContext failureCtx = new UamsLoginContext(){
		// One static instance is shared by every module and returned on collector errors or an
		// unusable continuation; its null profile means no message can be stored in it.
		public int getStatus(){ return UamsLoginContext.FAILURE; }
		public int getAuthLevel(){ return 0; }
		public long getUserStatus(){ return 0; }
		public String getTicket(){ return null; }
		public Hashtable getProfile(){ return null; }
   };

   /** the logic implementation */
   protected UamsService loginSService = createService();

   //***********************************************************************
   // Methods
   //***********************************************************************
   
   protected SLoginService createService() {
      // Called from a field initializer, so it runs before any subclass constructor body; an
      // override must not rely on subclass fields set there.
      return new SLoginService();
   }

	/**
	 * No descriptor is supplied; callers get null.
	 */
	public UamsModuleDescriptor introduce(){
		return null;
	}

   /**
    * Initialize this module.  The provided configuration properties help to
    * locate all the neccesary services.
    * @param mmc an access point to services provided by the module manager
    * @param cp configuration properties, not including keys for provided
    *   services
    */
   public void init(UamsModuleManagmentContext mmc, UamsConfigProperties cp)
   throws UamsOperationException {
      String name;

      // Each name is resolved in turn, and the first missing key or service throws, which leaves
      // every later field null.
      name = cp.getString(PN_UAMS_PROPS_READER, null);
      if (name == null) {
         throw new UamsConfigurationException("not configured: "+PN_UAMS_PROPS_READER);
      }
      propsReaderService = (UamsSystemPropertiesReader)mmc.lookup(name);
      if (propsReaderService == null) {
         throw new UamsOperationException("PropsReaderService service not found: "+
            name);
      }
      name = cp.getString("servlet.login.datacollector.interactive.service", null);
      if (name == null) {
         throw new UamsConfigurationException("not configured: "+
            "servlet.login.datacollector.interactive.service");
      }
      dataCollector = (UamsDataCollector)mmc.lookup(name);
      if (dataCollector == null) {
         throw new UamsOperationException("DataCollector service not found: "+
            name);
      }

      name = cp.getString(PN_LOGINSP_SERVICE, null);
      if (name == null) {
         throw new UamsOperationException("not configured: "+PN_LOGINSP_SERVICE);
      }
      loginSP = (UamsLoginSP)mmc.lookup(name);
      if (loginSP == null) {
         throw new UamsOperationException("LoginSP service not found: "+name);
      }
      
      name = cp.getString("servlet.login.marker.service", null);
      if (name == null) {
         throw new UamsConfigurationException("not configured: "+
            "servlet.login.marker.service");
      }
      marker = (UamsMarker)mmc.lookup(name);
      if (marker == null) {
         throw new UamsOperationException("Marker service not found: "+name);
      }
      
      //get the locale for the server:
      String langName = propsReaderService.getString(null, "servlet.locale.language",null);
      String countryName = propsReaderService.getString(null, "servlet.locale.country",null);
      if (langName!= null && countryName != null)
      	locale = new Locale(langName, countryName);
   	
   }
   
   /**
    * After this, getService returns null; marker and propsReaderService keep their references.
    */
   public void terminate() throws UamsOperationException {
      dataCollector = null;
   
      loginSP = null;
      
   	loginSService = null;
   }
   
	public UamsService getService(){
		return loginSService;
	}



   /** The SLoginService provides the servlet logic */
    
   protected class SLoginService
     implements ServletLoginService, UamsService {
      
      public SLoginService(){
      }
      
      /**
       * With no ticket on the request, the result is false and the login SP is not consulted.
       */
      public boolean isValidTicket(ServletRequest req ,
                                   ServletResponse res )
      throws UamsOperationException {
       
         String ticket = marker.getTicket(req);
         if (ticket == null)
         	return false;
         return loginSP.isValidTicket(ticket);
      }
          
      
      /**
       * First step of a login. It returns failureCtx if collection throws, null if the collector
       * yields no data, and otherwise the login SP's context with its profile filled in according
       * to its status.
       */
      public UamsLoginContext login(ServletRequest req ,
                                                     ServletResponse res ) {
                                             	
         UamsLoginInputData inData = null;
         Object markerSession = null;
        	try{
        		// The collector reads the request; a null result is passed on as a null return
        		// rather than a failure context.
        		UamsLoginInputData uamsInData = dataCollector.collectLoginData(req,res);
				if (uamsInData!= null){
			 		// The client address comes from the servlet request itself, not from the
			 		// collected data.
			 		inData = new LoginInputData(
							uamsInData.getName(),
							uamsInData.getCredential(),
							uamsInData.getTarget(),
							uamsInData.getRequestedFlags(),
							req.getRemoteHost() ,
							uamsInData.getAccessPointHost() ,			
							uamsInData.getIndata() );
				}
			}catch (UamsOperationException e){
				String msg = UamsException.getNestedMessage("failed: ", e);
				System.out.println(msg);
				return failureCtx;				
			}
		 
		if (inData == null) 
			return null;
			
		System.out.println("Login: non-null input");
		
		 // A null context tells the login SP that a new login is starting.
		 UamsLoginSPResponse uamsRet = loginSP.login(null , inData);
			UamsLoginContext loginCtx = uamsRet.getLoginCtx();
			
			switch (loginCtx.getStatus()){
			case UamsLoginContext.COMPLETE: //got a ticket
					// COMPLETE is the only status that puts a ticket on the response.
					String theTicket = uamsRet.getLoginCtx().getTicket();
					marker.setTicket(res, theTicket);
					
				break;
							
			case UamsLoginContext.CONTINUE_NEEDED: // interaction needed
					// The interaction data is placed in the profile under INTERACT_DATA_KEY for
					// the caller. If the data or the profile is missing, failureCtx is returned
					// instead.
					Object contData = uamsRet.getInteractionData();
					if (contData == null){
						System.out.println(">>>>> Unknown continue type for user : "+inData.getName());
						loginCtx = failureCtx;
						break;
					}
					//place the returned obj into the loginCtx's profile
					Hashtable profile =  loginCtx.getProfile();
					//check for profile NULL
					if (profile == null){
						System.out.println(">>>>> Profile missing for : "+inData.getName()+
						"\n >> Check server profile service conf.");
						loginCtx = failureCtx;
						break;
					}
					//at this stage it all should be OK
					//put here the current information about "interactData"
					profile.put(INTERACT_DATA_KEY, contData);
				break;
			
			
			case UamsLoginContext.FAILURE: // failed
				String failureText = null;
				// Here the interaction data is cast to FailureReason, and its message is localized
				// with the module locale.
				failureText = ((FailureReason)uamsRet.getInteractionData()).getMessage(locale);
				Hashtable pro =  loginCtx.getProfile();
				// With no profile, the context is returned as it is, without the message.
				if (pro == null){
					System.out.println("error");
					break;
				}
				pro.put("FailureErrorMessage", failureText);
			
				break;
			case UamsLoginContext.REJECTED: // rejected
					// A rejection stores the localized text and whether it is fatal, as a Boolean
					// under "IsFatal", so the caller can decide whether to retry.
					RejectReason reason = (RejectReason)uamsRet.getInteractionData();
					String errorText = reason.getMessage(locale);
					Hashtable pro2 =  loginCtx.getProfile();
					if (pro2 == null){
						System.out.println("error");
						break;
					}
					pro2.put("RejectErrorMessage", errorText);
					pro2.put("IsFatal", new Boolean(reason.isFatal()));
					break;
			default:	System.out.println("In default, ctx is : "+loginCtx.getStatus());
						break;
			} 
		
		System.out.println("Returnning ctx");
		return loginCtx;
    }
    
    
	 /**
	  * Continuation step. The earlier context is handed to both the collector and the login SP, so
	  * the SP can resume the same login; result handling matches the first step.
	  */
	 public UamsLoginContext login(UamsLoginContext ctx,
	 									ServletRequest req ,
      									ServletResponse res ) {
      	UamsLoginInputData inData = null;
     	Object markerSession = null;
       	try {
    		UamsLoginInputData uamsInData = dataCollector.collectLoginData(ctx,req,res);
			if (uamsInData!= null){
			 		inData = new LoginInputData(
							uamsInData.getName(),
							uamsInData.getCredential(),
							uamsInData.getTarget(),
							uamsInData.getRequestedFlags(),
							req.getRemoteHost() ,
							uamsInData.getAccessPointHost() ,			
							uamsInData.getIndata() );
			}
		}catch (UamsOperationException e){
			String msg = UamsException.getNestedMessage("failed: ", e);
			System.out.println(msg);
			return failureCtx;		
		}
				
		if (inData == null) 
    		return null;        		
    				
    	UamsLoginSPResponse uamsRet = loginSP.login(ctx , inData);
		UamsLoginContext loginCtx = uamsRet.getLoginCtx();
			switch (loginCtx.getStatus()){
				case UamsLoginContext.COMPLETE: //got a ticket
						String theTicket = uamsRet.getLoginCtx().getTicket();
						marker.setTicket(res, theTicket);
						
					break;
								
				case UamsLoginContext.CONTINUE_NEEDED: // interaction needed
						Object contData = uamsRet.getInteractionData();
						if (contData == null){
							System.out.println(">>>>> Unknown continue type for user : "+inData.getName());
							loginCtx = failureCtx;
							break;
						}
						//place the returned obj into the loginCtx's profile
						Hashtable profile =  loginCtx.getProfile();
						//check for profile NULL
						if (profile == null){
							System.out.println(">>>>> Profile missing for : "+inData.getName()+
							"\n >> Check server profile service conf.");
							loginCtx = failureCtx;
							break;
						}
						//at this stage it all should be OK
						//put here the current information about "interactData"
						profile.put(INTERACT_DATA_KEY, contData);
					break;
				
				case UamsLoginContext.FAILURE: // failed
					String failureText = null;
					// The failure detail may be a FailureReason, which gives a localized message,
					// or a UamsException, whose toString is stored.
					if (uamsRet.getInteractionData() instanceof FailureReason)
						failureText = ((FailureReason)uamsRet.getInteractionData()).getMessage(locale);
					else
						failureText = ((UamsException)uamsRet.getInteractionData()).toString();
					Hashtable pro =  loginCtx.getProfile();
					if (pro == null){
						System.out.println("error");
						break;
					}
					pro.put("FailureErrorMessage", failureText);
					break;
				case UamsLoginContext.REJECTED: // rejected
						RejectReason reason = (RejectReason)uamsRet.getInteractionData();
						String errorText = reason.getMessage(locale);
						Hashtable pro2 =  loginCtx.getProfile();
						if (pro2 == null){
							System.out.println("error");
							break;
						}
						pro2.put("RejectErrorMessage", errorText);
						pro2.put("IsFatal", new Boolean(reason.isFatal()));
						break;
				default:	System.out.println("In default, ctx is : "+ctx.getStatus());
							break;
			} 
		return loginCtx;
	}
    
    
    /**
     * The ticket is removed from the response before the login SP is told, and the result of this
     * call is the login SP's answer.
     */
    public boolean logout(ServletResponse res, String ticket){
    	//call marker.removeTicket
    	marker.removeTicket(res, ticket);
    	
    	//call loginSP logout
		return loginSP.logout(ticket);	
    }
    
    /**
     * Reads the ticket through the same marker that set it, with no validation.
     */
    public String getTicket(ServletRequest req){
    	return marker.getTicket(req);
    }
	}
}
