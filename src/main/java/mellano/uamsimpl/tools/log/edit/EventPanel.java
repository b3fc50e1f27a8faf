/*
 * Builds a titled "Event" editor with three tabs that edit one DOM event node in place: general
 * fields, an attribute list and a table of localized messages. loadNode stores the node in m_node,
 * and then each tab rebuilds its view from it. The general tab reads the node's name, severity and
 * facility attributes, the attributes tab wraps the node's first child, and the messages tab wraps
 * its last child. Edits made through the tabs' combos, buttons and table cells call
 * fireStateChanged, inherited from ChangeListenerList, to report that the node changed. loadNode
 * must run before any tab control is used, because m_node and the tab models are only set there.
 */
package mellano.uamsimpl.tools.log.edit;

import mellano.uams.log.UamsLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventPanel extends ChangeListenerList{

  /**
   * These name arrays are the only choices offered by GeneralPanel's two combo boxes, so they are
   * also the only values those combos can write into the node's severity and facility attributes.
   */
  final public String[] severity = UamsLog.getSeverityNames();
  final public String[] facility = UamsLog.getFacilityNames();
  JPanel mainPanel;
  LogContent.NodeProvider m_NodeProvider;
  /**
   * The event element now on show, read by all three tabs; it stays null until the first loadNode.
   */
  Node m_node;
  Frame m_parent;

  private GeneralPanel m_GeneralPanel;
  private AttrPanel m_AttrPanel;
  private MsgPanel m_MsgPanel;

  /**
   * No node is loaded here. The focus and action listeners go only to the name field, so the
   * caller handles name edits itself and this class never writes the name back.
   */
  public EventPanel(LogContent.NodeProvider nodeProvider,
                    Frame parent,
                    FocusListener fl,
                    ActionListener al) {
    m_NodeProvider = nodeProvider;
    m_parent = parent;
    mainPanel = new JPanel();
    JPanel upPanel = new JPanel(new BorderLayout(10, 10));
    upPanel.setBorder(BorderFactory.createTitledBorder("Event"));
    JTabbedPane jtb = new JTabbedPane();
    Icon icon = null; // Set the icon if you have one
    m_GeneralPanel = new GeneralPanel(this, fl, al);
    jtb.addTab("General", icon, m_GeneralPanel, "General info ");
    jtb.setSelectedIndex(0);
    m_AttrPanel = new AttrPanel(this);
    jtb.addTab("Attributes", icon, m_AttrPanel, "Event attributes ");
    m_MsgPanel = new MsgPanel(this);
    jtb.addTab("Messages", icon, m_MsgPanel, "Event messages ");

    JPanel edPanel = new JPanel(new BorderLayout(10, 10));
    edPanel.add(jtb, BorderLayout.CENTER);
    edPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

    upPanel.add(edPanel, BorderLayout.CENTER);
    mainPanel = new JPanel(new BorderLayout(10, 10));
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    mainPanel.add(upPanel, BorderLayout.CENTER);
  }

  public JPanel getPanel() {
    return mainPanel;
  }

  /**
   * m_node has to be assigned before the tabs load, because each tab's loadNode reads
   * eventPanel.m_node. The revalidate lays the panel out again after the tab models have been
   * replaced.
   */
  public void loadNode(Node node) {
    m_node = node;
    m_GeneralPanel.loadNode();
    m_AttrPanel.loadNode();
    m_MsgPanel.loadNode();
    mainPanel.revalidate();
  }

  /**
   * Passes the call to each tab's reset, and every one of those is empty, so this changes nothing.
   */
  public void reset() {
    m_GeneralPanel.reset();
    m_AttrPanel.reset();
    m_MsgPanel.reset();
  }

  /**
   * Table of localized messages with one row per child of the event node's last child: column 0
   * shows the locale attribute and column 1 shows the text.
   */
  static class MsgPanel extends JPanel {

    final EventPanel eventPanel;
    /**
     * The index picked in the last accepted Add dialog, so the next Add opens with the same locale
     * selected; 0 is the "default" entry.
     */
    int lastLocale;
    JTable msgTable;
    MsgNodeTableModel tableModel;

    MsgPanel(EventPanel eventPanel) {
      this.eventPanel = eventPanel;
      lastLocale = 0;
      msgTable = new JTable();
      msgTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      msgTable.setPreferredScrollableViewportSize(new Dimension(240, 10));
      JScrollPane scrollPane = new JScrollPane(msgTable);
      JPanel bPanel =
              new JPanel(new FlowLayout(FlowLayout.CENTER));
      JPanel buttonPanel =
              new JPanel(new GridLayout(1, 0, 12, 12));

      AbstractButton addButton = new JButton("Add");
      addButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The list puts "default" first and the provider keys after it, so every key moves down
          // by one; with three keys the list has four entries and index 0 is always "default".
          Object[] keys = LocaleProvider.listKeys();
          String[] values = new String[keys.length + 1];
          values[0] = new String("default");
          System.arraycopy(keys, 0, values, 1, keys.length);
          JList jlbLocale = new JList(values);
          jlbLocale.setVisibleRowCount(8);
          jlbLocale.setFixedCellHeight(14);
          jlbLocale.setSelectedIndex(lastLocale);

          JScrollPane jspLocale = new JScrollPane(jlbLocale);
          JTextField newMsg = new JTextField();
          newMsg.setColumns(40);
          new JScrollPane(newMsg);
          Object[] inputPanel = new Object[]{
              "Choose language",
              jspLocale,
              "Enter message",
              newMsg
          };
          // OK also comes back when Enter is pressed in the message field, because InputDialog
          // treats that as accepting.
          int option = InputDialog.showOptionDialog(
              "Add message", null, eventPanel.mainPanel,
              inputPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
          if (option == JOptionPane.OK_OPTION) {
            String locale = (String)jlbLocale.getSelectedValue();
            String message = newMsg.getText().trim();
            // If no locale is selected, nothing is added and no change is fired.
            if (locale == null)
              return;
            if (message == null)
              message = "";
            // "default" is stored as it is. Any other choice is split by keyValues into two parts
            // and rebuilt by getLocaleName, and that result is both stored in the locale attribute
            // and used for the duplicate check.
            String key = "default";
            if (!locale.equals(key)) {
              String[] kv = LocaleProvider.keyValues(locale);
              key = LocaleProvider.getLocaleName(kv[0],kv[1]);
            }
            // This is updated before the duplicate check, so a locale that gets rejected is still
            // preselected next time.
            lastLocale = jlbLocale.getSelectedIndex();
            // Only one message is allowed per locale key. A rejected entry leaves the node
            // untouched and fires no change.
            if (tableModel.contains(key)) {
              JOptionPane.showMessageDialog(
                eventPanel.m_parent, "This locale already exits", "Error",
                JOptionPane.ERROR_MESSAGE);
              return;
            }
            // Each message element gets one text child. getValueAt and setValueAt read and write
            // that first child.
            Element newElem = eventPanel.m_NodeProvider.getNewElem("message");
            newElem.setAttribute("locale", key);
            newElem.appendChild(eventPanel.m_NodeProvider.
                               getNewText(message));
            tableModel.insertRow(newElem);
            eventPanel.fireStateChanged();
          }
        }
      });

      AbstractButton delButton = new JButton("Delete");
      delButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // With no selection this is -1, and nothing is deleted or reported.
          int sel = msgTable.getSelectedRow();
          if (sel < 0)
            return;
          tableModel.deleteRow(sel);
          eventPanel.fireStateChanged();
        }
      });

      buttonPanel.add(addButton);
      buttonPanel.add(delButton);
      bPanel.add(buttonPanel, BorderLayout.EAST);

      setLayout(new BorderLayout(10, 10));
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      add(scrollPane, BorderLayout.CENTER);
      add(bPanel, BorderLayout.SOUTH);
    }

    /**
     * Each load builds a fresh model over the event's last child and drops the old one. The width
     * limits are applied again because setModel rebuilds the table columns from the new model by
     * default.
     */
    void loadNode() {
      tableModel = new MsgNodeTableModel(this,
                                         eventPanel.m_node.getLastChild());
      msgTable.setModel(tableModel);
      TableColumn column = msgTable.getColumnModel().getColumn(0);
      column.setPreferredWidth(120);
      column.setMaxWidth(150);
      msgTable.revalidate();
    }

    void reset() {
    }

    /**
     * Holds no copy of the rows. Each call reads the messages node's current children, so the row
     * count always matches the DOM. Every child is expected to be an element that carries a locale
     * attribute.
     */
    static class MsgNodeTableModel extends AbstractTableModel {
      final MsgPanel msgPanel;
      private Node m_node;

      public MsgNodeTableModel(MsgPanel msgPanel, Node node) {
        this.msgPanel = msgPanel;
        m_node = node;
      }

      /**
       * Only the message text can be edited; a row's locale is fixed once it has been added.
       */
      public boolean isCellEditable(int r, int c) {
        if (c == 1) {
          return true;
        }
        else
          return false;
      }

      public int getRowCount() {
        return m_node.getChildNodes().getLength();
      }

      public int getColumnCount() {
        return 2;
      }

      /**
       * Out-of-range cells return null. A message element with no children shows as an empty
       * string.
       */
      public Object getValueAt(int r, int c) {
        NodeList nl = m_node.getChildNodes();
        if (r < 0 || r >= nl.getLength() || c < 0 || c >= 2) {
          return null;
        }
        Node msgNode = nl.item(r);
        if (c == 0) {
          return msgNode.getAttributes().getNamedItem("locale").getNodeValue();
        }
        else {
          if (msgNode.hasChildNodes())
            return msgNode.getFirstChild().getNodeValue();
          else
            return new String("");
        }
      }

      /**
       * Writes the new text into the element's first child, which must exist. After that it
       * notifies the table and reports the change on the outer panel, so in-place edits mark the
       * event as changed.
       */
      public void setValueAt(Object value, int r, int c) {
        NodeList nl = m_node.getChildNodes();
        if (r < 0 || r >= nl.getLength() || c != 1) {
          return;
        }
        nl.item(r).getFirstChild().setNodeValue((String) value);
        fireTableCellUpdated(r, c);
        msgPanel.eventPanel.fireStateChanged();
      }

      public String getColumnName(int col) {
        switch (col) {
          case 0:
            return "Locale";
          case 1:
            return "Message";
        }
        return null;
      }

      /**
       * The index is taken before the append, so it is the new last row; with 3 rows present the
       * new row is reported at index 3.
       */
      void insertRow(Node newRow) {
        int r = getRowCount();
        m_node.appendChild(newRow);
        fireTableRowsInserted(r, r);
      }

      /**
       * Out-of-range indexes are ignored and no event is fired for them.
       */
      void deleteRow(int r) {
        NodeList nl = m_node.getChildNodes();
        if (r < 0 || r >= nl.getLength()) {
          return;
        }
        m_node.removeChild(nl.item(r));
        fireTableRowsDeleted(r, r);
      }

      /**
       * Returns the raw message node at index r, or null when r is out of range.
       */
      Object getRow(int r) {
        NodeList nl = m_node.getChildNodes();
        if (r < 0 || r >= nl.getLength()) {
          return null;
        }
        return nl.item(r);
      }

      /**
       * Scans the rows one by one for an exact, case-sensitive match on the locale attribute and
       * stops at the first match.
       */
      boolean contains(String locale) {
        NodeList nl = m_node.getChildNodes();
        for (int r = 0; r < nl.getLength(); r++) {
          if (locale.equals(nl.item(r).getAttributes().getNamedItem("locale").
                            getNodeValue()))
            return true;
        }
        return false;
      }
    }
  }

  /**
   * List of the event's attribute elements, shown through a NodeListModel over the event node's
   * first child.
   */
  static class AttrPanel extends JPanel {
    final EventPanel eventPanel;
    JList attrList;
    NodeListModel attrModel;

    AttrPanel(final EventPanel eventPanel) {

      this.eventPanel = eventPanel;
      attrList = new JList();
      attrList.setVisibleRowCount(6);
      JScrollPane scrollPane = new JScrollPane(attrList);
      JPanel bPanel =
              new JPanel(new FlowLayout(FlowLayout.CENTER));
      JPanel buttonPanel =
              new JPanel(new GridLayout(1, 0, 12, 12));

      AbstractButton addButton = new JButton("Add");
      addButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The dialog offers the provider's attribute list with multiple selection, so several
          // attributes can be added in one go. Each chosen item is cast to Node and named by its
          // toString.
          JList jlbAttr = new JList(eventPanel.m_NodeProvider.getAttrList());
          jlbAttr.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
          jlbAttr.setVisibleRowCount(4);
          JScrollPane jspAttr = new JScrollPane(jlbAttr);
          Object[] inputPanel = new Object[]{
              "Choose attribute to add",
              jspAttr
          };

          int option = InputDialog.showOptionDialog(
              "Add attribute", null, eventPanel.mainPanel,
              inputPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
          if ( option == JOptionPane.OK_OPTION) {
            boolean list_changed = false;
            Object[] values = jlbAttr.getSelectedValues();
            for (int i=0; i<values.length; i++){
              String name = ((Node)values[i]).toString();
              // Names already present are skipped, so an attribute appears at most once. The state
              // change below fires only when something was added.
              if( attrModel.contains(name, true) == -1 ){
                Element newAttr = eventPanel.m_NodeProvider.getNewElem("attr");
                newAttr.setAttribute("name", name);
                attrModel.add(newAttr);
                list_changed = true;
              }
            }
            if( list_changed )
              eventPanel.fireStateChanged();
          }
        }
      });

      AbstractButton delButton = new JButton("Delete");
      delButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          boolean list_changed = false;
          Object[] values = attrList.getSelectedValues();
          for (int i=0; i<values.length; i++){
            String name = ((Node)values[i]).toString();
            // Each selected item is found again by its name. If the removal throws, that item is
            // skipped and list_changed is not set for it, and the loop still goes on with the
            // remaining items.
            int r = attrModel.contains(name, true);
            try{
              attrModel.remove(r);
              list_changed = true;
            }
            catch( ArrayIndexOutOfBoundsException ae ){}
          }
          // Listeners hear of the change only when at least one removal succeeded.
          if( list_changed )
            eventPanel.fireStateChanged();
        }
      });

      buttonPanel.add(addButton);
      buttonPanel.add(delButton);
      bPanel.add(buttonPanel, BorderLayout.EAST);

      setLayout(new BorderLayout(10, 10));
      setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      add(scrollPane, BorderLayout.CENTER);
      add(bPanel, BorderLayout.SOUTH);
    }
    void loadNode(){
      // A new model is built on each load, so the list always reflects the event that was loaded
      // last.
      attrModel = new NodeListModel(eventPanel.m_node.getFirstChild());
      attrList.setModel(attrModel);
      attrList.revalidate();
    }
    void reset(){
    }
  }

    /**
     * Form with the event's name field and its severity and facility combo boxes, laid out with a
     * GridBagLayout in a label column and a field column.
     */
    static class GeneralPanel extends JPanel {
      final EventPanel eventPanel;
      private JTextField nameField;
      JComboBox severityComboBox;
      JComboBox facilityComboBox;
      private String eventName;
      /**
       * Set only while loadNode changes the combo selections. It stops the combo listeners from
       * writing back to the node and from firing a change during a load.
       */
      private boolean loading;

      GeneralPanel(final EventPanel eventPanel, FocusListener fl,
                   ActionListener al) {
        this.eventPanel = eventPanel;
        JPanel gPanel = new JPanel();

        GridBagLayout gridbag = new GridBagLayout();
        // The one constraints object is reused for every cell. setConstraints stores a copy, so
        // changing gridx, gridy or insets later does not move cells that are already placed.
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.HORIZONTAL;
        gPanel.setLayout(gridbag);

        /* Name */
        JLabel label = new JLabel("Name", JLabel.LEFT);
        label.setPreferredSize(new Dimension(100, 20));
        c.gridx = 0;
        c.gridy = 0;
        gridbag.setConstraints(label, c);
        gPanel.add(label);

        nameField = new JTextField();
        nameField.setEditable(true);
        nameField.addFocusListener(fl);
        nameField.addActionListener(al);
        nameField.setPreferredSize(new Dimension(200, 20));
        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets(0, 12, 0, 0);
        gridbag.setConstraints(nameField, c);
        gPanel.add(nameField);

        /* Severity */
        label = new JLabel("Severity", JLabel.LEFT);
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(12, 0, 0, 0);
        gridbag.setConstraints(label, c);
        gPanel.add(label);

        severityComboBox = new JComboBox(eventPanel.severity);
        // Writes the chosen name into the node's existing severity attribute, which must already
        // be present; the facility combo below does the same for facility.
        severityComboBox.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (loading)
              return;
            String severity = (String) severityComboBox.getSelectedItem();
            eventPanel.m_node.getAttributes().getNamedItem("severity").
                setNodeValue(severity);
            eventPanel.fireStateChanged();
          }
        });
        c.gridx = 1;
        c.gridy = 1;
        c.insets = new Insets(12, 12, 0, 0);
        gridbag.setConstraints(severityComboBox, c);
        gPanel.add(severityComboBox);

        /* Facility */
        label = new JLabel("Facility", JLabel.LEFT);
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(12, 0, 0, 0);
        gridbag.setConstraints(label, c);
        gPanel.add(label);

        facilityComboBox = new JComboBox(eventPanel.facility);
        facilityComboBox.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            if (loading)
              return;
            String facility = (String) facilityComboBox.getSelectedItem();
            eventPanel.m_node.getAttributes().getNamedItem("facility").
                setNodeValue(facility);
            eventPanel.fireStateChanged();
          }
        });
        c.gridx = 1;
        c.gridy = 2;
        c.insets = new Insets(12, 12, 0, 0);
        gridbag.setConstraints(facilityComboBox, c);
        gPanel.add(facilityComboBox);

        JPanel ePanel = new JPanel(new BorderLayout(10, 10));
        ePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        ePanel.add(gPanel, BorderLayout.NORTH);

        setLayout(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(ePanel, BorderLayout.WEST);
      }

      void loadNode(){
        NamedNodeMap nnm = eventPanel.m_node.getAttributes();
        // The name is only displayed and remembered here. The field's text goes back to the node
        // only through the listeners supplied by the caller.
        eventName = nnm.getNamedItem("name").getNodeValue();
        nameField.setText(eventName);

        Node severityNode = nnm.getNamedItem("severity");
        // A value found in the list fires the combo's action listener, which does nothing while
        // loading. A value not in the list leaves the previous
        // selection in place.
        loading = true;
        // The finally clears the loading flag even if a missing attribute makes this block throw,
        // so the combos never stay silenced.
        try {
          severityComboBox.setSelectedItem( severityNode.getNodeValue() );

          Node facilityNode = nnm.getNamedItem("facility");
          facilityComboBox.setSelectedItem( facilityNode.getNodeValue() );
        }
        finally {
          loading = false;
        }
      }

      void reset(){
      }
    }
}
