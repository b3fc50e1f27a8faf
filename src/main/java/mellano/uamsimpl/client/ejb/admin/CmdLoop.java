/*
 * Reads admin commands from standard input and applies them to one working user or role held in
 * m_obj. The repository commands then add, remove, update or reload that object through the
 * UamsManager, using the session token given at construction. loop drives everything: getCommand
 * prints the prompt and maps the first token to a command code, then each case pulls its own
 * arguments with getStringToken from the same tokenizer. Edits to password, roles, properties,
 * expiry and flags change only the local object until add or set sends it. rlist walks role
 * membership recursively through showAllRoles, fetching each role from the manager.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsCredentialOwner;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsUserInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implements command loop for UAMS Admin Tool
 */
class CmdLoop {

	/**
	 * Help text printed by the help command; it is only displayed, and the keywords it lists are
	 * matched separately in getCommand.
	 */
	static final String COMMANDS = "\n" + "Creation Commands: \n"
			+ "    user  name     create new local user\n"
			+ "    role  name     create new local role\n"
			+ "    del            delete a current local user or role\n" + "\n"
			+ "Edit commands:\n"
			+ "    pwd password   set password of the current user\n"
			+ "    addr name      add role name to the current user\n"
			+ "    remr name      remove role name from the current user\n"
			+ "    setp name val  set property name with value val\n"
			+ "    remp name      remove property name\n"
			+ "    setd \"date(dd/mm/yyyy)\"    set new expire date of the account\n"
			+ "\n"
			+ "Set/Clear account flags commands:\n"
			+ "    [+|-]Flags\n"
			+ "       where 'Flags' is one or more of:\n"
			+ "                   A - active\n"
			+ "                   D - disabled\n"
			+ "                   L - locked\n"
			+ "                   N - never expired\n"
			+ "\n"
			+ "Repository Access/Update Commands:\n"
			+ "    add            add the current user/role to uams\n"
			+ "    rem            remove the current user/role from uams\n"
			+ "    set            update the current user/role in uams\n"
			+ "    get            get an user/role from uams\n"
			+ "\n"
			+ "Other Commands:\n"
			+ "    rlist          show all roles (direct and indirect) of the object\n"
			+ "    search Object ResSize Filter\n"
			+ "       where 'Object'  is user or role\n"
			+ "             'ResSize' is a maximal object number of a search\n"
			+ "             'Filter'  is RFC 2254 filter\n"
			+ "    print          print current user/role\n"
			+ "    help           print help message\n" + "    quit           quit";

	/**
	 * Also the value getStringToken stores when an argument is missing, so a failed command never
	 * looks like quit to loop.
	 */
	static final int CMD_UNKNOWN = 0;

	static final int CMD_NEW_USER = 1;

	static final int CMD_NEW_ROLE = 2;

	static final int CMD_DEL_OBJECT = 3;

	static final int CMD_SET_PWD = 10;

	static final int CMD_ADD_ROLE = 11;

	static final int CMD_REM_ROLE = 12;

	static final int CMD_SET_PROP = 13;

	static final int CMD_REM_PROP = 14;

	static final int CMD_SET_EXPR_DATE = 15;

	static final int CMD_ROLE_LIST = 16;

	static final int CMD_FLAGS = 20;

	static final int CMD_ADD_OBJECT = 30;

	static final int CMD_REM_OBJECT = 31;

	static final int CMD_SET_OBJECT = 32;

	static final int CMD_GET_OBJECT = 33;

	static final int CMD_SEARCH_OBJECT = 40;

	static final int CMD_PRN_OBJECT = 41;

	static final int CMD_HELP = 42;

	static final int CMD_QUIT = 43;

	/**
	 * Depth at which showAllRoles stops recursing, so even roles that contain each other in a
	 * cycle still end the listing.
	 */
	static final int MAX_ROLE_DEPTH = 256;

	/**
	 * The user or role being edited, or null when none has been created or fetched; command
	 * handlers check for null before casting it.
	 */
	protected UamsObject m_obj = null;
	/**
	 * Session token from openUamsSession, passed unchanged to every manager call.
	 */
	protected Object session = null;
	/**
	 * Code of the last parsed command; loop reads it after the switch to decide whether to stop.
	 */
	protected int m_cmd = CMD_UNKNOWN;

	/**
	 * Shared source for all tokenizers and for the raw readLine used by search, so they all
	 * consume one input stream.
	 */
	protected BufferedReader m_reader = new BufferedReader(
			new InputStreamReader(System.in));
	protected StreamTokenizer m_st = new StreamTokenizer(m_reader);
	/**
	 * Used only by setd to read the quoted date from the shared reader.
	 */
	protected StreamTokenizer m_dt = new StreamTokenizer(m_reader);
	protected StreamTokenizer m_fst = new StreamTokenizer(m_reader);

	protected UamsManager m_um;

	CmdLoop(Object session, UamsManager um) {
		m_um = um;
		this.session = session;

		// Words are letters, digits, characters 160 to 255 and + - / _, so tokens such as +AL, 10
		// or corp/admins arrive as single words; control characters and space separate tokens, and
		// single or double quotes enclose strings that may contain spaces.
		m_st.resetSyntax();
		m_st.wordChars('a', 'z');
		m_st.wordChars('A', 'Z');
		m_st.wordChars(160, 255);
		m_st.wordChars('0', '9');
		m_st.wordChars('+', '+');
		m_st.wordChars('-', '-');
		m_st.wordChars('/', '/');
		m_st.wordChars('_', '_');
		m_st.whitespaceChars(0, ' ');
		m_st.quoteChar('\"');
		m_st.quoteChar('\'');

		m_fst.resetSyntax();
		m_fst.wordChars('a', 'z');
		m_fst.wordChars('A', 'Z');
		m_st.whitespaceChars(0, 25);
	}

	void loop() {
		while (true) {
			try {
				// getCommand consumes only the command word; each case below reads its own
				// arguments from the same tokenizer.
				getCommand();
				switch (m_cmd) {

				case CMD_UNKNOWN:
					System.out.println("\nDon't know how to do it...\n");
					break;

				case CMD_QUIT:
					return;

				case CMD_HELP:
					System.out.println(COMMANDS);
					break;

				case CMD_ADD_OBJECT:
					if (m_obj != null) {
						// verify runs first, so an invalid object throws into the catch below
						// before anything reaches the repository.
						m_obj.verify();
						if (m_obj instanceof UamsUser) {
							m_um.addUser(session, (UamsUser) m_obj);
						} else {
							m_um.addRole(session, (UamsRole) m_obj);
						}
					} else {
						System.out.println("User or Role is not created.");
					}
					break;

				case CMD_REM_OBJECT:
					if (m_obj != null) {
						if (m_obj instanceof UamsUser) {
							m_um.removeUser(session, m_obj);
						} else {
							m_um.removeRole(session, m_obj);
						}
					} else {
						System.out.println("User or Role is not created.");
					}
					break;

				case CMD_SET_OBJECT:
					if (m_obj != null) {
						if (m_obj instanceof UamsUser) {
							m_um.setUser(session, (UamsUser) m_obj);
						} else {
							m_um.setRole(session, (UamsRole) m_obj);
						}
					} else {
						System.out.println("User is not created.");
					}
					break;

				// Replaces the working object with the repository copy looked up by the current
				// object, discarding local edits not yet sent with add or set.
				case CMD_GET_OBJECT:
					if (m_obj != null) {
						if (m_obj instanceof UamsUser) {
							m_obj = m_um.getUser(session, m_obj);
						} else {
							m_obj = m_um.getRole(session, m_obj);
						}
					} else {
						System.out.println("User or Role was not created.");
					}
					break;

				case CMD_SEARCH_OBJECT: {
					// Example: for "search user 10 (cn=a*)" type is user and sz is 10; a
					// non-numeric size throws NumberFormatException, which the outer catch prints.
					String type = getStringToken();
					int sz = Integer.parseInt(getStringToken(), 10);
					// the rest of the line is the search filter, unless the size ended the line
					m_st.ordinaryChars(0, ' ');
					// With space and control characters ordinary, this token is the delimiter
					// itself, a space before the filter or a line end; whitespace is restored at
					// once so later commands tokenize as before.
					int delim = m_st.nextToken();
					m_st.whitespaceChars(0, ' ');
					String filter = null;
					// readLine continues just after the delimiter, so the example's filter is
					// (cn=a*); when the size ends the line, null is passed to the manager as the
					// filter.
					if (delim != '\n' && delim != '\r' && delim != StreamTokenizer.TT_EOF)
						filter = m_reader.readLine();

					UamsEnumeration en = null;
					if (type.equalsIgnoreCase("user"))
						en = m_um.getUsers(session,filter, sz);
					else if (type.equalsIgnoreCase("role"))
						en = m_um.getRoles(session,filter, sz);
					else {
						System.out.println("Unexpected object type.");
						break;
					}
					while (en.hasMore())
						System.out.println(en.next());
				}
					break;

				case CMD_NEW_USER:
					// The name is the next token; properties start as null and setp creates the
					// table on first use. Replacing m_obj discards any unsaved working object.
					m_obj = new UamsUserImpl(getStringToken());
					((UamsUser) m_obj).setProperties(null);
					break;

				case CMD_NEW_ROLE:
					m_obj = new UamsRoleImpl(getStringToken());
					break;

				case CMD_DEL_OBJECT:
					// Drops only the local working object; the repository is untouched, unlike
					// rem.
					m_obj = null;
					break;

				case CMD_SET_PWD:
					// The cast throws ClassCastException when the working object is not a
					// UamsUser; the outer catch prints it and the loop goes on.
					if (m_obj != null)
						((UamsCredentialOwner) ((UamsUser) m_obj))
								.setCredentials(new UamsPasswordCredential(
										getStringToken()));
					else
						System.out.println("User is not created.");
					break;

				case CMD_ADD_ROLE:
					if (m_obj != null)
						((UamsRolePlayer) m_obj)
								.addRole(new UamsPrincipalImpl(getStringToken()));
					else
						System.out.println("User or Role is not created.");
					break;

				case CMD_REM_ROLE:
					if (m_obj != null)
						((UamsRolePlayer) m_obj)
								.removeRole(new UamsPrincipalImpl(
										getStringToken()));
					else
						System.out.println("User or Role is not created.");
					break;

				case CMD_SET_PROP: {
					if (m_obj != null) {
						UamsPropertiesOwner usr = (UamsPropertiesOwner) m_obj;
						String name = getStringToken();
						String value = getStringToken();
						Hashtable props = usr.getProperties();
						// With no property table yet, a new UamsProperties is installed first and
						// the pair is put into it through getProperties.
						if (props != null)
							props.put(name, value);
						else {
							usr.setProperties(new UamsProperties());
							usr.getProperties().put(name, value);
						}
					} else
						System.out.println("User or Role is not created.");
				}
					break;

				case CMD_REM_PROP: {
					if (m_obj != null) {
						UamsPropertiesOwner usr = (UamsPropertiesOwner) m_obj;
						String name = getStringToken();
						Hashtable props = usr.getProperties();
						// Removing a name that is absent, or from an object with no table, does
						// nothing.
						if (props != null)
							props.remove(name);
					} else
						System.out.println("User or Role is not created.");
				}
					break;

				case CMD_SET_EXPR_DATE: {
					if (m_obj != null) {
						UamsUserInfo usr = (UamsUser) m_obj;
						// The date must be given quoted; it is read by m_dt from the same reader.
						m_dt.quoteChar('\"');
						m_dt.nextToken();
						String str = m_dt.sval;
						DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
						// Strict parsing rejects an out-of-range day or month instead of rolling
						// it over; a parsed date is midnight in the default time zone, stored as
						// epoch milliseconds.
						df.setLenient(false);
						try {
							Date date = df.parse(str);
							usr.setExpiration(date.getTime());
						} catch (ParseException ex) {
							System.out.println("Illegal date");
						}
					} else
						System.out.println("User is not created.");
				}
					break;

				case CMD_ROLE_LIST: {
					if (m_obj != null) {
						if (m_obj instanceof UamsRole) {
							String roleName = m_obj.getName();
							// The domain is everything before the last slash: for corp/admins it
							// is corp, and each member is printed and looked up as corp/name; a
							// name without a slash leaves the domain null and members are used as
							// given.
							int slash = roleName.lastIndexOf('/');
							String domainName = null;
							if (slash != -1)
								domainName = roleName.substring(0, slash);
							System.out.println(roleName);
							showAllRoles((UamsRolePlayer) m_obj, domainName);
						} else
							System.out
									.println("This command is not supported for this object.");
					} else
						System.out.println("Object is not created.");
				}
					break;

				case CMD_FLAGS: {
					if (m_obj == null) {
						System.out.println("User is not created.");
						break;
					}

					UamsUserInfo usr = (UamsUser) m_obj;
					boolean set_flags = false;
					long flags = 0;

					// This is the token getCommand pushed back, so it still starts with + or -; +
					// sets the collected flags, - clears them.
					String token = getStringToken().toUpperCase();
					if (token.charAt(0) == '+')
						set_flags = true;

					// Counting down to index 1 skips the sign. Example: "+al" becomes "+AL",
					// giving LOCKED then ACTIVE, so setFlags gets both; "-L" clears LOCKED and
					// also resets the bad login count to 0. Unknown letters are reported while the
					// rest still apply.
					for (int i = token.length() - 1; i != 0; --i) {
						switch (token.charAt(i)) {
						case 'A':
							flags |= UamsUserInfo.ACCOUNT_ACTIVE;
							break;

						case 'L':
							flags |= UamsUserInfo.ACCOUNT_LOCKED;
							if (!set_flags) {
								usr.setBadLoginCount(0);
							}
							break;

						case 'D':
							flags |= UamsUserInfo.ACCOUNT_DISABLED;
							break;

						case 'N':
							flags |= UamsUserInfo.ACCOUNT_NEVER_EXPIRED;
							break;

						default:
							System.out.println("Flag " + token.charAt(i)
									+ " is unknown");
						}
					}

					if (set_flags) {
						usr.setFlags(flags);
					} else {
						usr.clearFlags(flags);
					}
				}
					break;

				case CMD_PRN_OBJECT: {
					if (m_obj != null)
						System.out.println(m_obj);
					else
						System.out.println("null");
				}
					break;

				default:
					System.out.println("\nDon't know how to do it...\n");
					break;
				}

			} catch (Exception ex) {
				// Any failure, including a missing argument, is printed and the loop continues;
				// only end of input on the main tokenizer ends it.
				ex.printStackTrace();
				if (m_st.ttype == StreamTokenizer.TT_EOF) {
					break;
				}
			}
			if (m_cmd == CMD_QUIT) {
				break;
			}
		}
	}

	/**
	 * Prompt prefix naming the kind of the working object.
	 */
	String getObjectType() {
		if (m_obj instanceof UamsUser)
			return "user:";
		else if (m_obj instanceof UamsRole)
			return "role:";
		return "unknown:";
	}

	/**
	 * Prints a prompt such as "user:admin1>", then picks the command by exact, case-sensitive
	 * match on the first word; a word starting with + or - is pushed back so the flags case reads
	 * it whole.
	 */
	void getCommand() throws Exception {
		System.out.print("\r"
				+ (m_obj != null ? (getObjectType() + m_obj.getName()) : "")
				+ ">");

		String token = getStringToken();
		if (token == null)
			return;

		if (m_st.sval.equals("user"))
			m_cmd = CMD_NEW_USER;
		else if (m_st.sval.equals("role"))
			m_cmd = CMD_NEW_ROLE;
		else if (m_st.sval.equals("del"))
			m_cmd = CMD_DEL_OBJECT;
		else if (m_st.sval.equals("pwd"))
			m_cmd = CMD_SET_PWD;
		else if (m_st.sval.equals("addr"))
			m_cmd = CMD_ADD_ROLE;
		else if (m_st.sval.equals("remr"))
			m_cmd = CMD_REM_ROLE;
		else if (m_st.sval.equals("setp"))
			m_cmd = CMD_SET_PROP;
		else if (m_st.sval.equals("remp"))
			m_cmd = CMD_REM_PROP;
		else if (m_st.sval.equals("setd"))
			m_cmd = CMD_SET_EXPR_DATE;
		else if (m_st.sval.equals("rlist"))
			m_cmd = CMD_ROLE_LIST;
		else if (m_st.sval.charAt(0) == '+' || m_st.sval.charAt(0) == '-') {
			m_cmd = CMD_FLAGS;
			m_st.pushBack();
		} else if (m_st.sval.equals("add"))
			m_cmd = CMD_ADD_OBJECT;
		else if (m_st.sval.equals("rem"))
			m_cmd = CMD_REM_OBJECT;
		else if (m_st.sval.equals("set"))
			m_cmd = CMD_SET_OBJECT;
		else if (m_st.sval.equals("get"))
			m_cmd = CMD_GET_OBJECT;
		else if (m_st.sval.equals("search"))
			m_cmd = CMD_SEARCH_OBJECT;
		else if (m_st.sval.equals("print"))
			m_cmd = CMD_PRN_OBJECT;
		else if (m_st.sval.equals("quit"))
			m_cmd = CMD_QUIT;
		else if (m_st.sval.equals("help"))
			m_cmd = CMD_HELP;
		else
			m_cmd = CMD_UNKNOWN;

	}

	/**
	 * Accepts a bare word or a quoted string and returns its text; anything else, an empty quoted
	 * string or end of input sets m_cmd to CMD_UNKNOWN and throws, abandoning the current command.
	 */
	String getStringToken() throws Exception {
		int tt = m_st.nextToken();
		if ((tt != m_st.TT_WORD && tt != '\"' && tt != '\'') || m_st.sval.equals("")) {
			m_cmd = CMD_UNKNOWN;
			throw new Exception("String is expected");
		}
		return m_st.sval;
	}

	/**
	 * Entry for rlist: starts at depth 0 and ends the listing with a blank line.
	 */
	void showAllRoles(UamsRolePlayer ro, String domain) throws RemoteException {
		showAllRoles(ro, 0, domain);
		System.out.println();
	}

	/**
	 * Prints each role the player belongs to, indented one dash per level, then fetches that role
	 * from the manager and recurses at counter + 1; a missing role is marked and not followed, and
	 * other repository errors are printed while the remaining siblings are still listed.
	 */
	void showAllRoles(UamsRolePlayer ro, int counter, String domainName)
			throws RemoteException {
		if (counter == MAX_ROLE_DEPTH) {
			System.out
					.println("Maximal role depth " + MAX_ROLE_DEPTH + " is achieved!");
			return;
		}
		Enumeration i = ro.getRoles();
		while (i.hasMoreElements()) {
			System.out.print("    ");
			for (int j = 0; j < counter; j++)
				System.out.print("-");
			System.out.print("-> ");
			String name = (String) i.nextElement();
			if (domainName != null) {
				name = domainName + "/" + name;
			}
			System.out.print(name);
			UamsRoleImpl rl = new UamsRoleImpl(name);
			try {
				UamsRole res = m_um.getRole(session,rl);
				System.out.println();
				showAllRoles(res, counter + 1, domainName);
			} catch (UamsNotFoundException ex) {
				System.out.println(" < does not exist >");
			} catch (UamsException ex) {
				System.out.println("Exception: " + ex);
				ex.printStackTrace();
			}

		}
	}

}
