/*
 * Builds an AWT panel that sits on the west edge of a border layout and holds one ">>>" button,
 * which opens a popup menu of role commands. Every menu item sends its ActionEvent to the single
 * ActionListener passed to the constructor. An AWT MenuItem's action command defaults to its
 * label, so each string constant is both the visible text and the command the listener compares.
 * Each nested popup type keeps its owning tool bar in a final field. RolePopup uses separators to
 * group its items into open, save, find, close and delete sections.
 */
package mellano.uamsimpl.tools.admin.role;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Implement a tool bar for roles administration.
**/
public class ToolBar extends Panel{

    //------------------------------------------------------------------------
    public static final String NEW_MI_STR = "New";
    /**
     * Changing one of these strings changes both the item label and the action command the shared
     * listener receives.
     */
    public static final String OPEN_MI_STR = "Open";
    public static final String SAVE_MI_STR = "Save";
    public static final String SAVEALL_MI_STR = "Save All";
    public static final String CLOSE_MI_STR = "Close";
    public static final String CLOSEALL_MI_STR = "Close All";
    public static final String DELETE_MI_STR = "Delete";
    public static final String EXIT_MI_STR = "Exit";
    //-------------------------------------------------------
    public static final String SEARCH_MI_STR = "Open by ...";
    public static final String FIND_MI_STR = "Find";
    //-------------------------------------------------------
    public static final String ABOUT_MI_STR = "About";
    //------------------------------------------------------------------------
    RolePopup rpop = null;
    Button role = null;

    ToolsPopup tpop = null;
    Button tools = null;

    HelpPopup hpop = null;
    Button help = null;

    //------------------------------------------------------------------------
    /** Constructs tool bar with listeners. */
    public ToolBar( ActionListener al)
    {
        super();

        setLayout(new BorderLayout());
        setBackground(Color.lightGray);

        // One row of nine cells with 12-pixel gaps; each component added to bar takes the next
        // cell.
        Panel bar = new Panel( new GridLayout( 1,9, 12,12));

        role = new Button(">>>");
        // Adding rpop to the button makes the button the popup's parent. PopupMenu.show needs its
        // origin inside the parent's hierarchy, so showing it at role is allowed.
        rpop = new RolePopup( this, al);
        role.add( rpop);
        role.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent ae){
                // While GeneralLock.locked is true, the click is ignored and no menu opens.
                if(GeneralLock.locked) return;
                // The popup is placed at x 0 and y equal to the button height, so it drops from
                // the button's lower edge; a 25-pixel-tall button puts it at (0, 25) relative to
                // the button.
                Dimension dim = role.getSize();
                rpop.show( role, 0, dim.height);
            }
        });
        bar.add( role);

        // In the west region the bar keeps its preferred width instead of stretching across the
        // frame.
        add("West", bar);

    }
    //------------------------------------------------------------------------
    private static class HelpPopup extends PopupMenu {

        private final ToolBar toolBar;

        /**
         * Builds a one-item menu whose item reports to the given listener.
         */
        public HelpPopup( ToolBar owner, ActionListener al){
            toolBar = owner;

            MenuItem mi = null;
            mi = new MenuItem( ABOUT_MI_STR);
            mi.addActionListener( al);
            add(mi);

        }
    }
    //------------------------------------------------------------------------
    private static class ToolsPopup extends PopupMenu {

        private final ToolBar toolBar;

        /**
         * Builds a one-item menu whose item reports to the given listener; its label matches one
         * of RolePopup's items.
         */
        public ToolsPopup( ToolBar owner, ActionListener al){
            toolBar = owner;

            MenuItem mi = null;
            mi = new MenuItem( SEARCH_MI_STR);
            mi.addActionListener( al);
            add(mi);

        }
    }
    //------------------------------------------------------------------------
    private static class RolePopup extends PopupMenu {

        private final ToolBar toolBar;

        public RolePopup( ToolBar owner, ActionListener al){
            toolBar = owner;

            // mi is reused for each item, and each new MenuItem is given the same listener before
            // it is added.
            MenuItem mi = null;
            mi = new MenuItem( NEW_MI_STR);
            mi.addActionListener( al);
            add(mi);

            mi = new MenuItem( OPEN_MI_STR);
            mi.addActionListener( al);
            add(mi);

            mi = new MenuItem( SEARCH_MI_STR);
            mi.addActionListener( al);
            add(mi);

            // Separators only split the visible menu into groups; they carry no listener and send
            // no commands.
            addSeparator();

            mi = new MenuItem( SAVE_MI_STR);
            mi.addActionListener( al);
            add(mi);

            mi = new MenuItem( SAVEALL_MI_STR);
            mi.addActionListener( al);
            add(mi);

            addSeparator();

            mi = new MenuItem( FIND_MI_STR);
            mi.addActionListener( al);
            add(mi);

            addSeparator();

            mi = new MenuItem( CLOSE_MI_STR);
            mi.addActionListener( al);
            add(mi);

            mi = new MenuItem( CLOSEALL_MI_STR);
            mi.addActionListener( al);
            add(mi);

            addSeparator();

            mi = new MenuItem( DELETE_MI_STR);
            mi.addActionListener( al);
            add(mi);

        }
    }
    //------------------------------------------------------------------------
}
