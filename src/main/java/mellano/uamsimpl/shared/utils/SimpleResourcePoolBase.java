/*
 * Keeps a growing list of pooled objects, each marked free or in use, and hands them out by
 * scanning for the first free one. getResource claims a free entry, or asks the subclass's
 * createResource for a new object and records it as in use. releaseResource marks the matching
 * entry free again. Entries are never removed.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsException;

import java.util.Vector;

/**
 * This is a <strong>base class</strong> to implement simple resource pool.
 * The real implementation of ResourcePool will subclass this class
 * and define <i>createResource</i> method.
 *
 */
public abstract  class SimpleResourcePoolBase {
	
	
	protected abstract Object createResource() throws UamsException;
	

    Vector entries = new Vector(); 
    
    class Entry {
        Object  obj = null;
        boolean free = false;
    }
    


    /**
     * Returns a free pooled resource, creating a new one if none is free.
     */
    public Object getResource() throws UamsException {
        Object obj = null;
        int i, n;
        n = entries.size();
        for(i=0; i<n; i++) {
            Entry entry = (Entry)entries.elementAt(i);
            if(entry.free) {
                // The flag is checked once without the lock and again under the entry's monitor,
                // so two callers that both saw it free cannot both claim the same object.
                synchronized(entry) {
                    if(entry.free) {
                        obj = entry.obj;
                        entry.free = false;
                        break;
                    }
                }
            }
         
        }
        if(obj == null) {

            // If createResource throws, the exception propagates before any entry is added, so the
            // pool is left as it was.
            obj = createResource();	
            Entry entry = new Entry();
            entry.obj  = obj;
            entry.free = false;
            entries.addElement( entry );
        }
        
        return obj;
    }

    public void releaseResource(Object obj) {
        int i, n;
        n = entries.size();
        for(i=0; i<n; i++) {
            Entry entry = (Entry)entries.elementAt(i);
            // Matches by identity (==), not equals, so only the exact object handed out is
            // recognized.
            if(entry.obj == obj) {
                synchronized(entry) {
                    if(entry.free) {
                        throw new Error("Attempt to release free resource");
                    }
                    entry.free = true;
                }
                break;
            }
         
        }
        // i equals n only when the loop ended without a break, which means no entry held obj.
        if(i == n) {
            throw new Error("Attepmt to release unknown resource");
        }
    }

    public SimpleResourcePoolBase() {
    }

}
