/*
 * Carries serialized objects over HTTP. init reads the target URL and a serialization switch from
 * the module configuration, then builds one inner connection service, which getService hands out
 * until terminate clears it. For each exchange a caller opens a new HttpURLConnection with
 * getConnection, writes one request object with sendObject, reads one reply object with
 * receiveObject, and releases the connection with freeConnection. Both directions choose their
 * stream type from the same uamsSerialize flag, so both ends must use one format. The status value
 * is a plain field that callers set and read; the connection code never changes it.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamscore.io.ClassFilterObjectInputStream;
import mellano.uamscore.io.UamsObjectInputStream;
import mellano.uamscore.io.UamsObjectOutputStream;
import mellano.uamsimpl.client.comm.generic.ObjectConnection;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class URLObjectConnModule extends UamsAbstractModule{

  // used to express the URL of the "remote" mellano.uamsimpl.serverside to connect to.
  protected static final String PN_URL = "url";


  /**
   * Should custom UAMS serialization be used instead of java default serialization.
   */
  public static final String PN_UAMS_SERIALIZATION = "uams.serialization";
  /**
   * When the property is absent, both directions use plain Java serialization.
   */
  public static final boolean DEFAULT_UAMS_SERIALIZATION = false;

  // implementation assist

  private URLObjectConnection urlObjectConnection = null;
  /**
   * Set by init from the url property; every getConnection call opens a new connection to this
   * address.
   */
  protected String urlString = null;
  /**
   * Read once in init; chooses the stream pair for both sendObject and receiveObject.
   */
  protected boolean uamsSerialize = false;

  ThreadLocal threadConnection = new ThreadLocal();


  /**
   * A missing url property stops init before the connection object is built, so getService still
   * returns null after that failure.
   */
  public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {

    // get the URL
    urlString = props.getString(PN_URL, null);

    // analyze the URL
    if(urlString == null)
      throw new UamsConfigurationException("URL of UAMS server not defined");

    // check uams serialization switch
    uamsSerialize = props.getBoolean(this.PN_UAMS_SERIALIZATION,DEFAULT_UAMS_SERIALIZATION);
    
    urlObjectConnection = new URLObjectConnection();
  }

  public void activate() throws UamsOperationException {
    super.activate();
  }

  public void terminate(){
    // After this, getService returns null; urlString and the serialization flag keep their values.
    urlObjectConnection = null;
  }

  public UamsModuleDescriptor introduce(){
    return null;
  }

  public UamsService getService(){
    return urlObjectConnection;
  }


  /**
   * One instance serves every caller and keeps no per-connection state apart from the status
   * field, because each connection object is passed back in by the caller.
   */
  private class URLObjectConnection implements ObjectConnection, UamsService{

    protected long connectionStatus = CONNECTION_INIT;

    public URLObjectConnection (){
    }

    public Object getConnection() throws Exception {
      // Each call opens a new connection. The cast means the URL must use an HTTP or HTTPS scheme;
      // any other scheme throws ClassCastException here.
      HttpURLConnection connection = (HttpURLConnection)(new URL(urlString)).openConnection();
      // Output must be enabled before sendObject calls getOutputStream, and caching is turned off
      // so that each reply comes from the server.
      connection.setDoOutput(true);
      connection.setDoInput(true);
      connection.setUseCaches(false);
      // setDefaultUseCaches changes the default for URLConnections created later, not only for
      // this one.
      connection.setDefaultUseCaches(false);
      return connection;
    }

    public String getConnectionName(){
      return  (new StringBuffer()).append("HTTP:// ").append(urlString).toString();
    }

    public long getConnectionStatus(){
      return  connectionStatus;
    }

    public void setConnectionStatus(long newStatus){
      connectionStatus = newStatus;
    }

    /**
     * Reads exactly one object from the reply body and closes the stream afterwards, so each
     * connection gives one reply. Call this after sendObject on the same connection.
     */
    public Object receiveObject(Object connection) throws Exception {
      Object returnValue = null;
      if(uamsSerialize){
        //  recive parameters using UamsObjectInputStream
        UamsObjectInputStream input = null;
        try {
          // The UAMS format reads through UamsObjectInputStream, matching the
          // UamsObjectOutputStream that sendObject uses under the same flag.
          input = new UamsObjectInputStream(((URLConnection)connection).getInputStream());
          returnValue = input.readObject();
        } finally {
          if(input!=null) {
            input.close();
          }
        }
      } else {
        // use JAVA serialization to receive the reply
        ObjectInputStream input = null;
        try {
          // The default path reads through ClassFilterObjectInputStream, so that class's checks
          // apply to the reply.
          input = new ClassFilterObjectInputStream(((URLConnection)connection).getInputStream());
          returnValue =  input.readObject();
        } finally {
          if(input!=null) {
            input.close();
          }
        }
      }
      return returnValue;
    }

    /**
     * For HttpURLConnection, getOutputStream already opens the connection, and closing the stream
     * completes the request body.
     */
    public void sendObject(Object connection, Object data)throws Exception{
      URLConnection uc = (URLConnection)connection;
      OutputStream out = uc.getOutputStream();
      if(uamsSerialize){
        UamsObjectOutputStream dout = null;
        try{
          dout = new UamsObjectOutputStream(out);
          dout.writeObject(data);
          dout.flush();
        } finally {
          if(dout!=null) {
            dout.close();
          }
        }
      } else {  // use simple java serialization
          ObjectOutputStream dout = null;
          try{
            dout = new ObjectOutputStream(out);
            dout.writeObject(data);
            // Flushing before close writes out the buffered serialization data; closing an
            // ObjectOutputStream also closes the connection's output stream.
            dout.flush();
          } finally {
            if(dout!=null) {
              dout.close();
            }
          }
      }
      // connect has no effect on a connection that getOutputStream has already opened.
      uc.connect();
    }

    /**
     * Call only after the reply has been read; disconnect may close the underlying socket.
     */
    public void freeConnection(Object connectionObject){
      ((HttpURLConnection)connectionObject).disconnect();
    }
  }
}
