/*
 * Builds and drives a Swing administration view for users and roles kept by a UAMS data manager.
 * createContent lays out a tree of opened objects next to a detail panel, with a message pane
 * below them. The tree has a root, then Users at index 0 and Roles at index 1. receiveMsg turns
 * the tree selection into a type index and then creates, opens, lists, finds, saves, closes or
 * deletes objects through m_um, and insertTree keeps each type's children sorted by name. A
 * changed flag on each object, plus two per-type counters, drive the save prompts, the tree icons
 * and the enable states that paneUpdate sends for each command. setFrame should come before
 * createContent, and createContent before setUamsManager.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsRole;
import mellano.uams.UamsUser;
import mellano.uams.storage.UamsDataManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Holds the tree, the two detail panels, the shared role combo box and the change counters that
 * every command handler below reads and updates. Commands come in through receiveMsg and enable
 * states go out through the inherited sendMsg.
 */
class WContent extends WMessanger {
    /**
     * Passed to the user and role panels when createMainPane builds them, and to the search
     * dialog; the panels only get it if setFrame ran before createContent.
     */
    protected Frame m_frame = null;
    protected Component m_componentPane;
    /**
     * Target of every error and event message; it is created at the start of createContent, so
     * setUamsManager and receiveMsg need createContent to have run first.
     */
    protected WMessagePane msgPane;
    /**
     * Horizontal split with the scrolled tree on the left and a GridLayout panel on the right; the
     * right panel's single child is swapped on each selection. It is also the parent of every
     * dialog.
     */
    protected JSplitPane mainPane;
    /**
     * Single-selection tree in which object nodes are WMutableTreeNode instances under the two
     * type nodes; the type nodes' child order is how each handler maps a selection to user or
     * role.
     */
    protected JTree tree = null;
    protected WPopupMenu popup = null;
    /**
     * Editable combo box shared by both panels; role names are added when roles are created,
     * opened or listed and removed when roles are deleted.
     */
    protected WRoleComboBox roleComboBox = null;
    /**
     * Data manager passed to every getObject, newObject, addObject, setObject, removeObject and
     * getObjects call; null until setUamsManager runs.
     */
    protected UamsDataManager m_um = null;
    /**
     * Session object passed along with each data manager call; null until setUamsManager runs.
     */
    protected Object session = null;
    /**
     * Type ids looked up by class name in setUamsManager; both stay -1 until then, or when that
     * lookup throws.
     */
    protected int userType = -1;
    protected int roleType = -1;
    /**
     * Name of the logged-in administrator, compared ignoring case before a user is deleted or
     * overwritten; while it is null no name matches, because equalsIgnoreCase(null) returns false.
     */
    private String login_user = null;
    /**
     * Registered on both panels; it flags the selected object as changed the first time it fires
     * for that object.
     */
    protected ActionListener objectListener = null;
    protected WUserPanel userPanel = null;
    protected WRolePanel rolePanel = null;
    /**
     * Number of objects per type whose changed flag is set. Raised once when an object first
     * becomes changed (objectListener, new), lowered when a flagged object is saved, closed or
     * deleted, and reset to 0 after a bulk save. Any value above 0 enables Save all and triggers
     * the save prompts on close and exit.
     */
    protected int usersChanged = 0;
    protected int rolesChanged = 0;

    /**
     * Creates the message pane, then the tree-and-detail pane, and stacks them in a vertical split
     * with objects on top and messages below; the split is kept for getContent and init.
     */
    Component createContent() {
        // Create the message pane
        msgPane = new WMessagePane();

        createMainPane();

        // Create split view
        JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                mainPane, msgPane.getMessagePane());
        sp.setOneTouchExpandable(true);
        m_componentPane = sp;

        return m_componentPane;
    }

    /**
     * Returns null until createContent has run.
     */
    Component getContent() {
        return m_componentPane;
    }

    /**
     * If getTypeId throws UamsException, the error is shown in the message pane, and userType and
     * roleType keep -1.
     */
    void setUamsManager(Object session, UamsDataManager um) {
        this.m_um = um;
        this.session = session;
        try {
            // Types are looked up by fully qualified interface name. If the user lookup throws,
            // the role lookup is skipped as well, so both ids stay -1.
            userType = m_um.getTypeId("mellano.uams.UamsUser");
            roleType = m_um.getTypeId("mellano.uams.UamsRole");
        } catch (UamsException e) {
            msgPane.ErrorMsg(e.getMessage());
        }
        // roleComboBox only exists after createMainPane, so this call depends on createContent; it
        // runs even when the type lookup failed.
        roleComboBox.setUamsManager(session, um);
    }

    void setFrame(Frame f) {
        m_frame = f;
    }

    void setLoginUser(String user) {
        login_user = user;
    }

    /**
     * Builds the tree, its listeners, both detail panels and the shared combo box, then places
     * tree and detail area in mainPane. The root is selected before the selection listener is
     * attached, so that first selection does not run the listener while mainPane and the panels do
     * not exist yet.
     */
    void createMainPane() {
        String lineStyle = "Angled";

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("UAMS Objects");

        // create the model
        DefaultTreeModel model = new DefaultTreeModel(root);
        //create the tree by passing in the model
        tree = new JTree(model);
        // With single selection, getLastSelectedPathComponent is the one target that every command
        // handler acts on.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // createNodes reads tree.getModel(), so it has to run after the tree is constructed.
        createNodes(root);

        // The Angled line style draws connecting lines between parent and child rows in the Metal
        // look and feel.
        tree.putClientProperty("JTree.lineStyle", lineStyle);

        // By default, get tooltip support
        ToolTipManager.sharedInstance().registerComponent(tree);
        // The renderer sets a tool tip per node; a JTree only shows these after being registered
        // with ToolTipManager, as done just above.
        tree.setCellRenderer(new WTreeCellRenderer());

        // select root
        TreePath path = new TreePath(root.getPath());
        // Starts with the root selected, so paneUpdate sees a non-null selection and disables all
        // object commands.
        tree.setSelectionPath(path);

        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // get selected node
                DefaultMutableTreeNode sel = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                // Null when the selection is cleared, for example when the selected node is
                // removed from the model.
                if (sel == null) {
                    return;
                }

                // get bottom component
                JPanel bPane = (JPanel) mainPane.getBottomComponent();

                // remove all components from the panel
                bPane.removeAll();

                // Add to bottom component
                if (sel instanceof WMutableTreeNode) {
                    // An object node holds a WUserObject or a WRoleObject; anything that is not a
                    // WUserObject goes to the role panel. Root and type nodes leave the detail
                    // area empty.
                    WUamsObject userObject = (WUamsObject) sel.getUserObject();
                    // if uams object is User:
                    if (userObject instanceof WUserObject) {
                        userPanel.setObject((WUserObject) userObject);
                        bPane.add(userPanel.getComponent());
                    } else {
                        rolePanel.setObject((WRoleObject) userObject);
                        bPane.add(rolePanel.getComponent());
                    }
                }

                // validate and repaint are needed after changing the children of a container
                // already on screen; without them the previous panel can stay visible.
                bPane.validate();
                bPane.repaint();
                // Refreshes the enable state of every command for the new selection.
                paneUpdate();
            }
        });

        // new menu
        popup = new WPopupMenu();
        // Commands picked from the popup menu are delivered to this object.
        popup.setListener(this);

        // show popup menu on mouse trigger
        PopupListener pl = new PopupListener();
        // One listener handles both press and release so the popup can open on any platform.
        tree.addMouseListener(pl);

        // User Object ActionListener
        objectListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // get selected node
                DefaultMutableTreeNode sel = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

                int type = -1;
                if (sel != null && sel instanceof WMutableTreeNode) {
                    WUamsObject uamsObject = (WUamsObject) sel.getUserObject();
                    // An object that is already flagged returns here. Each object therefore raises
                    // its type counter at most once until it is saved, closed or deleted, and the
                    // counter stays equal to the number of flagged objects of that type.
                    if (uamsObject.getChanged()) {
                        return;
                    }

                    // get tree model
                    DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
                    DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode) sel.getParent();

                    // get type index
                    DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
                    // The parent's index under the root gives the type: 0 for Users and 1 for
                    // Roles.
                    type = root.getIndex(typeNode);

                    if (type == 0) {
                        usersChanged++;
                    }
                    if (type == 1) {
                        rolesChanged++;
                    }
                    uamsObject.setChanged(true);
                    // nodeChanged makes the tree redraw this row, so the renderer switches it to
                    // the unsaved icon and tool tip.
                    model.nodeChanged(sel);
                    // Enables Save and Save all now that a flag is set.
                    paneUpdate();
                }
            }
        };

        // The panels are built after objectListener is assigned; otherwise addActionListener would
        // receive a null listener.
        userPanel = new WUserPanel();
        rolePanel = new WRolePanel();

        userPanel.addActionListener(objectListener);
        // Hands over whatever frame setFrame stored before this point; a later setFrame does not
        // reach the panels.
        userPanel.setFrame(m_frame);
        rolePanel.addActionListener(objectListener);
        rolePanel.setFrame(m_frame);

        // The combo box starts empty, and role names are added as roles enter the tree.
        String items[] = {};
        roleComboBox = new WRoleComboBox(items);
        roleComboBox.setEditable(true);

        // Both panels get the same combo box instance, so a role added once is offered in both.
        userPanel.setRoleComboBox(roleComboBox);
        rolePanel.setRoleComboBox(roleComboBox);

        JScrollPane jTree = new JScrollPane(tree);

        JPanel bPane = new JPanel(new GridLayout());
        mainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        mainPane.setTopComponent(jTree);
        mainPane.setBottomComponent(bPane);
        // Gives the tree a starting width of 200 pixels.
        mainPane.setDividerLocation(200);

        // do focus
        mainPane.grabFocus();
    }

    /**
     * Gives the tree keyboard focus and puts the vertical divider at 80 percent of the height. A
     * proportional divider location only takes effect once the split pane has a size, so calling
     * this before the window is laid out has no effect.
     */
    void init() {
        // tree focus
        tree.requestFocus();
        ((JSplitPane) m_componentPane).setDividerLocation(0.8);
    }

    // inserts the object type nodes under the root
    void createNodes(DefaultMutableTreeNode root) {
        //names of objects
        String[] types = {"Users", "Roles"};

        // get the model
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

        DefaultMutableTreeNode typeNode = null;

        // The order of this array sets the child indices that every handler compares with 0 and 1.
        // paneUpdate and the popup also match the Users node by its label text.
        for (int j = 0; j < types.length; j++) {
            typeNode = new DefaultMutableTreeNode(types[j]);
            // insertNodeInto appends at the current child count and notifies the model's
            // listeners, so the tree shows the new node at once.
            model.insertNodeInto(typeNode, root, root.getChildCount());
        }

        // scroll to last node
        tree.scrollPathToVisible(new TreePath(typeNode.getPath()));
    }

    /**
     * Dispatches a message. ERROR_MSG shows param as an error, and EVENT_MSG runs the command
     * named by msgType on the current selection. Before dispatching, the selection is reduced to a
     * type index and an isObject flag. With the Roles node selected, type is 1 and isObject is
     * false. With a role under it selected, type is still 1 and isObject is true. With the root or
     * nothing selected, type stays -1. Exceptions from any command end up in the message pane.
     */
    public void receiveMsg(int source, int msgType, String param) {
        // Clears the pane first so it shows only this command's messages.
        msgPane.clear();

        DefaultMutableTreeNode sel = null;
        DefaultMutableTreeNode typeNode = null;
        WMutableTreeNode curNode = null;
        WUamsObject uamsObj = null;
        boolean isObject = false;

        // get tree model
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

        // get root
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();


        int type = -1;

        // Get current object selected in tree
        sel = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

        // The selection's parent is the root only for the two type nodes; deeper nodes are
        // objects.
        if (sel != null && (!sel.isRoot())) {
            // check if it object or object type
            typeNode = (DefaultMutableTreeNode) sel.getParent();
            if (typeNode.isRoot()) {
                type = typeNode.getIndex(sel);
            } else {
                type = root.getIndex(typeNode);
                isObject = true;
            }
        }

        try {
            switch (source) {
            case EVENT_MSG: { // command
                switch (msgType) {
                case MSG_NEW: { // new
                    // Reached when the root is selected or nothing is, since no type can be
                    // derived.
                    if (type == -1) {
                        msgPane.ErrorMsg("Undefined object type");
                        return;
                    }

                    // get name from user
                    String name = JOptionPane.showInputDialog(mainPane, // Parent Component
                            "Enter object name ", // Message
                            "Create new object", // Title
                            JOptionPane.QUESTION_MESSAGE);

                    // if name is null cancel
                    if (name == null) {
                        // A null name means the dialog was cancelled, so nothing is reported.
                        return;
                    }

                    // if name is empty, return
                    if (name.trim().compareTo("") == 0) {
                        // Whitespace-only names are rejected, but the untrimmed name is what gets
                        // looked up and created.
                        msgPane.ErrorMsg("Illegal name");
                        return;
                    }

                    if (!typeNode.isRoot()) {
                        // When an object is selected, the new node goes under that object's type
                        // node instead.
                        sel = typeNode;
                    }

                    Object uamsObject = null;
                    // The lookup only serves to warn about an existing object.
                    // UamsNotFoundException means the name is free; any other exception reaches
                    // the outer catch and aborts the creation.
                    try {
                        if (type == 0) {
                            uamsObject = getUser(name);
                        } else {
                            uamsObject = getRole(name);
                        }
                    } catch (UamsNotFoundException e) {
                        // user is not found => create new one !
                    }

                    // if object is found
                    if (uamsObject != null) {
                        // message object exists at repository => do you want to create ?
                        int question = JOptionPane.showConfirmDialog(
                                mainPane,
                                "This object already exists at the repository. Create anyway ?",
                                "Create anyway? ", JOptionPane.YES_NO_OPTION);

                        // answer NO => cancel
                        if (question != JOptionPane.YES_OPTION) {
                            // No, or closing the dialog, cancels the creation.
                            return;
                        }

                    }

                    // create new object
                    if (type == 0) {
                        // newObject builds the object for the type id. The counter rises now
                        // because the object starts flagged, and it is lowered again below if the
                        // tree already lists the name.
                        uamsObject = (UamsUser) m_um.newObject(session, name, userType);
                        uamsObj = new WUserObject((UamsUser) uamsObject);
                        usersChanged++;
                    } else {
                        uamsObject = (UamsRole) m_um.newObject(session, name, roleType);
                        uamsObj = new WRoleObject((UamsRole) uamsObject);
                        rolesChanged++;
                    }
                    // set changed
                    uamsObj.setChanged(true);

                    // add object to tree
                    curNode = new WMutableTreeNode(uamsObj);
                    if (curNode != null) {
                        // insertTree returns false when the type node already has a child with
                        // this name, ignoring case; the break then skips selecting a node.
                        if (!insertTree(curNode, sel)) {
                            msgPane.EventMsg("Object '" + name + "' is already listed");
                            if (type == 0) {
                                usersChanged--;
                            } else {
                                rolesChanged--;
                            }
                            break;
                        } else {
                            msgPane.EventMsg("New object '" + name + "' created");
                            if (type == 1) { // if role
                                // Only roles feed the shared combo box.
                                roleComboBox.addItem(name);
                            }
                        }

                        // Select just created object
                        TreePath curPath = new TreePath(curNode.getPath());
                        // Selecting the new node runs the selection listener, which shows it in
                        // its panel and refreshes the commands.
                        tree.setSelectionPath(curPath);
                    } else {
                        msgPane.EventMsg("Creation failed");
                    }

                    break;
                }
                // Fetches an existing object and lists it unflagged; unlike New, it never creates
                // anything in the repository.
                case MSG_OPEN: { // get
                    if (type == -1) {
                        msgPane.ErrorMsg("Undefined object type");
                        return;
                    }

                    if (!typeNode.isRoot()) {
                        sel = typeNode;
                    }
                    // get object name from user
                    String question = JOptionPane.showInputDialog(
                            mainPane, // Parent Component
                            "Enter object name ", // Message
                            "Open object", // Title
                            JOptionPane.QUESTION_MESSAGE);

                    // if cancel do nothing
                    if (question == null) {
                        return;
                    }

                    // verify correct name
                    String name = question.trim();
                    if (name.compareTo("") == 0) {
                        msgPane.ErrorMsg("Illegal name");
                        return;
                    }

                    // The fetched object is wrapped by getUser or getRole and left unflagged, so
                    // it renders as saved and leaves the counters alone.
                    try {
                        Object uamsObject = null;
                        if (type == 0) {
                            uamsObject = getUser(name);
                        } else {
                            uamsObject = getRole(name);
                        }

                        // get object, add + set to tree
                        curNode = new WMutableTreeNode(uamsObject);
                        if (curNode != null) {
                            if (!insertTree(curNode, sel)) {
                                msgPane.EventMsg("Object '" + name + "' is already listed");
                                break;
                            } else {
                                if (type == 1) { // if role
                                    roleComboBox.addItem(name);
                                }
                            }

                            // Select the object
                            TreePath curPath = new TreePath(curNode.getPath());
                            tree.setSelectionPath(curPath);
                        }
                    } catch (UamsNotFoundException e) {
                        // Only a not-found result is reported here; other exceptions go to the
                        // outer catch.
                        msgPane.EventMsg("Object '" + name + "' was not found at the repository");
                    }

                    break;
                } // end get
                // Lists the objects that match a search filter under the type node; names already
                // listed are reported and skipped while the loop goes on.
                case MSG_OPEN_WITH: { // list
                    // are listing objects by type
                    if (type == -1) {
                        msgPane.ErrorMsg("Undefined object type");
                        return;
                    }

                    // get search filter from user
                    ObjectFilterFinder of = new ObjectFilterFinder();
                    UamsEnumeration objects = null;
                    try {
                        // Cancelling the search dialog raises InterruptedException, which ends the
                        // command without any message.
                        objects = of.OpenWithFilter(type);
                    } catch (InterruptedException e) {
                        return;
                    }

                    // OpenWithFilter returns null after reporting an invalid maximum, so that case
                    // shows both its error and this message.
                    if (objects == null) {
                        msgPane.EventMsg("No objects found");
                        return;
                    }
                    // Counts every returned object, including those already listed. Example: 3
                    // returned with 1 already in the tree gives 2 new nodes, yet the message says
                    // "3 objects found".
                    int objCount = 0;
                    // The type node is taken from the root by index, so this works whether a type
                    // node or one of its objects is selected.
                    DefaultMutableTreeNode currNode = (DefaultMutableTreeNode) root.getChildAt(type);

                    while (objects.hasMore()) {
                        objCount++;
                        if (type == 0) {
                            // The casts assume the enumeration yields only objects of the
                            // requested type.
                            uamsObj = new WUserObject((UamsUser) objects.next());
                        } else {
                            uamsObj = new WRoleObject((UamsRole) objects.next());
                        }

                        curNode = new WMutableTreeNode(uamsObj);

                        if (curNode != null) {
                            if (!insertTree(curNode, currNode)) {
                                msgPane.EventMsg("Node '" + curNode.toString() + "' is already listed", true);
                            } else {
                                if (type == 1) { // if role
                                    roleComboBox.addItem(uamsObj.getObject().getName());
                                }
                            }
                        } else {
                            msgPane.ErrorMsg("New node creation failed", true);
                        }
                    } // while has more
                    // scroll to last object
                    if (curNode != null) {
                        TreePath curPath = new TreePath(curNode.getPath());
                        tree.scrollPathToVisible(curPath);
                    }

                    paneUpdate();
                    msgPane.EventMsg(objCount + " objects found", true);
                    break;
                } // end list
                // Deletes from both the repository and the tree: a single object, or every object
                // under a selected type node after one confirmation.
                case MSG_DEL: { // delete
                    if (sel.isRoot()) {
                        msgPane.ErrorMsg("No object or type chosen");

                        return;
                    }

                    DefaultMutableTreeNode parentNode = null;
                    int answer = JOptionPane.YES_OPTION;

                    // typeNode is the root only when a type node itself is selected.
                    if (typeNode != null && typeNode.isRoot()) {
                        // delete All nodes
                        String typeCurr = ((type == 0) ? "user" : "role");
                        answer = JOptionPane.showConfirmDialog(mainPane,
                                "Are you sure you want to delete " + typeCurr + " objects? ",
                                "Delete objects",
                                JOptionPane.YES_NO_OPTION);
                    } else {
                        answer = JOptionPane.showConfirmDialog(mainPane,
                                "Are you sure you want to delete the selected object? ",
                                "Delete object",
                                JOptionPane.YES_NO_OPTION);
                    }

                    // if answer is not YES = 0-> cancel it
                    if (answer != JOptionPane.YES_OPTION) {
                        return;
                    }

                    if (isObject) { // Object is selected
                        parentNode = (DefaultMutableTreeNode) sel.getParent();

                        // get current object
                        WUamsObject userObject = (WUamsObject) sel.getUserObject();
                        UamsObject genObj = userObject.getObject();

                        // removed successfully ?
                        if (!deleteObject(genObj)) {
                            return;
                        }
                        // Lowers the counter before the node goes, so a deleted unsaved object
                        // stops counting toward Save all.
                        dropChanged(userObject);

                        model.removeNodeFromParent(sel);

                        // reset tree selected path (parent)
                        tree.setSelectionPath(new TreePath(parentNode.getPath()));

                        if (type == 1) { // if role
                            roleComboBox.removeItem(genObj.getName());
                        }

                    } else { // object type is chosen => delete all nodes

                        // parent node
                        parentNode = sel;

                        // cnt stays at 0 after each removal because the next child moves into that
                        // slot, and it is set to 1 when deleteObject refuses a node. Example: with
                        // admin logged in and children admin, ann, bob, admin is refused, then ann
                        // and bob are removed at index 1, leaving only admin.
                        for (int cnt = 0; parentNode.getChildCount() > cnt;) {
                            WMutableTreeNode pNode = (WMutableTreeNode) parentNode.getChildAt(cnt);
                            UamsObject genObj = ((WUamsObject) pNode.getUserObject()).getObject();

                            if (deleteObject(genObj)) {
                                dropChanged((WUamsObject) pNode.getUserObject());
                                model.removeNodeFromParent(pNode);
                                if (type == 1) { // if role
                                    roleComboBox.removeItem(genObj.getName());
                                }
                            } else {
                                // skip the node that could not be deleted
                                cnt = 1;
                            }
                        } // for all children

                        // reset tree selected path (parent)
                        tree.setSelectionPath(new TreePath(parentNode.getPath()));
                        // The type node was already selected, so resetting the selection does not
                        // run the listener; paneUpdate is called directly to disable Close and
                        // Delete.
                        paneUpdate();

                    }
                    break;
                } // end delete
                // Removes nodes from the tree only, optionally saving them first; the repository
                // keeps the objects.
                case MSG_CLOSE: { // close
                    if (sel.isRoot()) {
                        msgPane.ErrorMsg("No object or type chosen");

                        return;
                    }

                    DefaultMutableTreeNode parentNode = null;
                    // Without a prompt the answer stays NO_OPTION, so nothing is saved.
                    int answer = JOptionPane.NO_OPTION;

                    // if changed
                    boolean save;
                    // The prompt appears only for a flagged object, or, for a type node, when that
                    // type's counter is above 0.
                    if (isObject) {
                        save = ((WUamsObject) sel.getUserObject()).getChanged();
                    } else {
                        if (type == 0) {
                            save = (usersChanged > 0) ? true : false;
                        } else {
                            save = (rolesChanged > 0) ? true : false;
                        }
                    }

                    if (save == true) {
                        answer = JOptionPane.showConfirmDialog(mainPane,
                                "Do you want to save the changes performed on object/s?",
                                "Close object/s ",
                                JOptionPane.YES_NO_CANCEL_OPTION);

                        // Cancel or closing the dialog aborts the whole close.
                        if (!(answer == JOptionPane.YES_OPTION || answer == JOptionPane.NO_OPTION)) {
                            return;
                        }

                    }

                    if (!isObject) {
                        // closes all children
                        parentNode = sel;

                        // current object
                        WUamsObject userObject;

                        // The first child is taken each time because each removal shifts the rest
                        // up. Yes saves every child, flagged or not.
                        while (parentNode.getChildCount() > 0) {
                            sel = (WMutableTreeNode) parentNode.getFirstChild();

                            // get current object
                            userObject = (WUamsObject) sel.getUserObject();

                            // if yes, save
                            if (answer == JOptionPane.YES_OPTION) {
                                // saveObject already lowers the counter and clears the flag, so
                                // the dropChanged after it then does nothing; after No,
                                // dropChanged does the lowering.
                                saveObject(userObject);
                            }

                            dropChanged(userObject);
                            model.removeNodeFromParent(sel);
                        }
                    } else { // closes object itself
                        parentNode = (DefaultMutableTreeNode) sel.getParent();

                        // get current object
                        WUamsObject userObject = (WUamsObject) sel.getUserObject();

                        // if yes, save
                        if (answer == JOptionPane.YES_OPTION) {
                            saveObject(userObject);
                        }

                        dropChanged(userObject);
                        model.removeNodeFromParent(sel);
                    }
                    // reset tree selected path (parent)
                    tree.setSelectionPath(new TreePath(parentNode.getPath()));
                    // Refreshes Close all, Close and Delete now that nodes are gone.
                    paneUpdate();
                    break;
                } // end close
                case MSG_CLOSE_ALL: { // close all
                    // closeAllObjects asks its own save question and returns early on cancel.
                    closeAllObjects();
                    // reset tree selected path (root)
                    tree.setSelectionPath(new TreePath(root.getPath()));
                    // Runs even when closeAllObjects was cancelled, so the enable states match the
                    // tree.
                    paneUpdate();
                    break;
                } // end close all
                case MSG_SAVE: { // save
                    if (sel.isRoot()) {
                        msgPane.ErrorMsg("No object or type chosen");

                        return;
                    }

                    // Every child of the type node is saved, flagged or not. The counter is reset
                    // afterwards.
                    if (!isObject) {
                        // saves all children
                        // Enumerate over the children
                        Enumeration e = sel.children();
                        DefaultMutableTreeNode pNode;
                        while (e.hasMoreElements()) {
                            // The cast assumes every child of a type node is a WMutableTreeNode.
                            pNode = (WMutableTreeNode) e.nextElement();
                            //save object
                            saveObject((WUamsObject) pNode.getUserObject());
                            // userObject changed
                            model.nodeChanged(pNode);
                        }
                        // reset counter
                        if (type == 0) {
                            usersChanged = 0;
                        } else {
                            rolesChanged = 0;
                        }
                    } else { // Save Object itself
                        //save object
                        saveObject((WUamsObject) sel.getUserObject());
                        // userObject changed
                        model.nodeChanged(sel);
                    }

                    // Refreshes Save and Save all now that the counters have dropped.
                    paneUpdate();
                    break;
                } // end save

                case MSG_SAVE_ALL: { // save all
                    // Saves every listed object of both types and resets both counters.
                    saveAllObjects();

                    paneUpdate();
                    break;
                } // end save all
                // Searches only the nodes already in the tree, not the repository.
                case MSG_FIND: { // find object
                    if (type == -1) {
                        msgPane.ErrorMsg("Undefined object type");
                        return;
                    }

                    // get object name from user
                    String question = JOptionPane.showInputDialog(
                            mainPane, // Parent Component
                            "Enter object name ", // Message
                            "Go to object", // Title
                            JOptionPane.QUESTION_MESSAGE);

                    // if cancel do nothing
                    if (question == null) {
                        return;
                    }

                    // verify correct name
                    String name = question.trim();
                    if (name.compareTo("") == 0) {
                        msgPane.ErrorMsg("Illegal name");
                        return;
                    }

                    // list nodes by type
                    DefaultMutableTreeNode pNode = (DefaultMutableTreeNode) root.getChildAt(type);

                    // get current tree node (node to compare with)
                    WMutableTreeNode currNode;
                    // get num of children
                    int childCount = pNode.getChildCount();

                    boolean found = false;

                    // for all children
                    for (int j = 0; j < childCount; j++) {
                        // Labels are compared with the trimmed name, ignoring case, and the first
                        // match is selected.
                        currNode = (WMutableTreeNode) pNode.getChildAt(j);
                        String currString = currNode.toString();

                        // if equals => select node
                        if (name.equalsIgnoreCase(currString)) {


                            TreePath foundPath = new TreePath(currNode.getPath());

                            tree.setSelectionPath(foundPath);
                            found = true;
                            break;
                        }
                    }
                    // if not found
                    if (!found) {
                        // Reported as an event, not an error, since an unlisted name may still
                        // exist in the repository.
                        msgPane.EventMsg("Object '" + name + "' is not listed");
                    }
                    break;
                } // end find object

                case MSG_EXIT: { // exit
                    // ask to save changes
                    exit();

                    // exit only handles the save prompt; what happens after it is up to whoever
                    // sent the message.
                    break;
                } // end exit

                }

                break;
            } // end of command
            case ERROR_MSG: { // error
                // param is shown as given.
                msgPane.ErrorMsg(param);
                break;
            }
            }
        } catch (Exception e) {
            msgPane.ErrorMsg(e.getMessage());
        }
        //done
        tree.requestFocus();
    }

    //get User object for given name from UAMS
    WUserObject getUser(String name) throws Exception {
        // Casts whatever getObject returns for the user type id. Callers treat a
        // UamsNotFoundException from here as an absent name.
        UamsUser user = (UamsUser) m_um.getObject(session, name, userType);
        return new WUserObject(user);
    }

    //get Role object for given name from UAMS
    WRoleObject getRole(String name) throws Exception {
        // Same as getUser, but for the role type id.
        UamsRole role = (UamsRole) m_um.getObject(session, name, roleType);
        return new WRoleObject(role);
    }

    //delete object from UAMS; the current administrator can not be deleted
    boolean deleteObject(UamsObject obj) throws Exception {
        // The guard applies only to users; a role whose name matches the administrator can still
        // be deleted.
        if (obj.getName().equalsIgnoreCase(login_user) && obj instanceof UamsUser) {
            JOptionPane.showMessageDialog(mainPane, "Can not delete current administrator", "Error Message", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        try {
            // The runtime class picks the type id, so anything that is not a UamsUser is removed
            // as a role.
            if (obj instanceof UamsUser) {
                m_um.removeObject(session, obj.getName(), userType);
            } else {
                m_um.removeObject(session, obj.getName(), roleType);
            }
        } catch (UamsNotFoundException e) {
            // already absent from repository
        }

        // Also returns true when the repository had no such object, so the node is still removed
        // from the tree.
        return true;
    }

    // lowers the change counter of the object's type if the object is flagged
    private void dropChanged(WUamsObject userObject) {
        // The counter is only lowered for a flagged object, so callers must call this before
        // clearing the flag, and repeat calls on an unflagged object do nothing. The type comes
        // from the runtime class.
        if (userObject.getChanged()) {
            if (userObject.getObject() instanceof UamsUser) {
                usersChanged--;
            } else {
                rolesChanged--;
            }
        }
    }

    //save object to UAMS
    void saveObject(WUamsObject userObject) throws RemoteException, UamsException {

        // Tries addObject first and falls back to setObject when the repository reports a
        // duplicate, so one method covers both new and existing objects.
        UamsObject obj = userObject.getObject();

        try {
            if (obj instanceof UamsUser) {
                m_um.addObject(session, obj, userType);
            } else {
                m_um.addObject(session, obj, roleType);
            }
        } catch (UamsDuplicationException e) {
            // object is already in repository => update it
            // ask first, if it is the current administrator
            if (obj.getName().equalsIgnoreCase(login_user) && userObject.getChanged()) {
                int answer = JOptionPane.showConfirmDialog(mainPane,
                        "Attempt to change current administrator. Save anyway? ",
                        "Save current administrator ",
                        JOptionPane.YES_NO_OPTION);

                // if answer is not YES = 0=> cancel it
                if (answer != JOptionPane.YES_OPTION) {
                    return;
                }

            }

            // Overwrites the stored object with the same type id that addObject used.
            if (obj instanceof UamsUser) {
                m_um.setObject(session, obj, userType);
            } else {
                m_um.setObject(session, obj, roleType);
            }

        }

        // The counter for the object's type is lowered only when the object was flagged.
        dropChanged(userObject);
        // set userObject.changed = false
        userObject.setChanged(false);

        // Sent once per saved object, so bulk saves repeat it for each object.
        msgPane.EventMsg("Object/s saved");
    }

    // saves all nodes in trees (users & roles)
    void saveAllObjects() throws Exception {
        // get tree model
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

        // get root
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

        // get num of children
        int childCnt = root.getChildCount();

        // for all children
        for (int i = 0; i < childCnt; i++) {
            // current type object
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) root.getChildAt(i);

            // Enumerate over the children
            Enumeration e = childNode.children();
            // Saves each object under both type nodes in turn. An exception from saveObject stops
            // the loop, leaving later objects unsaved and both counters unchanged.
            DefaultMutableTreeNode pNode;
            while (e.hasMoreElements()) {
                pNode = (WMutableTreeNode) e.nextElement();
                //save object
                saveObject((WUamsObject) pNode.getUserObject());
                // userObject changed
                model.nodeChanged(pNode);
            }
        }

        //remove all flags
        usersChanged = 0;
        rolesChanged = 0;

        return;
    }

    // close all objects in the tree
    void closeAllObjects() throws Exception {
        // Without a prompt the answer stays NO_OPTION: nodes are closed without saving.
        int answer = JOptionPane.NO_OPTION;
        // current object
        WUamsObject userObject = null;

        // if objects changed ?
        if (usersChanged > 0 || rolesChanged > 0) {
            // The prompt appears only when either counter is above 0.
            answer = JOptionPane.showConfirmDialog(mainPane,
                    "Do you want to save the changes before closing all objects?",
                    "Close all object ",
                    JOptionPane.YES_NO_CANCEL_OPTION);
        }

        // close all objects
        // if cancel or the dialog was closed, return
        if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
            return;
        }

        // get tree model
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

        // get root
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

        // get num of children
        int childCnt = root.getChildCount();

        // for all children
        for (int i = 0; i < childCnt; i++) {
            // current type object
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) root.getChildAt(i);

            WMutableTreeNode pNode;

            // The first child is taken each time because each removal shifts the rest up, until
            // the type node is empty.
            while (childNode.getChildCount() > 0) {

                pNode = (WMutableTreeNode) childNode.getFirstChild();

                // get current object
                userObject = (WUamsObject) pNode.getUserObject();

                // if yes, save
                if (answer == JOptionPane.YES_OPTION) {
                    // Yes saves every object, flagged or not.
                    saveObject(userObject);
                }

                // Lowers the counter for objects closed unsaved, so both counters reach 0 once the
                // tree is empty.
                dropChanged(userObject);
                model.removeNodeFromParent(pNode);
            }
        }

        // reset tree selected path (root)
        tree.setSelectionPath(new TreePath(root.getPath()));
    }

    // ask to save changes before exit
    void exit() throws Exception {
        // if objects changed ?
        if (usersChanged > 0 || rolesChanged > 0) { // do you want to save before the exit ?
            // Prompts only when either counter is above 0. Yes runs saveAllObjects; every other
            // answer saves nothing.
            int answer = JOptionPane.showConfirmDialog(mainPane,
                    "Do you want to save the changes before the exit?",
                    "Exit ",
                    JOptionPane.YES_NO_CANCEL_OPTION);

            // if cancel, return
            if (answer == JOptionPane.CANCEL_OPTION) {
                return;
            }

            // if YES, save all objects
            if (answer == JOptionPane.YES_OPTION) {
                saveAllObjects();
            }
        }
    }

    // insert new node into tree's sub-tree, sorted by name
    boolean insertTree(DefaultMutableTreeNode uamsObj, DefaultMutableTreeNode parent) {
        // true if succeed
        boolean succeed = false;

        // A linear scan finds the first child whose trimmed label is not less than the new name
        // under String.compareTo, which keeps the children sorted when every insertion goes
        // through here. Example: with children ann and joe, bob stops at position 1 and is
        // inserted there; joe also stops at 1, matches, and false is returned.
        if (parent != null && uamsObj != null) {
            // get tree model
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

            // get num of children
            int childCount = parent.getChildCount();

            // get name of the node
            String name = uamsObj.toString().trim();

            // position of node
            int position = 0;

            // compare uamsObj with previous node name
            while (position < childCount && name.compareTo(parent.getChildAt(position).toString().trim()) > 0) {
                // Stops at the first child that sorts equal to or after the name.
                position++;
            }

            // if in tree already contains node with the same user object
            if (position < childCount && name.equalsIgnoreCase(parent.getChildAt(position).toString().trim())) {
                // Only the child at the stop position is checked for a duplicate.
                return false;
            }

            // insert newly created node in position of sub-tree
            model.insertNodeInto(uamsObj, parent, position);

            succeed = true;
        }

        // Also false when either argument is null.
        return succeed;
    }

    // enables or disables the commands according to the selection and the change state
    void paneUpdate() {
        // get selected node
        DefaultMutableTreeNode sel = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();

        // With no selection nothing is sent, so the previous enable states stay.
        if (sel == null) {
            return;
        }

        // Save all
        if (usersChanged > 0 || rolesChanged > 0) {
            // Save all depends only on the counters, not on the selection.
            sendMsg(COMMAND_MSG, MSG_SAVE_ALL, "ENABLE");
        } else {
            sendMsg(COMMAND_MSG, MSG_SAVE_ALL, "DISABLE");
        }

        // Close_all
        if (root.getChildAt(0).getChildCount() > 0 || root.getChildAt(1).getChildCount() > 0) {
            // Indices 0 and 1 rely on createNodes having added both type nodes.
            sendMsg(COMMAND_MSG, MSG_CLOSE_ALL, "ENABLE");

        } else {
            sendMsg(COMMAND_MSG, MSG_CLOSE_ALL, "DISABLE");

        }

        // if root ?
        if (sel.isRoot()) { // disable all but Exit !
            // With the root selected, every object command is disabled.
            sendMsg(COMMAND_MSG, MSG_NEW, "DISABLE"); // new

            sendMsg(COMMAND_MSG, MSG_OPEN, "DISABLE"); // get

            sendMsg(COMMAND_MSG, MSG_OPEN_WITH, "DISABLE"); // list

            sendMsg(COMMAND_MSG, MSG_SAVE, "DISABLE"); // save

            sendMsg(COMMAND_MSG, MSG_CLOSE, "DISABLE"); // close

            sendMsg(COMMAND_MSG, MSG_DEL, "DISABLE"); // delete

            sendMsg(COMMAND_MSG, MSG_FIND, "DISABLE"); // find object

            return;
        }

        sendMsg(COMMAND_MSG, MSG_NEW, "ENABLE"); // new

        sendMsg(COMMAND_MSG, MSG_OPEN, "ENABLE"); // get

        sendMsg(COMMAND_MSG, MSG_OPEN_WITH, "ENABLE"); // list

        sendMsg(COMMAND_MSG, MSG_FIND, "ENABLE"); // find object

        // For an object node, Save follows its own flag, while Close and Delete are always
        // enabled.
        if (sel instanceof WMutableTreeNode) { // if user object type
            // disable SAVE if changed = false
            if (((WUamsObject) sel.getUserObject()).getChanged()) {
                sendMsg(COMMAND_MSG, MSG_SAVE, "ENABLE");

            } else {
                sendMsg(COMMAND_MSG, MSG_SAVE, "DISABLE");

            }

            sendMsg(COMMAND_MSG, MSG_CLOSE, "ENABLE"); // close

            sendMsg(COMMAND_MSG, MSG_DEL, "ENABLE"); // delete

        } else { // object type

            boolean save = false;
            // The type node is matched by its label text rather than by its index.
            if (sel.toString().equalsIgnoreCase("Users") == true) {
                save = (usersChanged > 0) ? true : false;
            } else {
                save = (rolesChanged > 0) ? true : false;
            }

            // set SAVE
            if (save == true) {
                sendMsg(COMMAND_MSG, MSG_SAVE, "ENABLE");

            } else {
                sendMsg(COMMAND_MSG, MSG_SAVE, "DISABLE");

            }
            // set CLOSE and DELETE
            if (sel.getChildCount() > 0) {
                // Close and Delete on a type node need at least one child to act on.
                sendMsg(COMMAND_MSG, MSG_CLOSE, "ENABLE");

                sendMsg(COMMAND_MSG, MSG_DEL, "ENABLE");

            } else {
                sendMsg(COMMAND_MSG, MSG_CLOSE, "DISABLE");

                sendMsg(COMMAND_MSG, MSG_DEL, "DISABLE");

            }
        }

    }

    /**
     * Draws object nodes with a saved or unsaved icon and a matching tool tip for their type, and
     * gives root and type nodes the default look.
     */
    class WTreeCellRenderer extends DefaultTreeCellRenderer {
        ImageIcon userSavedIcon;
        ImageIcon userUnSavedIcon;

        ImageIcon roleSavedIcon;
        ImageIcon roleUnSavedIcon;

        public WTreeCellRenderer() {
            userSavedIcon = null;
            userUnSavedIcon = null;

            roleSavedIcon = null;
            roleUnSavedIcon = null;

            URL imgURL;

            // *_1 is the unsaved icon, *_2 the saved one
            for (int i = 0; i < 2; i++) {
                // The images are looked up through the system class loader. A missing image leaves
                // its icon null, so those rows show no icon.
                imgURL = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/user_" + (i + 1) + ".jpg");
                if (imgURL != null) {
                    if (i == 1) {
                        userSavedIcon = new ImageIcon(imgURL);
                    } else {
                        userUnSavedIcon = new ImageIcon(imgURL);
                    }
                }
            }

            for (int i = 0; i < 2; i++) {
                imgURL = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/role_" + (i + 1) + ".jpg");
                if (imgURL != null) {
                    if (i == 1) {
                        roleSavedIcon = new ImageIcon(imgURL);
                    } else {
                        roleUnSavedIcon = new ImageIcon(imgURL);
                    }
                }
            }

        }

        public Component getTreeCellRendererComponent(JTree tree,
                Object value,
                boolean sel,
                boolean expanded,
                boolean leaf,
                int row,
                boolean hasFocus) {
            // The super call sets the label text, colours and default icon first; the code below
            // only overrides the icon and tool tip.
            super.getTreeCellRendererComponent(tree,
                    value, sel,
                    expanded, leaf, row,
                    hasFocus);
            // 0 means a user under Users and 1 a role under Roles; -1 means root or type node.
            if (isWUamsObject(value) == 0) {
                if (((WUamsObject) ((WMutableTreeNode) value).getUserObject()).getChanged()) {
                    setIcon(userUnSavedIcon);
                    setToolTipText("Not saved ");
                } else {
                    setIcon(userSavedIcon);
                    setToolTipText("Saved ");
                }
            } else {
                if (isWUamsObject(value) == 1) {
                    if (((WUamsObject) ((WMutableTreeNode) value).getUserObject()).getChanged()) {
                        setIcon(roleUnSavedIcon);
                        setToolTipText("Not saved ");
                    } else {
                        setIcon(roleSavedIcon);
                        setToolTipText("Saved ");
                    }
                } else {
                    // The single renderer instance is reused for every row, so the tool tip is
                    // cleared for non-object rows instead of keeping the last one set.
                    setToolTipText(null); //no tool tip
                }
            }

            return this;
        }

        // return -1 if it isn't WUamsObject, else the index of its type
        protected int isWUamsObject(Object value) {
            // Example: a node under Roles has Roles as parent and the root as grandparent, and
            // root.getIndex(Roles) is 1. A type node is not a WMutableTreeNode, so it gives -1.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

            if (!(node instanceof WMutableTreeNode)) {
                return -1;
            }
            DefaultMutableTreeNode sel = (DefaultMutableTreeNode) node.getParent();
            // Guards against a node whose parent is the root or that has no parent.
            if (sel == null || sel.isRoot()) {
                return -1;
            }
            DefaultMutableTreeNode typeNode = (DefaultMutableTreeNode) sel.getParent();
            if (typeNode == null) {
                return -1;
            }
            return typeNode.getIndex(sel);
        }

    }

    class PopupListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            // isPopupTrigger is true on press on some platforms and on release on others, so both
            // events are checked.
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {

                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path == null) {
                    return;
                }
                // The clicked row is selected first, so the popup's commands act on it; this also
                // runs the selection listener.
                tree.setSelectionPath(path);

                // get selected node
                DefaultMutableTreeNode sel = (DefaultMutableTreeNode) path.getLastPathComponent();

                // No popup for the root.
                if (sel.isRoot()) {
                    return;
                }

                if (sel instanceof WMutableTreeNode) { // if user object
                    // The object menu gets the object's own changed flag.
                    popup.showObjectPopupMenu(e.getComponent(), e.getX(), e.getY(), ((WUamsObject) sel.getUserObject()).getChanged());
                } else { // show object type Menu
                    // The type menu gets the type's counter state and whether the type node has
                    // children, the same inputs paneUpdate uses for Save, Close and Delete.
                    popup.showTypePopupMenu(e.getComponent(),
                            e.getX(), e.getY(),
                            sel.toString().equalsIgnoreCase("Users") ? (usersChanged > 0) : (rolesChanged > 0),
                            sel.getChildCount() > 0);

                }
            }
        }
    }

    class ObjectFilterFinder {
        JTextField filter = null;
        JTextField maxNum = null;
        int maxObj = 0;

        /**
         * Shows a dialog with a filter field and a maximum-count field. Cancel raises
         * InterruptedException, and a bad count returns null after an error message. Otherwise the
         * data manager's enumeration for the type is returned.
         */
        UamsEnumeration OpenWithFilter(int type) throws Exception, InterruptedException {
            UamsEnumeration objects = null;

            String msg1 = "Enter UAMS search filter";
            // The default filter depends on the type.
            String def1 = (type == 0) ? "(user=*)" : "(role=*)";
            JTextComponent filter = new JTextField(def1);
            // Selecting the default text lets the first keystroke replace it.
            filter.selectAll();
            String msg2 = "Enter maximum number of objects";
            JTextComponent maxNum = new JTextField("10");


            // Labels and fields alternate in the message array, filter first, then the maximum.
            Object[] msg = new Object[4];
            msg[0] = msg1;
            msg[1] = filter;
            msg[2] = msg2;
            msg[3] = maxNum;

            int answer = WInputDialog.showOptionDialog("Search objects", m_frame, mainPane, msg,
                    JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);

            // Any answer other than OK, including closing the dialog, counts as cancel.
            if (answer != JOptionPane.OK_OPTION) {
                throw new InterruptedException();
            }

            try {
                // Example: " 25 " is trimmed to 25, while "ten" reports an error and returns null.
                maxObj = Integer.parseInt(maxNum.getText().trim());
            } catch (NumberFormatException e) {
                msgPane.ErrorMsg("NumberFormatException while parsing integer");
                return null;
            }

            // 0 and negative counts are rejected.
            if (maxObj <= 0) {
                msgPane.ErrorMsg("Illegal maximum objects number");
                return null;
            }

            if (type == 0) {
                // The filter text is passed untrimmed, together with the parsed maximum and the
                // type id.
                objects = m_um.getObjects(session, filter.getText(), maxObj, userType);
            } else {
                objects = m_um.getObjects(session, filter.getText(), maxObj, roleType);
            }

            return objects;
        }
    }

}
