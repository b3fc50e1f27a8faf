/*
 * Runs an AWT frame for editing roles kept in the UAMS repository, using a UamsManager and the
 * ticket given at construction to load, create, save and delete them. Loaded roles are held as
 * RoleObject entries in a sorted RolesList at the top of the frame. Below it, a CardLayout
 * switches between a "No role selected" card and the role editor panel. Two listeners link the
 * parts: selecting a row shows that role in the editor, and a role's change event rewrites its row
 * text and selects the row again. Menu commands arrive as action strings and are dispatched to the
 * operation they name, which acts on the selected row.
 */
package mellano.uamsimpl.tools.admin.role;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Implement a role editor assigned to a list of roles.
**/
public class UamsRolesAdmin extends Frame
{
    protected RoleMenuBar menuBar = null;
    protected Frame frame = null;
    /**
     * alistener handles menu commands, ilistener handles row selection in the list, and iclistener
     * is attached to each RoleObject to receive its change events.
     */
    private ActionListener alistener = new MyActionListener();
    private ItemListener ilistener = new MyItemListener();
    private ItemListener iclistener = new MyItemChangeListener();
    /**
     * Keeps the displayed row strings and the RoleObjects at matching indices, with ten rows
     * visible.
     */
    private RolesList roles = new RolesList(10);

    protected UamsManager manager = null;
    protected String ticket = null;
    /**
     * exit() ends the JVM only when this is false; main clears it, and otherwise closing just runs
     * the save prompt.
     */
    boolean inAnApplet = true;

    RoleCardPanel rolePanel = null;
    //------------------------------------------------------------------------
    Panel blank = null;
    Panel main = null;

    /**
     * Set by saveRole(RoleObject): true when the last save reached the repository.
     */
    private boolean lastSaveOk = false;

    //------------------------------------------------------------------------
    /** Constructs menu to control role with listeners. */
    public UamsRolesAdmin( String ticket) throws UamsException
    {
	    this( 400, 400, ticket);
    }
    //------------------------------------------------------------------------
    /** Constructs menu to control role with listeners. */
    public UamsRolesAdmin( int w, int h, String ticket) throws UamsException
    {
        super();

        // The manager is fetched and its session opened before any list operation; a UamsException
        // here propagates out of the constructor.
        manager = UamsSystem.getUamsManager();
        this.ticket = ticket;
        manager.openUamsSession( null);

        // Must be registered so that the synthetic SELECTED event fired by RolesList.select
        // reaches the listener and shows the editor card.
        roles.addItemListener( ilistener);
        roles.addKeyListener( new KeyListener(){
            public void keyPressed( KeyEvent ke){
            }
            public void keyReleased( KeyEvent ke){
            }
            public void keyTyped( KeyEvent ke){
                // Typing a letter jumps to the first row that starts with it or sorts after it;
                // with rows admin, guest and user, typing h selects row 2.
                char key = ke.getKeyChar();
                if( roles.getItemCount() > 0){
                    roles.select( roles.find( key));
                }
            }
        });
        rolePanel = new RoleCardPanel( this, roles, 6);

        blank = new Panel();
        blank.add( "Center", new Label( "No role selected."));

        menuBar = new RoleMenuBar( alistener);

        // The first card added, "blank", is the one shown until a role is selected.
        main = new Panel( new CardLayout());
        main.add( "blank", blank);
        main.add( "role", rolePanel);

        Panel panel = new Panel();
        panel.setLayout( new BorderLayout());
        panel.setBackground( Color.lightGray);
        panel.add( "North", roles);
        panel.add( "Center", main);

        setLayout(new BorderLayout());
        setBackground(Color.lightGray);

        add( "Center", panel);
        setMenuBar( menuBar);

        setSize(w, h);

        // Closing the window goes through exit(), so the user can still cancel and the frame stays
        // open.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent l) {
             exit();
            }
        });
    }
    //------------------------------------------------------------------------
    /** Exit program. */
    protected void exit()
    {
        // The scan stops at the first changed role, because one is enough to require the prompt.
        int i; boolean saveAny = false;
        for( i = 0; i < roles.getItemCount(); i++){
            RoleObject robj = (RoleObject)roles.getObject( i);
            if( robj.getChanged()) {
                saveAny = true;
                break;
            }
        }
        if( saveAny){
            InputDialog.openInputDialog( this,
                "Closing program",
                "Do you want to save changes?",
                InputDialog.YES_NO_CANCEL);
            int result = InputDialog.getStatus();
            // Cancel, or a dialog closed without an answer, keeps the program running. OK saves
            // every changed role, and any other status continues without saving.
            if( result == InputDialog.CANCEL_STS || result == InputDialog.NOT_USED_STS){
                return;
            }
            if( result == InputDialog.OK_STS) saveAllRole();
        }
        // When running inside an applet, the window is left open after any save.
        if( !inAnApplet) System.exit( 0);
    }
    //------------------------------------------------------------------------
    protected void setBlank(){
        ((CardLayout)main.getLayout()).show( main, "blank");
    }

    //------------------------------------------------------------------------
    /** Shows of an information Dialog. */
    protected void about()
    {
        String[] inform =
        {
            "",
            " UAMS Role Adminstration console.",
            " Copyright (c) 2002 Mellano. All Rights Reserved."
        };

        InformationDialog.openInfoDialog( this, "About", inform);
    }
    //------------------------------------------------------------------------
    /** Crete a new role. */
    protected void newRole()
    {
        TextField roleName = new TextField();
        roleName.setSize( 60, 0);

        InputDialog.openInputDialog(
            this,
            "New role",
            new Component[]{
                new Label( "Enter role name : "),
                roleName} );
        if( InputDialog.getStatus() == InputDialog.OK_STS){
            String str = roleName.getText();
            // contains matches the plain name or the name with the " *" changed marker, so an
            // already loaded role is selected instead of being added twice.
            int i = roles.contains( str);
            if( i >= 0){
                roles.select( i);
            } else {
                // The String constructor marks the role as new and changed, so its row shows " *"
                // and its first save uses addRole.
                RoleObject robj = new RoleObject( str);
                robj.addItemListener( iclistener);
                // add returns the sorted insertion index, and select fires SELECTED so the editor
                // shows the new role.
                roles.select( roles.add( robj));
            }
        }
    }
    //------------------------------------------------------------------------
    /** Open a role data from UAMS. */
    protected void openRole()
    {
        TextField roleName = new TextField();
        roleName.setSize( 60, 0);

        InputDialog.openInputDialog(
            this,
            "Open role",
            new Component[]{
                new Label( "Enter role name : "),
                roleName}
        );
        if( InputDialog.getStatus() == InputDialog.OK_STS){
            String str = roleName.getText();
            int i = roles.contains( str);
            if( i >= 0){
                roles.select( i);
            } else {
                UamsRole role;
                try{
                    // An unknown name raises UamsNotFoundException, which is reported as an info
                    // message; no row is added.
                    role = manager.getRole( ticket, str);

                    RoleObject robj = new RoleObject( role);
                    robj.addItemListener( iclistener);
                    roles.select( roles.add( robj));

                } catch( UamsNotFoundException t){
                    InformationDialog.openInfoDialog( this,
                        "Info",
                        "Role "+str+" was not found.");
                } catch( UamsException t){
                    InformationDialog.openInfoDialog( this,
                        "Error",
                        "Unexpected error.");
                }
            }
        }
    }
    //------------------------------------------------------------------------
    /** Search a roles list into UAMS data. */
    protected void searchRoles()
    {
        // Defaults are a filter matching every role and a limit of 1000 results.
        TextField roleName = new TextField("(role=*)");
        roleName.setSize( 60, 0);
        TextField number = new TextField("1000");

        InputDialog.openInputDialog(
            this,
            "Search roles",
            new Component[]{
                new Label( "Enter roles search filter :"),
                roleName,
                new Label( "Enter roles maximum number :"),
                number} );

        if( InputDialog.getStatus() == InputDialog.OK_STS){
            String str = roleName.getText();
            int nmb = 1000;
            try{
                // A non-numeric limit ends the search before the repository is queried.
                nmb = Integer.parseInt( number.getText());
            } catch( NumberFormatException nfe){
                InformationDialog.openInfoDialog( this,
                    "Error",
                    "Illegal roles number.");
                return;
            }

            try{
                int mi = -1;
                UamsEnumeration rls = manager.getRoles( ticket, str, nmb);
                while( rls.hasMore()){
                    // Roles already in the list are selected as they are met; the others are
                    // inserted in sorted order.
                    RoleObject robj = new RoleObject( (UamsRole)rls.next());
                    robj.addItemListener( iclistener);
                    int i = roles.contains( robj.getName());
                    if( i >= 0) roles.select( i);
                    else {
                        int j = roles.add( robj);
                        // mi keeps the lowest insertion index seen; inserts at 3 and then 1 leave
                        // mi at 1.
                        if( mi < 0) mi = j;
                        if( mi > j) mi = j;
                    }
                }
                // select the first newly added role, if any
                if( mi >= 0) roles.select( mi);

            } catch( UamsException t){
                InformationDialog.openInfoDialog( this,
                    "Error",
                    "Unexpected error.");
            }
        }
    }
    //------------------------------------------------------------------------
    /** Save a role data into UAMS.
    * @param index of role in a list.
    */
    protected void saveRole( int index)
    {
        // getSelectedIndex gives -1 when nothing is selected, so the call does nothing.
        if( index < 0) return;

        RoleObject robj = (RoleObject)roles.getObject( index);
        // Unchanged roles are skipped, so saving all writes only the roles that were edited.
        if( !robj.getChanged()) return;
        saveRole( robj);
        // lastSaveOk is read right after the save that set it. clearFlags then fires a CHANGED
        // event that rewrites the row without " *".
        if( lastSaveOk) robj.clearFlags( index);
    }
    //------------------------------------------------------------------------
    /** Save a role data into UAMS.
    * @param robj RoleObject of a role .
    */
    protected void saveRole( RoleObject robj)
    {
        // Reset first so that every exception path leaves it false.
        lastSaveOk = false;
        try{
            // New roles are added and existing ones overwritten. A duplicate name shows a message,
            // and the role stays new and changed.
            if( robj.isNew()){
                manager.addRole( ticket ,(UamsRole)robj.getObject());
            } else {
                manager.setRole( ticket ,(UamsRole)robj.getObject());
            }
            lastSaveOk = true;
        } catch( UamsDuplicationException t){
            InformationDialog.openInfoDialog( this,
                "Add new role error",
                "Role "+robj.getName()+" already exists in the repository.");
        } catch( UamsException t){
            InformationDialog.openInfoDialog( this,
                "Error",
                "Unexpected error.");
        }
    }
    //------------------------------------------------------------------------
    /** Save all roles data into UAMS. */
    protected void saveAllRole()
    {
        // Each row is tried in turn; a failed save keeps that role's flags and the loop goes on.
        for( int i = 0; i < roles.getItemCount(); i++) {
            saveRole( i);
        }
    }
    //------------------------------------------------------------------------
    /** Close data for role in panel.
    * @param index of role in a list.
    */
    protected void closeRole( int index)
    {
        if( index < 0) return;

        RoleObject robj = (RoleObject)roles.getObject( index);
        // Only changed roles prompt. Any answer other than 0 drops the edits and closes the
        // role; a role whose save fails stays open.
        if( robj.getChanged()) {
            InputDialog.openInputDialog( this,
                "Close role",
                "Role "+robj.getName()+" is changed. Save it?",
                InputDialog.YES_NO_CANCEL);
            if( InputDialog.getStatus() == InputDialog.OK_STS){
                saveRole( robj);
                // A failed save returns here, so the role stays in the list with its edits.
                if( !lastSaveOk) return;
            }
        }
        // After removal the first remaining row is selected so the editor never shows a removed
        // role; with no rows left, the blank card is shown.
        roles.removeObject(index);
        if( roles.getItemCount() > 0) roles.select( 0);
        else setBlank();
    }
    //------------------------------------------------------------------------
    /** close all roles from panel. */
    protected void closeAllRole()
    {
        // A role whose save fails stays open and stops the loop.
        while( roles.getItemCount() > 0) {
            // Closing always removes row 0. If the count does not change, closeRole returned
            // early, and the loop ends so it does not spin on the same role.
            int count = roles.getItemCount();
            closeRole( 0);
            if( roles.getItemCount() == count) return;
        }
        // Reached only when every role was closed.
        setBlank();
    }
    //------------------------------------------------------------------------
    /** Delete data for a role from UAMS and panel.
    * @param index of role in a list.
    */
    protected void deleteRole( int index)
    {
        if( index < 0) return;

        // The name is read before the row is removed, because removal drops the RoleObject from
        // the list.
        String str = ((RoleObject)roles.getObject(index)).getName();
        try{
            manager.removeRole( ticket ,str);
        } catch( UamsNotFoundException t){
            InformationDialog.openInfoDialog( this,
                "Info",
                "Role "+str+" was not found in repository.");
        } catch( UamsException t){
            InformationDialog.openInfoDialog( this,
                "Error",
                "Unexpected error.");
        }
        // The row is removed however removeRole ends, including when the repository reports the
        // role as not found or another error.
        roles.removeObject(index);
        if( roles.getItemCount() > 0) roles.select( 0);
        else setBlank();

    }
    //------------------------------------------------------------------------
    /** The main routine. */
    public static void main(String args[]) throws Exception {
        UamsRolesAdmin menu = null;
        // With two or more arguments, args[0] and args[1] are read as width and height.
        if(( args != null) && ( args.length > 1)) {
             menu = new UamsRolesAdmin(
             Integer.parseInt( args[0]),
             Integer.parseInt( args[1]),
             null);

        } else {
             menu = new UamsRolesAdmin( null);
        }
        // Clearing the flag lets exit() end the JVM when the window closes.
        menu.inAnApplet = false;
        menu.setTitle("UAMS Roles administration");
        menu.setVisible(true);
    }
    //------------------------------------------------------------------------
    protected class MyItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent l) {
            // java.awt.List and RolesList.select both carry the row index as an Integer item;
            // selecting row 2 loads roles.getObject(2) into the editor.
            if( l.getStateChange() == ItemEvent.SELECTED){
                int i = ((Integer)l.getItem()).intValue();
                rolePanel.setRole( (RoleObject)roles.getObject(i));
                ((CardLayout)main.getLayout()).show( main, "role");
            }
        }
    }

    //------------------------------------------------------------------------
    protected class MyItemChangeListener implements ItemListener {

        public void itemStateChanged(ItemEvent l) {
            // RoleObject.CHANGED (3) differs from ItemEvent.SELECTED (1) and DESELECTED (2), so
            // only role change events get past this check.
            if( l.getStateChange() == RoleObject.CHANGED){
                int i = ((Integer)l.getItem()).intValue();
                // A negative index from the role falls back to the currently selected row.
                if( i < 0) i = roles.getSelectedIndex();
                // Replacing the row text adds or drops the " *" marker. Selecting the row again
                // fires SELECTED, so the editor shows the role.
                roles.updateItem( (RoleObject)l.getItemSelectable(), i);
                roles.select( i);
            }
        }
    }
    //------------------------------------------------------------------------
    private class MyActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();

            // Commands are compared as exact strings, and any command that matches none of them is
            // ignored.
            if(command.equals("New"))newRole();
            else
            if(command.equals("Open"))openRole();
            else
            if(command.equals("Save")){
                // Save, Close and Delete pass the selected index, which is -1 when nothing is
                // selected; each target method returns early on a negative index.
                saveRole( roles.getSelectedIndex());
            }
            else
            if(command.equals("Save All"))saveAllRole();
            else
            if(command.equals("Close")){
                closeRole( roles.getSelectedIndex());
            }
            else
            if(command.equals("Close All"))closeAllRole();
            else
            if(command.equals("Delete")){
                deleteRole( roles.getSelectedIndex());
            }
            else
            if(command.equals("Exit"))	exit();
            else
            if(command.equals("Search"))searchRoles();
            else
            if(command.equals("About"))about();
        }
    }
    //------------------------------------------------------------------------
}
