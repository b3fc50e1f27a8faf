package mellano.uamsimpl.client.comm.generic;

/**
 * ObjectConnection -  abstraction of connection implementation thar can be passed as UamsModuleManagement param.
 * Actual implementation should operates with Java objects and it may be based on different transperent protocols
 * such as IIOP, RMI, JMS;
 */
public interface ObjectConnection {

  /**
   * The connection should get ready to recive data. i.e bind .
   */
  public final static long CONNECTION_INIT = 0x1;

  /**
   * The connection is in inactive state.
   */
  public final static long CONNECTION_INACTIVE = 0x2;

  /**
   * the connection is open and in active state.
   */
  public final static long CONNECTION_ACTIVE = 0x4;

    /**
     * receive(read)data through the connection
     * @param conn Connection object to read from.
     * @return Object recived from given connection.
     * @throw IOException on input - output exception.
     * @throw ClassNotFoundException on class not found exception.
     */
    public Object receiveObject(Object conn) throws Exception;

    /**
     * Send(write) data through the connection
     * @param conn Connection object to write to.
     * @param obj The data to send.
     * @throw IOException on input - output exception.
     */
    public void sendObject(Object conn, Object obj) throws Exception;
    /**
     * Get connection object.
     * @throw IOException on input - output exception.
     */
    public Object getConnection() throws Exception ;

    /**
     * Returns connection name (service name);
     */
    public String getConnectionName();

    /**
     * Returns the connection status.
     */
    public long getConnectionStatus();

    /**
     * Expected values are the CONNECTION_INIT, CONNECTION_INACTIVE and CONNECTION_ACTIVE bits,
     * 0x1, 0x2 and 0x4; an int argument widens to long.
     */
    public void setConnectionStatus(long status);

    /**
     * Free connection. The behaviour is implementation dependent.
     * @param conn a connection object to free.
     */
    public void freeConnection(Object conn) throws Exception ;
}
