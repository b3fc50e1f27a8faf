package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRoleImpl;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.util.Iterator;

/**
 * Default constructor for the role.
 *
 */
public class UamsDefRoleConstructor
    implements UamsObjectConstructor {
  public static final String ROLE_KEY = "role";
  public static final String ROLES_KEY = "roles";
  public static final String PROPERTIES_KEY = "properties";

  /**
   * @see UamsObjectConstructor#newObject(
   *   java.lang.String, mellano.uams.storage.UamsObjectSpec)
   * @param name the object name.
   * @param spec the configuration specification. Should be used accordingly.
   * @return the object.
   * @throws UamsIllegalArgumentException if the object specification is invalid.
   * @throws UamsException if the object could not be created.
   */
  public UamsObject newObject(String name, UamsObjectSpec spec)
      throws UamsIllegalArgumentException, UamsException {
    if (name == null || name.trim().equals("")) {
      throw new UamsIllegalArgumentException("Illegal role name.");
    } else {
      // Do construct.
      UamsRoleImpl obj = new UamsRoleImpl(name);

      // Handle hashtable.
      if (spec instanceof UamsObjectHashtableSpec) {
        // Each recognised key is removed once handled, so whatever is left afterwards becomes a
        // plain property; the caller's spec is changed.
        UamsObjectHashtableSpec tspec = (UamsObjectHashtableSpec) spec;

        // The direct role.
        String r1 = (String) tspec.get(ROLE_KEY);
        if (r1 != null) {
          // "role" and "roles" may both be present; each adds to the same role set.
          obj.addRole(r1);
          tspec.remove(ROLE_KEY);
        }

        // The direct roles.
        String roles[] = (String[]) tspec.get(ROLES_KEY);
        // The "roles" entry must hold a String[]; any other type throws ClassCastException.
        if (roles != null) {
          for (int i = 0; i < roles.length; i++) {
            obj.addRole(roles[i]);
          }
          tspec.remove(ROLES_KEY);
        }

        // The direct properties.
        UamsProperties p = (UamsProperties) tspec.get(PROPERTIES_KEY);
        if (p != null) {
          obj.setProperties(p);
          tspec.remove(PROPERTIES_KEY);
        }

        // Treat all rest as properties.
        if (tspec.size() > 0) {
          if (p == null) {
            p = new UamsProperties();
          }
          Iterator keys = tspec.keySet().iterator();
          Iterator vals = tspec.values().iterator();
          while (keys.hasNext() && vals.hasNext()) {
            // Leftover values are cast to String, so a non-String entry throws ClassCastException.
            p.put( (String) keys.next(), (String) vals.next());
          }
          // When explicit properties were given, the leftovers are merged into that same object
          // before it is set again.
          obj.setProperties(p);
        }
      }

      return obj;
    }
  }
}
