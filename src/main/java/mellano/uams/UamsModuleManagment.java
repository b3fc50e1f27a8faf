package mellano.uams;

public interface UamsModuleManagment
{

  /** Method returns UamsService by its name.
   * @param session Uams session object.
   * @param in_name Name of the service which should be returned.
   * @return UamsService requested.
   * @exception UamsSecurityException Typli.
   * @exception UamsNotFoundException
   * @see #getService(Object, int)
   */
  public UamsService getService(Object session, String in_name) throws UamsSecurityException, UamsNotFoundException;

  /** Method returns UamsService by its index.
   * @param session Uams session object.
   * @param in_index Index of the service, which should be returned.
   * @return UamsService requested.
   * @exception UamsNotFoundException
   * @exception UamsSecurityException Typli.
   * @see #getService(Object, String)
   */
  public UamsService getService(Object session, int in_index) throws UamsNotFoundException, UamsSecurityException;

  /** Method returns index of UamsService by its name.
   * @param session Uams session object.
   * @param in_name Name of the service for the index requested.
   * @return  Requestd Index.
   * @exception UamsSecurityException Typli.
   * @exception UamsNotFoundException
   * @see #getService(Object, int)
   */
  public int getServiceIndex(Object session, String in_name)
                              throws UamsSecurityException, UamsNotFoundException;

  /** Method returns collection of service access information.
   * @param session Uams session object.
   * @return Array with services information.
   * @exception UamsSecurityException Typli.
   */
  public UamsServiceAccessInfo[] publishServices(Object session) throws UamsSecurityException;

  /** Method returns property by its key.
   * @param in_name Name of property.
   * @param in_default Default value.
   * @return Property with given key or default value.
   */
  public String getProperty(String in_name, String in_default);

  /** Method returns integer property by its key.
   * @param in_name Name of property.
   * @param in_default Default value.
   * @return Property with given key or default value.
   */
  public int getPropertyInt(String in_name, int in_default);

  /** Method returns boolean property by its key.
   * @param in_name Name of property.
   * @param in_default Default value.
   * @return Property with given key or default value.
   */
  public boolean getPropertyBoolean(String in_name, boolean in_default);

  /** Call a start method of the service's manager.
   * @param credential UamsService manager credential for start.
   * @exception UamsSecurityException Typli.
   * @exception UamsOperationException Typli.
   * @see #stop
   * @see #activate
   * @see #deactivate
   * @see #publishServices
   * @see mellano.uams.service.AbstractManager#start(UamsCredential) (abstract method)
   */
  public void start(UamsCredential credential) throws UamsSecurityException, UamsOperationException;

  /** Call a stop method of service manager.
   * @param credential UamsService manager credential for start.
   * @exception UamsSecurityException Typli.
   * @exception UamsOperationException Typli.
   * @see #start
   * @see #activate
   * @see #deactivate
   * @see mellano.uams.service.AbstractManager#stop() (abstract method)
   */
  public void stop(UamsCredential credential) throws UamsSecurityException, UamsOperationException;

  /** Call an activate method of the service's manager.
   * @param credential UamsService manager credential for start.
   * @exception UamsSecurityException Typli.
   * @exception UamsOperationException Typli.
   * @see #start
   * @see #stop
   * @see #deactivate   
   * @see mellano.uams.service.AbstractManager#activate() (abstract method)
   */
  public void activate(UamsCredential credential) throws UamsSecurityException, UamsOperationException;

  /** Call a deactivate method of the service's manager.
   * @param credential UamsService manager credential for start.
   * @exception UamsSecurityException Typli.
   * @exception UamsOperationException Typli.
   * @see #start
   * @see #stop
   * @see #activate
   * @see #publishServices
   * @see mellano.uams.service.AbstractManager#deactivate() (abstract method)
   */
  public void deactivate(UamsCredential credential) throws UamsSecurityException,
                                                           UamsOperationException;

  /** Method calls an activation for service as UamsService.activate().
   * NOTE: For Enterprise mode only!
   * @param in_credential UamsCredential for calling remote method activate().
   * @param in_name Name of the service.
   * @exception UamsSecurityException Typli.
   * @exception UamsNotFoundException
   * @exception UamsOperationException Typli.
   * @exception UamsNotFoundException
   * @see #deactivateService(UamsCredential, String)
   * @see #activateService(UamsCredential, int)
   * @see #deactivateService(UamsCredential, int)
   * @see #publishServices
   * @see mellano.uams.service.AbstractManager#activateService(UamsCredential, String) (abstract method)
   */
  public void activateService(UamsCredential in_credential, String in_name)
                                  throws UamsSecurityException, UamsNotFoundException,
                                         UamsOperationException, UamsNotFoundException;

  /** Method calls a deactivation for service as UamsService.deactivate().
   * NOTE: For Enterprise mode only!
   * @param in_credential UamsCredential for calling remote method deactivate().
   * @param in_name Name of the service.
   * @exception UamsSecurityException Typli.
   * @exception UamsNotFoundException
   * @exception UamsOperationException Typli.
   * @see #activateService(UamsCredential, String)
   * @see #activateService(UamsCredential, int)
   * @see #deactivateService(UamsCredential, int)
   * @see mellano.uams.service.AbstractManager#deactivateService(UamsCredential, String) (abstract method)
   */
  public void deactivateService(UamsCredential in_credential, String in_name)
                                       throws UamsSecurityException, UamsNotFoundException,
                                              UamsOperationException;

  /** Method calls an activation for service as UamsService.activate().
   * NOTE: For Enterprise mode only!
   * @param in_credential UamsCredential for calling remote method activate().
   * @param in_index Index of the service.
   * @exception UamsSecurityException Typli.
   * @exception UamsNotFoundException
   * @exception UamsOperationException Typli.
   * @see #deactivateService(UamsCredential, String)
   * @see #activateService(UamsCredential, String)
   * @see #deactivateService(UamsCredential, int)
   * @see mellano.uams.service.AbstractManager#activateService(UamsCredential, int) (abstract method)
   */
  public void activateService(UamsCredential in_credential, int in_index)
                                  throws UamsSecurityException, UamsNotFoundException,
                                         UamsOperationException;

  /** Method calls a deactivation for service as UamsService.deactivate().
   * NOTE: For Enterprise mode only!
   * @param in_credential UamsCredential for calling remote method deactivate().
   * @param in_index Index of the service.
   * @exception UamsSecurityException Typli.
   * @exception UamsNotFoundException
   * @exception UamsOperationException Typli.
   * @see #activateService(UamsCredential, String)
   * @see #activateService(UamsCredential, int)
   * @see #deactivateService(UamsCredential, String)
   * @see mellano.uams.service.AbstractManager#deactivateService(UamsCredential, int) (abstract method)
   */
  public void deactivateService(UamsCredential in_credential, int in_index)
                                        throws UamsSecurityException, UamsNotFoundException,
                                               UamsOperationException;
}
