/*
 * Builds a toolbar with New, Open, Save, Save All and Go to buttons, and connects it to the rest
 * of the editor through InternalMessanger messages. Each button click sends an EVENT_MSG carrying
 * that button's code to m_listener. Incoming COMMAND_MSG messages switch a button on or off. Call
 * createToolBar before receiveMsg, because the buttons are only created there. Call setListener
 * before any button can be clicked, because the click handlers use m_listener without the null
 * check that sendMsg makes.
 */
package mellano.uamsimpl.tools.log.edit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

class LogToolBar implements InternalMessanger{
	/**
	 * Receives every button click. It stays null until setListener is called.
	 */
	protected InternalMessanger m_listener = null;
	
	protected JToolBar toolBar;
	
	private JButton new_b    = null;
	private JButton open_b   = null;
	private JButton save_b   = null;
	private JButton save_all_b   = null;
	private JButton find_b   = null;
	
	/**
	 * Each call builds a new JToolBar and replaces all five button fields, so later receiveMsg
	 * calls act on the newest toolbar only. For each button, the icon is looked up with the system
	 * class loader. If the image resource is missing, getSystemResource returns null and a plain
	 * text button is used.
	 */
	JToolBar createToolBar()
	{
		toolBar = new JToolBar();
		
		URL url  = null;		
		ImageIcon icon = null;
		
		url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/NEW.jpg");
		if (url != null){
			icon = new ImageIcon(url);
			new_b = new JButton(icon);
		}
		else{
			new_b = new JButton("New");		
		}
		
		new_b.setToolTipText("New");
		new_b.setEnabled(true);
		new_b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				m_listener.receiveMsg(
					EVENT_MSG, 
					MSG_NEW, 
					null);
			}
		});
			
		toolBar.add(new_b);
		
		// The lookup variables are reset before each button, so a null result cannot be mixed up
		// with the previous button's icon.
		url  = null;		
		icon = null;
		
		url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/OPEN.jpg");
		if (url != null){
			icon = new ImageIcon(url);
			open_b = new JButton(icon);
		}
		else{
			open_b = new JButton("Open");		
		}
		
		open_b.setToolTipText("Open");
		open_b.setEnabled(true);
		open_b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				m_listener.receiveMsg(
					EVENT_MSG, 
					MSG_OPEN, 
					null);
			}
		});
			
		toolBar.add(open_b);
		
		
		url  = null;		
		icon = null;
		
		url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/SAVE.jpg");
		if (url != null){
			icon = new ImageIcon(url);
			save_b = new JButton(icon);
		}
		else{
			save_b = new JButton("Save");		
		}
		
		save_b.setToolTipText("Save");
		// Save starts disabled and stays that way until a COMMAND_MSG with "ENABLE" arrives for
		// MSG_SAVE. Save All and Go to behave the same.
		save_b.setEnabled(false);
		save_b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				m_listener.receiveMsg(
					EVENT_MSG, 
					MSG_SAVE, 
					null);
			}
		});
			
		toolBar.add(save_b);
		
		
		url  = null;		
		icon = null;
		
		url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/SAVE_ALL.jpg");
		if (url != null){
			icon = new ImageIcon(url);
			save_all_b = new JButton(icon);
		}
		else{
			save_all_b = new JButton("Save All");		
		}
		
		save_all_b.setToolTipText("Save all");
		save_all_b.setEnabled(false);
		save_all_b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				m_listener.receiveMsg(
					EVENT_MSG, 
					MSG_SAVE_ALL, 
					null);		
			}
		});
			
		toolBar.add(save_all_b);
		
		// The two separators set the Go to button apart from the four file buttons.
		toolBar.addSeparator();
		toolBar.addSeparator();
		
		url  = null;		
		icon = null;
		
		url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/GOTO.jpg");
		if (url != null){
			icon = new ImageIcon(url);
			find_b = new JButton(icon);
		}
		else{
			find_b  = new JButton("Find");		
		}
		
		// The tooltip reads "Go to", but a click sends MSG_FIND.
		find_b.setToolTipText("Go to");
		find_b.setEnabled(false);
		find_b.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				m_listener.receiveMsg(
					EVENT_MSG, 
					MSG_FIND, 
					null);		
			}
		});
			
		toolBar.add(find_b);
		
		
		return toolBar;
	}

	public void setListener(InternalMessanger listener)
	{
		m_listener = listener;
	}
	
	/**
	 * Passes the message on unchanged. If no listener has been set, it does nothing.
	 */
	public void sendMsg(int rec, int msg, java.lang.String param)
	{
		if (m_listener != null){
			m_listener.receiveMsg(rec, msg, param);
		}
	}
	
	public void receiveMsg(int rec, int msg, java.lang.String param)
	{
		// Only command messages change button state. EVENT_MSG messages, including the ones this
		// toolbar sends, are ignored here.
		if (rec != COMMAND_MSG) return;
		
		// param must not be null. Any text other than "ENABLE", in any case, disables the button.
		// Codes not listed below are ignored.
		boolean enable = param.equalsIgnoreCase("ENABLE");
		
		switch (msg){
			case MSG_SAVE:
				save_b.setEnabled(enable);	
				break;
			case MSG_SAVE_ALL:
				save_all_b.setEnabled(enable);
				break;
			case MSG_OPEN:
				open_b.setEnabled(enable);
				break;
			case MSG_NEW:
				new_b.setEnabled(enable);
				break;
			case MSG_FIND:
				find_b.setEnabled(enable);
				break;
			default:
				return;
		}
	}
}
