/*
 * An interactive console administers user, role and namespace records in a UAMS store. main logs
 * in through the login service, prints the profile and any expiry warnings, fetches the data
 * manager with the ticket and hands both to CmdLoop. CmdLoop reads commands from standard input,
 * keeps one current object in memory, edits it locally and copies it to or from the store only
 * through the add, rem, set and get commands. The loop ends on quit or at the end of input, after
 * which main logs out and exits.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsCredential;
import mellano.uams.UamsCredentialOwner;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsExpirableCredential;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsRole;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserInfo;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.storage.UamsDataManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Holds the entry point and the static url and user that main sets and getInitialContext reads
 * when building a JNDI context.
 */
public class Admin
{
    static final String USAGE = "Usage: java <package>.Admin";

    public static final String TARGET_NAME_KEY = "target_name";
    public static final String REQ_FLAGS_KEY   = "req_flags";
    public static final String REQ_TIME_KEY    = "req_time";


    /**
     * Shell state shared by all commands: the data manager, the session ticket, the looked-up type
     * ids, the current object, the last command code and the tokenizers over standard input.
     */
    static class CmdLoop
    {
        /**
         * Caps the recursion in showAllRoles at 256 levels, so a role that contains itself,
         * directly or through others, cannot recurse without end.
         */
        static final int MAX_ROLE_DEPTH = 0x100;

        /**
         * Command codes set by getCommand and matched only by equality in loop's switch, so gaps
         * between the values have no effect.
         */
        static final int CMD_UNKNOWN     = 0x000;
        static final int CMD_NEW_USER    = 0x001;
        static final int CMD_NEW_ROLE    = 0x002;
        static final int CMD_NEW_NAMESPACE = 0x003;
        static final int CMD_NEW_ENVIRONMENT = 0x004;
        static final int CMD_DEL_OBJECT  = 0x005;
        static final int CMD_SET_PWD     = 0x00A;
        static final int CMD_ADD_ROLE    = 0x00B;
        static final int CMD_REM_ROLE    = 0x00C;
        static final int CMD_SET_PROP    = 0x00D;
        static final int CMD_REM_PROP    = 0x00E;
        static final int CMD_SET_EXPR_DATE = 0x00F;
        static final int CMD_ROLE_LIST   = 0x010;
        static final int CMD_FLAGS       = 0x014;
        static final int CMD_ADD_OBJECT  = 0x01E;
        static final int CMD_REM_OBJECT  = 0x01F;
        static final int CMD_SET_OBJECT  = 0x020;
        static final int CMD_GET_OBJECT  = 0x021;
        static final int CMD_SEARCH_OBJECT = 0x028;
        static final int CMD_SEARCH_NAME = 0x029;
        static final int CMD_PRN_OBJECT  = 0x02A;
        static final int CMD_HELP        = 0x02B;
        static final int CMD_QUIT        = 0x02C;


        final static String COMMANDS =
           "\nCreation Commands: \n" +
           "    user  name     create new local user\n" +
           "    role  name     create new local role\n" +
           "    namespace  name     create new local namespace\n" +
           "    del            delete a current local object\n" +
           "\nEdit commands:\n" +
           "    pwd password [\"dd/MM/yyyy\"]     set password of the current user\n" +
           "    addr name      add role name to the current user\n" +
           "    remr name      remove role name from the current user\n" +
           "    setp type name val  set property name with value val and type type\n" +
           "    remp name      remove property name\n" +
           "    setd \"date(dd/MM/yyyy)\"    set new expire date of the account\n" +
           "\nSet/Clear account flags commands:\n" +
           "    [+|-]Flags\n" +
           "       where 'Flags' is one or more of:\n" +
           "                   A - active\n" +
           "                   D - disabled\n" +
           "                   L - locked\n" +
           "                   N - never expired\n" +
           "\nRepository Access/Update Commands:\n" +
           "    add            add the current object to uams\n" +
           "    rem            remove the current object from uams\n" +
           "    set            update the current object in uams\n" +
           "    get            get an object from uams\n" +
           "\nOther Commands:\n" +
           "    rlist          show all roles (direct and indirect) of the object\n" +
           "    search Object ResSize Filter\n" +
           "       where 'Object'  is user or role\n" +
           "             'ResSize' is a maximal object number of a search\n" +
           "             'Filter'  is RFC 2254 filter\n" +
           "    list Object ResSize Filter         list object names acording to given filter\n" +
           "       where 'Object'  is user or role\n" +
           "             'ResSize' is a maximal name number of a search\n" +
           "             'Filter'  is RFC 2254 filter\n" +
           "    print          print current user/role\n" +
           "    help           print help message\n" +
           "    quit           quit";

        /**
         * Every create, store, fetch and search call goes through this manager, with session as
         * its first argument.
         */
        protected UamsDataManager m_um;
        /**
         * The login ticket from main; it is passed unchanged to each data-manager call.
         */
        protected Object session;
        /**
         * Type ids stay at -1 when the lookup in the constructor fails; getTypeFromString and
         * getObjType pass them on as they are.
         */
        protected int m_userType = -1;
        protected int m_roleType = -1;
        protected int m_namespaceType = -1;
        /**
         * The one object being edited; creation commands replace it, edit commands change it only
         * in memory, and the prompt shows its type and name.
         */
        protected UamsObject m_obj = null;
        /**
         * The do-while in loop stops only when this is CMD_QUIT; getStringToken resets it to
         * CMD_UNKNOWN when an argument is missing.
         */
        protected int m_cmd = CMD_UNKNOWN;
        /**
         * All three tokenizers read from this one reader, and each keeps its own one-character
         * look-ahead, so mixing them on one line depends on where the other last stopped.
         */
        protected BufferedReader m_reader = new BufferedReader(new InputStreamReader(System.in));
        protected StreamTokenizer m_st = new StreamTokenizer(m_reader);
        protected StreamTokenizer m_dt = new StreamTokenizer(m_reader);
        protected StreamTokenizer m_fst = new StreamTokenizer(m_reader);


        CmdLoop(Object session, UamsDataManager um)
        {
            this.m_um = um;
            this.session = session;



            try {
                // A failed lookup only prints the trace; the shell still starts, with -1 for any
                // type id not found.
                m_userType = m_um.getTypeId("mellano.uams.UamsUser");
                m_roleType = m_um.getTypeId("mellano.uams.UamsRole");
                m_namespaceType = m_um.getTypeId("mellano.uams.obj.UamsNamespace");
            } catch (UamsException ex) {
                ex.printStackTrace();
            }

            // Numbers are not parsed, so digits become words, and getStringToken returns ResSize
            // as text for Integer.parseInt.
            m_st.resetSyntax();
            m_st.wordChars('a', 'z');
            m_st.wordChars('A', 'Z');
            // Adds Latin-1 letters so names with accented characters stay one word.
            m_st.wordChars(0xa0, 0xff);
            m_st.wordChars('0', '9');
            m_st.wordChars('+', '+');
            m_st.wordChars('-', '-');
            m_st.wordChars('.', '.');
            m_st.wordChars('/', '/');
            m_st.wordChars('_', '_');
            m_st.wordChars('@', '@');
            m_st.wordChars('~', '~');
            // Line breaks count as whitespace, so a command's arguments may continue on the next
            // lines; characters not listed, such as parentheses, '=' or '*', are ordinary and
            // getStringToken rejects them.
            m_st.whitespaceChars(0, 32);
            // Quotes let a password or date hold spaces, and getStringToken accepts the quoted
            // text like a word.
            m_st.quoteChar('"');
            m_st.quoteChar('\'');

            m_fst.resetSyntax();
            m_fst.wordChars('a', 'z');
            m_fst.wordChars('A', 'Z');
            m_st.whitespaceChars(0, 25);


        }


        void loop()
        {
            // One command per round: getCommand sets m_cmd, and the switch reads that command's
            // arguments with getStringToken from the same line.
            do {
                try {
                    getCommand();
                    switch (m_cmd) {
                    default:
                        System.out.println("\nDon't know how to do it...\n");
                        break;

                    case CMD_NEW_USER:
                        // The name is the next token, so "user jdoe" makes a new local user named
                        // jdoe that is not stored until add.
                        m_obj = m_um.newObject(session, getStringToken(), m_userType);
                        ((UamsUser)m_obj).setProperties(null);
                        break;

                    case CMD_NEW_ROLE:
                        m_obj = m_um.newObject(session, getStringToken(), m_roleType);
                        break;

                    case CMD_NEW_NAMESPACE:
                        m_obj = m_um.newObject(session, getStringToken(), m_namespaceType);
                        break;

                    // Only drops the local reference; the stored copy, if any, stays as it is.
                    case CMD_DEL_OBJECT:
                        m_obj = null;
                        break;

                    case CMD_SET_PWD:
                        if (m_obj == null)
                        {
                            System.out.println("User is not created.");
                            break;
                        }
                        // On a role or namespace this cast throws ClassCastException, which the
                        // handler at the end of the loop catches by clearing m_obj.
                        UamsCredentialOwner owner = (UamsUser)m_obj;
                        String password = getStringToken();
                        m_dt.quoteChar('"');
                        // The date is read by m_st, whose look-ahead after the password may
                        // already hold the line break. With end of line significant, a missing
                        // date ends the read at that line break instead of taking the next line.
                        // nextToken clears sval, so sval stays null at TT_EOL.
                        m_st.eolIsSignificant(true);
                        Object dateString = null;

                        if (m_st.nextToken() == StreamTokenizer.TT_EOL)
                        {
                        }

                        dateString = m_st.sval;
                        // End of line is turned off again so later reads on m_st skip line breaks.
                        m_st.eolIsSignificant(false);
                        // A present date becomes an expiring credential; a missing or blank one
                        // gives a credential built with 1 as its time.
                        if (dateString != null && !((String)dateString).trim().equals(""))
                        {
                            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                            // Non-lenient parsing rejects impossible days, such as day 31 in a
                            // 30-day month, instead of rolling them into the next month; on
                            // rejection no credential is set.
                            df.setLenient(false);
                            try {
                                // The time is the start of the given day in the default time zone,
                                // in milliseconds since the epoch.
                                long execTime = df.parse((String)dateString).getTime();
                                owner.setCredentials(new UamsPasswordCredential(password, execTime));
                            }
                            catch (ParseException ex)
                            {
                                System.out.println("Illegal date");
                            }
                        }
                        else
                        {
                            owner.setCredentials(new UamsPasswordCredential(password, 1L));
                        }
                        break;

                    case CMD_ADD_ROLE:
                        // The role name is wrapped in a principal and added only to the local
                        // object; a store update needs set or add.
                        if (m_obj != null)
                            ((UamsRolePlayer)m_obj).
                                addRole(new UamsPrincipalImpl(getStringToken()));
                        else
                            System.out.println("No role player was created.");
                        break;

                    case CMD_REM_ROLE:
                        if (m_obj != null)
                            ((UamsRolePlayer)m_obj).
                                removeRole(new UamsPrincipalImpl(getStringToken()));
                        else
                            System.out.println("No role player was created.");
                        break;

                    case CMD_SET_PROP:
                        if (m_obj != null)
                        {
                            // Arguments come in the order type, key, value, each read as its own
                            // token.
                            String type = getStringToken();
                            String key = getStringToken();
                            String propString = getStringToken();
                            UamsPropertiesOwner propMng = (UamsPropertiesOwner)m_obj;

                            Hashtable props = propMng.getProperties();
                            // The type text picks the wrapper: "setp int age 42" stores Integer
                            // 42, "setp bool x yes" stores Boolean false (only "true" in any case
                            // gives true), and an unknown type keeps the text.
                            Object val = parseString(type, propString);

                            // When the owner has no table yet, a new UamsProperties is set and the
                            // value goes into whatever getProperties returns after that.
                            if (props == null)
                            {
                                propMng.setProperties(new UamsProperties());
                                propMng.getProperties().put(key, val);
                            }
                            else
                                props.put(key, val);
                        }
                        else
                            System.out.println("No properties owner was created.");
                        break;

                    case CMD_REM_PROP:
                        if (m_obj != null)
                        {
                            UamsPropertiesOwner propMng = (UamsPropertiesOwner)m_obj;
                            String key = getStringToken();

                            Hashtable props = propMng.getProperties();

                            // Removing from a missing table or a missing key changes nothing and
                            // prints nothing.
                            if (props != null)
                                props.remove(key);
                        }
                        else
                            System.out.println("No role player was created.");
                        break;

                    case CMD_SET_EXPR_DATE:
                        if (m_obj == null)
                        {
                            System.out.println("User is not created.");
                            break;
                        }
                        // The cast to UamsUser throws on a role or namespace; the loop's
                        // ClassCastException handler then clears m_obj.
                        UamsUserInfo users = (UamsUser)m_obj;
                        // m_dt keeps the default StreamTokenizer syntax apart from this quote
                        // character, so the date has to be in double quotes for sval to hold it as
                        // one string, as the help text shows.
                        m_dt.quoteChar('"');
                        m_dt.nextToken();
                        String expDate = m_dt.sval;
                        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                        df.setLenient(false);
                        try {
                            long execTime = df.parse(expDate).getTime();
                            users.setExpiration(execTime);
                        }
                        catch (ParseException ex)
                        {
                            System.out.println("Illegal date");
                        }
                        break;

                    case CMD_ROLE_LIST:
                        if (m_obj == null)
                        {
                            System.out.println("No Uams object was created.");
                            break;
                        }
                        // Only roles are accepted here, even though the listing below walks any
                        // role player.
                        if (!(m_obj instanceof UamsRole))
                        {
                            System.out.println("This command is not supported for this object.");
                            break;
                        }
                        String indexedName = m_obj.getName();
                        // The namespace is the text before the last '/': for "corp/admins" it is
                        // "corp", and every role name found below gets "corp/" put in front before
                        // its lookup; a name without '/' gives null and no prefix.
                        int index = indexedName.lastIndexOf('/');
                        String namespace = (index != -1) ? indexedName.substring(0, index) : null;

                        System.out.println(indexedName);
                        showAllRoles((UamsRolePlayer)m_obj, namespace);
                        break;

                        case CMD_FLAGS:
                            if (m_obj == null || !(m_obj instanceof UamsUser))
                            {
                                System.out.println("User is not created.");
                                break;
                            }

                            UamsUserInfo userInfo = (UamsUser)m_obj;
                            long flags = 0;
                            // The token is the one getCommand pushed back, so it still carries its
                            // leading sign.
                            String fStr = getStringToken().toUpperCase();
                            // Any first character other than '+' clears flags; getCommand sends
                            // here only tokens that start with '+' or '-'.
                            boolean set = (fStr.charAt(0) == '+');

                            // Runs from the last character down to index 1, skipping the sign:
                            // "+al" becomes "+AL", 'L' adds ACCOUNT_LOCKED, then 'A' adds
                            // ACCOUNT_ACTIVE, and setFlags gets both bits together.
                            for (int i = fStr.length()-1; i != 0; i--)
                                switch (fStr.charAt(i)) {
                                // Unknown letters are reported and skipped; the known ones still
                                // apply.
                                case 'A':
                                    flags |= UamsUserInfo.ACCOUNT_ACTIVE;
                                    break;
                                case 'D':
                                    flags |= UamsUserInfo.ACCOUNT_DISABLED;
                                    break;
                                case 'L':
                                    flags |= UamsUserInfo.ACCOUNT_LOCKED;
                                    if (!set)
                                        userInfo.setBadLoginCount(0); // unlocked
                                    break;
                                case 'N':
                                    flags |= UamsUserInfo.ACCOUNT_NEVER_EXPIRED;
                                    break;
                                default:
                                    System.out.println("Flag "+fStr.charAt(i)+" is unknown");
                                }

                            // All named bits change in one call, either all set or all cleared.
                            if(set)
                                userInfo.setFlags(flags);
                            else
                                userInfo.clearFlags(flags);
                            break;

                    case CMD_ADD_OBJECT:
                        if (m_obj == null)
                        {
                            System.out.println("No Uams object was created.");
                            break;
                        }

                        // verify runs before the store call, so an object it rejects throws into
                        // the loop's catch and is not added.
                        m_obj.verify();
                        m_um.addObject(session, m_obj, getObjType());
                        break;

                    case CMD_REM_OBJECT:
                        if (m_obj == null)
                        {
                            System.out.println("No Uams object was created..");
                            break;
                        }

                        // Removes the stored copy by name and type but keeps the local object, so
                        // add can store it again.
                        m_um.removeObject(session, m_obj.getName(), getObjType());
                        break;

                    case CMD_SET_OBJECT:
                        if (m_obj == null)
                        {
                            System.out.println("No Uams object was created.");
                            break;
                        }
                        // Writes the local state over the stored object of the same name and type.
                        m_um.setObject(session, m_obj, getObjType());
                        break;

                    case CMD_GET_OBJECT:
                        if (m_obj == null)
                        {
                            System.out.println("No Uams object was created.");
                            break;
                        }
                        // Replaces the local object with the stored one of the same name, dropping
                        // any local edits not yet saved with set.
                        m_obj = m_um.getObject(session, m_obj.getName(), getObjType());
                        break;

                    case CMD_SEARCH_OBJECT:
                        {
                            String str = getStringToken();
                            // ResSize must be decimal digits; other text throws
                            // NumberFormatException, which the general catch prints.
                            int ress = Integer.parseInt(getStringToken(), 10);
                            // The filter is read as the raw rest of the line, because characters
                            // such as '(' and '=' are not word characters for m_st.
                            String query = getFilter();

                            int type = getTypeFromString(str);
                            if (type >= 0)
                            {
                                // The type string maps through getTypeFromString, so "user",
                                // "role" or "namespace" in any case is accepted.
                                UamsEnumeration objs = m_um.getObjects(session, query, ress, type);
                                for (;objs.hasMore();)
                                    System.out.println(objs.next());
                            }
                            else
                                System.out.println("Unexpected object type.");
                        }
                        break;

                    case CMD_SEARCH_NAME:
                        {
                            String str = getStringToken();
                            int ress = Integer.parseInt(getStringToken(), 10);
                            String query = getFilter();

                            int type = getTypeFromString(str);
                            if (type >= 0)
                            {
                                // Same arguments as search, but the data manager returns names
                                // instead of whole objects.
                                UamsEnumeration objs = m_um.getNames(session, query, ress, type);
                                for (;objs.hasMore();)
                                    System.out.println(objs.next());
                            }
                            else
                                System.out.println("Unexpected object type.");
                        }
                        break;

                    case CMD_PRN_OBJECT:
                            if (m_obj != null)
                                System.out.println(m_obj);
                            else
                                System.out.println("null");
                            break;

                    case CMD_HELP:
                        System.out.println(COMMANDS);
                        break;

                    // Nothing to do here; the while test sees CMD_QUIT and ends the loop.
                    case CMD_QUIT:
                        break;
                    }
                } catch (ClassCastException cce) {
                    m_obj = null;
                    cce.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } while (m_cmd != CMD_QUIT);
        }

                /**
                 * A null or blank type returns the text unchanged; type names match in any case,
                 * and number parse errors propagate to the loop's catch.
                 */
                private Object parseString(String type, String propString)
                {
            if (type == null || type.trim().equals(""))
            return propString;

            if (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("integer"))
                return new Integer(Integer.parseInt(propString));
            else if (type.equalsIgnoreCase("long"))
                return new Long(Long.parseLong(propString));
            else if (type.equalsIgnoreCase("bool") || type.equalsIgnoreCase("boolean"))
                return Boolean.valueOf(propString);
            else if (type.equalsIgnoreCase("short"))
                return new Short(Short.parseShort(propString));
            else if (type.equalsIgnoreCase("double"))
                return new Double(Double.parseDouble(propString));
            else if (type.equalsIgnoreCase("float"))
                return new Float(Float.parseFloat(propString));
            else
            return propString;
        }

                /**
                 * Gives -1 for any other word, and both search commands then print "Unexpected
                 * object type.".
                 */
                private int getTypeFromString(String str)
                {
                    if (str.equalsIgnoreCase("user"))
                        return m_userType;
                    if (str.equalsIgnoreCase("role"))
                        return m_roleType;
                    if (str.equalsIgnoreCase("namespace"))
                        return m_namespaceType;

                    return -1;
                }


                /**
                 * Chooses the type id from the runtime class of m_obj, -1 when it matches none of
                 * the three.
                 */
                private int getObjType()
                {
                    if (m_obj instanceof UamsUser) return m_userType;
                    if (m_obj instanceof UamsRole) return m_roleType;
                    if (m_obj instanceof UamsNamespace) return m_namespaceType;

                    return -1;
                }

                /**
                 * Builds the prompt prefix, so a current role named admins shows as
                 * "role:admins>".
                 */
                String getStringFromType()
                {
                    if (m_obj instanceof UamsUser) return "user:";
                    if (m_obj instanceof UamsRole) return "role:";
                    if (m_obj instanceof UamsNamespace) return "namespace:";

                    return "unknown:";
                }


                /**
                 * Parses one command word from m_st into m_cmd; its arguments stay in the input
                 * for the switch in loop to read.
                 */
                void getCommand() throws Exception
                {
                    // The carriage return moves the cursor back to the start of the line before
                    // the prompt is printed.
                    System.out.print("\r" +
                        ((m_obj != null) ? getStringFromType() + m_obj.getName(): "") + ">");
                    // The end of the input (a script piped in) ends the loop like quit.
                    if (m_st.nextToken() == StreamTokenizer.TT_EOF) {
                        m_cmd = CMD_QUIT;
                        return;
                    }
                    // The token is pushed back so getStringToken can read it again and reject
                    // anything that is not a word or quoted string.
                    m_st.pushBack();
                    if (getStringToken() == null)
                        return;

                    if (m_st.sval.equals("user")) {
                        m_cmd = CMD_NEW_USER;
                    } else if (m_st.sval.equals("role")) {
                        m_cmd = CMD_NEW_ROLE;
                    } else if (m_st.sval.equals("namespace")) {
                        m_cmd = CMD_NEW_NAMESPACE;
                    } else if (m_st.sval.equals("environment")) {
                        m_cmd = CMD_NEW_ENVIRONMENT;
                    } else if (m_st.sval.equals("del")) {
                        m_cmd = CMD_DEL_OBJECT;
                    } else if (m_st.sval.equals("pwd")) {
                        m_cmd = CMD_SET_PWD;
                    } else if (m_st.sval.equals("addr")) {
                        m_cmd = CMD_ADD_ROLE;
                    } else if (m_st.sval.equals("remr")) {
                        m_cmd = CMD_REM_ROLE;
                    } else if (m_st.sval.equals("setp")) {
                        m_cmd = CMD_SET_PROP;
                    } else if (m_st.sval.equals("remp")) {
                        m_cmd = CMD_REM_PROP;
                    } else if (m_st.sval.equals("setd")) {
                        m_cmd = CMD_SET_EXPR_DATE;
                    } else if (m_st.sval.equals("rlist")) {
                        m_cmd = CMD_ROLE_LIST;
                    } else if (m_st.sval.charAt(0) == '+' || m_st.sval.charAt(0) == '-') {
                        m_cmd = CMD_FLAGS;
                        m_st.pushBack();
                    } else if (m_st.sval.equals("add")) {
                        m_cmd = CMD_ADD_OBJECT;
                    } else if (m_st.sval.equals("rem")) {
                        m_cmd = CMD_REM_OBJECT;
                    } else if (m_st.sval.equals("set")) {
                        m_cmd = CMD_SET_OBJECT;
                    } else if (m_st.sval.equals("get")) {
                        m_cmd = CMD_GET_OBJECT;
                    } else if (m_st.sval.equals("search")) {
                        m_cmd = CMD_SEARCH_OBJECT;
                    } else if (m_st.sval.equals("list")) {
                        m_cmd = CMD_SEARCH_NAME;
                    } else if (m_st.sval.equals("print")) {
                        m_cmd = CMD_PRN_OBJECT;
                    } else if (m_st.sval.equals("quit")) {
                        m_cmd = CMD_QUIT;
                    } else if (m_st.sval.equals("help")) {
                        m_cmd = CMD_HELP;
                    } else {
                        // Unrecognized words fall into the switch's default message.
                        m_cmd = CMD_UNKNOWN;
                    }
                }


                /**
                 * The filter is the rest of the current line, but only if the last token read did
                 * not end the line and characters are already buffered. Otherwise it is null.
                 */
                String getFilter() throws Exception
                {
                    // The chars 0 to 32 are made ordinary for one read, so the look-ahead after
                    // ResSize comes back as a character: a space means more text follows, and a
                    // line break or end of input means no filter.
                    m_st.ordinaryChars(0, 32);
                    int delim = m_st.nextToken();
                    m_st.whitespaceChars(0, 32);
                    // With "search user 10 (cn=a*)" the space after 10 is returned and readLine
                    // gives "(cn=a*)"; with "search user 10" followed by Enter, '\n' is returned
                    // and the filter is null.
                    if(delim != '\n' && delim != '\r' && delim != StreamTokenizer.TT_EOF && m_reader.ready())
                        return m_reader.readLine();
                    return null;
                }

                /**
                 * After a failure, the rest of the line stays unread and its tokens are taken as
                 * the next command.
                 */
                String getStringToken() throws Exception
                {
                    // Quoted strings come back with the quote character as their type, not
                    // TT_WORD, and are taken like words. Empty words are rejected.
                    int tt = m_st.nextToken();
                    if ((tt != StreamTokenizer.TT_WORD && tt != '"' && tt != '\'') || m_st.sval.equals(""))
                    {
                        m_cmd = CMD_UNKNOWN;
                        throw new Exception("String is expected");
                    }

                    return m_st.sval;
                }

                /**
                 * Prints the tree below obj starting at depth 0 and ends it with one blank line.
                 */
                void showAllRoles(UamsRolePlayer obj, String namespace) throws RemoteException
                {
                    showAllRoles(obj, 0, namespace);
                    System.out.println();
                }


                /**
                 * Walks the roles of obj depth first: it prints each name, fetches that role from
                 * the store and recurses into it one level deeper.
                 */
                void showAllRoles(UamsRolePlayer obj, int depth, String namespace) throws RemoteException
                {
                    if (depth == MAX_ROLE_DEPTH)
                    {
                        System.out.println("Maximal role depth "+MAX_ROLE_DEPTH+" is achieved!");
                        return;
                    }

                    UamsRolePlayer role;
                    Enumeration roles = obj.getRoles();
                    for (; roles.hasMoreElements();)
                    {
                        System.out.print("    ");
                        // One dash per level after the first arrow dash: depth 0 prints "    ->
                        // name" and depth 2 prints "    ---> name".
                        for (int i = 0; i < depth; i++)
                            System.out.print("-");
                        System.out.print("-> ");
                        String rolename = (String)roles.nextElement();
                        // Every level uses the namespace of the starting object, not the namespace
                        // of the role being expanded.
                        if (namespace != null)
                            rolename = namespace + "/" + rolename;
                        System.out.print(rolename);
                        role = null;
                        try {
                            // A role missing from the store is marked and not expanded; other
                            // store errors are printed, and the walk goes on with the next role.
                            role = (UamsRole)m_um.getObject(session, rolename, m_roleType);
                            System.out.println();
                            showAllRoles(role, depth+1, namespace);
                        } catch (UamsNotFoundException unfe) {
                            System.out.println(" < does not exist >");
                        } catch (UamsException apie) {
                            System.out.println("Exception: "+apie);
                            apie.printStackTrace();
                        }
                    }
                }

    }

    /**
     * Server address put into the system property by main and used as the provider URL by
     * getInitialContext.
     */
    static String url  = "t3://localhost:7001";
    /**
     * Set to the ticket by main, and read by getInitialContext as the security principal.
     */
    static String user = null;

    /**
     * The sequence is: log in, print the profile and expiry warnings, fetch the data manager, run
     * the command loop, log out, exit.
     */
    public static void main(String args[])
    {
        UamsLoginContext ulc;
        UamsDataManager um;
        String ticket;

        try {
           InteractiveLoginService ils =
               (InteractiveLoginService)UamsSystem.getService(null, "UamsLogin");


            // Any status other than COMPLETE prints it and exits with status 0 before the shell
            // starts.
            ulc = ils.login();
            if (ulc.getStatus() != UamsLoginContext.COMPLETE)
            {
                System.out.println("login failed: status " + ulc.getStatus());
                System.exit(0);
            }
                Hashtable profile = ulc.getProfile();
                // The roles are an array in the profile; a copy shows their names: userRoles=[admin]
                if (profile != null && profile.get("userRoles") instanceof Object[]) {
                    profile = (Hashtable)profile.clone();
                    profile.put("userRoles", Arrays.asList((Object[])profile.get("userRoles")));
                }
                System.out.println("profile: " + profile + "\n");
            // The ticket serves as the session for all later service calls and as the name passed
            // when looking up the logged-in user below.
            ticket = ulc.getTicket();

            System.setProperty("weblogic.server.url", url);
            // Assigns the static user field, because the local UamsUser user declared below is not
            // yet in scope here.
            user = ticket;

            um = (UamsDataManager)UamsSystem.getService(ticket, "UamsDataManager");

            long userKind = ulc.getUserStatus();
            UamsUser user = null;

            int userRoleId = um.getTypeId("mellano.uams.UamsUser");
                        try {
                // The ticket is passed as both session and object name; a failed lookup is ignored
                // and leaves user null, which skips both warnings.
                user = (UamsUser)um.getObject(ticket, ticket, userRoleId);
                        }
                        catch (UamsException ex) {}

            // The warning prints only when bit 0x8 of the user status is set and the user object
            // was found.
            if ((userKind & 0x8L) != 0 && user != null) {
                long expires = user.getExpiration();
                // Integer division truncates toward zero: an expiration 36 hours away gives
                // 129,600,000 / 86,400,000 = 1 day, and an expiration already past gives zero or a
                // negative count.
                long days = (expires - System.currentTimeMillis()) / (1000*24*3600);
                System.out.println("Account will expire in " + days +
                                   " days on " + (new Date(expires)));
            }
            // Bit 0x400 of the status gives a password warning, with a day count only when the
            // credential carries its own expiration.
            if ((userKind & 0x400L) != 0 && user != null) {
                UamsCredential uc = user.getCredentials();
                if (uc instanceof UamsExpirableCredential)
                {
                    long expires = ((UamsExpirableCredential)uc).getExpiration();
                    long days = (expires - System.currentTimeMillis()) / (1000*24*3600);
                    System.out.println("Password will expire in " + days +
                                   " days on " + (new Date(expires)));
                }
                else
                    System.out.println("Password will is about to expire, " +
                                           "please contact your representative");
            }

            // The ticket is printed only when this property is "true" in any case; a missing
            // property counts as false.
            if (Boolean.valueOf(UamsSystem.getProperty("client.authentication.verbose", "false")).booleanValue())
                System.out.println("::verbose::> Ticket: " + ticket + " ::: \n\n");

            // The loop runs until quit or the end of input and uses the ticket as its session.
            CmdLoop cmdloop = new CmdLoop(ticket, um);
            cmdloop.loop();

            // Logout runs only when the loop returns normally; an exception before it goes to the
            // catch below.
            ils.logout(ticket);
        } catch (Exception e) {
            System.out.println("Exception: "+e);
			e.printStackTrace();
        }

		// Exits with status 0 on both success and failure.
		System.exit(0);
    }



    /**
     * Builds a JNDI context for the static url through the named WebLogic initial context factory.
     */
    public static Context getInitialContext() throws Exception
    {
        // A Properties object serves here as the Hashtable that InitialContext takes.
        Hashtable env = new Properties();

                env.put("java.naming.factory.initial", "weblogic.jndi.TengahInitialContextFactory");

                env.put("java.naming.provider.url", url);

                // Principal and credentials are added only once main has set user, and the
                // credentials are an empty string.
                if (user != null) {
                env.put(Context.SECURITY_PRINCIPAL, user);
                env.put(Context.SECURITY_CREDENTIALS, "");
                }
                return new InitialContext(env);
    }
}
