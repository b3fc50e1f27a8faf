/*
 * Creates the object access adapter for the module framework. init reads the class name from the
 * configuration, builds an instance by reflection, and rejects it unless it implements
 * UamsObjectAccessAdapter. getService returns that instance, and terminate drops it, so getService
 * returns null before init or after terminate.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

public class UamsObjectAccessAdapterModule extends UamsAbstractModule
{
  /**
   * The property whose value is the name of the <code>UamsObjectAccessAdapter</code>
   * implemantation class.
   */
  public static final String PN_OBJECT_ADAPTER_CLASS="object.adapter";


  /**
   * Holds the created adapter, null until init assigns it.
   */
  protected UamsService adapter=null;

  public UamsModuleDescriptor introduce()
  {
    return null;
  }



  public void init(UamsModuleManagmentContext context,
                    UamsConfigProperties props)
      throws UamsOperationException
  {
    // The null default lets a missing property be detected and reported as a configuration error.
    String adapterClassName=props.getString(PN_OBJECT_ADAPTER_CLASS,null);

    if (adapterClassName==null)
      throw new UamsConfigurationException ("Object adapter class is not defined.");

    // create an adapter
    try {
      Class adapterClass=Class.forName(adapterClassName);

      // The class needs an accessible no-argument constructor; any failure, including a class that
      // is not a UamsService, becomes a UamsConfigurationException carrying the nested message.
      adapter=(UamsService)adapterClass.newInstance();
    } catch (Exception e) {
      throw new UamsConfigurationException (UamsException.getNestedMessage ("Failed to instantiate adapter: " +
          adapterClassName,e));
    }

    if (!(adapter instanceof  UamsObjectAccessAdapter))
      throw new UamsConfigurationException ("Illegal class for object adapter.");
  }


  public void terminate()
    throws UamsOperationException
  {
    adapter=null;
  }


  public UamsService getService()
  {
    return adapter;
  }

}
