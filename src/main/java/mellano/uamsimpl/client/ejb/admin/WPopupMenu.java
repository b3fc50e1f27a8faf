/*
 * Provides two context popup menus whose items send the same EVENT_MSG codes as the menu bar to
 * the single listener through sendMsg. TypeMenu offers New, Open, Search, Save, Close and Delete,
 * while ObjectMenu offers Save, Close and Delete. The show methods set which items are enabled for
 * that display and then pop the menu up. Callers therefore pass the state on each call rather than
 * sending COMMAND_MSG messages.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class WPopupMenu extends WMessanger
{

    /**
     * Only saveObject is kept in a field because it is the one ObjectMenu item whose enabled state
     * changes.
     */
    protected JPopupMenu    ObjectMenu     = null;
    private JMenuItem       saveObject    = null;

    /**
     * The items kept in fields are the ones showTypePopupMenu toggles; New, Open and Search are
     * not stored and stay enabled.
     */
    protected JPopupMenu    TypeMenu     = null;
    private JMenuItem       saveType    = null;
    private JMenuItem       closeType   = null;
    private JMenuItem       delType   = null;

    public WPopupMenu()
    {
        super();
        TypeMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(CMD_NEW, KeyEvent.VK_N);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                // Each click forwards its code with no text; with no listener set, nothing
                // happens.
                sendMsg(EVENT_MSG, MSG_NEW, null);
            }
        }
                                  );
        TypeMenu.add(menuItem);

        menuItem = new JMenuItem(CMD_OPEN, KeyEvent.VK_O);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_OPEN, null);
            }
        });
        TypeMenu.add(menuItem);

        menuItem = new JMenuItem(CMD_OPEN_WITH, KeyEvent.VK_R);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_OPEN_WITH, null);
            }
        }
                                  );
        TypeMenu.add(menuItem);

        saveType = new JMenuItem(CMD_SAVE, KeyEvent.VK_S);
        saveType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_SAVE, null);
            }
        }
                                  );
        TypeMenu.add(saveType);

        closeType = new JMenuItem(CMD_CLOSE, KeyEvent.VK_C);
        closeType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_CLOSE, null);
            }
        }
                                   );
        TypeMenu.add(closeType);

        delType = new JMenuItem(CMD_DEL, KeyEvent.VK_D);
        delType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_DEL, null);
            }
        }
                                 );
        TypeMenu.add(delType);

        ObjectMenu = new JPopupMenu();
        saveObject = new JMenuItem(CMD_SAVE, KeyEvent.VK_S);
        saveObject.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_SAVE, null);
            }
        }
                                    );

        ObjectMenu.add(saveObject);
        menuItem = new JMenuItem(CMD_CLOSE, KeyEvent.VK_C);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_CLOSE, null);
            }
        }
                                  );
        ObjectMenu.add(menuItem);

        menuItem = new JMenuItem(CMD_DEL, KeyEvent.VK_D);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
                sendMsg(EVENT_MSG, MSG_DEL, null);
            }
        }
                                  );
        ObjectMenu.add(menuItem);
    }

    /**
     * x and y are in comp's coordinate space. The enabled state set here lasts until the next
     * call.
     */
    void showObjectPopupMenu(Component comp,int x, int y, boolean enableSave)
    {
        saveObject.setEnabled(enableSave);
        ObjectMenu.show(comp, x, y);
    }

    /**
     * enableOthers drives Close and Delete together: showTypePopupMenu(c, 5, 9, false, true) shows
     * Save disabled and Close and Delete enabled.
     */
    void showTypePopupMenu(Component comp, int x, int y, boolean enableSave, boolean enableOthers)
    {
        saveType.setEnabled(enableSave);

        closeType.setEnabled(enableOthers);
        delType.setEnabled(enableOthers);
        TypeMenu.show(comp, x, y);
    }

    /**
     * Incoming messages are ignored, so this class only sends.
     */
    void receiveMsg(int type, int msgCode, String msg)
    {
    }

}
