/*
 * Collects the shared constants for the log editor: command strings, menu group names, resource
 * folders and integer message codes. It also declares three methods, setListener, sendMsg and
 * receiveMsg, through which one implementation is linked to another and messages are passed as a
 * severity, a facility and a text.
 */
package mellano.uamsimpl.tools.log.edit;

interface InternalMessanger {

  /**
   * The command strings are display words; CMD_OPEN_WITH carries "Search", not "Open With".
   */
  public static final String CMD_ENABLE = "ENABLE";
  public static final String CMD_DISABLE = "DISABLE";
  public static final String CMD_NEW = "New";
  public static final String CMD_ADD = "Add";
  public static final String CMD_OPEN = "Open";
  public static final String CMD_OPEN_WITH = "Search";
  public static final String CMD_DEL = "Delete";
  public static final String CMD_CLOSE = "Close";
  public static final String CMD_CLOSE_ALL = "Close All";
  public static final String CMD_SAVE = "Save";
  public static final String CMD_SAVE_ALL = "Save All";
  public static final String CMD_FIND = "Find";
  public static final String CMD_EXIT = "Exit";
  public static final String CMD_ABOUT = "About";
  public static final String CMD_CHANGE = "Change";

  public static final String GRP_FILE = "File";
  public static final String GRP_EDIT = "Edit";
  public static final String GRP_HELP = "Help";
  public static final String GRP_ATTR = "Attribute";
  public static final String GRP_EVENT = "Event";

  /**
   * Both resource folders point at the same path.
   */
  final static String images_home =
    "mellano/uamsimpl/client/ejb/admin/res/";
  final static String pages_home =
    "mellano/uamsimpl/client/ejb/admin/res/";

  /**
   * Three message kinds, numbered 0 to 2.
   */
  public static final int EVENT_MSG = 0;
  public static final int ERROR_MSG = 1;
  public static final int COMMAND_MSG = 2;

  /**
   * Codes run from 0 to 12 without gaps, and MSG_EXIT sits apart at 100. MSG_EVENT and MSG_EVNT
   * are different codes.
   */
  public static final int MSG_NEW = 0;
  public static final int MSG_OPEN = 1;
  public static final int MSG_OPEN_WITH = 2;
  public static final int MSG_DEL = 3;
  public static final int MSG_CLOSE = 4;
  public static final int MSG_CLOSE_ALL = 5;
  public static final int MSG_SAVE = 6;
  public static final int MSG_SAVE_ALL = 7;
  public static final int MSG_FIND = 8;
  public static final int MSG_EVENT = 9;
  public static final int MSG_ADD = 10;
  public static final int MSG_ATTR = 11;
  public static final int MSG_EVNT = 12;
  public static final int MSG_EXIT = 100;

  /**
   * The listener passed in is itself an InternalMessanger, so two implementations can be linked to
   * each other.
   */
  public void setListener(InternalMessanger adapter);
  public void sendMsg(int severity, int facility, String msg);
  public void receiveMsg(int severity, int facility, String msg);
}
