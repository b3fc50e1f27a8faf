/*
 * Base for client components that talk through numbered messages. It holds the shared command
 * labels, message types and codes, and a one-way link to a single listener. sendMsg hands a
 * message to the listener's receiveMsg, and each subclass decides in its own receiveMsg what to do
 * with what it gets.
 */
package mellano.uamsimpl.client.ejb.admin;

public abstract class WMessanger
{

    /**
     * In WMenuBar, a COMMAND_MSG whose text equals this, ignoring case, enables an item; any other
     * text disables it.
     */
    public final String CMD_ENABLE = "ENABLE";       // commands
    public final String CMD_DISABLE = "DISABLE";

    public final String CMD_NEW = "New";
    public final String CMD_OPEN = "Open";
    public final String CMD_OPEN_WITH = "Search";
    public final String CMD_DEL = "Delete";
    public final String CMD_CLOSE = "Close";
    public final String CMD_CLOSE_ALL = "Close All";
    public final String CMD_SAVE = "Save";
    public final String CMD_SAVE_ALL = "Save All";
    public final String CMD_FIND = "Go To";
    public final String CMD_EXIT = "Exit";

    public static final String images_home = "mellano/uamsimpl/client/ejb/admin/res/";     // images
    public static final String pages_home = "mellano/uamsimpl/client/ejb/admin/res/";

    public final String user_filter_str = "(user=*)";
    public final String role_filter_str = "(role=*)";

    protected final int EVENT_MSG = 0;            // message types
    protected final int ERROR_MSG = 1;
    protected final int COMMAND_MSG = 2;

    protected final int MSG_NEW = 0;              // message code
    protected final int MSG_OPEN = 1;
    protected final int MSG_OPEN_WITH = 2;
    protected final int MSG_DEL = 3;
    protected final int MSG_CLOSE = 4;
    protected final int MSG_CLOSE_ALL = 5;
    protected final int MSG_SAVE = 6;
    protected final int MSG_SAVE_ALL = 7;
    protected final int MSG_FIND = 8;
    protected final int MSG_EXIT = 10;


    /**
     * Only one listener is held: setListener replaces any earlier one, and null stops delivery.
     */
    protected WMessanger m_listener = null;

    void setListener(WMessanger ml)
    {
        m_listener = ml;
    }


    /**
     * Silently drops the message when no listener is set.
     */
    void sendMsg(int type, int msgCode, String msg)
    {
        if (m_listener != null)
        {
            m_listener.receiveMsg(type, msgCode, msg);
        }
    }

    abstract void  receiveMsg(int type, int msgCode, String msg);
}
