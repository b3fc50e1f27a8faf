/*
 * Declares adding, removing, reading, replacing and listing named UamsObject instances, each
 * scoped by a caller-supplied context object and tuned by an int flags argument. Because it
 * extends UamsObjectFactory, it also carries object construction and type lookups. Single-object
 * calls report unknown names with UamsNotFoundException. Adding reports name clashes with
 * UamsDuplicationException, and adding or replacing may reject content with
 * UamsVerificationException. Every method can throw UamsNotActiveException.
 */
package mellano.uams.storage;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;

public interface UamsDataManager extends UamsService, UamsObjectFactory {

    void addObject(Object context, UamsObject object, int flags)
        throws UamsDuplicationException, UamsVerificationException,
               UamsNotActiveException, UamsException;

    void removeObject(Object context, String name, int flags)
        throws UamsNotFoundException, UamsNotActiveException, UamsException;

    UamsObject getObject(Object context, String name, int flags)
        throws UamsNotFoundException, UamsNotActiveException, UamsException;

    /**
     * Overload that also takes a UamsObjectView for the returned object.
     */
    UamsObject getObject(Object context, String name, int flags, UamsObjectView view)
        throws UamsNotFoundException, UamsNotActiveException, UamsException;

    void setObject(Object context, UamsObject object, int flags)
        throws UamsNotFoundException, UamsVerificationException,
               UamsNotActiveException, UamsException;

    /**
     * Listings filter by type name and a long attribute mask and come back as a UamsEnumeration;
     * getNames takes the same filter.
     */
    UamsEnumeration getObjects(Object context, String type, long attrMask, int flags)
        throws UamsNotActiveException, UamsException;

    UamsEnumeration getObjects(Object context, String type, long attrMask, int flags, UamsObjectView view)
        throws UamsNotActiveException, UamsException;

    UamsEnumeration getNames(Object context, String type, long attrMask, int flags)
        throws UamsNotActiveException, UamsException;
}
