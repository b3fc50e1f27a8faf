/*
 * An AWT applet that lets a user browse and edit roles in a UAMS repository through an HTTP-backed
 * manager. init reads applet parameters, opens a session with a ticket principal, builds a
 * toolbar, a role list and a card panel, then loads a first batch of roles. Toolbar commands reach
 * MyActionListener as action strings and are sent to the role operations. List selections go
 * through MyItemListener to show the role card, and RoleObject change events go through
 * MyItemChangeListener to refresh the list entry. The saveFailed field links saveRole(RoleObject)
 * to its callers, which read it right after the call.
 */
package mellano.uamsimpl.tools.admin.role;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uamsimpl.client.manager.http.HTTPUamsManager;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.security.Principal;
import java.util.Hashtable;

/**
 * Manage UAMS roles
 */
public class UamsRolesAdminApplet extends Applet {

   /**
    * Nearest enclosing Frame found in init, or null if none; it is passed as the owner of every
    * dialog.
    */
   protected Frame frame = null;
   // The action listener for the menu actions
   private ActionListener alistener = new MyActionListener();
   // The item listener for the role list
   private ItemListener ilistener = new MyItemListener();
   // The item listener for the role changes
   private ItemListener iclistener = new MyItemChangeListener();
   // List of opened roles
   private RolesList roles;
   // The admin manager used for this applet
   protected UamsManager manager = null;
   // Set when the last repository save did not succeed
   private boolean saveFailed = false;
   // The ticket string for this applet
   protected String ticketStr = null;
   // The user ticket principal for this applet
   protected Principal ticket = new Principal() {
      // Reads ticketStr at each call, so the principal reports whatever init stored, including
      // null when the UamsTicket parameter is absent.
      public String getName() {
         return ticketStr;
      }
   };

   /**
    * exit calls System.exit only when this is false; otherwise it just returns after the save
    * prompt.
    */
   boolean inAnApplet = true;

   // The requested windows dimencions
   int requestedWidth = 0;
   /**
    * Both stay 0 when the parameter is missing or not an integer; they set the applet size and
    * decide how many rows the list and role card get.
    */
   int requestedHeight = 0;

   /**
    * Shows the selected role; it becomes visible through the "role" card of main.
    */
   RoleCardPanel rolePanel = null;

   Panel blank = null;
   /**
    * Holds the "blank" and "role" cards; setBlank and MyItemListener switch between them by those
    * names.
    */
   Panel main = null;

   /**
    * This method is used to initialize the applet at startup.
    */
   public void init() { 
     ticketStr = getParameter("UamsTicket");

     String wndWidthStr = getParameter("WindowWidth");
     // A malformed width is ignored and leaves requestedWidth at 0, the same as an absent
     // parameter.
     if(wndWidthStr != null) {
       try {
          requestedWidth = Integer.parseInt(wndWidthStr);
       } 
       catch(NumberFormatException nfe) { // ignore
       }
     }
     String wndHeightStr = getParameter("WindowHeight");
     if(wndHeightStr != null) {
       try {
          requestedHeight = Integer.parseInt(wndHeightStr);
       } 
       catch(NumberFormatException nfe) { // ignore
       }
     }

     // Find the frame, if possible
     Container cont = getParent();
     // Walks up the container chain and stops at the first Frame; if none is found the loop ends
     // with cont null, so frame becomes null.
     while(cont != null)
       if(cont instanceof Frame) break;
       else cont = cont.getParent();
     frame = (Frame)cont;

     // create a manager for this applet
     String target = getParameter("UamsServletTarget");
     // With a servlet target, the target is passed as the UamsURL property alongside the servlet
     // URL; without one only the URL is given.
     if(target != null) {
       Hashtable props = new Hashtable();
       props.put("UamsURL", target);
       manager = new HTTPUamsManager(getParameter("UamsServletUrl"), props);
     }
     else {
       manager = new HTTPUamsManager(getParameter("UamsServletUrl"));
     }
     try {
       // A failure here is only printed, so the applet keeps building its UI and later manager
       // calls run on an unopened session.
       manager.openUamsSession(ticket);
     } catch(UamsException ue) {
       System.out.println("Failed to open uams session");
     }

     // Set applet's fonts and layout out
     setFont(new Font("Helvetica", Font.PLAIN, 12));
     int fontSize = getFont().getSize();

     // Create the role list
     int roleLines = (requestedHeight -
                      (fontSize + 8) * 3 - 26) / (fontSize + 3);
     // Rows left after three toolbar-sized rows and 26 pixels are split between list and card.
     // Example: height 400, font 12 gives (400 - 60 - 26) / 15 = 20 rows; roleCardItems = 10 and
     // roleLines = 10, a tie, so the list gets 11 and the card 9.
     int roleCardItems = roleLines / 2;
     roleLines = roleLines - roleCardItems;
     if(roleLines == roleCardItems) {
       roleLines++;
       roleCardItems--;
     }

     roles = new RolesList(roleLines);
     roles.addItemListener(ilistener);

     // Typing a character selects the index roles.find returns for it; the size check skips the
     // lookup on an empty list.
     roles.addKeyListener(
       new KeyListener() {

         public void keyTyped(KeyEvent e) {
           char c = e.getKeyChar();
           if(roles.getItemCount() > 0)
             roles.select(roles.find(c));
         }

         public void keyPressed(KeyEvent e) { }

         public void keyReleased(KeyEvent e) { }
       }
     );

     // Create the role card panel
     rolePanel = new RoleCardPanel(frame, roles, roleCardItems);

     // Create a blank panel for empty space
     blank = new Panel();
     blank.add("Center", new Label("No role selected."));

     // Create a card panel and a blank panel in the card panel
     main = new Panel(new CardLayout());
     // CardLayout shows the first card added, so "blank" is visible until a role is selected.
     main.add("blank", blank);
     main.add("role", rolePanel);

     // Create the main panel and add the list and the card panel
     Panel mainPanel = new Panel();
     mainPanel.setLayout(new BorderLayout());
     mainPanel.setBackground(Color.lightGray);
     mainPanel.add("North", roles);
     mainPanel.add("Center", main);

     Container newRoot = new Panel(new BorderLayout());
     newRoot.add("North", new ToolBar(alistener));
     newRoot.add("Center", mainPanel);
     // A one-row grid makes newRoot fill the whole applet area.
     setLayout(new GridLayout(1,0));
     setBackground(Color.lightGray);
     add(newRoot);
     setSize(requestedWidth, requestedHeight);

     String rolesMax = getParameter("MaxRoles");
     // MaxRoles falls back to 1000 when absent or not an integer; the initial load then runs with
     // a null filter.
     int maxRoles = 1000;
     if(rolesMax != null)
       try {
         maxRoles = Integer.parseInt(rolesMax);
       } catch(NumberFormatException nfe) { }

     searchRoles(null, maxRoles);
   }

   /**
    * Checks every open role for changes before quitting. Cancel or an unused dialog stops the
    * exit; OK saves all roles first; any other answer quits without saving.
    */
   protected void exit() {
     // Check if there is unsaved roles
     boolean changes = false;
     for(int i = 0; i < roles.getItemCount(); i++)
        if(((RoleObject)roles.getObject(i)).getChanged()) {
           changes = true;
           break;
        }

     if(changes) {
        InputDialog.openInputDialog(frame, 
                                    "Closing program", "Do you want to save changes?", 
                                    InputDialog.YES_NO_CANCEL);
        int res = InputDialog.getStatus();
        if(res == InputDialog.CANCEL_STS || res == InputDialog.NOT_USED_STS)
           return;
        else if(res == InputDialog.OK_STS)
           saveAllRole();
     }
     if(!inAnApplet) System.exit(0);
   }

   protected void setBlank() {
     ((CardLayout)main.getLayout()).show(main, "blank");
   }

   /**
    * Prompts for a prefix and selects the entry roles.find returns; a negative index means no
    * match and shows a notice instead.
    */
   protected void find() {
     TextField pattern = new TextField();
     pattern.setSize(60, 0);
     Component comps[] = { 
        new Label("Find role starting with : "),
        pattern
     };

     InputDialog.openInputDialog(frame, "Find role", comps);
     if(InputDialog.getStatus() == InputDialog.OK_STS) {
        int idx = roles.find(pattern.getText());
        if(idx >= 0)
           roles.select(idx);
        else
           InformationDialog.openInfoDialog(frame, 
                                            "Not found", 
                                            "No role was found.");
     }
   }

   /**
    * Blank or whitespace-only names are rejected. A name already in the list is selected instead
    * of being added twice, so each name has at most one entry. The new RoleObject is created
    * locally and only reaches the repository when saved.
    */
   protected void newRole() {
     TextField roleName = new TextField();
     roleName.setSize(60, 0);
     Component comps[] = { 
        new Label("Enter role name : "),
        roleName
     };

     InputDialog.openInputDialog(frame, "New role", comps);
     if(InputDialog.getStatus() == InputDialog.OK_STS) {
        String nameStr = roleName.getText();
        if(nameStr == null || nameStr.trim().equals("")) {
          InformationDialog.openInfoDialog(frame, 
                                           "Error", 
                                           "Illegal role name.");
          return;
        } 
        int idx = roles.contains(nameStr);
        if(idx >= 0) {
          roles.select(idx);
          return;
        }
        RoleObject r = new RoleObject(nameStr);
        // Registering the change listener before adding lets later edits refresh this entry
        // through MyItemChangeListener.
        r.addItemListener(iclistener);
        idx = roles.add(r);
        roles.select(idx);
     }
   }

   /**
    * Looks in the open list first and asks the manager only when the name is not there; not-found
    * and other repository errors show different messages.
    */
   protected void openRole() {
     // Create a text field for the role
     TextField roleName = new TextField();
     roleName.setSize(60, 0);
     Component comps[] = { 
        new Label("Enter role name : "),
        roleName
     };

     InputDialog.openInputDialog(frame, "Open role", comps);
     if(InputDialog.getStatus() == InputDialog.OK_STS) {
       String nameStr = roleName.getText();
       int idx = roles.contains(nameStr);
       if(idx >= 0) {
          roles.select(idx);
          return;
       }
       try {
         RoleObject r = new RoleObject(manager.getRole(ticket, nameStr));
         r.addItemListener(iclistener);
         idx = roles.add(r);
         roles.select(idx);
         return;
       } catch(UamsNotFoundException unfe) {
         InformationDialog.openInfoDialog(frame, 
                                          "Info", "Role " + nameStr + " was not found.");
       } catch(UamsException ue) {
         InformationDialog.openInfoDialog(frame, 
                                          "Error", "Unexpected error.");
       }
     }
   }

   /**
    * Defaults to the filter "(role=*)" and a limit of 1000; a count that is not an integer aborts
    * before any search.
    */
   protected void searchRoles() {

     // Create text fields for the search filter and the maximum count
     TextField filter = new TextField("(role=*)");
     filter.setSize(60, 0);
     TextField rolesCount = new TextField("1000");
     Component comps[] = { 
        new Label("Enter roles search filter :"),
        filter,
        new Label("Enter roles maximum number :"),
        rolesCount
     };

     InputDialog.openInputDialog(frame, "Search roles", comps);
     if(InputDialog.getStatus() == InputDialog.OK_STS) {
       String filterStr = filter.getText();

       int maxRoles = 1000;
       try {
         maxRoles = Integer.parseInt(rolesCount.getText());
       } catch (NumberFormatException nfe) {
         InformationDialog.openInfoDialog(frame, 
                                          "Error", 
                                          "Illegal roles number.");
         return;
       }

       searchRoles(filterStr, maxRoles);
       
     }
   }

   /**
    * Adds each returned role that is not already open and only selects the ones already present,
    * so an open copy with unsaved edits is never replaced. min keeps the lowest index returned by
    * add: if roles land at 4, 1 and 6, index 1 is selected at the end. A null enumeration leaves
    * the list unchanged.
    */
   protected void searchRoles(String filterStr, int maxRoles) {
     try {

       UamsEnumeration iter = manager.getRoles(ticket, filterStr, maxRoles);
       if(iter == null) return;

       int min = -1;
       while(iter.hasMore()) {
          RoleObject role = new RoleObject((UamsRole)iter.next());
          role.addItemListener(iclistener);
          int idx = roles.contains(role.getName());
          if(idx >= 0) {
             roles.select(idx);
             continue;
          }
          idx = roles.add(role);
          if(min < 0) min = idx;
          if(min > idx) min = idx;
       }
       if(min >= 0) roles.select(min);
       return;
     } catch(UamsException ue) {
       System.out.println("Error: " + ue.getMessage());
       ue.printStackTrace();
       InformationDialog.openInfoDialog(frame, 
                                        "Error", "Unexpected error.");
     }
   }

   /**
    * Does nothing for no selection, read-only roles or unchanged roles. Flags are cleared only
    * when the save succeeded, so a failed save keeps the role marked as changed.
    */
   protected void saveRole(int idx) {
     if(idx < 0) // not selected
        return;
     RoleObject role = (RoleObject)roles.getObject(idx);
     if(!role.isEditable()) // not editable
        return;
     if(!role.getChanged()) // unchanged
        return;
     saveRole(role);
     if(!saveFailed)
        role.clearFlags(idx);
   }

   /**
    * New roles are added and existing ones updated. saveFailed is reset first so it reports only
    * this call's result. A duplicate name on add gets its own message.
    */
   protected void saveRole(RoleObject role) {
     saveFailed = false;
     try {
        if(role.isNew())
           manager.addRole(ticket, (UamsRole)role.getObject());
        else
           manager.setRole(ticket, (UamsRole)role.getObject());

     } catch(UamsDuplicationException due) {
        saveFailed = true;
        InformationDialog.openInfoDialog(frame, 
                                         "Add new role error", 
                                         "Role " + role.getName() + 
                                         " already exists in the repository.");
     } catch(UamsException ue) {
        saveFailed = true;
        InformationDialog.openInfoDialog(frame, 
                                         "Error", 
                                         "Unexpected error.");
     }
   }

   /**
    * Saves each entry by index; a failure shows a dialog but does not stop the loop.
    */
   protected void saveAllRole() {
     for(int idx = 0; idx < roles.getItemCount(); idx++)
        saveRole(idx);
   }

   /**
    * A changed role prompts first. On OK it is saved, and a failed save keeps it open. Any other
    * answer closes it and drops the edits. After removal the first entry is selected, or the blank
    * card is shown when the list is empty.
    */
   protected void closeRole(int idx) {
     if(idx < 0) // not selected - do nothing
        return;
     RoleObject role = (RoleObject)roles.getObject(idx);
     if(role.getChanged()) {
        InputDialog.openInputDialog(frame, 
                                    "Close role", 
                                    "Role " + role.getName() + " is changed. Save it?", 
                                     InputDialog.YES_NO_CANCEL);
        if(InputDialog.getStatus() == InputDialog.OK_STS) {
           saveRole(role);
           if(saveFailed)
              return;
        }
     }
     roles.removeObject(idx);
     if(roles.getItemCount() > 0)
        roles.select(0);
     else setBlank();
   }

   protected void closeAllRole() {
     // Each close shrinks the list, so always closing index 0 ends the loop; a role whose save
     // fails stays open and stops the loop. Every changed role prompts separately.
     while(roles.getItemCount() > 0) {
        // If the count does not change, closeRole kept the role after a failed save, and returning
        // here avoids retrying it forever.
        int count = roles.getItemCount();
        closeRole(0);
        if(roles.getItemCount() == count)
           return;
     }
     setBlank();
   }

   /**
    * Only editable roles can be deleted, and only after the user confirms. Whether the repository
    * call succeeds, finds nothing or fails, the entry is still removed from the list and the
    * selection moves to the first entry.
    */
   protected void deleteRole(int idx) {
     if(idx < 0) // not selected - do nothing
        return;
     RoleObject role = (RoleObject)roles.getObject(idx);
     if(!role.isEditable()) { // can't be deleted - do nothing
        return;
     }

     String name = role.getName();
     
     InputDialog.openInputDialog(
                  frame, 
                  "Delete role", 
                  "This role will be permanently deleted from repository.");
     if(InputDialog.getStatus() != InputDialog.OK_STS)
        return;

     try {
        manager.removeRole(ticket, name);
     } catch(UamsNotFoundException unfe) {
         InformationDialog.openInfoDialog(
                               frame, 
                               "Info", 
                               "Role " + name + " was not found in repository.");
     } catch(UamsException ue) {
         InformationDialog.openInfoDialog(
                               frame, 
                               "Error", 
                               "Unexpected error.");
     }
     roles.removeObject(idx);
     if(roles.getItemCount() > 0)
        roles.select(0);
     else setBlank();
   }

   /**
    * The event item holds the list index as an Integer. Only SELECTED events switch the card to
    * the role at that index.
    */
   protected class MyItemListener implements ItemListener {
     public void itemStateChanged(ItemEvent e) {
       if(e.getStateChange() == ItemEvent.SELECTED) {
          int idx = ((Integer)e.getItem()).intValue();
          rolePanel.setRole(((RoleObject)roles.getObject(idx)));
          ((CardLayout)main.getLayout()).show(main, "role");
       }
     }
   }

   protected class MyItemChangeListener implements ItemListener {
     public void itemStateChanged(ItemEvent e) {
       // state 3 is the role change notification
       if(e.getStateChange() == RoleObject.CHANGED) {
          int idx = ((Integer)e.getItem()).intValue();
          // A negative index in the change event stands for the current selection. The entry is
          // redrawn from the changed RoleObject and then selected again.
          if(idx < 0) idx = roles.getSelectedIndex();
          roles.updateItem((RoleObject)e.getItemSelectable(), idx);
          roles.select(idx);
       }
     }
   }

   private class MyActionListener implements ActionListener {

     /**
      * Dispatches on the toolbar's command labels, and unknown commands are ignored. Save, Close
      * and Delete pass the selected index, whose negative value each handler treats as no
      * selection.
      */
     public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if(command.equals("New")) 
           newRole();
        else if(command.equals("Open")) 
           openRole();
        else if(command.equals("Save")) {
           saveRole(roles.getSelectedIndex());
        }
        else if(command.equals("Save All")) 
           saveAllRole();
        else if(command.equals("Close")) {
           closeRole(roles.getSelectedIndex());
        }
        else if(command.equals("Close All")) 
           closeAllRole();
        else if(command.equals("Delete")) {
           deleteRole(roles.getSelectedIndex());
        }
        else if(command.equals("Exit")) 
           exit();
        else if(command.equals("Open by ...")) 
           searchRoles();
        else if(command.equals("Find")) 
           find();
     }
   }
}
