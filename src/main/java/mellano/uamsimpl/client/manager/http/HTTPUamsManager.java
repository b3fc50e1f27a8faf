package mellano.uamsimpl.client.manager.http;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uamscore.io.ClassFilterObjectInputStream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * UamsManager which communicates the manager methods to a manager
 * running on one URL.  This manager passes methods from
 * the manager interface to the HTTP interfaced manager on the other side.  The
 * works with a parallel manager servlet that returns results of the
 * manager to this manager which passes them up.
 */
public class HTTPUamsManager implements UamsManager
 {  
  //****************************************
  //Constants
  //****************************************
  public final static int    FAIL_STATUS = 0;
  public final static int    SUCCESS_STATUS = 1;
  public final static int    NOT_FOUND_STATUS = 2;
  public final static int    DUPLICATION_STATUS = 3;
  public final static int    NOT_VERIFIED_STATUS = 4;
  public final static int    UAMS_FAIL_STATUS = 5;
  public final static String DEFAULT_MANAGER_URL
  ="http://localhost:7001/UamsWebApp/UamsObjectManagerServlet";
  public final static String PN_HTTP_MANAGER_URL = "httpmanager.servlet.url";
  public final static String PN_HTTP_MANAGER_TARGET = "httpmanager.servlet.target";
  
  //****************************************
  //Attributes
  //****************************************
  protected String urlStr
  = DEFAULT_MANAGER_URL;
  
  protected String targetStr = null;
  
  protected Hashtable props = null;
  
  //****************************************
  //Methods
  //****************************************
  public HTTPUamsManager(){
    super();
    //do a bit of reading from the property values to get the URL address
    urlStr = UamsSystem.getProperty(PN_HTTP_MANAGER_URL, DEFAULT_MANAGER_URL);
    targetStr = UamsSystem.getProperty(PN_HTTP_MANAGER_TARGET, null);
  }
  
  public HTTPUamsManager(String _url){
    super();
    //need some verification to _url, not just blindly set it. !!!
    if (_url != null)
      urlStr = _url;
  }
  
  public HTTPUamsManager(String _url,Hashtable props){
    this(_url);
    this.props = props;
  }
  
   /**
    * Get a session from the manager.  Such a session is used for all
    * manager activities, within the scope of the session as long
    * as the session is opened (see <code>open</code>).
    * @param principal a UamsSP wrapper to the current user whose rights are to 
    *        be used in the requested manager operations.
    */
 public Object openUamsSession(Principal principal)
  throws UamsException {
       return principal;
  }


  /**
    * Close a session which should be used for no further purposes.
    * @param session an uams session that should no longer be used.
    */
  public  void closeUamsSession(Object session)
  throws UamsException{
    //do we need to save something on the client side to close here? !!!
  }
  
  //*************************************************
  // Role management 
  //****************************************************
  public  void addRole(Object session, UamsRole role)
    throws UamsDuplicationException, UamsVerificationException,
      UamsException{    
    closeResponse(connect("add",session,"role",role, null, 0));
  }
  
  public  void removeRole(Object session, Principal name)
    throws UamsNotFoundException, UamsException{
    	removeRole(session, name.getName());  
    }
  
  public  void removeRole(Object session, String name)
    throws UamsNotFoundException, UamsException{    
    closeResponse(connect("del",session,"role",new UamsRoleImpl(name), null, 0));
  }
  
  public  UamsRole getRole(Object session, Principal name)
    throws UamsNotFoundException, UamsException {
    	return getRole(session, name.getName());
    }
  
  public  UamsRole getRole(Object session, String name)
    throws UamsNotFoundException, UamsException {
    URLConnection conn = connect("get",session,"role",new UamsRoleImpl(name), null, 0);
    ObjectInputStream ois = null;
    try{
      ois = new ClassFilterObjectInputStream(conn.getInputStream());
      UamsRole role = (UamsRole)ois.readObject();
      ois.close();
    
      return role;
    } catch (Exception ex){
      closeResponse(conn);
      String errMsg = UamsException.getNestedMessage("HTTPObjectManager error: ", ex);
      throw new UamsOperationException(errMsg);
    }
  }
  
  public  void setRole(Object session, UamsRole role)
    throws UamsNotFoundException, UamsException{
    closeResponse(connect("set",session,"role",role, null, 0));
  }
  
  public  UamsEnumeration getRoles(Object session , String filter, long max)
    throws UamsException{
    URLConnection conn = connect("enum",session,"role",new UamsRoleImpl("enum"), filter, (int)max);
    ObjectInputStream ois = null;
    try{
      ois = new ClassFilterObjectInputStream(conn.getInputStream());
      UamsEnumeration enumeration = (UamsEnumeration)ois.readObject();
      ois.close();
    
      return enumeration; 
    } catch (Exception ex){
      closeResponse(conn);
      String errMsg = UamsException.getNestedMessage("HTTPObjectManager error: ", ex);
      System.out.println(errMsg);
      throw new UamsOperationException(errMsg);
    }
  }
  
  //************************************************
  //User management
  //******************************************************
  public  void addUser(Object session, UamsUser user)
    throws UamsDuplicationException, UamsVerificationException,
      UamsException{    
    closeResponse(connect("add",session,"user",user, null,0));
  }
  
  public  void removeUser(Object session, String name)
    throws UamsNotFoundException, UamsException{    
    closeResponse(connect("del",session,"user",new UamsUserImpl(name), null, 0));
  }
  
  public  void removeUser(Object session, Principal name)
    throws UamsNotFoundException, UamsException{ 
    	removeUser(session, name.getName());
    }
  
  public  UamsUser getUser(Object session, String name)
    throws UamsNotFoundException, UamsException {
    URLConnection conn = connect("get",session,"user",new UamsUserImpl(name), null,0);
    ObjectInputStream ois = null;
    try{
      ois = new ClassFilterObjectInputStream(conn.getInputStream());
      UamsUser user = (UamsUser)ois.readObject();
      ois.close();
    
      return user;    
    } catch (Exception ex){
      closeResponse(conn);
      String errMsg = UamsException.getNestedMessage("HTTPObjectManager error: ", ex);
      throw new UamsOperationException(errMsg);
    } 
  }
  
   public  UamsUser getUser(Object session, Principal principal)
    throws UamsNotFoundException, UamsException {
    	return getUser( session, principal.getName());
    }
  
  public  void setUser(Object session, UamsUser user)
    throws UamsNotFoundException, UamsVerificationException, UamsException{    
    closeResponse(connect("set",session,"user",user, null, 0));
  }
  
  public  UamsEnumeration getUsers(Object session , String filter, long max)
    throws UamsException{
    URLConnection conn = connect("enum",session,"user",new UamsUserImpl("enum"), filter, (int)max);
    ObjectInputStream ois = null;
    try{
      ois = new ClassFilterObjectInputStream(conn.getInputStream());
      UamsEnumeration enumeration = (UamsEnumeration)ois.readObject();
      ois.close();
    
      return enumeration; 
    } catch (Exception ex){
      closeResponse(conn);
      String errMsg = UamsException.getNestedMessage("HTTPObjectManager error: ", ex);
      throw new UamsOperationException(errMsg);
    }
  }
  
  /*****************************************************************
   **** additional methods
   *****************************************************************/
   
  private void closeResponse(URLConnection conn) {
    try {
      conn.getInputStream().close();
    } catch (IOException ex) {
      //nothing more to release
    }
  }
  
  //private common methods all manager methods utilize
  private URLConnection getConnection(String str) throws UamsException{
    URL url = null;
    try {
      url = new URL(str);
    } catch (MalformedURLException ex){
      String errMsg = UamsException.getNestedMessage("HTTPUamsManager error: invalid url address.", ex);        
      throw new UamsOperationException(errMsg);  
    }
    URLConnection conn = null;
    try{
      conn = url.openConnection();
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setUseCaches(false);
      conn.setDefaultUseCaches(false);
    } catch (IOException ex){
        String errMsg = UamsException.getNestedMessage("HTTPUamsManager error: failed to open URL connection.", ex);        
        throw new UamsOperationException(errMsg);
    }
    return conn;  
  }
  
  //connect to the server, access the manager with method, passing it the object
  // authenticate as ticket
  private URLConnection connect(String method,
                                Object sessionPrinc,
                                String obj_type,
                                UamsObject UamsObj,
                                String filter,
                                int max)
  throws UamsException {
    URLConnection con = getConnection(urlStr);
    //cast the session as a principle, and get the "profile ticket"
    String ticket = ((Principal)sessionPrinc).getName();
       
    try {
      con.setRequestProperty("UamsTicket", ticket);
      con.setRequestProperty("UamsObjType",obj_type);
      con.setRequestProperty("UamsRequest",method);
      if (filter != null)
        con.setRequestProperty("UamsGetFilter",filter);
      if (max > 0)
        con.setRequestProperty("UamsGetMax",Integer.toString(max));
      //need to add any extra arguments (passed by application)
      if (props != null){
        Enumeration pNames = props.keys();
        while (pNames.hasMoreElements()) {
          String pName = (String)pNames.nextElement();
          if (pName.equals("UamsURL")){
            targetStr = (String)props.get(pName);
            continue;
          }
          con.setRequestProperty(pName, (String)props.get(pName));
        }
      }
      if (targetStr != null)
        con.setRequestProperty("UamsURL", targetStr);
      ObjectOutputStream oos = new ObjectOutputStream(con.getOutputStream());
      if (UamsObj != null){        
        oos.writeObject(UamsObj);   //write the object to the server   
        oos.flush();
        oos.close();
      }    
      con.connect();     
    } catch(IOException ex) {    
      String errMsg = UamsException.getNestedMessage("HTTPObjectManager error: ", ex);
      throw new UamsOperationException(errMsg);
    }
    
    //check the return from the manager connection for an error code and message
    String errStr = null;
    int status = con.getHeaderFieldInt("UamsStatus",UAMS_FAIL_STATUS);
    errStr = con.getHeaderField("UamsErrMessage");
    try {
      checkReturnStatus(status,errStr);
    } catch (UamsException ex) {
      closeResponse(con);
      throw ex;
    }
    
    return con;
  }

  private void checkReturnStatus(int status,String msg)
    throws UamsException{
    switch (status){
      case FAIL_STATUS: 
        throw new UamsOperationException("HTTPUamsManager error: "+msg);
      case SUCCESS_STATUS: 
        return;
      case NOT_FOUND_STATUS: 
        throw new UamsNotFoundException(msg);
      case DUPLICATION_STATUS: 
        throw new UamsDuplicationException(msg);
      case NOT_VERIFIED_STATUS: 
        throw new UamsVerificationException(msg);
      case UAMS_FAIL_STATUS: 
        throw new UamsOperationException(msg);
      default:
        throw new UamsOperationException(
    			"HTTPUamsManager error: unknown return status.");
    }  
  }
 
 }
