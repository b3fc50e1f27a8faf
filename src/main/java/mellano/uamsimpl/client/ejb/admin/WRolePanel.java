/*
 * Builds a two-tab editor for one UAMS role: a Roles tab listing the role names the role holds,
 * and a Properties tab listing its key/value properties. Each tab keeps a WTableModel table in
 * step with the UamsRole in m_role. Its buttons change the role first, then the table, and then
 * call fireChange so listeners registered on the WUamsObjPanel base learn of the edit. setObject
 * swaps in another WRoleObject and refills both tables. The Add dialogs use m_frame and
 * roleComboBox from the base, which are set through setFrame and setRoleComboBox.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Tabbed pane for viewing and editing the roles and properties of a UAMS role.
 */
class WRolePanel extends WUamsObjPanel {
    /**
     * The role being edited, taken from m_obj; while it is null every button handler and refill
     * returns without doing anything.
     */
    protected UamsRole m_role = null;
    protected WRoleObject m_obj = null;
    private RolesPanel m_RolesPanel = null;
    PropertiesPanel m_PropsPanel = null;


    /**
     * With no object, both tabs are built with empty tables because refillTable returns early on a
     * null m_role; setObject fills them later.
     */
    WRolePanel() {
        createPane();
    }

    /**
     * m_role is assigned before createPane because the tab constructors call refillTable, which
     * reads m_role to fill their tables.
     */
    WRolePanel(WRoleObject _obj) {
        m_obj = _obj;
        m_role = (UamsRole) m_obj.getObject();
        createPane();
    }

    /**
     * Replaces the edited object and rebuilds both tables from the new role, so any rows of the
     * previous role are discarded.
     */
    public void setObject(WRoleObject _obj) {
        m_obj = _obj;
        m_role = (UamsRole) m_obj.getObject();
        reset();
    }

    /**
     * Creates the tabbed pane that getComponent returns. The Roles tab is added first and
     * selected, and Properties comes second.
     */
    void createPane()
    {
        tabbedPane = new JTabbedPane();
        Icon icon = null;
        m_RolesPanel = new RolesPanel(this);
        tabbedPane.addTab("Roles", icon, m_RolesPanel,
        "Roles info ");
        tabbedPane.setSelectedIndex(0);
        m_PropsPanel = new PropertiesPanel(this);
        tabbedPane.addTab("Properties",icon,m_PropsPanel,"Properties info ");
    }

    void reset(){
        m_RolesPanel.reset();
        m_PropsPanel.reset();
    }

    /**
     * Edits the role's UamsProperties. Each table row is a two-element Vector of key and value,
     * and m_properties is the same object the role holds, so edits go straight into the role.
     */
    static class PropertiesPanel extends JPanel {
        JTable table;
        /**
         * Set by refillTable to the role's property set; stays null while no role is loaded.
         */
        UamsProperties m_properties;
        final  WRolePanel rolePanel;
        /**
         * Recreated on every Add Property click, so after the dialog closes they hold what the
         * user typed into that dialog.
         */
        JTextField  key;
        JTextField  value;

        PropertiesPanel(WRolePanel _rolePanel){
            super();
            rolePanel = _rolePanel;
            setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
            setBounds(12,12,12,12);
            GridLayout gl = new GridLayout(0,1,12,12);
            setLayout(gl);

            // The empty rows Vector becomes the model's data store, and the two column names give
            // the Key and Value headers.
            Vector rows = new Vector();
            Vector e =new Vector();
            e.addElement("Key");
            e.addElement("Value");
            WTableModel tableModel = new WTableModel(rows,e);
            table = new JTable(tableModel);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            refillTable();
            JScrollPane scrollPane = new JScrollPane(table);
	    AbstractButton addProperty =
            new JButton("Add Property");
            // Adds or overwrites one property. It reads the typed key and value after OK, rejects
            // a key that is blank after trimming, stores the pair, and appends a table row.
            addProperty.addActionListener(new ActionListener()
            {
	        public void actionPerformed(ActionEvent e)
                {
                    Object[] array = new Object[4];
                    String keyL = "Enter new key";
                    key = new JTextField();
                    String valueL = "Enter new value";
                    value = new JTextField();
                    array[0] = keyL;
                    array[1] = key;
                    array[2] = valueL;
                    array[3] = value;

	            Object[] options = {"OK", "Cancel"};
                    // With no role loaded the dialog is never shown.
                    if(rolePanel.m_role==null)
                        return;

                    int answer= WInputDialog.showOptionDialog("New property",
                            rolePanel.m_frame,rolePanel.m_PropsPanel,array,JOptionPane.QUESTION_MESSAGE,
	                            JOptionPane.OK_CANCEL_OPTION);

                    if(answer!=JOptionPane.OK_OPTION)
                        return;
                    String k=key.getText();
                    String v=value.getText();

                    // reject an empty key
                    if(k.trim().compareTo("")==0)
{
                        JOptionPane.showMessageDialog(rolePanel.m_PropsPanel, "You entered illegal key");
return;
}

                    Vector tableRow = new Vector();
                    tableRow.addElement(k);
                    tableRow.addElement(v);

                    // put returns the previous value when the key was already present. In that
                    // case the old row is removed so the key appears once. For example, with key
                    // "a" holding "1", entering "a" and "2" deletes the "a" row and appends
                    // "a","2" at the bottom.
                    if(m_properties.put((Object)k, (Object)v) != null)
{
                        // we replaced the value
                        int i = ((WTableModel)table.getModel()).getRowIndex(k);
                        if(i != -1)
	                        ((WTableModel)table.getModel()).deleteRow(i);
}
                    ((WTableModel)table.getModel()).insertRow(tableRow);
                    rolePanel.fireChange(); // notify listeners of the change
      	        }
            });

	    AbstractButton removeProperty =
            new JButton("Remove Property");
            removeProperty.addActionListener(new ActionListener()
            {
	        public void actionPerformed(ActionEvent e)
                {
                    int r;
                    // Only acts when a row is selected; getSelectedRow returns -1 when none is.
                    if( (r = table.getSelectedRow()) >=0)
                    {
                        if(rolePanel.m_role==null)
                            return;

                        int answer=JOptionPane.showConfirmDialog(rolePanel.m_PropsPanel,"Are you sure you want to delete the selected property?","Remove property",JOptionPane.YES_NO_OPTION);
                        if(answer!=JOptionPane.YES_OPTION)
                            return;  // No or closed

                        // remove it from the property set also
                        Vector v = (Vector)((WTableModel)table.getModel()).getRow(r);
                        // The key sits in column 0 of the row. It is removed from the role's
                        // properties before the row itself is deleted.
                        m_properties.remove(v.elementAt(0));
                        ((WTableModel)table.getModel()).deleteRow(r);
                        rolePanel.fireChange(); // notify listeners of the change
                    }
      	        }
            });

    	    // The two buttons sit side by side in a one-row grid, centred below the scrolling
    	    // table inside a titled border.
    	    Container buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
    	    Container bPane = new JPanel(new GridLayout(1,0,12,12));
            bPane.add(addProperty);
            bPane.add(removeProperty);
            buttonPane.add(bPane, BorderLayout.EAST);

            JPanel mainPanel=new JPanel(new BorderLayout(20,20));
            mainPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
            mainPanel.add(scrollPane,BorderLayout.CENTER);
            mainPanel.add(buttonPane, BorderLayout.SOUTH);

            JPanel panel1 = new JPanel(new GridLayout(0,1,12,12)); // title panel
            panel1.setBorder(BorderFactory.createTitledBorder("Properties"));
            panel1.add(mainPanel);
            add(panel1);
        }

        /**
         * Rebuilds the table from the role's current properties and rebinds m_properties to them.
         * A role without properties is given a new empty UamsProperties, so later puts and removes
         * have a set to work on.
         */
        void refillTable() {
            if(rolePanel.m_role==null)
                return;

            // Deleting row 0 until none remain empties the table one row at a time, firing a
            // deletion event for each row.
            while(table.getRowCount()>0)
	            ((WTableModel)table.getModel()).deleteRow(0);

            m_properties = rolePanel.m_role.getProperties();

            if( m_properties == null) {
                // create new properties
                m_properties = new UamsProperties();
                rolePanel.m_role.setProperties(m_properties);
            }
            // Rows are appended in the order the key enumeration yields them, each pairing a key
            // with its current value.
            Enumeration enum_ = m_properties.keys();
            while(enum_.hasMoreElements()) {
                Object role;
                Vector tableRow = new Vector();
                tableRow.addElement(role=enum_.nextElement());
                tableRow.addElement(m_properties.get(role));
                ((WTableModel)table.getModel()).insertRow(tableRow);
            }
        }

        void reset(){
            refillTable();
        }

    }

    /**
     * Lists the role names held by the edited role in a single Role Name column; each row is a
     * one-element Vector with the name.
     */
    static class RolesPanel extends JPanel {
        JTable table;
        final  WRolePanel rolePanel;

        RolesPanel(WRolePanel _rolePanel){
            super();
            rolePanel = _rolePanel;
            setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
            setBounds(12,12,12,12);
            GridLayout gl = new GridLayout(0,1,12,12);
            setLayout(gl);

            Vector rows = new Vector();
            Vector e =new Vector();
            e.addElement("Role Name");
            WTableModel tableModel = new WTableModel(rows,e);
            table = new JTable(tableModel);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            refillTable();
            JScrollPane scrollPane = new JScrollPane(table);
	    AbstractButton addRole =
            new JButton("Add Role");
            addRole.addActionListener(new ActionListener()
            {
	        public void actionPerformed(ActionEvent e)
                {
                    // The dialog shows the prompt, the shared role combo box, and a blank label as
                    // filler.
                    Object [] array = new Object[3];

                    int answer;
                    if(rolePanel.m_role==null)
                        return;

                    String prompt = "Enter role name to add";
                    String[] buttons = {"OK", "Cancel"};
                    JLabel filler = new JLabel(" ");

                    array[0] = prompt;
                    array[1] = rolePanel.roleComboBox;
                    array[2] = filler;
                    answer = WInputDialog.showOptionDialog("Add role",
                    rolePanel.m_frame, rolePanel.m_PropsPanel, array,
	            JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
                    if(answer != JOptionPane.OK_OPTION) return;

                    // The chosen or typed name is trimmed; a null or blank name closes the action
                    // silently.
                    String val = (String)rolePanel.roleComboBox.getSelectedItem();
                    if(val == null)return;
                    val = val.trim();

                    if(val.equals(""))return;

                    // A selected index of -1 means the text matches no list entry, so the name
                    // must pass roleComboBox.verifyRole before it is used. Names picked from the
                    // list skip that check.
                    if ( (rolePanel.roleComboBox.getSelectedIndex() == -1) &&
                        (!rolePanel.roleComboBox.verifyRole(val)) )
                    {
                        JOptionPane.showMessageDialog(rolePanel.m_PropsPanel,
                        "This role does not exist at the repository");
                        return;
                    }

                    // addRole fails if the object already has this role
                    if( rolePanel.m_role.addRole(val) ==true) {
                        // The row is added only when addRole reports true; otherwise the user is
                        // told the role is already held and the table is left alone.
                        Vector tableRow = new Vector();
                        tableRow.addElement(val);
                        ((WTableModel)table.getModel()).insertRow(tableRow);
                        rolePanel.fireChange(); // notify listeners of the change
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(rolePanel.m_PropsPanel,
                        "Object already has this role");
                    }
      	        }
            });

	    AbstractButton removeRole =
            new JButton("Remove Role");
            removeRole.addActionListener(new ActionListener()
            {
	        public void actionPerformed(ActionEvent e)
                {
                    String role;
                    Vector v;
                    // The selected row index is used directly as the model index for getRow and
                    // deleteRow.
                    int r =table.getSelectedRow();
                    if(rolePanel.m_role==null)
                        return;
                    if(r>=0)
                    {
                        int answer=JOptionPane.showConfirmDialog(rolePanel.tabbedPane,"Are you sure you want to delete the selected role?","Remove role",JOptionPane.YES_NO_OPTION);
                        if(answer!=JOptionPane.YES_OPTION)
                            return;  // No or closed

                        // remove it from the role set also
                        v = (Vector)((WTableModel)table.getModel()).getRow(r);
                        // Column 0 holds the role name, which removeRole drops from the role
                        // before its row is deleted.
                        role = (String)v.elementAt(0);
                        rolePanel.m_role.removeRole(role);
                        ((WTableModel)table.getModel()).deleteRow(r);
                        rolePanel.fireChange(); // notify listeners of the change
                    }
      	        }
            });

    	    Container buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
    	    Container bPane = new JPanel(new GridLayout(1,0,12,12));
            bPane.add(addRole);
            bPane.add(removeRole);
            buttonPane.add(bPane, BorderLayout.EAST);

            JPanel mainPanel=new JPanel(new BorderLayout(20,20));
            mainPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
            mainPanel.add(scrollPane,BorderLayout.CENTER);
            mainPanel.add(buttonPane, BorderLayout.SOUTH);

            JPanel panel1 = new JPanel(new GridLayout(0,1,12,12)); // title panel
            panel1.setBorder(BorderFactory.createTitledBorder("Roles"));
            panel1.add(mainPanel);
            add(panel1);
        }

        /**
         * Clears the table and re-adds one row per name that the role's getRoles enumeration
         * yields, in that order.
         */
        void refillTable() {
            String r =null;
            if(rolePanel.m_role==null)
                return;
            while(table.getRowCount()>0)
	            ((WTableModel)table.getModel()).deleteRow(0);
            Enumeration enum_ = rolePanel.m_role.getRoles();
            while(enum_.hasMoreElements()) {
                Vector tableRow = new Vector();
                tableRow.addElement(enum_.nextElement());
                ((WTableModel)table.getModel()).insertRow(tableRow);
            }
        }

        void reset(){
            refillTable();
        }
    }

}
