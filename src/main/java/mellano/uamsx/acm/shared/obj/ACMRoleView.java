/*
 * Detached copy of a role's name, properties, component role names, scope and type. get fills the
 * view from a role, callers edit it through the accessors, and set verifies it and writes it back
 * onto a role. getSpec turns scope and type into an ACMRoleSpecImpl. get and set accept only
 * UamsRole instances, then cast to ACMRole; failures during the copy are printed and rethrown as
 * UamsOperationException.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ACMRoleView implements UamsObjectView {
  static final long serialVersionUID = -7649052241567807455L;

  protected String roleID;
  protected UamsProperties props = new UamsProperties();
  protected Vector roles = new Vector();
  protected String scope = null;
  /**
   * -1 means unset: verify rejects it until get or setType replaces it.
   */
  protected int type = -1;

  /**
   * These keys serve only as labels in toString.
   */
  public final static String ROLE_ID = "rid";
  public final static String SCOPE_ID = "sid";
  public final static String TYPE_ID = "tid";


  public String getRoleID () {
    return roleID;
  }

  public void setRoleID (String roleID) {
    this.roleID = roleID;
  }

  public UamsObjectSpec getSpec () throws UamsException {
    return new ACMRoleSpecImpl(type, scope);
  }

  /**
   * Replaces every field with the role's current values and returns this view. Component roles are
   * copied into a new Vector, while props holds whatever getProperties returned.
   */
  public UamsObject get (UamsObject obj) throws UamsIllegalArgumentException, UamsException {
    if (!(obj instanceof UamsRole)) {
      throw new UamsIllegalArgumentException("Unexpected object type in " + this.getClass().getName()
          + ".get(UamsObject object) method.");
    }

    ACMRole role = (ACMRole) obj;
    try {
      roleID = role.getName();
      props = role.getProperties();

      Enumeration en = role.getRoles();

      roles = new Vector();
      while (en.hasMoreElements())
        roles.add(en.nextElement());

      scope = role.getScope();
      type = role.getType();
    } catch (Exception e) {
      String msg = UamsException.getNestedMessage(null, e);
      System.out.println(msg);
      throw new UamsOperationException(msg);
    }

    return this;
  }


  /**
   * verify runs before any change, so an incomplete view leaves the role untouched; the role
   * passed in is returned.
   */
  public UamsObject set (UamsObject obj) throws UamsIllegalArgumentException, UamsException {

    if (!(obj instanceof UamsRole)) {
      throw new UamsIllegalArgumentException("Unexpected object type in " + this.getClass().getName()
          + ".get(UamsObject object) method.");
    }

    ACMRole role = (ACMRole) obj;

    verify();
    try {
      role.setScope(scope);
      role.setType(type);

      role.setProperties(props);

      // unset all component roles, then add the ones of this view
      Enumeration en = role.getRoles();
      // Names are gathered into a separate list before removal, so the role's enumeration is not
      // read while its contents change.
      ArrayList r2rem = new ArrayList();
      while (en.hasMoreElements()) {
        r2rem.add(en.nextElement());
      }
      Iterator it = r2rem.iterator();
      while (it.hasNext()) {
        role.removeRole((String) it.next());
      }

      for (int i = 0; i < roles.size(); i++) {
        role.addRole((String) roles.elementAt(i));
      }

    } catch (Exception e) {
      String msg = UamsException.getNestedMessage(null, e);
      System.out.println(msg);
      throw new UamsOperationException(msg);
    }

    return obj;
  }

  public void setName (String name) {
    setRoleID(name);
  }

  public String getName () {
    return getRoleID();
  }


  public Object getProperty (String name) {
    return props == null ? null : props.get(name);
  }


  /**
   * A stored null and a missing key both yield the default.
   */
  public Object getProperty (String name, Object defaultValue) {
    Object val = props == null ? null : props.get(name);
    return (val == null) ? defaultValue : val;
  }

  /**
   * Creates the property map on demand; returns the key's previous value as put reports it.
   */
  public Object setProperty (String key, Object value) {
    if (props == null) props = new UamsProperties();

    return props.put(key, value);
  }

  public Object removeProperty (String key) {
    return props == null ? null : props.remove(key);
  }

  /**
   * Duplicates are kept, and removeRole removes only the first matching entry.
   */
  public void addRole (String roleName) {
    if (roles == null) roles = new Vector();

    roles.add(roleName);
  }

  public void removeRole (String roleName) {
    if (roles != null) roles.remove(roleName);
  }

  /**
   * Copies the Vector into a String array; every element must be a String, or arraycopy throws
   * ArrayStoreException.
   */
  public String[] getRoles () {
    Object[] objs = roles.toArray();
    int len = objs == null ? 0 : objs.length;
    String[] names = new String[len];
    System.arraycopy(objs, 0, names, 0, len);
    return names;
  }

  /**
   * Clears the list, then refills it; null entries are skipped, and a null array just leaves the
   * list empty.
   */
  public void setRoles (String[] roleNames) {
    if (roles == null) {
      roles = new Vector();
    } else {
      roles.clear();
    }
    int len = roleNames == null ? 0 : roleNames.length;
    for (int i = 0; i < len; i++) {
      if (roleNames[i] != null)
        roles.add(roleNames[i]);
    }
  }

  public void clearRoles () {
    if (roles != null) roles.clear();
  }

  public String getScope () {
    return scope;
  }

  public String setScope (String scope) {
    String prevScope = this.scope;
    this.scope = scope;
    return prevScope;
  }

  public int getType () {
    return type;
  }

  public int setType (int type) {
    int prevType = this.type;
    this.type = type;
    return prevType;
  }


  /**
   * Checks run in order: missing ID, then missing scope on a non-business type, then unset type.
   * An unset type with a null scope therefore reports the scope message, because -1 is not the
   * business code.
   */
  public void verify () throws UamsVerificationException {
    if (roleID == null) {
      throw new UamsVerificationException("role ID not set");
    }
    if (scope == null && type != ACMRole.BUSINESS_ROLE_TYPE) {
      throw new UamsVerificationException("role scope not set");
    }
    if (type == -1) {
      throw new UamsVerificationException("role type not set");
    }
  }


  /**
   * Component roles are not reassigned, so the copy shares the roles Vector with the original;
   * only props is cloned separately.
   */
  public Object clone () throws CloneNotSupportedException {
    ACMRoleView rv = (ACMRoleView) super.clone();
    rv.roleID = this.roleID;
    rv.scope = this.scope;
    rv.type = this.type;
    rv.props = (UamsProperties) (props == null ? (Object) null : props.clone());

    return rv;
  }


  public String toString () {
    StringBuffer sb = new StringBuffer();
    sb.append("Role{").append(ROLE_ID).append("=").append(roleID)
        .append(", ").append(SCOPE_ID).append(" = ").append(scope)
        .append(", ").append(TYPE_ID).append(" = ").append(type).append("}");
    return sb.toString();
  }
}
// eof
