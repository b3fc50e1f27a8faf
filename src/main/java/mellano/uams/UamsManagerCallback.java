package mellano.uams;

/**
 *      The interface of common security manager callback class based on Uams.
 *  Class shall have public default constructor with no parameters.
 *  <b>PN_CALLBACK_CLASS</b> - the name of the callback class must be set as value
 *  of this property during initiation of the system. If there is no such properties
 *  then nothing should done.
 *      The class must be thread safe and should be stateless.
 */
public abstract class UamsManagerCallback
{
    public static final String PN_CALLBACK_CLASS = "manager.callback.class";

    public boolean onStartup(UamsManager in_um)
    {
        return true;
    }
}
