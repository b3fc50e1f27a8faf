/*
 * Reads a configured list of "transport:handler" class-name pairs in init and, in activate, wires
 * each handler into its transport by reflection. For each pair, the transport class is loaded and
 * its static setServerRequestHandler method taking a UamsRequestHandler is looked up, and the
 * handler class is created with its no-argument constructor and passed to that method. init must
 * run before activate, because activate walks the list that init stored. A failure stops the loop,
 * so pairs before the failing one stay wired.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

import java.lang.reflect.Method;
import java.util.StringTokenizer;

/**
 * Class HandlersLoadModule 
 */
public class HandlersLoadModule extends UamsAbstractModule
{
  /**
   * Splits each configured entry into transport class name and handler class name, e.g.
   * "a.Transport:b.Handler" gives "a.Transport" and "b.Handler".
   */
  public static final String REQUEST_HANDLER_DELIMITER = ":";
  public static final String PN_HANDLERS = "request_handlers";

  /**
   * Fallback handed to the config lookup for request_handlers; it is null here.
   */
  protected String[] DEFAULT_HANDLERS = null;

  protected String[] handlersList = null;
  /**
   * Method name looked up on each transport class; because activate invokes it with a null target,
   * it has to be a static method.
   */
  protected String SET_HANDLER_METHOD_NAME = "setServerRequestHandler";

  public UamsModuleDescriptor introduce()
  {
    return null;
  }

  /**
   * @see UamsAbstractModule#init(UamsModuleManagmentContext,
   *      UamsConfigProperties)
   */
  public void init(UamsModuleManagmentContext context, UamsConfigProperties config)
    throws UamsOperationException
  {
    // Only stores the list that activate iterates; nothing is wired yet.
    this.handlersList = config.getStringArray(PN_HANDLERS, DEFAULT_HANDLERS);
  }

  /**
   * for every handler the appropriate func is retrieved through reflection and
   * invoked. The handler itself is instantiated through reflection
   */
  public void activate() throws UamsOperationException
  {
    super.activate();

    try {
      for (int i = 0; i < handlersList.length; i++) {
        // An entry without a second part makes nextToken throw NoSuchElementException, which the
        // catch below turns into a UamsOperationException.
        StringTokenizer st = new StringTokenizer(handlersList[i], REQUEST_HANDLER_DELIMITER);
        String transportClass = st.nextToken(); // in
        // this
        // case
        // this
        // may
        // be
        // the
        // server_transport
        // class
        // name
        String handlerClass = st.nextToken();
        Class c = Class.forName(transportClass);
        // The parameter type is resolved once and cached in the static field; getMethod matches
        // the exact declared parameter type, so the setter must be declared with
        // UamsRequestHandler as its parameter.
        Method m = c.getMethod(SET_HANDLER_METHOD_NAME, new Class[] {requestHandlerClass==null?(requestHandlerClass =classForName("mellano.uamsimpl.shared.comm.generic.UamsRequestHandler")):requestHandlerClass});
        UamsRequestHandler handler = (UamsRequestHandler)Class.forName(handlerClass).newInstance();
        // The null target calls the setter statically; a transport that has only an instance
        // method of that name fails here.
        m.invoke(null, new Object[] {handler});

      }
    }
    catch (Exception e) {
      // The nested message is printed to standard output and then rethrown as a
      // UamsOperationException.
      String s = UamsException.getNestedMessage("failed: ", e);
      System.out.println(s);
      throw new UamsOperationException(s);
    }
  }

  /**
   * @see UamsModule#terminate()
   */
  public void terminate() throws UamsOperationException
  {
  }

  public UamsService getService()
  {
    return null;
  }
  
  /**
   * Filled lazily on first use in activate and shared by all instances of the module.
   */
  static Class requestHandlerClass;
  static Class classForName(String name){
  	try{
  		return Class.forName(name);
  	}catch(ClassNotFoundException x){
  		// NoClassDefFoundError is an Error, not an Exception, so when this is thrown inside
  		// activate it passes the catch there and leaves activate as is.
  		throw new NoClassDefFoundError(x.getMessage());
  	}
  }
}
