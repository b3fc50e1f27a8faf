/*
 * Remote target backed by a fixed array of UamsTargetEntry objects, which can be searched by
 * connection reference or read by index.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;

public class UamsRemoteTargetImpl extends UamsRemoteTarget {

/**
 *
 * @supplierRole target entries
 * @clientCardinality 1
 * @supplierCardinality 0..*
 */
    protected UamsTargetEntry[] targetEntries;

    public UamsRemoteTargetImpl(
        UamsTargetEntry[] entries) {
            // The array is stored as given, so later changes made by the caller show through, and
            // a null array makes each method throw NullPointerException.
            targetEntries = entries;
    }

    public UamsGenericTargetEntry getTargetEntry(Object connRef) {
        for ( int i = 0 ; i < targetEntries.length ; i++ ) {
            UamsTargetEntry entry = targetEntries[i];
            // Matches by reference identity, not equals; returns null when no entry holds this
            // exact object.
            if (entry.getServerConnRef() == connRef)
                return entry;
        }
        return null;
    }

    public int getSize() {
        return targetEntries.length;
    }

    public UamsGenericTargetEntry getTargetEntry(int index) 
    throws IndexOutOfBoundsException {
        // An index outside 0 to getSize()-1 throws ArrayIndexOutOfBoundsException.
        return targetEntries[index];
    }

}
