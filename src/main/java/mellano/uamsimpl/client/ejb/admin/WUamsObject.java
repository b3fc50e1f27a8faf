package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsObject;

/** This is an interface that defines methods that must be implemented
* by every node which wraps a UAMS object.
*/
interface WUamsObject
{
    /** Sets (or clears) the 'changed' flag according to the argument.
    * @param ch <b>true</b> if 'changed' flag should be set, <b>false</b> - cleared.
    */
    void setChanged( boolean ch );

    /** Returns true if something in this object has changed.
    * @return <b>true</b> if the object is ever changed, <b>false</b> - otherwise.
    */
    boolean getChanged();

    /** Returns the stored object.
    * @return The UAMS object this node is representing
    */
    UamsObject getObject();
}
