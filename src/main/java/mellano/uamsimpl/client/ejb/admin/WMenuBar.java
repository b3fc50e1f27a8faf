/*
 * Builds a Swing menu bar and keeps its items' enabled state in step with messages from the rest
 * of the client. createMenu creates the File, Tools and Help menus. Each File and Tools item sends
 * its MSG_ code as an EVENT_MSG to the single listener through sendMsg, which is inherited from
 * WMessanger. The stored items start disabled and are switched on or off later when something
 * calls receiveMsg with a COMMAND_MSG. createMenu must therefore run before receiveMsg, since the
 * item fields are null until then; About is handled locally by showing a dialog.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

class WMenuBar extends WMessanger
{

    /**
     * Set by createMenu and read again by the About action to find the dialog's parent, so it is
     * null until createMenu runs.
     */
    protected JMenuBar      menuBar;

    /**
     * These items are kept in fields so receiveMsg can toggle them later; each stays null until
     * createMenu runs.
     */
    private JMenuItem       new_mi = null;        // menuItems
    private JMenuItem       open_mi = null;
    private JMenuItem       open_with_mi = null;
    private JMenuItem       save_mi = null;
    private JMenuItem       save_all_mi = null;
    private JMenuItem       close_mi = null;
    private JMenuItem       close_all_mi = null;
    private JMenuItem       del_mi = null;
    private JMenuItem       find_mi = null;


    /**
     * Builds a new bar on every call and overwrites menuBar and the item fields, so after a second
     * call receiveMsg toggles only the newest items.
     */
    JMenuBar createMenu()
    {
        menuBar = new JMenuBar();

        //Build the File menu.
        JMenu menu = new JMenu("File");
        menu.setMnemonic(KeyEvent.VK_F);
        menuBar.add(menu);

        new_mi = new JMenuItem(CMD_NEW, KeyEvent.VK_N);
        // Starts disabled; only receiveMsg with COMMAND_MSG, code MSG_NEW and text ENABLE turns it
        // on. The same holds for every item stored in a field below.
        new_mi.setEnabled(false);
        new_mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                // Forwards the code to the listener as an EVENT_MSG with no text; with no listener
                // set, the click does nothing.
                sendMsg(EVENT_MSG, MSG_NEW, null);
            }
        }
                                );
        menu.add(new_mi);

        open_mi = new JMenuItem(CMD_OPEN, KeyEvent.VK_O);
        open_mi.setEnabled(false);
        open_mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_OPEN, null);
            }
        }
                                 );
        menu.add(open_mi);

        // The label comes from CMD_OPEN_WITH, which is Search, while the code sent is
        // MSG_OPEN_WITH.
        open_with_mi = new JMenuItem(CMD_OPEN_WITH, KeyEvent.VK_R);
        open_with_mi.setEnabled(false);
        open_with_mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_OPEN_WITH, null);
            }
        }
                                      );
        menu.add(open_with_mi);


        save_mi = new JMenuItem(CMD_SAVE, KeyEvent.VK_S);
        save_mi.setEnabled(false);
        save_mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_SAVE, null);
            }
        }
                                 );
        menu.add(save_mi);

        save_all_mi = new JMenuItem(CMD_SAVE_ALL, KeyEvent.VK_A);
        save_all_mi.setEnabled(false);
        save_all_mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_SAVE_ALL, null);
            }
        }
                                     );

        menu.add(save_all_mi);

        close_mi = new JMenuItem(CMD_CLOSE, KeyEvent.VK_C);
        close_mi.setEnabled(false);
        close_mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_CLOSE, null);
            }
        }
                                  );
        menu.add(close_mi);

        close_all_mi = new JMenuItem(CMD_CLOSE_ALL, KeyEvent.VK_L);
        close_all_mi.setEnabled(false);
        close_all_mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_CLOSE_ALL, null);
            }
        }
                                      );
        menu.add(close_all_mi);

        del_mi = new JMenuItem(CMD_DEL, KeyEvent.VK_D);
        del_mi.setEnabled(false);
        del_mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_DEL, null);
            }
        }
                                );
        menu.add(del_mi);

        menu.addSeparator();
        // Exit is not kept in a field and is never disabled, so receiveMsg cannot change it.
        JMenuItem menuItem = new JMenuItem("Exit", KeyEvent.VK_X);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_EXIT, null);
            }
        }
                                  );
        menu.add(menuItem);

       //Build Tools menu.
        menu = new JMenu("Tools");
        menu.setMnemonic(KeyEvent.VK_T);
        menuBar.add(menu);

        find_mi = new JMenuItem(CMD_FIND, KeyEvent.VK_G);
        find_mi.setEnabled(false);
        find_mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_FIND, null);
            }
        }
                                 );
        menu.add(find_mi);


        //Build Help menu.
        menu = new JMenu("Help");
        menu.setMnemonic(KeyEvent.VK_H);
        menuBar.add(menu);

        // About shares mnemonic A with Save All, which works because they sit in different menus.
        menuItem = new JMenuItem("About", KeyEvent.VK_A);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){

                final String aboutImage = "mellano/uamsimpl/client/ejb/admin/res/Mellano.jpg";
                ImageIcon ai      = null;
                URL       aboutUrl;

                // Looks the image up through the system class loader; if it is not found, ai stays
                // null and the dialog shows without an icon.
                aboutUrl = ClassLoader.getSystemResource(aboutImage);
                if (aboutUrl != null)
                {
                    ai = new ImageIcon(aboutUrl);
                }

                // menuBar.getParent() is null until the bar is added to a container, and
                // JOptionPane then uses its default frame.
                JOptionPane.showMessageDialog(menuBar.getParent(),
                                              "Copyright (c) 2000 Example Corp. All Rights Reserved."
                                              ,"About",JOptionPane.PLAIN_MESSAGE,ai);
            }
        }
                                  );
        menu.add(menuItem);


        return menuBar;
    }

    /**
     * Only COMMAND_MSG messages are handled, and for them msg must be non-null because
     * equalsIgnoreCase is called on it.
     */
    void receiveMsg(int source, int msgCode, String msg)
    {

        if (source != COMMAND_MSG) return;

        // Any text other than ENABLE, ignoring case, disables: receiveMsg(COMMAND_MSG, MSG_SAVE,
        // "enable") enables Save, while "DISABLE" or "off" disables it.
        boolean enable = msg.equalsIgnoreCase(CMD_ENABLE);

        switch (msgCode)
        {
            case MSG_NEW:
                new_mi.setEnabled(enable);
                break;

            case MSG_OPEN:
                open_mi.setEnabled(enable);
                break;

            case MSG_OPEN_WITH:
                open_with_mi.setEnabled(enable);
                break;

            case MSG_DEL:
                del_mi.setEnabled(enable);
                break;

            case MSG_CLOSE:
                close_mi.setEnabled(enable);
                break;

            case MSG_CLOSE_ALL:
                close_all_mi.setEnabled(enable);
                break;

            case MSG_SAVE:
                save_mi.setEnabled(enable);
                break;

            case MSG_SAVE_ALL:
                save_all_mi.setEnabled(enable);
                break;

            case MSG_FIND:
                find_mi.setEnabled(enable);
                break;

            // MSG_EXIT and unknown codes are ignored.
            default:
                break;
        }
    }


}
