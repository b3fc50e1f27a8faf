package mellano.uamsimpl.server.obj.factory;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUserImpl;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * Default constructor for the user.
 *
 */
public class UamsDefUserConstructor
    implements UamsObjectConstructor {
  public static final String PASSWORD_KEY = "password";
  public static final String PASSWORD_EXPIRATION_DATE = "passwordExpirationDate";
  public static final String ROLE_KEY = "role";
  public static final String ROLES_KEY = "roles";
  public static final String EXPIRATION_DATE_KEY = "expirationDate";
  public static final String EFFECTIVE_DATE_KEY = "effectiveDate";
  public static final String FLAGS_KEY = "flags";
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
      throw new UamsIllegalArgumentException("Illegal user name.");
    } else {

      // Non-lenient parsing rejects dates such as 31/02/2020 instead of rolling them into March. A
      // local instance is used because SimpleDateFormat is not thread-safe.
      DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
      sdf.setLenient(false);

      // Do construct.
      UamsUserImpl obj = new UamsUserImpl(name);

      // Handle hashtable.
      if (spec instanceof UamsObjectHashtableSpec) {
        UamsObjectHashtableSpec tspec = (UamsObjectHashtableSpec) spec;

        // The password.
        String p1 = (String) tspec.get(PASSWORD_KEY);
        if (p1 != null) {
          // The password expiration date
          String expDate = (String) tspec.get(PASSWORD_EXPIRATION_DATE);
          // If this date does not parse, the specification is rejected.
          if (expDate != null) {
            try {
              Date d = sdf.parse(expDate);
              obj.setCredentials(new UamsPasswordCredential(p1, d));
            } catch (ParseException pe) {
              throw new UamsIllegalArgumentException("Password Expiration Date is invalid");
            }
            // The expiry key is consumed only when a password is present; otherwise it stays in
            // the spec and becomes a plain property below.
            tspec.remove(PASSWORD_EXPIRATION_DATE);
          } else {
            obj.setCredentials(new UamsPasswordCredential(p1));
          }
          tspec.remove(PASSWORD_KEY);
        }

        // The direct role.
        String r1 = (String) tspec.get(ROLE_KEY);
        if (r1 != null) {
          obj.addRole(r1);
          tspec.remove(ROLE_KEY);
        }

        // The direct roles.
        String roles[] = (String[]) tspec.get(ROLES_KEY);
        if (roles != null) {
          for (int i = 0; i < roles.length; i++) {
            obj.addRole(roles[i]);
          }
          tspec.remove(ROLES_KEY);
        }

        // Expiration date.
        String expiration = (String) tspec.get(EXPIRATION_DATE_KEY);
        // Blank dates are skipped and left in the spec, so they fall through to the properties;
        // unparseable ones are rejected.
        if (expiration != null && !expiration.trim().equals("")) {
          try {
            Date d = sdf.parse(expiration);
            // Stored as epoch milliseconds at midnight of the parsed day in the default time zone.
            obj.setExpiration(d.getTime());
          } catch (ParseException pe) {
            throw new UamsIllegalArgumentException("Expiration Date is invalid");
          }
          tspec.remove(EXPIRATION_DATE_KEY);
        }

        // Effective Date.
        String effective = (String) tspec.get(EFFECTIVE_DATE_KEY);
        if (effective != null && !effective.trim().equals("")) {
          try {
            Date d = sdf.parse(effective);
            obj.setEffectiveDate(d.getTime());
          } catch (ParseException pe) {
            throw new UamsIllegalArgumentException("Effective Date is invalid");
          }
          tspec.remove(EFFECTIVE_DATE_KEY);
        }

        // Flags.
        Long flags = (Long) tspec.get(FLAGS_KEY);
        // The "flags" entry must be a Long; any other type throws ClassCastException.
        if (flags != null) {
          obj.setFlags(flags);
          tspec.remove(FLAGS_KEY);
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
          obj.setProperties(p);
        }
      }

      return obj;
    }
  }
}
