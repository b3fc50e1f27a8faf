/*
 * Memberless marker that UamsObjectInfo flags as externalizableWrap instead of externalizable.
 */
package mellano.uamscore.io;

public interface UamsExternalizableWrapper extends UamsExternalizable {

}
