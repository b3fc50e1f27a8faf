/*
 * Orders reflected Field objects by name, ignoring case.
 */
package mellano.uamscore.io;

import java.lang.reflect.Field;
import java.util.Comparator;

public class FieldComparator implements Comparator {

   /**
    * Arguments that are not Fields throw ClassCastException; lowercasing uses the default locale.
    */
   public int compare (Object f1, Object f2)
   {
        return ((Field) f1).getName().
            toLowerCase().compareTo(((Field) f2).getName().toLowerCase());
   }
}
