/*
 * Builds a menu bar with Role, Tools and Help menus and wires every item to the one listener
 * passed in. Since all items share that listener, it has to tell them apart by the event's action
 * command, which for a MenuItem defaults to its label. The public label constants are the values
 * the listener can compare against.
 */
package mellano.uamsimpl.tools.admin.role;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionListener;

public class RoleMenuBar extends MenuBar {
	/**
	 * Labels used both as the menu text and, by default, as each item's action command.
	 */
	public static final String NEW_MI_STR			= "New";
	public static final String OPEN_MI_STR			= "Open";
	public static final String	SAVE_MI_STR			= "Save";
	public static final String SAVEALL_MI_STR		= "Save All";
	public static final String CLOSE_MI_STR			= "Close";
	public static final String CLOSEALL_MI_STR		= "Close All";
	public static final String DELETE_MI_STR		= "Delete";
	public static final String EXIT_MI_STR			= "Exit";
	
	public static final String SEARCH_MI_STR		= "Search";
	
	public static final String ABOUT_MI_STR		= "About";
	
	
	public RoleMenuBar(ActionListener listener) {

		// ROLE MENU
		
		Menu roleMI = new Menu("Role");
				
		MenuItem newMI = new MenuItem(NEW_MI_STR);
		newMI.addActionListener(listener);
		roleMI.add(newMI);
				
		MenuItem openMI = new MenuItem(OPEN_MI_STR);
		openMI.addActionListener(listener);
		roleMI.add(openMI);
		
		MenuItem saveMI = new MenuItem(SAVE_MI_STR);
		saveMI.addActionListener(listener);
		roleMI.add(saveMI);
		
		MenuItem saveallMI = new MenuItem(SAVEALL_MI_STR);
		saveallMI.addActionListener(listener);
		roleMI.add(saveallMI);
		
		MenuItem closeMI = new MenuItem(CLOSE_MI_STR);
		closeMI.addActionListener(listener);
		roleMI.add(closeMI);
		
		MenuItem closeallMI = new MenuItem(CLOSEALL_MI_STR);
		closeallMI.addActionListener(listener);
		roleMI.add(closeallMI);
		
		MenuItem deleteMI = new MenuItem(DELETE_MI_STR);
		deleteMI.addActionListener(listener);
		roleMI.add(deleteMI);
		
		// The separator sets Exit apart from the other Role items.
		roleMI.addSeparator();
		
		MenuItem exitMI = new MenuItem(EXIT_MI_STR);
		exitMI.addActionListener(listener);
		roleMI.add(exitMI);
		
		add(roleMI);

		
		// TOOLS MENU
		
		Menu toolsMI = new Menu("Tools");
				
		MenuItem searchMI = new MenuItem(SEARCH_MI_STR);
		searchMI.addActionListener(listener);
		toolsMI.add(searchMI);
		
		add(toolsMI);


		// HELP MENU
		
		Menu helpMI = new Menu("Help");
				
		MenuItem aboutMI = new MenuItem(ABOUT_MI_STR);
		aboutMI.addActionListener(listener);
		helpMI.add(aboutMI);
		
		add(helpMI);

	}
}
