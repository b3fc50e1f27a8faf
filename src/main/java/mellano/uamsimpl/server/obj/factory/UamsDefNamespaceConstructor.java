package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsProperties;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.AbstractPropertiesOwnerImpl;
import mellano.uamsimpl.shared.obj.impl.UamsNamespaceImpl;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.util.Iterator;

/**
 * Default constructor for the namespace.
 *
 */
public class UamsDefNamespaceConstructor
    implements UamsObjectConstructor {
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
    // Blank names are rejected before any object is built.
    if (name == null || name.trim().equals("")) {
      throw new UamsIllegalArgumentException("Illegal namespace name.");
    } else {
      // Do construct.
      AbstractPropertiesOwnerImpl obj = new UamsNamespaceImpl(name);

      // Handle hashtable.
      if (spec instanceof UamsObjectHashtableSpec) {
        UamsObjectHashtableSpec tspec = (UamsObjectHashtableSpec) spec;

        // The direct properties.
        UamsProperties p = (UamsProperties) tspec.get(PROPERTIES_KEY);
        if (p != null) {
          obj.setProperties(p);
          // Removing the entry keeps it from being copied again as a plain property below; the
          // caller's spec is changed.
          tspec.remove(PROPERTIES_KEY);
        }

        // Treat all rest as properties.
        if (tspec.size() > 0) {
          if (p == null) {
            p = new UamsProperties();
          }
          // Every remaining entry is merged into the same properties object, so values must be
          // Strings or a ClassCastException is thrown.
          Iterator keys = tspec.keySet().iterator();
          Iterator vals = tspec.values().iterator();
          while (keys.hasNext() && vals.hasNext()) {
            p.put((String) keys.next(), (String) vals.next());
          }
        }
        // When the spec held neither "properties" nor other entries, p is still null here.
        obj.setProperties(p);
      }

      return obj;
    }
  }
}
