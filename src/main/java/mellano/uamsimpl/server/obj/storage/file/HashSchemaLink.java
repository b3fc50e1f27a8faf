package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;

import java.util.Enumeration;
import java.util.Hashtable;

/**
  * Schema link interface. Schema links are responsible for decomposing and composing of an
  * {@link mellano.uams.UamsObject} object for the {@link FileHashStorage} class. A common interface has been designed to
  * allow access to the {@link FileHashStorage} class through a common interface without having to actually know the
  * underlying types.
  *
  * @note See the {@link FileResourceSchemaLink} and {@link FileUserSchemaLink} classes for details of how they decompose
  * and compose objects.
  */

public interface HashSchemaLink
{
    /**
      * Retrieves an object from the hash table, returning a new instance of the appropriate UamsObject
      * instance.
      *
      * @param entries The hash table containing the objects.
      * @param name The name of the object to retrieve.
      * @throws UamsNotFoundException Thrown if the object was not found.
      * @throws UamsException Thrown if the module encounters a problem retrieving the object.
      */

    UamsObject getObject(Hashtable entries, String name) throws UamsNotFoundException, UamsException;

    /**
      * Sets an object within a hash table, decomposing the provided UamsObject instance into
      * hash table entities.
      *
      * @param entries The hash table in which to save the object.
      * @param entry The object to be saved.
      * @throws UamsException Thrown if the module encounters a problem saving the object.
      */

    void setObject(Hashtable entries, UamsObject entry) throws UamsException;

    /**
      * Removes an object from the hash table.
      *
      * @param entries The hash table from which to remove the object.
      * @param name The name of the object to remove.
      * @throws UamsException Thrown if the module encounters a problem removing the object.
      */

    void removeObject(Hashtable entries, String name) throws UamsException, UamsNotFoundException;

    /**
      * Retrieves the names of various objects from the hash table.
      *
      * @param entries The hash table in which to find the object names.
      * @param pattern The search pattern. The accepted search patterns are StorageManagment implementation specific. If a
      * null or empty search pattern is provided, all possible names are returned.
      * @returns An enumeration containing String objects; which are the names of various objects.
      * @throws UamsException Thrown if the module encounters a problem retrieving the names.
      */

    Enumeration getNames(Hashtable entries, String pattern) throws UamsException;
}
