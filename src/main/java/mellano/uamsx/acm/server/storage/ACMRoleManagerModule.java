/*
 * A role manager module whose service filters delegated lookups so that application roles outside
 * the configured scopes stay hidden. Names beginning with "-" or "+" are application roles; they
 * are in scope when the text after the sign starts with an entry of scope_list. A lookup by name
 * rejects an out-of-scope application role, and listings drop such roles when multi_filter is on.
 * With role_filter on, the sub-roles of each returned role are also trimmed by filterRole. When no
 * scope list is configured, lookups and listings pass through unchanged.
 */
package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsx.acm.shared.obj.ACMRole;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ACMRoleManagerModule extends DelegationObjectManagerModule {

    public static final String PN_SCOPE_LIST = "scope.list";
    public static final String PN_MULTIPLE_FILTER = "multi.filter";
    public static final String PN_ROLE_FILTER = "role.filter";
    public static final boolean DEFAULT_CASE_SENSITIVE = false;
    public static final boolean DEFAULT_MULTIPLE_FILTER = true;
    public static final boolean DEFAULT_ROLE_FILTER = false;

    protected String[] scope_list = null;
    protected boolean multi_filter;
    protected boolean role_filter;

    public void init(UamsModuleManagmentContext mc, UamsConfigProperties cp)
            throws UamsOperationException {
        super.init(mc, cp);

        // The null default leaves scope checks off, as do an empty array and the multi_filter
        // switch for listings.
        scope_list = cp.getStringArray(PN_SCOPE_LIST, null);
        multi_filter = cp.getBoolean(PN_MULTIPLE_FILTER, DEFAULT_MULTIPLE_FILTER);
        role_filter = cp.getBoolean(PN_ROLE_FILTER, DEFAULT_ROLE_FILTER);
    }

    protected UamsService createService() {
        return new ACMRoleManager();
    }

    protected class ACMRoleManager extends DelegationObjectManagerModule.DelegationManagerService {

        protected ACMRoleManager() {
            super();
        }

        public UamsObject getObject(Object sessionContext, String objectName) throws UamsException {
            // if there are no scopes no check is done
            if (scope_list == null || scope_list.length == 0)
                return super.getObject(sessionContext, objectName);

            // signed roles ("-" = 2, "+" = 1) must belong to a declared scope
            int role_type = getRoleType(objectName);
            if ((role_type == ACMRole.PRIVATE_APP_ROLE_TYPE || role_type == ACMRole.PUBLIC_APP_ROLE_TYPE)
                    && !isInScope(objectName))
                throw new UamsNotFoundException("Role " + objectName
                        + " does not belong to the declared scope.");

            UamsObject obj = super.getObject(sessionContext, objectName);
            // Sub-role trimming happens only after a successful lookup, and only when scopes are
            // configured, because the early return above skips it.
            if (role_filter) {
                obj = filterRole(obj, role_type);
            }

            return obj;
        }

        /**
         * Drains the delegate's enumeration into a new vector, keeping business roles and in-scope
         * application roles.
         */
        public UamsEnumeration getObjects(Object sessionContext, String objectsPatrn, long maxItems)
                throws UamsException {

            // wraps original enumeration and filters sensible roles from it
            UamsEnumeration orig_enum = super.getObjects(sessionContext, objectsPatrn, maxItems);

            // if there are no scopes or filtering is off no check is done
            if (!multi_filter || scope_list == null || scope_list.length == 0)
                return orig_enum;

            Vector role_vec = new Vector();
            int role_type;
            while (orig_enum.hasMore()) {
                boolean go_on = true;
                UamsObject role_obj = (UamsObject) orig_enum.next();
                String role_name = role_obj.getName();

                role_type = getRoleType(role_name);
                if ((role_type == ACMRole.PRIVATE_APP_ROLE_TYPE || role_type == ACMRole.PUBLIC_APP_ROLE_TYPE)
                        && !isInScope(role_name)) {
                    go_on = false;
                }
                if (!go_on)
                    continue;

                // role_filter takes effect here only when multi_filter is also on, because
                // otherwise the enumeration was returned unfiltered above.
                if (role_filter) {
                    role_obj = filterRole(role_obj, role_type);
                }

                role_vec.add(role_obj);

            }

            return new UamsVectorEnumeration(role_vec);

        }

        /**
         * Applies the same scope filter to bare role names; sub-roles are not trimmed because only
         * strings are returned.
         */
        public UamsEnumeration getNames(Object sessionContext, String objectsPatrn, long maxItems)
                throws UamsNotActiveException, UamsException {
            // wraps original enumeration and filters sensible roles from it
            UamsEnumeration orig_enum = super.getNames(sessionContext, objectsPatrn, maxItems);

            // if there are no scopes or filtering is off no check is done
            if (!multi_filter || scope_list == null || scope_list.length == 0)
                return orig_enum;

            Vector role_vec = new Vector();
            int role_type;
            while (orig_enum.hasMore()) {
                boolean go_on = true;
                String role_name = (String) orig_enum.next();

                role_type = getRoleType(role_name);
                if ((role_type == ACMRole.PRIVATE_APP_ROLE_TYPE || role_type == ACMRole.PUBLIC_APP_ROLE_TYPE)
                        && !isInScope(role_name)) {
                    go_on = false;
                }
                if (!go_on)
                    continue;

                role_vec.add(role_name);

            }

            return new UamsVectorEnumeration(role_vec);

        }

        /**
         * Edits the given role in place and returns the same object. A public role keeps only
         * signed sub-roles that are in scope, and a private role keeps only in-scope "-"
         * sub-roles. A business role drops every "-" sub-role and any out-of-scope "+" sub-role
         * but keeps unsigned ones. Example with scope "FIN": a business role holding "+FINX",
         * "+HRX" and "ADMIN" keeps "+FINX" and "ADMIN".
         */
        private ACMRole filterRole(UamsObject obj, int role_type) {
            ACMRole role = (ACMRole) obj;
            Enumeration enu = role.getRoles();
            // The names are copied into a list first so that removeRole runs while iterating the
            // copy, not the role's own enumeration.
            ArrayList role_list = new ArrayList();
            while (enu.hasMoreElements()) {
                role_list.add(enu.nextElement());
            }
            for (Iterator i = role_list.iterator(); i.hasNext();) {
                String rolename = (String) i.next();
                switch (role_type) {
                    case ACMRole.PUBLIC_APP_ROLE_TYPE:
                        if ((!rolename.startsWith("-") && !rolename.startsWith("+"))
                                || !isInScope(rolename)) {
                            role.removeRole(rolename);
                        }
                        break;

                    case ACMRole.PRIVATE_APP_ROLE_TYPE:
                        if (!rolename.startsWith("-") || !isInScope(rolename)) {
                            role.removeRole(rolename);
                        }
                        break;

                    default:

                        if (rolename.startsWith("-")
                                || (rolename.startsWith("+") && !isInScope(rolename))) {
                            role.removeRole(rolename);
                        }
                        break;
                }
            }

            return role;
        }

        /**
         * Classifies by the first character only: "-" is private, "+" is public and anything else
         * is a business role.
         */
        private int getRoleType(String role_name) {
            if (role_name.startsWith("-")) {
                return ACMRole.PRIVATE_APP_ROLE_TYPE;
            } else if (role_name.startsWith("+")) {
                return ACMRole.PUBLIC_APP_ROLE_TYPE;
            } else
                return ACMRole.BUSINESS_ROLE_TYPE;

        }

        /**
         * startsWith with offset 1 skips the sign, so scope "FIN" matches "+FINADMIN" and
         * "-FINANCE". scope_list must be non-null, which holds because every caller is reached
         * only after the empty-scope check.
         */
        private boolean isInScope(String role_name) {
            for (int i = 0; i < scope_list.length; i++) {
                if (role_name.startsWith(scope_list[i], 1))
                    return true;
            }
            return false;
        }
    }

}
