package mellano.uamsimpl.server.obj.storage.ldap.base;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uamsimpl.shared.utils.UamsInitializable;

/**
 * Interface for the LDAP schema specific link component.
 * This component is initialized by the LDAP base component during initializtion
 * phase. Read/write object storage operations are forwarded for processing by
 * this component.
 */
public interface LDAPObjectSchemaLink extends UamsInitializable {
     /**
      * @see UamsObjectManager#addObject
      */
     void addObject(Object ctx, UamsObject obj) throws UamsException;

     /**
      * @see UamsObjectManager#removeObject
      */
     void removeObject(Object ctx, String name) throws UamsException;

     /**
      * @see UamsObjectManager#getObject
      */
     Object getObject(Object ctx, String name) throws UamsException;

     /**
      * @see UamsObjectManager#setObject
      */
     void setObject(Object ctx, UamsObject obj) throws UamsException;

     /**
      * @see UamsObjectManager#getObjects
      */
     UamsEnumeration enumObjects(Object ctx, String filter,long limit) throws UamsException;

     /**
      * @see UamsObjectManager#getNames
      */
     UamsEnumeration getObjectsNames(Object ctx, String filter,long limit) throws UamsException;
}
