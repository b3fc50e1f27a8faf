/*
 * Builds the editor's menu bar and turns each menu choice into an EVENT_MSG sent to one registered
 * InternalMessanger. The message carries the item's code and, for the Attribute and Event
 * submenus, the target name as parameter. In the other direction, receiveMsg handles COMMAND_MSG
 * messages that enable or disable individual items by code. createMenu must run before receiveMsg,
 * because the item fields stay null until it has built them. New, Open, Exit and About start
 * enabled, while Save, Save All, Close, Find and both submenus start disabled until a command
 * enables them.
 */
package mellano.uamsimpl.tools.log.edit;

import mellano.uams.UamsVersion;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

class LogMenuBar implements InternalMessanger {
	
	/**
	 * Receiver of menu messages; with none set, choosing an item does nothing.
	 */
	protected InternalMessanger m_listener = null;
	/**
	 * Kept as a field so that the About dialog can use the bar's parent as its owner.
	 */
	protected JMenuBar menuBar;
	/**
	 * Items kept for later enabling and disabling through receiveMsg; Exit and About have no field
	 * and cannot be toggled.
	 */
	private JMenuItem
		new_mi = null, 
		open_mi = null, 
		save_mi = null, 
		saveall_mi = null,
		close_mi = null,
		find_mi = null;
	private JMenu 
		attr_me = null,
		event_me = null;
	
	
	/**
	 * Builds and returns a new bar on each call and replaces the fields, so only the items of the
	 * latest bar respond to receiveMsg.
	 */
	JMenuBar createMenu() {
		
		//Create the menu bar.
		menuBar = new JMenuBar();

		//Build the File menu.
		{ 
			JMenu fileMenu = new JMenu("File");
			fileMenu.setMnemonic(KeyEvent.VK_F);
			menuBar.add(fileMenu);
	
			//a group of JMenuItems
			new_mi = new JMenuItem("New", KeyEvent.VK_N);
			new_mi.setEnabled(true);
			new_mi.addActionListener(new ActionListener(){
		    	public void actionPerformed(ActionEvent event) {
					sendMsg(EVENT_MSG, MSG_NEW, null);
		    	}
			});
			fileMenu.add(new_mi);
			
			open_mi = new JMenuItem("Open",KeyEvent.VK_O);
			open_mi.setEnabled(true);
			open_mi.addActionListener(new ActionListener(){
		    	public void actionPerformed(ActionEvent event) {
					sendMsg(EVENT_MSG, MSG_OPEN, null);
		    	}
			});
			fileMenu.add(open_mi);
			
			save_mi = new JMenuItem("Save",KeyEvent.VK_S);
			// Starts disabled; saving is offered only after a COMMAND_MSG enables it.
			save_mi.setEnabled(false);
			save_mi.addActionListener(new ActionListener(){
		    	public void actionPerformed(ActionEvent event) {
					sendMsg(EVENT_MSG, MSG_SAVE, null);
		    	}
			});
			fileMenu.add(save_mi);

			saveall_mi = new JMenuItem("Save All",KeyEvent.VK_A);
			saveall_mi.setEnabled(false);
			saveall_mi.addActionListener(new ActionListener(){
		    	public void actionPerformed(ActionEvent event) {
					sendMsg(EVENT_MSG, MSG_SAVE_ALL, null);
		    	}
			});
			fileMenu.add(saveall_mi);

			close_mi = new JMenuItem("Close",KeyEvent.VK_C);
			close_mi.setEnabled(false);
			close_mi.addActionListener(new ActionListener(){
		    	public void actionPerformed(ActionEvent event) {
					sendMsg(EVENT_MSG, MSG_CLOSE, null);
		    	}
			});
			fileMenu.add(close_mi);
	
			fileMenu.addSeparator();
			
			JMenuItem exit_mi = new JMenuItem("Exit",KeyEvent.VK_X);
			exit_mi.addActionListener(new ActionListener(){
		    	public void actionPerformed(ActionEvent event) {
					sendMsg(EVENT_MSG, MSG_EXIT, null);
		    	}
			});
			fileMenu.add(exit_mi);
		}

		//Build Edit menu in the menu bar.
		{
			JMenu editMenu = new JMenu("Edit");
			editMenu.setMnemonic(KeyEvent.VK_E);
			menuBar.add(editMenu);
	
			//a group of JMenuItems
			{
				attr_me = new JMenu("Attribute");
				attr_me.setMnemonic(KeyEvent.VK_A);
				attr_me.setEnabled(false);
				
				//a group of JMenuItems
				JMenuItem mi = new JMenuItem("Add");
				mi.addActionListener(new ActionListener(){
			    	public void actionPerformed(ActionEvent event) {
						// The parameter tells the receiver which list to act on; Add and Delete in
						// the Event submenu send "Event" instead.
						sendMsg(EVENT_MSG, MSG_ADD, "Attribute");
			    	}
				});
				attr_me.add(mi);
				
				mi = new JMenuItem("Delete");
				mi.addActionListener(new ActionListener(){
			    	public void actionPerformed(ActionEvent event) {
						sendMsg(EVENT_MSG, MSG_DEL, "Attribute");
			    	}
				});
				attr_me.add(mi);
				
				editMenu.add(attr_me);
			}
			{	
				event_me = new JMenu("Event");
				event_me.setMnemonic(KeyEvent.VK_E);
				event_me.setEnabled(false);
				
				//a group of JMenuItems
				JMenuItem mi = new JMenuItem("Add");
				mi.addActionListener(new ActionListener(){
			    	public void actionPerformed(ActionEvent event) {
						sendMsg(EVENT_MSG, MSG_ADD, "Event");
			    	}
				});
				event_me.add(mi);
		
				mi = new JMenuItem("Delete");
				mi.addActionListener(new ActionListener(){
			    	public void actionPerformed(ActionEvent event) {
						sendMsg(EVENT_MSG, MSG_DEL, "Event");
			    	}
				});
				event_me.add(mi);

				editMenu.add(event_me);
			}

			
			find_mi = new JMenuItem("Find", KeyEvent.VK_F);
			find_mi.setEnabled(false);
			find_mi.addActionListener(new ActionListener(){
		    	public void actionPerformed(ActionEvent event) {
					sendMsg(EVENT_MSG, MSG_FIND, null);
		    	}
			});
			editMenu.add(find_mi);
			
		}
		
		//Build help menu in the menu bar.
		{
			JMenu helpMenu = new JMenu("Help");
			helpMenu.setMnemonic(KeyEvent.VK_H);
			menuBar.add(helpMenu);

			JMenuItem mi = new JMenuItem("About", KeyEvent.VK_A);
			mi.addActionListener(new ActionListener(){
		    	public void actionPerformed(ActionEvent event) {
					ImageIcon icon = null;
					URL url;
					
					// The image is looked up on the system class path; when it is missing, url is
					// null and the dialog shows no icon.
					url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/Mellano.jpg"); 
						if (url != null){
							icon = new ImageIcon(url);
						}
					// Before the bar is added to a window its parent is null, and JOptionPane then
					// falls back to its default frame.
					JOptionPane.showMessageDialog(
							menuBar.getParent(), 
							UamsVersion.getVersionString(), 
							"About", 
							JOptionPane.PLAIN_MESSAGE,
							icon);
		    	}
			});
			helpMenu.add(mi);
		}
		
		return menuBar;
	}

	public void setListener(InternalMessanger listener){
		m_listener = listener;
	}
	
	public void sendMsg(int rec, int msg, String param){
		if (m_listener != null)
			m_listener.receiveMsg(rec, msg, param);
	}	
	
	public void receiveMsg(int rec, int msg, String param){
		// Event messages and every other kind are ignored; only commands change item state.
		if (rec != COMMAND_MSG)
			return;

		// Only "ENABLE", in any letter case, enables an item; any other parameter disables it.
		boolean activate = param.equalsIgnoreCase("ENABLE");

		// Codes follow those the items send: 0 New, 1 Open, 6 Save, 7 Save All, 4 Close, 8 Find.
		// 11 and 12 are the Attribute and Event submenus. Other codes are ignored.
		switch(msg){
			case MSG_NEW:
				new_mi.setEnabled(activate);
				break;

			case MSG_OPEN:
				open_mi.setEnabled(activate);
				break;

			case MSG_SAVE:
				save_mi.setEnabled(activate);
				break;

			case MSG_SAVE_ALL:
				saveall_mi.setEnabled(activate);
				break;

			case MSG_CLOSE:
				close_mi.setEnabled(activate);
				break;

			case MSG_FIND:
				find_mi.setEnabled(activate);
				break;

			case MSG_ATTR:
				attr_me.setEnabled(activate);
				break;

			case MSG_EVNT:
				event_me.setEnabled(activate);
				break;
		}
	}
}
