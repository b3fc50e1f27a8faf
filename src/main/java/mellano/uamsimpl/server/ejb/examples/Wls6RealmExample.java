/*
 * Sets up a UAMS user and group, then queries four realm classes in turn and prints each answer. A
 * session is opened and leftovers are removed first, and the role is added straight through the
 * UAMS manager. WLUamsRealm then makes the user, adds it to the group, and reads both back. A
 * direct-login session supplies a ticket, which is passed to the realms as the name of a T3User.
 * DefaultRealmExtender is initialised with an owner T3User, and its user lookups, group membership
 * and ACL checks are printed. The user and group are deleted through WLUamsRealm at the end, so a
 * later run starts clean.
 */
package mellano.uamsimpl.server.ejb.examples;

import mellano.uams.UamsManager;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uamsimpl.client.login.direct.DirectLoginServiceWrapper;
import mellano.uamsimpl.server.ejb.wl.DefaultOldRealmExtender;
import mellano.uamsimpl.server.ejb.wl.DefaultRealmExtender;
import mellano.uamsimpl.server.ejb.wl6.WLUamsOldRealm;
import mellano.uamsimpl.server.ejb.wl6.WLUamsRealm;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.Group;
import java.security.acl.Permission;

import weblogic.common.T3User;
import weblogic.security.acl.DynamicUserAcl;
import weblogic.security.acl.Security;
import weblogic.security.acl.User;

import static mellano.uamsimpl.server.ejb.examples.Examples.*;

/**
 * Does WebLogic 6's part with the UAMS realms (run with conf/weblogic): WLUamsRealm over the
 * service UamsWLRealm, WLUamsOldRealm, DefaultRealmExtender over the service UamsRealm plus the
 * server's defaults realm, and DefaultOldRealmExtender. Prints what each realm answers for a user
 * and a group it makes, and the refusals for an unknown user and a wrong password.
 */
public class Wls6RealmExample
{
    /**
     * @param args unused
     */
    public static void main(String[] args) throws Exception
    {
        UamsManager uams = UamsSystem.getUamsManager();
        // Opens a session before forget and addRole, which both pass a null session.
        uams.openUamsSession(null);
        forget(uams, "wl6alice", "wl6staff");
        // The administrator makes the role; WLUamsRealm itself does not forward newGroup.
        uams.addRole(null, new UamsRoleImpl("wl6staff"));

        // Both WLUamsRealm and WLUamsOldRealm are initialised under the name "uams" with a null
        // second argument.
        WLUamsRealm realm = new WLUamsRealm();
        realm.init("uams", null);
        User alice = realm.newUser("wl6alice", "Alice#2024", null);
        say("WLUamsRealm.newUser(wl6alice)", alice);
        Group staff = realm.getGroup("wl6staff");
        say("getGroup(wl6staff).addMember(wl6alice)", Boolean.valueOf(staff.addMember(alice)));
        // Looks up both the group and the user again, so the printed membership is the stored one,
        // not that of the local objects.
        say("getGroup(wl6staff).isMember(getUser(wl6alice))", Boolean.valueOf(realm.getGroup("wl6staff").isMember(realm.getUser("wl6alice"))));
        say("getUsers()", names(realm.getUsers()));
        say("getGroups()", names(realm.getGroups()));
        // say() prints a null answer as the text "null", since only a Principal is turned into its
        // name.
        say("getUser(nobody)", realm.getUser("nobody"));
        // A login session's ticket, as a client presents it to the server
        DirectLoginServiceWrapper login = (DirectLoginServiceWrapper)UamsSystem.getService(null, "UamsDirectLogin");
        // The ticket of this session is reused at 767 and 785 to look the user up by ticket.
        UamsDirectLoginContext session = login.login("wl6alice", "Alice#2024");
        String ticket = session.getTicket();
        say("UamsDirectLogin.login(wl6alice, Alice#2024)", status(session.getStatus()) + (ticket != null ? ", ticket given" : ", no ticket"));
        // If no ticket was given, the T3User name here is null.
        say("getUser(UserInfo with the ticket)", realm.getUser(new T3User(ticket, null)));
        session = login.login("wl6alice", "wrong");
        // The ticket is printed as is, so a failed login without a ticket prints "ticket null".
        say("UamsDirectLogin.login(wl6alice, wrong)", status(session.getStatus()) + ", ticket " + session.getTicket());
        session = login.login("nobody", "Alice#2024");
        say("UamsDirectLogin.login(nobody, Alice#2024)", status(session.getStatus()) + ", ticket " + session.getTicket());
        // The same lookup as at 767, but with a name that is not a ticket.
        say("getUser(UserInfo with no ticket)", realm.getUser(new T3User("not-a-ticket", null)));

        WLUamsOldRealm old = new WLUamsOldRealm();
        old.init("uams", null);
        say("WLUamsOldRealm.getUser(wl6alice)", old.getUser("wl6alice"));

        // This owner T3User is used for init of both extenders and is queried again at 786; 787
        // changes only the password.
        T3User owner = new T3User("system", "weblogic");
        DefaultRealmExtender ext = new DefaultRealmExtender();
        ext.init("weblogic", owner);
        User user = ext.getUser("wl6alice");
        say("DefaultRealmExtender.getUser(wl6alice)", user);
        say("getGroup(wl6staff).isMember(wl6alice)", Boolean.valueOf(ext.getGroup("wl6staff").isMember(user)));
        // Asks about a group not made here, "everyone", next to the group made at 750.
        say("getGroup(everyone).isMember(wl6alice)", Boolean.valueOf(ext.getGroup("everyone").isMember(user)));
        say("getUser(UserInfo with the ticket)", ext.getUser(new T3User(ticket, null)));
        say("getUser(system/weblogic)", ext.getUser(owner));
        say("getUser(system/wrong)", ext.getUser(new T3User("system", "wrong")));
        say("getUser(T3User.GUEST)", ext.getUser(T3User.GUEST));
        say("getUser(nobody)", ext.getUser("nobody"));
        say("getUsers()", names(ext.getUsers()));
        say("getGroups()", names(ext.getGroups()));
        // The two checks differ only in the user, so they compare the owner and the new user on
        // the same ACL and permission.
        check(ext, "weblogic.admin", "system", "shutdown");
        check(ext, "weblogic.admin", "wl6alice", "shutdown");
        // The ACL name is split at the '.' separator passed here.
        Acl workspace = ext.getAcl("weblogic.workspace.wl6alice.notes", '.');
        say("getAcl(weblogic.workspace.wl6alice.notes, '.')", workspace.getName());
        say("  checkPermission(wl6alice, write)", Boolean.valueOf(workspace.checkPermission(user, ext.getPermission("write"))));
        // Makes the looked-up user the current user before the DynamicUserAcl call on the next
        // line. That call adds a "delete" ACL for the user's workspace, which the check after it
        // tests.
        Security.setCurrentUser(user);
        ((DynamicUserAcl)ext).newUserAcl("weblogic.workspace.wl6alice", '.', new Permission[] { ext.getPermission("delete") });
        check(ext, "weblogic.workspace.wl6alice", "wl6alice", "delete");

        DefaultOldRealmExtender oldExt = new DefaultOldRealmExtender();
        oldExt.init("weblogic", owner);
        say("DefaultOldRealmExtender.getUser(wl6alice)", oldExt.getUser("wl6alice"));

        // Deletes through WLUamsRealm, and the getUser after it prints the result of looking the
        // user up again.
        realm.deleteUser(realm.getUser("wl6alice"));
        realm.deleteGroup(realm.getGroup("wl6staff"));
        say("after deleteUser and deleteGroup: getUser(wl6alice)", realm.getUser("wl6alice"));
        System.exit(0);
    }

    /** Prints an ACL check of the realm. */
    static void check(DefaultRealmExtender realm, String acl, String user, String permission)
    {
        // Resolves the name to a principal through the realm. The ACL is fetched without a
        // separator argument, unlike at 794.
        Principal p = realm.getUser(user);
        say("getAcl(" + acl + ").checkPermission(" + user + ", " + permission + ")",
            Boolean.valueOf(realm.getAcl(acl).checkPermission(p, realm.getPermission(permission))));
    }
}
