/*
 * Builds the main window's tool bar of nine buttons, each showing an image loaded from the
 * classpath or a text label if the image is missing. All buttons start disabled. A click sends an
 * EVENT_MSG carrying that button's MSG code to m_listener. receiveMsg handles COMMAND_MSG
 * messages: "ENABLE", in any case, enables the button named by the code, and any other command
 * disables it. The buttons exist only after createToolBar has run, so it must be called before
 * receiveMsg.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Represents the ToolBar of the Main Application.
 */
class WToolBar extends WMessanger {

    // the toolbar
    protected JToolBar toolBar = null;
    /**
     * One field per button, kept so receiveMsg can enable or disable each one; all are null until
     * createToolBar runs.
     */
    private JButton new_b = null;
    private JButton open_b = null;
    private JButton open_with_b = null;
    private JButton save_b = null;
    private JButton save_all_b = null;
    private JButton close_b = null;
    private JButton close_all_b = null;
    private JButton del_b = null;
    private JButton find_b = null;

    /**
     * Each button follows the same steps: look up its image with the system class loader, use a
     * text label when the lookup returns null, set a tooltip, disable it, and attach a listener
     * that sends its own MSG code.
     */
    JToolBar createToolBar() {
        toolBar = new JToolBar();

        Icon icon = null;
        URL url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/NEW.jpg");
        if (url != null) {
            icon = new ImageIcon(url);
            new_b = new JButton(icon);
        }
        else
            new_b = new JButton("New");

        new_b.setToolTipText("New local object ");
        new_b.setEnabled(false);
        new_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 // Only the message code tells the listener which button was pressed; the third
                 // argument is always null.
                 m_listener.receiveMsg( EVENT_MSG
                                      , MSG_NEW , null );
            }
        });
        toolBar.add(new_b);
        url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/OPEN.jpg");
        if (url != null) {
            icon = new ImageIcon(url);
            open_b = new JButton(icon);
        }
        else
            open_b = new JButton("Open");

        open_b.setToolTipText("Open object from repository ");
        open_b.setEnabled(false);
        open_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 m_listener.receiveMsg( EVENT_MSG
                                      , MSG_OPEN , null );
            }
        });
        toolBar.add(open_b);

        url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/FIND.jpg");
        if (url != null) {
            icon = new ImageIcon(url);
            open_with_b = new JButton(icon);
        }
        else
            open_with_b = new JButton("Search");
        // The Search button sends MSG_OPEN_WITH.
        open_with_b.setToolTipText("Search objects with specified UAMS filter ");
        open_with_b.setEnabled(false);
        open_with_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 m_listener.receiveMsg( EVENT_MSG
                                      , MSG_OPEN_WITH , null );
            }
        });
        toolBar.add(open_with_b);

        // Separators split the buttons into groups: New, Open and Search; Save and Save All; then
        // Close, Close All and Delete, followed by three separators before Go To.
        toolBar.addSeparator();

        url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/SAVE.jpg");
        if (url != null) {
            icon = new ImageIcon(url);
            save_b = new JButton(icon);
        }
        else
            save_b = new JButton("Save");
        save_b.setToolTipText("Save object to repository ");
        save_b.setEnabled(false);
        save_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 m_listener.receiveMsg( EVENT_MSG
                                      , MSG_SAVE , null );
            }
        });
        toolBar.add(save_b);

        url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/SAVE_ALL.jpg");
        if (url != null) {
            icon = new ImageIcon(url);
            save_all_b = new JButton(icon);
        }
        else
            save_all_b = new JButton("Save All");
        save_all_b.setToolTipText("Save all current objects ");
        save_all_b.setEnabled(false);
        save_all_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 m_listener.receiveMsg( EVENT_MSG
                                      , MSG_SAVE_ALL , null );
            }
        });
        toolBar.add(save_all_b);


        toolBar.addSeparator();

        url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/CLOSE.jpg");
        if (url != null) {
            icon = new ImageIcon(url);
            close_b = new JButton(icon);
        }
        else
            close_b = new JButton("Close");

        close_b.setToolTipText("Close local object ");
        close_b.setEnabled(false);
        close_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 m_listener.receiveMsg( EVENT_MSG
                                      , MSG_CLOSE , null );
            }
        });
        toolBar.add(close_b);

        url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/CLOSE_ALL.jpg");
        if (url != null) {
            icon = new ImageIcon(url);
            close_all_b = new JButton(icon);
        }
        else
            close_all_b = new JButton("Close All");
        close_all_b.setToolTipText("Close all local objects ");
        close_all_b.setEnabled(false);
        close_all_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 m_listener.receiveMsg( EVENT_MSG
                                      , MSG_CLOSE_ALL , null );
            }
        });
        toolBar.add(close_all_b);

        url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/DELETE.jpg");
        if (url != null) {
            icon = new ImageIcon(url);
            del_b = new JButton(icon);
        }
        else
            del_b = new JButton("Delete");
        del_b.setToolTipText("Delete object from repository ");
        del_b.setEnabled(false);
        del_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 m_listener.receiveMsg( EVENT_MSG
                                      , MSG_DEL , null );
            }
        });
        toolBar.add(del_b);

        toolBar.addSeparator();
        toolBar.addSeparator();
        toolBar.addSeparator();
        url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/GOTO.jpg");
        if (url != null) {
            icon = new ImageIcon(url);
            find_b = new JButton(icon);
        }
        else
            find_b = new JButton("Go To");
        // The Go To button sends MSG_FIND.
        find_b.setToolTipText("Go to object with specified name ");
        find_b.setEnabled(false);
        find_b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 m_listener.receiveMsg( EVENT_MSG
                                      , MSG_FIND , null );
            }
        });
        toolBar.add(find_b);
        return toolBar;
    }

    /**
     * Any message type other than COMMAND_MSG is ignored, and a code that matches no button
     * changes nothing.
     */
    void receiveMsg(int _type, int _btn, String command) {
        if(_type!=COMMAND_MSG)
            return;
        boolean enb = false;
        // Every command except a case-insensitive "ENABLE" disables the button, so for example
        // "disable" and "off" both have that effect.
        if(command.equalsIgnoreCase("ENABLE"))
            enb = true;
        switch(_btn) {
            case MSG_OPEN_WITH:
                open_with_b.setEnabled(enb);
                break;
            case MSG_NEW:
                new_b.setEnabled(enb);
                break;
            case MSG_OPEN:
                open_b.setEnabled(enb);
                break;
            case MSG_SAVE:
                save_b.setEnabled(enb);
                break;
            case MSG_SAVE_ALL:
                save_all_b.setEnabled(enb);
                break;
            case MSG_CLOSE:
                close_b.setEnabled(enb);
                break;
            case MSG_CLOSE_ALL:
                close_all_b.setEnabled(enb);
                break;
            case MSG_DEL:
                del_b.setEnabled(enb);
                break;
            case MSG_FIND:
                find_b.setEnabled(enb);
                break;

        }
   }

}
