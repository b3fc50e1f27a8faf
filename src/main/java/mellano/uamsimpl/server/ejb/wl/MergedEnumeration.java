package mellano.uamsimpl.server.ejb.wl;

import java.util.Enumeration;
import java.util.Vector;

// Enumerates the realm's elements, skipping those among the extra ones,
// and then the extra elements.
class MergedEnumeration implements Enumeration {

   Enumeration delegate;
   Vector pending = new Vector();

   MergedEnumeration(Enumeration realmPrincipals, Object extraPrincipals[]) {
      this.delegate = realmPrincipals != null ? realmPrincipals : new Vector().elements(); // a realm that lists nothing gives null
      for (int i=0; i<extraPrincipals.length; i++)
         pending.addElement(extraPrincipals[i]);
   }

   /**
    * Switches once from the realm's elements to the extras. From then on pending is null and
    * nothing is filtered.
    */
   public boolean hasMoreElements() {
      if (delegate.hasMoreElements())
         return true;
      if (pending == null)
         return false;

      delegate = pending.elements();
      pending = null;
      return true;
   }

   /**
    * Reaching the extras requires hasMoreElements. For example, a, system, b with extras system,
    * guest yields a, b, system, guest.
    */
   public Object nextElement() {
      do {
         Object nextElement = delegate.nextElement();
         if (pending == null || pending.indexOf(nextElement) < 0)
            return nextElement;
      } while (hasMoreElements());

      // This should never happen, since we check for hasMoreElements.
      throw new InternalError("Was the vector empty?");
   }
   
}
