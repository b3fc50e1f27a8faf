package mellano.uamscore.io;

/**
 * Marker of the classes that UAMS sends or stores. UamsObjectInfo writes the persistent fields of
 * its implementors to the UAMS object stream.
 */
public interface UamsSerializable extends java.io.Serializable {
}
