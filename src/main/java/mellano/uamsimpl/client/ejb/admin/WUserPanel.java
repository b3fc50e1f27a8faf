/*
 * Builds a tabbed Swing editor for one UamsUser. It has an Account tab that groups general login
 * data, credentials and status flags, plus a Roles tab and a Properties tab. Every nested panel
 * keeps a reference to the outer WUserPanel and reads its m_user at each refresh or click.
 * Assigning a new user and calling reset() therefore refreshes all tabs without rebuilding any of
 * them. Edits go straight to the user object, and each successful edit ends with fireChange().
 * Every refresh and every button handler returns early while m_user is null, so the editor can be
 * built before any user is known.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsCredential;
import mellano.uams.UamsExpirable;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

////////////////////////////////////////////////////////////////////////////
// WUserPanel  class
//////////////////////////////////////////////////////////////////////////
// Enables editing of User information
class WUserPanel extends WUamsObjPanel
{
        /**
         * User being edited, taken from m_obj.getObject() and read by all nested panels through
         * their userPanel reference; may be null, in which case refreshes and buttons do nothing.
         */
        protected UamsUser m_user;
        protected WUserObject m_obj;
        /**
         * Tab contents kept so reset() can refresh them; m_PropsPanel and m_AccountPanel also
         * serve as parent components for dialogs raised by other panels.
         */
        AccountPanel m_AccountPanel;
        private RolesPanel m_RolesPanel;
        PropertiesPanel m_PropsPanel;
        
        /**
         * Builds the tabs without a user, so every tab starts empty until setObject() supplies
         * one.
         */
        WUserPanel () { createPane();}
        
        WUserPanel(WUserObject obj)
        {
		// The user is set before createPane(), because createPane() ends with reset(), which fills
		// the tabs from m_user.
		m_obj = obj;
		m_user = (UamsUser)m_obj.getObject();
		createPane();
	}
        
        /**
         * Switches the editor to another user; m_user must be replaced before reset() because
         * every tab reads it during the refresh, and obj must not be null since getObject() is
         * called on it.
         */
        public void setObject(WUserObject obj)
        {
        	m_obj = obj;
		m_user = (UamsUser)m_obj.getObject();
		reset();
        }
        
        /**
         * Creates the tabs in the order Account (index 0), Roles (1), Properties (2), then fills
         * them. The Roles and Properties tables are already filled once inside their constructors.
         * The closing reset() fills them again without duplicating rows, because refillTable()
         * clears the table first.
         */
        void createPane()
        {
        	Icon icon = null;
    		tabbedPane = new JTabbedPane();
	    	// Create main  tabs
    		m_AccountPanel = new AccountPanel(this);
    		tabbedPane.addTab("Account", icon, m_AccountPanel, "Account info ");
    		tabbedPane.setSelectedIndex(0); 
    		
    		// Role Panel
    		m_RolesPanel = new RolesPanel(this);
    		tabbedPane.addTab("Roles", icon, m_RolesPanel, "Roles info ");
    		
    		// Properties  Panel 
    		m_PropsPanel  = new PropertiesPanel(this);
    		tabbedPane.addTab("Properties", icon, m_PropsPanel, "Properties info ");
    		tabbedPane.addChangeListener(new MyChangeListener());
    		reset();
        }
        
        /**
         * Refreshes every tab from m_user; each sub-panel returns unchanged when m_user is null.
         */
        void reset()
        {
        	m_AccountPanel.reset();
        	m_RolesPanel.reset();
        	m_PropsPanel.reset();
        }
        
        class MyChangeListener implements ChangeListener 
        {
	    	public void stateChanged(ChangeEvent e) 
	 	{
	    	  	JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
	    	  	int index = sourceTabbedPane.getSelectedIndex();
	    		switch (index)
	    		{
	    			case 0:
	    				break;
	    			case 1:
	    				break;	
				default:
			}
		}
	}
    	
/////////////////////////////////////////////////////////////////////////////////////////
//////////////////////  Properties  //////////////////////////////////////////////////////
	static class PropertiesPanel extends JPanel
	{
		/**
		 * Two-column key/value view of m_properties; the add and remove handlers update the map
		 * and the table together.
		 */
		JTable table;
		/**
		 * The user's own properties object, fetched or created and attached by refillTable(); put
		 * and remove act on it directly.
		 */
		UamsProperties m_properties ;
		/**
		 * Dialog fields, created anew for each Add click and read after the dialog closes.
		 */
		JTextField key;
		JTextField value;
		final WUserPanel userPanel;
		PropertiesPanel(WUserPanel hPanel)
		{
			userPanel = hPanel;
			setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			setBounds(12, 12, 12, 12);
			setLayout(new GridLayout(0, 1, 12, 12));
			
			Vector data = new Vector();
			Vector headers = new Vector();
	
			headers.addElement ("Key");
			headers.addElement ("Value");
			// The model starts with no rows; rows arrive through insertRow().
			TableModel m_model = new WTableModel(data,headers);
			
		        table = new JTable(m_model); ;
		        table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		        // With no user yet, this leaves the table empty and m_properties null until a
		        // later reset().
		        refillTable();
		        JScrollPane sPane = new JScrollPane(table);
		      
		        AbstractButton addBtn = new JButton("Add Property");
		        addBtn.addActionListener (new  ActionListener () 
		        {
		          	public void actionPerformed (ActionEvent e)
		          	{
		          		String title = "Enter new key" ;
		          		key = new JTextField();
		          		String title2  = "Enter new value";
		          		value = new JTextField();
		          		Object message [] = {title , key, title2,value};
		          		Object buttons [] = {"OK", "Cancel"};
		          		// Checked before the dialog so that m_properties, which refillTable() sets
		          		// only when a user exists, is never used while null.
		          		if (userPanel.m_user == null) return;
		          		int ret = WInputDialog.showOptionDialog("New property",
		          			userPanel.m_frame, userPanel.m_PropsPanel, message
			          	, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION );
		          		// Cancel or closing the dialog leaves the properties untouched.
		          		if (ret != JOptionPane.OK_OPTION) return;
		          		String res = key.getText();
		          		String res2 = value.getText();
		          		// A key made only of spaces is rejected, but an accepted key is stored as
		          		// typed, untrimmed, so " a" and "a" become different entries.
		          		if (res.trim().compareTo("") == 0)
		          		{
		          			JOptionPane.showMessageDialog(userPanel.m_PropsPanel,
		          			      "You entered illegal key");
		          			return;
		          		}
		          		Vector row = new Vector();
		          		row.addElement(res);
		          		row.addElement(res2);
		          		// an existing key: drop its old row before adding the new one
		          		if (m_properties.put (res, res2) != null)
		          			{
		          				// put() returned the old value, so the key already had a row; that
		          				// row is found by key and removed, then the new row is inserted,
		          				// leaving one row per key.
		          				int rowNum = ((WTableModel) table.getModel()).getRowIndex(res);
		          				if (rowNum != -1)
		          				((WTableModel) table.getModel()).deleteRow(rowNum);
		          			}
		          			
		          		((WTableModel) table.getModel()).insertRow(row);
		          		// Signals the edit only after both the map and the table are updated.
		          		userPanel.fireChange();
		          	}
		        });
		        
		       AbstractButton removeBtn = new JButton ("Remove Property");
		       removeBtn.addActionListener(new ActionListener ()
		       {
		       		public void actionPerformed (ActionEvent e)
		       		{
		       			// getSelectedRow() returns -1 when nothing is selected; in that case, or
		       			// without a user, nothing happens.
		       			int row = table.getSelectedRow();
	      	    			if (row < 0 || userPanel.m_user == null) return;
		      	    		if (JOptionPane.showConfirmDialog(userPanel.m_PropsPanel, 
		        			"Are you sure you want to delete selected property", 
		        			"Remove property", 
		        			JOptionPane.YES_NO_OPTION) 
		        			!= JOptionPane.YES_OPTION) 
			        			
		        		return;
		        		
		        		// Column 0 of the selected row holds the key, which is removed from
		        		// m_properties before the row itself is deleted.
		        		Vector v= (Vector)((WTableModel) table.getModel()).getRow(row);
					Object res = v.elementAt(0);
					m_properties.remove(res);
					((WTableModel) table.getModel()).deleteRow(row);
		        		userPanel.fireChange();
		       	 	}
		        });
		        
		        // The two buttons sit side by side in a one-row grid, centred below the table,
		        // which takes the remaining space of the titled box.
		        Container buttons = new JPanel (new FlowLayout (FlowLayout.CENTER));
		        Container btnPanel = new JPanel (new GridLayout (1, 0, 12, 12));
		        btnPanel.add (addBtn);
		        btnPanel.add (removeBtn);
		        buttons.add (btnPanel, BorderLayout.EAST);
		        
		        JPanel intPanel = new JPanel(new BorderLayout(20,20));
		        intPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		        intPanel.add (sPane, BorderLayout.CENTER);
		        intPanel.add (buttons, BorderLayout.SOUTH);
		        
		        JPanel properties = new JPanel (new GridLayout (0, 1, 12, 12));
		        properties.setBorder (BorderFactory.createTitledBorder ("Properties"));
		        properties.add (intPanel);
		        add(properties);
		       
		}
		
		 /**
		  * Clears every row, then rebuilds the rows from the user's properties in the order keys()
		  * yields them, looking up each value by its key. A user without properties first receives
		  * a new empty UamsProperties, so later adds have an object to write into.
		  */
		 void refillTable ()
		 {
		 	if (userPanel.m_user == null) return;
		 	// Rows are removed from the top one at a time until none remain.
		 	while (table.getRowCount() > 0)
		        	((WTableModel) table.getModel()).deleteRow(0);
		       m_properties = userPanel.m_user.getProperties();
		       if (m_properties == null)
		       {
		       		m_properties = new UamsProperties();
		       		userPanel.m_user.setProperties(m_properties);
		       }
		        
		        Enumeration en = m_properties.keys();
		        while(en.hasMoreElements())
		        {
		        	Vector row = new Vector();
		        	Object next = en.nextElement();
		        	row.addElement(next);
		        	row.addElement(m_properties.get(next));
		        	((WTableModel)table.getModel()).insertRow(row);
		        }
		 }
		 
		 void reset()  { refillTable();}
       }


////////////////////////////////////////////////////////////////////////////
///////////////////  Roles Panel ///////////////////////////////////////////////
	static class RolesPanel extends JPanel
	{
		/**
		 * One-column table listing the user's role names in the order getRoles() yields them.
		 */
		JTable table;
		final WUserPanel userPanel;
		RolesPanel (WUserPanel hPanel)
		{
			userPanel = hPanel;
			setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			setBounds(12, 12, 12, 12);
			setLayout(new GridLayout(0, 1, 12, 12));
			Vector data = new Vector();
			Vector headers = new Vector();
			headers.addElement ("Role Name");
			TableModel m_model = new WTableModel(data,headers);
		        table = new JTable(m_model); ;
		        table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		        // With no user yet this leaves the table empty; reset() fills it later.
		        refillTable();
		        JScrollPane sPane = new JScrollPane(table);
		      
		        AbstractButton addBtn = new JButton("Add Role");
		        addBtn.addActionListener (new  ActionListener () 
		        {
		          	public void actionPerformed (ActionEvent e)
		          	{
		          		if (userPanel.m_user == null) return;
		          		String title = "Enter role name to add" ;
					Object buttons [] = {"OK", "Cancel"};
		          		// The role picker is the outer panel's roleComboBox, embedded in the
		          		// dialog; its selection is read after OK.
		          		Object message [] = {title , userPanel.roleComboBox, new JLabel (" ")};
		          		int ret = WInputDialog.showOptionDialog("Add role",
		          			userPanel.m_frame, userPanel.m_PropsPanel, message
			          	, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION );
		          		if (ret != JOptionPane.OK_OPTION) return;
		          		// The selection is cast to String; a null or blank choice ends the action
		          		// without a message.
		          		String res = (String)userPanel.roleComboBox.getSelectedItem() ;
		        		if (res == null) return;
		        		res = res.trim();
		        		if (res.equals("")) return;
		        		// addRole() reports whether the role was added; only then is a row
		        		// appended, so a role the user already has produces the message and no new
		        		// row.
		        		boolean ok = userPanel.m_user.addRole(res);
		        		if (ok)
		        		{
		          		Vector row = new Vector();
		          		row.addElement(res);
		          		((WTableModel) table.getModel()).insertRow(row);
		          		userPanel.fireChange();
		          	}
		          	else JOptionPane.showMessageDialog(userPanel.m_PropsPanel,
		          	      "Object already has this role");
		          	}
		        });
		        
		       AbstractButton removeBtn = new JButton ("Remove Role");
		       removeBtn.addActionListener(new ActionListener ()
		       {
		       		public void actionPerformed (ActionEvent e)
		       		{
		       			
		       			// Nothing happens without a selected row (index -1) or without a user.
		       			int row = table.getSelectedRow();
	      	    			if (userPanel.m_user == null || row < 0) return;
		      	    		if (JOptionPane.showConfirmDialog(userPanel.tabbedPane, 
		        			"Are you sure you want to delete the selected role?", 
		        			"Remove role", 
		        			JOptionPane.YES_NO_OPTION) 
		        			!= JOptionPane.YES_OPTION) 
			        			
		        		return;
		        		// The role name comes from column 0 of the selected row; the row is
		        		// deleted after removeRole() without checking any result.
		        		Vector v= (Vector)((WTableModel) table.getModel()).getRow(row);
					String res = (String)v.elementAt(0);
					userPanel.m_user.removeRole(res);
					((WTableModel) table.getModel()).deleteRow(row);
		        		userPanel.fireChange();
		       	 	}
		        });
		        
		        Container buttons = new JPanel (new FlowLayout (FlowLayout.CENTER));
		        Container btnPanel = new JPanel (new GridLayout (1, 0, 12, 12));
		        btnPanel.add (addBtn);
		        btnPanel.add (removeBtn);
		        buttons.add (btnPanel, BorderLayout.EAST);
		        
		        JPanel intPanel = new JPanel(new BorderLayout(20,20));
		        intPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		        intPanel.add (sPane, BorderLayout.CENTER);
		        intPanel.add (buttons, BorderLayout.SOUTH);
		        JPanel roles = new JPanel (new GridLayout (0, 1, 12, 12));
		        roles.setBorder (BorderFactory.createTitledBorder ("Roles"));
		        roles.add (intPanel);
		       
		       add (roles);
		}
		
		 /**
		  * Clears all rows and refills them from getRoles(), so repeated resets do not pile up
		  * entries; getRoles() is expected to return an enumeration, not null.
		  */
		 void refillTable ()
		 {
		 	Enumeration en = null;
		 	if (userPanel.m_user == null) return;
		 	while (table.getRowCount() > 0)
		        	((WTableModel) table.getModel()).deleteRow(0);
		        en = userPanel.m_user.getRoles();
		        while(en.hasMoreElements())
		        {
		        	Vector row = new Vector();
		        	row.addElement(en.nextElement());
		        	((WTableModel)table.getModel()).insertRow(row);
		        }
		 }
		 
		 void reset()  {refillTable();}
        }

////////////////////////////////////////////////////////////////////////////
///////////////////  Credentials Panel ///////////////////////////////////////////////
	static class CredentialsPanel extends JPanel
	{
		/**
		 * Read-only status text, ACTIVE, EXPIRING or EXPIRED, computed from m_credentials.
		 */
		JTextField flags = null;
		/**
		 * Read-only expiration display: the date as text, or NEVER EXPIRED.
		 */
		JTextField expiration = null;
		/**
		 * Wrapper around the user's current credential, set by reset() and replaced after each
		 * successful change; it supplies the status tests and the current expiration.
		 */
		WUamsCredential m_credentials;
		/**
		 * Dialog inputs, recreated on each click of New credentials.
		 */
		JPasswordField psw;
		JPasswordField psw2;
		JTextField date;
		final WUserPanel userPanel;
		
		CredentialsPanel(WUserPanel hPanel)
		{
			userPanel = hPanel;
			setBorder(BorderFactory.createEmptyBorder());
			setBounds(12, 12, 12, 12);
			setLayout(new GridLayout(0, 1, 12, 12));
			
			// Two-row form: status label and field on row 0, expiration label and field on row 1;
			// the insets leave 12 pixels between the columns and between the rows.
			Container fieldsPanel  = new JPanel ();
		       	GridBagLayout grid = new GridBagLayout ();
		        GridBagConstraints c = new GridBagConstraints ();
		        c.fill = GridBagConstraints.HORIZONTAL;
		        fieldsPanel.setLayout (grid);
		
		        flags = new JTextField ();
		        flags.setEditable(false);
		        expiration = new JTextField ();
		        expiration.setEditable(false);
		        JComponent flagsLbl = (new JLabel ("Status"));
		        flagsLbl.setPreferredSize(new Dimension(100, 20));
		        c.gridx = 0;
		        c.gridy = 0;
		        grid.setConstraints (flagsLbl, c);
		        fieldsPanel.add (flagsLbl);
		        
		        flags.setPreferredSize(new Dimension(220, 20));
		        c.gridx = 1;
		        c.gridy = 0;
		        c.insets = new Insets (0, 12, 0, 0);
		        grid.setConstraints (flags, c);
		        fieldsPanel.add (flags);
		        
				
		        JLabel expirationLbl = new JLabel ("Expiration date");
		        c.gridx = 0;
		        c.gridy = 1;
		        c.insets = new Insets (12, 0, 0, 0);
		        grid.setConstraints (expirationLbl, c); 
		        fieldsPanel.add (expirationLbl);
		        
		        c.gridx = 1;
		        c.gridy = 1;
		        c.insets = new Insets (12, 12, 0, 0);
		        grid.setConstraints (expiration, c); 
		        fieldsPanel.add (expiration);
		        
		        AbstractButton credentialsBtn = new JButton ("New credentials");
		        credentialsBtn.addActionListener (new ActionListener ()
		        {
		        	public void actionPerformed (ActionEvent e)
		        	{
		        		if (userPanel.m_user == null) return;
		        		String message1 = "Enter new password"; 
		        		psw = new JPasswordField ();
		        		String message2 = "Confirm new password"; 
		        		psw2 = new JPasswordField ();
		        		String message3 = "Enter new date - dd/mm/yyyy"; 
		        		String message33 = "( or \'0\' for NeverExpired )"; 
		        		date = new JTextField ();
		        		Object message[] = {message1, psw, message2, psw2,
		        			message3, message33, date};
		        		Object buttons [] = {"OK", "Cancel"};
		          		int ret = WInputDialog.showOptionDialog("New Credentials",
		          			userPanel.m_frame, userPanel.m_AccountPanel, message
			          	, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION );
		          		if (ret != JOptionPane.OK_OPTION) return;
		        		// Both entries are trimmed before comparison, so leading or trailing
		        		// spaces never become part of the password.
		        		String res1 = new String (psw.getPassword ()).trim ();
		        		String res2 = new String (psw2.getPassword ()).trim ();
		        		String d = date.getText ().trim ();
		        		// -1 marks "no date entered" through the checks that follow.
		        		long expDate = -1;
		        		// A mismatch ends the action before anything is changed.
		        		if (res1.compareTo (res2) != 0) 
		        		{
		        			JOptionPane.showMessageDialog(userPanel.tabbedPane,
		        			      "You entered different passwords");
		        			return;
		        		}
		        		// Empty text leaves expDate at -1, "0" selects NEVER_EXPIRED, and any
		        		// other text must parse as a date.
		        		if (d == null || d.compareTo ("") == 0 || d.compareTo ("0") == 0) 
		        		{
		        			if (d != null && d.compareTo ("0") == 0)
		        				expDate = WUamsCredential.NEVER_EXPIRED;
		        		}	
		        		else
		        		{
		        			// Strict parsing rejects a day or month out of range instead of
		        			// rolling it over; the result is midnight of that day in the default
		        			// time zone, in milliseconds.
		        			SimpleDateFormat dtms = new SimpleDateFormat ("dd/MM/yyyy");
		        			dtms.setLenient (false);
		        			Date dt = null;
		        			try
		        			{
		        				dt = dtms.parse (d);
		        			}
		        			catch (ParseException ex1)
		        			{
		        				JOptionPane.showMessageDialog(userPanel.tabbedPane,
		        			      	"You entered illegal date");
		        				return;
		        			}
		        			expDate = dt.getTime ();
		        		}
		        		// -1 still means no date was entered. With an empty password as well, the
		        		// dialog changed nothing, and no credential is created. Nor does an empty
		        		// password change a credential that carries no expiration.
		        		if ((expDate == -1 || !(userPanel.m_user.getCredentials () instanceof UamsExpirable))
		        			&& res1.compareTo ("") == 0)
		        		{
		        			JOptionPane.showMessageDialog(userPanel.tabbedPane,
		        			      	"Nothing to change");
		        			      	return;
		        		}
		        		// no new date given: keep the current expiration
		        		if (expDate == -1) expDate = m_credentials.getExpiration ();
		        		// An empty password keeps the current credential, and its password, with the
		        		// new expiration; a password gives a new password credential.
		        		UamsCredential newCredentials = userPanel.m_user.getCredentials ();
		        		// The cast holds here, because an empty password gets past the "Nothing to
		        		// change" check only when the current credential is a UamsExpirable.
		        		if (res1.compareTo ("") == 0)
		        			((UamsExpirable) newCredentials).setExpiration (expDate);
		        		else newCredentials = new UamsPasswordCredential (res1, expDate);
		        		// The wrapper is rebuilt from the stored credential so the status shown
		        		// below matches it.
		        		m_credentials = new WUamsCredential (newCredentials);
		        		userPanel.m_user.setCredentials (newCredentials);
		        		userPanel.fireChange();
		        		
		        		// Example: entering 0 stores NEVER_EXPIRED and shows NEVER EXPIRED; a
		        		// parsed date is shown through Date.toString().
		        		if (expDate != WUamsCredential.NEVER_EXPIRED)
		        		{
		        			expiration.setText (new Date (expDate).toString());
		        		}
		        		else expiration.setText ("NEVER EXPIRED");
		        		// Later tests override earlier ones, so a credential that is both expiring
		        		// and expired shows EXPIRED.
		        		String statusStr = "CREDENTIALS ACTIVE";
		        		if (m_credentials.isExpiring ())
		        			statusStr = "CREDENTIALS EXPIRING";
		        		if (m_credentials.isExpired ())
		        			statusStr = "CREDENTIALS EXPIRED";
		        		flags.setText (statusStr);
		        	}
		        });
		        // The button is right-aligned below the form; the form and the button row share a
		        // one-column grid inside the titled Credentials box.
		        Container buttons = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		        Container btnPanel = new JPanel (new BorderLayout ());
		        buttons.add (credentialsBtn);
		        btnPanel.add (buttons, BorderLayout.SOUTH);
		        
		        JPanel intPanel = new JPanel (new GridLayout (0, 1, 12, 12));
		        intPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		        intPanel.add (fieldsPanel);
		        intPanel.add (btnPanel);
		        JPanel credentials = new JPanel ();
		        credentials.setBorder (BorderFactory.createTitledBorder ("Credentials"));
		        credentials.add (intPanel);
		        JPanel panel = new JPanel (new FlowLayout (FlowLayout.LEFT));
		        panel.add (credentials, BorderLayout.EAST);
		        add (panel);
		}

		/**
		 * Shows the current credential. A user without one first gets a UamsPasswordCredential
		 * built from the user's name and 1, in the same argument order the dialog uses for
		 * password and expiration. It is attached to the user here without a fireChange() call.
		 */
		void reset()
		{
			if (userPanel.m_user == null)  return;
			UamsCredential m_uamsCredentials =  userPanel.m_user.getCredentials ();
			if (m_uamsCredentials == null)
			{
				m_uamsCredentials = new UamsPasswordCredential (userPanel.m_user.getName(), 1);
                                userPanel.m_user.setCredentials (m_uamsCredentials);
              		}
          		
           		m_credentials = new WUamsCredential (m_uamsCredentials);
			// Same precedence as in the dialog: EXPIRED over EXPIRING over ACTIVE.
			String statusStr = "CREDENTIALS ACTIVE";
			if (m_credentials.isExpiring ())
				statusStr = "CREDENTIALS EXPIRING";
	        	if (m_credentials.isExpired ())
	       			statusStr = "CREDENTIALS EXPIRED";
			flags.setText (statusStr);
			long l = m_credentials.getExpiration ();
			String expirationDate = null;
			if (l == WUamsCredential.NEVER_EXPIRED)
			     expirationDate = new String ("NEVER EXPIRED");
			else expirationDate = new Date (l).toString ();
			expiration.setText (expirationDate); 
		}       
       }
///////////////////  Flags Panel ///////////////////////////////////////////////
	static class FlagsPanel extends JPanel
	{
		/**
		 * Each box mirrors one account flag of the user; the listener writes a change back as that
		 * single flag.
		 */
		private JCheckBox disabled;
		private JCheckBox locked;
		private JCheckBox active;
		private JCheckBox neverExpired;
		/**
		 * Read-only text of the user's expiration, set by reset() and by the New date button.
		 */
		JTextField dateField;
		private JButton dateButton;
		/**
		 * True while reset() sets the boxes, so the listener ignores the item events that
		 * setSelected() fires and does not write the values back or signal a change.
		 */
		private boolean fromReset;
		
		final WUserPanel userPanel;
		FlagsPanel(WUserPanel hPanel)
		{
			userPanel = hPanel;
			fromReset = false;
			setBorder(BorderFactory.createEmptyBorder());
			setBounds(12, 12, 12, 12);
			setLayout(new GridLayout(0, 1, 12, 12));
			disabled = new JCheckBox ("Disabled");
			disabled.setMnemonic ('D');
			
			locked = new JCheckBox ("Locked");
			locked.setMnemonic ('L');
			
			active = new JCheckBox ("Active");
			active.setMnemonic ('A');
			
			neverExpired = new JCheckBox ("Never  Expired");
			neverExpired.setMnemonic ('N');
			
			// One listener serves all four boxes and tells them apart by event source.
			CheckBoxListener checkBoxListener = new CheckBoxListener ();
			disabled.addItemListener (checkBoxListener);
			locked.addItemListener (checkBoxListener);
			active.addItemListener (checkBoxListener);
			neverExpired.addItemListener (checkBoxListener);
			
			dateField = new JTextField ();
			dateField.setEditable(false);
			dateField.setPreferredSize(new Dimension(220, 20));
		        dateButton = new JButton ("New date");
		        // flag 16: never expired
		        if (hPanel.m_user != null && hPanel.m_user.getFlags (UamsUserInfo.ACCOUNT_NEVER_EXPIRED)) 
		        	dateButton.setEnabled (false);
		        // Prompts for a date and parses it strictly as dd/MM/yyyy. On success it updates
		        // the field and the user's expiration and signals the change. Cancelling yields
		        // null and ends the action, and a bad entry only shows a message.
		        dateButton.addActionListener (new ActionListener ()
		        	{
		        		public void actionPerformed (ActionEvent e)
		        	{
		        		if (userPanel.m_user == null) return;
		        		String message = "Enter new expiration date ( dd/mm/yyyy )"; 
		        		String res = JOptionPane.showInputDialog(userPanel.tabbedPane, 
		        					message, "Create new date", 
		        					JOptionPane.QUESTION_MESSAGE);
		        		if (res == null) return;
		        		SimpleDateFormat dtms = new SimpleDateFormat ("dd/MM/yyyy");
		        		dtms.setLenient (false);
		        		try 
		        		{
		        			Date dt = dtms.parse (res);
		        			long l = dt.getTime ();
		        			dateField.setText(dt.toString ());
			        		userPanel.m_user.setExpiration (l);
			        		userPanel.fireChange();
		        		}
		        		catch (ParseException ex2)
		        		{
		        			JOptionPane.showMessageDialog(userPanel.tabbedPane,
		        			      	"Illegal date");
		        		}       		
		        		
		        	}
		        	});
		        	
		        // The four boxes stack in one column above the expiration box.
		        Container checkBoxPanel = new JPanel (new GridLayout(0, 1, 12, 12));
		        checkBoxPanel.add (disabled);
		        checkBoxPanel.add (locked);
		        checkBoxPanel.add (active);
		        checkBoxPanel.add (neverExpired);
/////////////////////////
		       	Container fieldsPanel  = new JPanel ();
		        GridBagLayout grid = new GridBagLayout ();
		        GridBagConstraints c = new GridBagConstraints ();
		        c.fill = GridBagConstraints.HORIZONTAL;
		        fieldsPanel.setLayout (grid);
		        
		        c.gridx = 0;
		        c.gridy = 0;
		        grid.setConstraints (dateField, c); 
		        fieldsPanel.add (dateField);
		        
		        Container buttons = new JPanel (new FlowLayout (FlowLayout.RIGHT));
		        Container btnPanel = new JPanel (new BorderLayout ());
		        buttons.add (dateButton);
		        btnPanel.add (buttons, BorderLayout.SOUTH);  
		        JPanel dateIntPanel = new JPanel (new GridLayout (0, 1, 12, 12));
		        dateIntPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		        dateIntPanel.add (fieldsPanel);
		        dateIntPanel.add (btnPanel);
		        JPanel datePanel = new JPanel ();
		        datePanel.setBorder (BorderFactory.createTitledBorder ("Expiration Date"));
		        datePanel.add (dateIntPanel);
		        JPanel dPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
		        dPanel.add (datePanel, BorderLayout.EAST);
		           
/////////////////////////
		        JPanel statusIntPanel = new JPanel (new GridLayout (0, 1, 12, 20));
		        statusIntPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		        statusIntPanel.add (checkBoxPanel);
		        statusIntPanel.add (dPanel);
		        JPanel flagsPanel = new JPanel();
		        flagsPanel.setBorder(BorderFactory.createTitledBorder ("Status"));
		        flagsPanel.add (statusIntPanel);
		        JPanel panel = new JPanel (new FlowLayout (FlowLayout.LEFT));
		        panel.add (flagsPanel, BorderLayout.EAST);
		        add (panel);
		}
		
		/**
		 * Copies the user's flags into the boxes and shows the expiration; the date button is
		 * enabled only when the never-expired flag is clear.
		 */
		void reset()
		{
			if (userPanel.m_user == null)  return;
			fromReset = true;
			// flags: 1 disabled, 2 locked, 256 active, 16 never expired
			disabled.setSelected (userPanel.m_user.getFlags (UamsUserInfo.ACCOUNT_DISABLED));
			locked.setSelected (userPanel.m_user.getFlags (UamsUserInfo.ACCOUNT_LOCKED));
			active.setSelected (userPanel.m_user.getFlags (UamsUserInfo.ACCOUNT_ACTIVE));
			neverExpired.setSelected (userPanel.m_user.getFlags (UamsUserInfo.ACCOUNT_NEVER_EXPIRED));
			long  l  = userPanel.m_user.getExpiration ();
			Date dt = new Date (l);
			// Date(l).toString() is shown whatever the never-expired flag says; only the button
			// follows that flag.
			dateField.setText (dt.toString ());
			dateButton.setEnabled (!userPanel.m_user.getFlags (UamsUserInfo.ACCOUNT_NEVER_EXPIRED));
			// Cleared at the end so the user's own clicks reach the listener again.
			fromReset = false;
		}
		
		/**
		 * Turns one box change into a mask with that box's single flag. The flag is set when the
		 * box becomes selected and cleared when it is deselected, then the change is signalled.
		 * Example: unticking Locked clears the locked flag and also resets the bad login count to
		 * 0.
		 */
		class CheckBoxListener implements ItemListener 
		{
		    	public void itemStateChanged(ItemEvent e) 
		    	{
		    		if (userPanel.m_user == null || fromReset) return;
		    		long l = 0;
				boolean state;
				// Any state change other than DESELECTED counts as selected.
				state = (e.getStateChange() == ItemEvent.DESELECTED) ? false : true;
				ItemSelectable item = e.getItemSelectable();
				if (item == disabled)
		    			l |= UamsUserInfo.ACCOUNT_DISABLED;
		    		else
		    		{
		    			if (item == locked)
		    			{
		    				l |= UamsUserInfo.ACCOUNT_LOCKED;
		    				if (state == false) userPanel.m_user.setBadLoginCount (0);
		    			}
		    			else
		    			{
		    				if (item == active)
		    				{
		    					l |= UamsUserInfo.ACCOUNT_ACTIVE;
		    				}
		    				else
		    				{
		    					if (item == neverExpired)
		    					{
		    						l |= UamsUserInfo.ACCOUNT_NEVER_EXPIRED;
		    						// A ticked Never Expired box disables New date and an unticked
		    						// one enables it, matching what reset() does.
		    						if (state == true)
		    							dateButton.setEnabled(false);
		    						else
		    							dateButton.setEnabled(true);
		    					}
		    				}
		    			}
		    		}
		    		if (state) userPanel.m_user.setFlags (l);
		    		else userPanel.m_user.clearFlags (l);
		    		userPanel.fireChange();
		    	}
		}        	
       }

///////////////////  General Panel ///////////////////////////////////////////////
	static class GeneralPanel extends JPanel
	{
		/**
		 * Read-only fields filled by reset(); this panel never writes to the user.
		 */
		private JTextField m_Name = null;
		private JTextField  m_LastLog = null;
		private JTextField  m_LastBadLog = null;
		private JTextField  m_BadLogCount = null;
		private final WUserPanel userPanel;
		
		GeneralPanel (WUserPanel hPanel)
		{
			userPanel = hPanel;
			setBorder(BorderFactory.createEmptyBorder());
			setBounds(12, 12, 12, 12);
			setLayout(new GridLayout(0, 1, 12, 12));
			JPanel fieldsPanel  = new JPanel ();
			GridBagLayout grid = new GridBagLayout ();
			GridBagConstraints c = new GridBagConstraints ();
			c.fill = GridBagConstraints.HORIZONTAL;
			fieldsPanel.setLayout (grid);
			fieldsPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		
			// Four label/field rows in a grid bag: labels in column 0 and fields in column 1 with
			// a 12-pixel gap, plus 12 pixels above every row after the first.
			JComponent l = new JLabel ("Name", JLabel.LEFT);
		        l.setPreferredSize(new Dimension(100, 20));
		        c.gridx = 0;
		        c.gridy = 0;
			grid.setConstraints (l, c);
			fieldsPanel.add (l);
			m_Name = new JTextField ();
			m_Name.setEditable(false);
			m_Name.setPreferredSize(new Dimension(220, 20));
		        c.gridx = 1;
		        c.gridy = 0;
		        c.insets = new Insets (0, 12, 0, 0);
			grid.setConstraints (m_Name, c);
			fieldsPanel.add (m_Name);
			 
			JLabel lastLog = new JLabel ("Last login", JLabel.LEFT);
		        c.gridx = 0;
		        c.gridy = 1;
		        c.insets = new Insets (12, 0, 0, 0);
			grid.setConstraints (lastLog, c);
			fieldsPanel.add (lastLog);
			m_LastLog = new JTextField ();
			m_LastLog.setEditable (false);
		        c.gridx = 1;
		        c.gridy = 1;
		        c.insets = new Insets (12, 12, 0, 0);
			grid.setConstraints (m_LastLog, c);
			fieldsPanel.add (m_LastLog);
			
			JLabel badLog = new JLabel ("Last bad login", JLabel.LEFT);
		        c.gridx = 0;
		        c.gridy = 2;
		        c.insets = new Insets (12, 0, 0, 0);
			grid.setConstraints (badLog, c);
			fieldsPanel.add (badLog);
			m_LastBadLog = new JTextField ();
			m_LastBadLog.setEditable (false);
		        c.gridx = 1;
		        c.gridy = 2;
		        c.insets = new Insets (12, 12, 0, 0);
			grid.setConstraints (m_LastBadLog, c);
			fieldsPanel.add (m_LastBadLog);
			
			JLabel cnLabel = new JLabel ("Bad login count", JLabel.LEFT);
		        c.gridx = 0;
		        c.gridy = 3;
		        c.insets = new Insets (12, 0, 0, 0);
			grid.setConstraints (cnLabel, c);
			fieldsPanel.add (cnLabel);
			m_BadLogCount = new JTextField ();
			m_BadLogCount.setEditable (false);
		        c.gridx = 1;
		        c.gridy = 3;
		        c.insets = new Insets (12, 12, 0, 0);
			grid.setConstraints (m_BadLogCount, c);
			fieldsPanel.add (m_BadLogCount);
			
			JPanel general = new JPanel ();
			general.setBorder (BorderFactory.createTitledBorder ("General"));
			general.add (fieldsPanel);
			JPanel panel = new JPanel (new FlowLayout (FlowLayout.LEFT));
			panel.add (general, BorderLayout.EAST);
		        add (panel);
	      }
		
		/**
		 * getLoginDate(true) gives the last login and getLoginDate(false) the last bad login. A
		 * time of 0 is shown as N/A rather than as the epoch date, and the bad login count is
		 * converted to text.
		 */
		void reset()
		{
			if (userPanel.m_user == null)  return;
			Date last = new Date (userPanel.m_user.getLoginDate(true));
			Date lastBad = new Date (userPanel.m_user.getLoginDate (false));
			m_Name.setText(userPanel.m_user.getName ());
			long loginDate = last.getTime();
			String lastLogin = null;
			if (loginDate == 0) lastLogin = new String ("N/A");
			else lastLogin= last.toString();
			m_LastLog.setText (lastLogin);
			loginDate = lastBad.getTime ();
			if (loginDate == 0) lastLogin = new String ("N/A");
			else lastLogin= lastBad.toString();
			m_LastBadLog.setText (lastLogin);
			m_BadLogCount.setText(new StringBuffer ("").append(userPanel.m_user.getBadLoginCount()).toString());	
		}        	 
	}
///////////////////  Account Panel ///////////////////////////////////////////////
	static class AccountPanel extends JPanel
	{	
		/**
		 * Sub-panels kept so reset() can refresh them; all three share the same outer WUserPanel.
		 */
		GeneralPanel m_GeneralPanel = null;
		CredentialsPanel m_CredPanel = null;
		FlagsPanel m_FlagsPanel = null;
		private final WUserPanel userPanel;
		
		AccountPanel(WUserPanel hPanel)
		{
			userPanel = hPanel;
			setLayout(new GridLayout(0, 1, 12, 12));
			setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			// Grid bag placement: General at column 0 row 0, Credentials below it at row 1, and
			// Flags in column 1 spanning both rows, anchored to the top-left corner.
			Container fieldsPanel  = new JPanel ();
			GridBagLayout grid = new GridBagLayout ();
			GridBagConstraints c = new GridBagConstraints ();
			fieldsPanel.setLayout (grid);
			// General Panel
			m_GeneralPanel = new GeneralPanel (hPanel);
		        c.gridx = 0;
		        c.gridy = 0;
			grid.setConstraints (m_GeneralPanel, c);
			fieldsPanel.add (m_GeneralPanel);
		        
		        // Credentials Panel
		        m_CredPanel = new CredentialsPanel (hPanel);
		        c.gridx = 0;
		        c.gridy = 1;
			grid.setConstraints (m_CredPanel, c);
			fieldsPanel.add (m_CredPanel);
		        
		        // Status (Flags) Panel
			m_FlagsPanel = new FlagsPanel (hPanel);
		        c.gridx = 1;
		        c.gridy = 0;
		        c.gridheight = 2;
		        c.anchor = GridBagConstraints.NORTHWEST;
			grid.setConstraints (m_FlagsPanel, c);
			fieldsPanel.add (m_FlagsPanel);
			
		   	Container result = new JPanel (new GridLayout (0, 1, 12, 12));
		   	result.add (fieldsPanel);
		   	JPanel prep = new JPanel(new FlowLayout (FlowLayout.LEFT));
		   	prep.add (result, BorderLayout.EAST);
		   	// The whole arrangement sits in a scroll pane so all of it stays reachable when the
		   	// tab is smaller than the panels.
		   	JScrollPane sc = new JScrollPane (prep);
		   	add (sc);
		}
		        
		/**
		 * Refreshes General, Credentials and Flags in that order; each returns unchanged without a
		 * user.
		 */
		void reset()
		{	       
		    	m_GeneralPanel.reset();
			m_CredPanel.reset();
			m_FlagsPanel.reset();   
		}     	        
      }
}
