/*
 * Abstract set of target entries, found by server connection reference or by index from 0 to
 * getSize()-1.
 */
package mellano.uamsimpl.client.comm.generic;

public abstract class UamsRemoteTarget {
   public abstract UamsGenericTargetEntry getTargetEntry(Object serverConnRef);
   public abstract int getSize();
   public abstract UamsGenericTargetEntry getTargetEntry(int pos)throws IndexOutOfBoundsException;
}
