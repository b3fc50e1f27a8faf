/*
 * Shows one log document in an internal frame where its attribute and event definitions can be
 * listed, added, renamed, deleted and edited in place. The first "attributes" element and the
 * first "events" element of the DOM each back a NodeListModel and a single-selection list. Picking
 * an entry clears the other list and loads that node into an AttrPanel or EventPanel, which is
 * shown in the lower view pane. The panels edit the DOM nodes directly and build new nodes through
 * NodeProvider. They report edits through a shared change listener, which flags the frame as
 * changed and notifies the registered InternalMessanger once. Call init after the frame is
 * displayed so the split panes get their proportions and the first attribute is selected.
 */
package mellano.uamsimpl.tools.log.edit;

import mellano.uams.log.UamsLog;
import mellano.uamsimpl.tools.log.compiler.EventBundleParser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class LogContent extends JInternalFrame implements InternalMessanger {

	/**
	 * Upper bound on the attribute list size; addAttr refuses to create another attribute once the
	 * model holds this many.
	 */
	static final int MAX_ATTR_NUM = 64;
	/**
	 * Receiver of this frame's outgoing messages; while it is null, sendMsg drops every message.
	 */
	private InternalMessanger m_listener = null;
	
	/**
	 * Shared by all frames and used only as the multiplier for the cascade offset in the
	 * constructor.
	 */
	static int openFrameCount = 0;
	/**
	 * Counts frames opened without a file across all instances, so the third such frame gets the
	 * title "Untitled #3".
	 */
	static int openUntitled = 0;
	static final int xOffset = 20, yOffset = 20;
	Document m_document = null;
	File m_file = null; // log file
	/**
	 * Set by the first panel change after being cleared; while it is true, further changes send no
	 * message.
	 */
	boolean changed = false;
	Frame m_parent = null;
	private String m_filename = "Untitled";
	private NodeProvider m_NodeProvider;
	private JList attrList;
	private NodeListModel attrModel;
	private JList eventList;
	private NodeListModel eventModel;
	private EventPanel event;
	private AttrPanel attr;
	private ChangeListener objectListener;
	/**
	 * Lower half of the split pane; it holds at most one editor panel at a time, swapped by the
	 * list listeners and emptied by deletes.
	 */
	private JPanel viewPane;
	private JSplitPane splitPane;
	private JSplitPane listsPane;
	
	/** if file is null it will be considered as not initialized log */
	public LogContent(Document doc, File file, Frame parent) throws IllegalArgumentException{
		// Title, then the resizable, closable, maximizable and iconifiable flags.
		super("Log Content", true, true,  true, true);
		
        // A null document is rejected before any state changes, so openUntitled is not incremented
        // for it.
        if(doc == null)
            throw new IllegalArgumentException();
		if (file != null){
			m_file = file;
			m_filename = file.getName();
		}
        else
        	openUntitled++;
        m_document = doc;
        m_parent = parent;
        
        //...Create the GUI and put it in the window...
        if (m_file == null){
	        //...Then set the window title...
	        setTitle(m_filename + " #" + openUntitled);
        }
        else
	        //...Then set the window title...
	        setTitle(m_filename);
        
        
        /* ----------------- preparing attribute list -------------------*/
        //Find the root node.
        Node root = m_document.getElementsByTagName("attributes").item(0);
        // getElementsByTagName finds matching elements at any depth, and item(0) is null when
        // there is none; that null is handed to the model as is.
        attrModel = new NodeListModel(root);
        //Create a list that allows one selection at a time.
        attrList = new JList(attrModel);
        attrList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //Listen for selection
        attrList.addListSelectionListener(new AttrListListener());
        
        //Put the list into a scroll pane.
        JScrollPane listScrollPane = new JScrollPane(attrList);

        JPanel listButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JPanel buttonGrid = new JPanel(new GridLayout(1,0,12,12));//rows, cols, hgap, vgap
        
            AbstractButton addButton = new JButton("Add");
    
        // Add prompts for a name and inserts a new attribute; Delete passes null so that the
        // current selection is the one removed.
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	addAttr();
            }
        });

            AbstractButton deleteButton = new JButton("Delete");
            
        // Null makes delAttr use the list's current selection as the target.
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	delAttr(null);
            }
        });

        buttonGrid.add(addButton);
        buttonGrid.add(deleteButton);
        listButtonPanel.add(buttonGrid, BorderLayout.EAST);
        
        JPanel attrPanel = new JPanel(new BorderLayout(20, 10));
        attrPanel.setBorder(BorderFactory.createTitledBorder("Attributes"));
        attrPanel.add(listScrollPane, BorderLayout.CENTER);
        attrPanel.add(listButtonPanel, BorderLayout.SOUTH);

        /* ----------------- preparing event list -------------------*/
        //Find the root node.
        root = m_document.getElementsByTagName("events").item(0);
        
        // The same lookup for the first "events" element; the event list repeats the attribute
        // list's layout and buttons.
        eventModel = new NodeListModel(root);
        //Create a list that allows one selection at a time.
        eventList = new JList(eventModel);
        eventList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //Listen for selection
        eventList.addListSelectionListener(new EventListListener());

        //Put the list into a scroll pane.
        JScrollPane eventListScrollPane = new JScrollPane(eventList);

        JPanel eventListButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JPanel eventButtonGrid = new JPanel(new GridLayout(1,0,12,12));//rows, cols, hgap, vgap
        
        AbstractButton addEventButton = new JButton("Add");
    
        addEventButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	addEvent();
            }
        });

        AbstractButton deleteEventButton = new JButton("Delete");
        deleteEventButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	delEvent(null);
            }
        });

        eventButtonGrid.add(addEventButton);
        eventButtonGrid.add(deleteEventButton);
    	eventListButtonPanel.add(eventButtonGrid, BorderLayout.EAST);
        
        JPanel eventListPanel = new JPanel(new BorderLayout(20, 10));
        eventListPanel.setBorder(BorderFactory.createTitledBorder("Events"));
        eventListPanel.add(eventListScrollPane, BorderLayout.CENTER);
        eventListPanel.add(eventListButtonPanel, BorderLayout.SOUTH);

        /* ----------------- creating panels for viewing/editing nodes -------------------*/
        m_NodeProvider = new NodeProvider();
        
        // Enter in the name field renames and then moves focus to the list. The resulting focus
        // loss calls renameAttr again with the same text, which returns early because the name
        // already matches.
        ActionListener attrActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Object source = event.getSource();
				if (source instanceof JTextField){
					renameAttr(((JTextField)source).getText());
					attrList.grabFocus();
				}
			}
        };
        
        // Renames when the name field loses focus, which covers edits left without pressing Enter.
        FocusListener attrFocusListener = new FocusListener(){
			public void focusGained(FocusEvent arg0) {
			}

			public void focusLost(FocusEvent event) {
				Object source = event.getSource();
				if (source instanceof JTextField){
					renameAttr(((JTextField)source).getText());
				}
			}
        };

        attr = new AttrPanel(m_NodeProvider, m_parent, attrFocusListener, attrActionListener);

        // Same Enter and focus-loss handling as for attributes, applied to the event panel and the
        // event list.
        ActionListener eventActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Object source = event.getSource();
				if (source instanceof JTextField){
					renameEvent(((JTextField)source).getText());
					eventList.grabFocus();
				}
			}
        };
        
        FocusListener eventFocusListener = new FocusListener(){
			public void focusGained(FocusEvent event) {
			}

			public void focusLost(FocusEvent event) {
				Object source = event.getSource();
				if (source instanceof JTextField){
					renameEvent(((JTextField)source).getText());
				}
			}
        };
        event = new EventPanel(m_NodeProvider, m_parent, eventFocusListener, eventActionListener);
        
		//  == Creating  Change listener
	    objectListener = new ChangeListener(){
			// Only the first change after the flag is cleared sends the "Change" message, so a
			// burst of edits produces one notification until setChangeStatus(false) is called.
			public void stateChanged(ChangeEvent event) {
				if (!changed){
					setChangeStatus(true);
					sendMsg(EVENT_MSG, MSG_EVENT, "Change");
				}
			}
	    };
	    
	    //  == Adding Change listener
	    attr.addChangeListener(objectListener);
	    // Both panels share one listener, so an edit in either one marks the whole document as
	    // changed.
	    event.addChangeListener(objectListener);

        /* ----------------- preparing main Log content Pane -------------------*/      
        listsPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, attrPanel, eventListPanel);
        // Pixel divider positions give the panes a starting size; init later replaces them with
        // proportions once the frame has a real size.
        listsPane.setDividerLocation(140);
        
        viewPane = new JPanel(new GridLayout());

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, listsPane, viewPane);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(180);

        //Display the panel
        setContentPane(new JScrollPane(splitPane));

        setSize(400,400);
        // Cascades frames by 20 pixels per openFrameCount on each axis; for example, a count of 3
        // places the frame at (60, 60).
        setLocation(xOffset*openFrameCount, yOffset*openFrameCount);
	}

	/**
	 * Blank and unchanged names are ignored. The node is removed and re-added so the
	 * model can place it under its new name. The re-add also reselects it and reloads the view.
	 */
	protected void renameAttr(String newName) {
    	// Blank input returns before any lookup, so clearing the field and leaving it keeps the
    	// old name.
    	if (newName == null || newName.trim().equals(""))
    		return;
    	
		// The field shows the panel's node; a click on the list has already moved the selection
		// when focus leaves the field.
		String oldName = attr.m_node.getAttributes().getNamedItem("name").getNodeValue();
		// A negative index means no list entry carries the old name, so nothing is renamed.
		int index = attrModel.contains(oldName, false);
		newName = newName.trim();
		if (index  < 0 || newName.equals(oldName))
			return;
		
		// A match at the same index is the entry being renamed, so it does not count as a
		// duplicate.
		int found = attrModel.contains(newName, true);
		if (!NameVerifier.verify(newName) || (found != -1 && found != index)){
			// Reloading the node puts the old name back into the field before the dialog appears.
			attr.loadNode(attr.m_node);
			JOptionPane.showMessageDialog(m_parent, "Illegal name or attribute already exists");
			return;
		}
		
		// Apart from the value of its "name" attribute, the DOM node keeps all its content and
		// children.
		Node node = (Node)attrModel.remove(index);
		NamedNodeMap attrs = node.getAttributes();
		Node nameNode = attrs.getNamedItem("name");
		nameNode.setNodeValue(newName);
		addAttr(node);
	}
	
	/**
	 * Event counterpart of renameAttr, with the same checks in the same order; on success the
	 * event is re-added through addEvent, which reselects it.
	 */
	protected void renameEvent(String newName) {
    	if (newName == null || newName.trim().equals(""))
    		return;

		// The field shows the panel's node; a click on the list has already moved the selection
		// when focus leaves the field.
		String oldName = event.m_node.getAttributes().getNamedItem("name").getNodeValue();
		int index = eventModel.contains(oldName, false);
		newName = newName.trim();
		if (index  < 0 || newName.equals(oldName))
			return;
		
		int found = eventModel.contains(newName, true);
		if (!NameVerifier.verify(newName) || (found != -1 && found != index)){
			event.loadNode(event.m_node);
			JOptionPane.showMessageDialog(m_parent, "Illegal name or event already exists");
			return;
		}
		
		Node node = (Node)eventModel.remove(index);
		NamedNodeMap attrs = node.getAttributes();
		Node nameNode = attrs.getNamedItem("name");
		nameNode.setNodeValue(newName);
		addEvent(node);
	}

    /**
     * Searches the list whose domain currently has a selection, checking attributes first, and
     * selects the match, which the list listener then loads into the view.
     */
    protected void goTo() {
    	// check for selectd domain
    	int domSelected = -1;
    	if (attrList.getSelectedIndex() >= 0)
    		domSelected = 0;
    	else if (eventList.getSelectedIndex() >= 0)
    		domSelected = 1;

    	// With no selection in either list there is no domain to search, so the search is refused
    	// with an error dialog.
    	if (domSelected == -1){
    		JOptionPane.showMessageDialog(m_parent, "Neither attribute nor event domain have been defined.", "Error",JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	
    	String name = JOptionPane.showInputDialog(m_parent, "Enter object name or starting substring");
    	if (name == null || name.trim().equals(""))
    		return;
    		
    	
    	int index = -1;
    	
    	if (domSelected == 0){
    		NodeListModel model = (NodeListModel) attrList.getModel();
    		index = model.find(name, true);
    		if (index == -1){
        		JOptionPane.showMessageDialog(m_parent, "Attribute not found", "Error",JOptionPane.ERROR_MESSAGE);
        		return;
    		}
    		// Selecting the match fires AttrListListener, which clears the event list and shows
    		// the found attribute.
    		attrList.setSelectedIndex(index);
    		return;
    	}

    	NodeListModel model = (NodeListModel) eventList.getModel();
		index = model.find(name, true);
		if (index == -1){
    		JOptionPane.showMessageDialog(m_parent, "Event not found", "Error",JOptionPane.ERROR_MESSAGE);
    		return;
		}
		eventList.setSelectedIndex(index);
	}

	/**
	 * The model returns the index where it placed the node. If that index is already selected,
	 * setSelectedIndex would not change the selection and no listener would run, so the view is
	 * reloaded here directly. An example is a renamed entry that the model places back at index 2
	 * while index 2 is selected.
	 */
	private void addAttr(Node attr) {
		int newIndex = attrModel.add(attr);
		// Clearing the event list first keeps only one list selected; the event listener ignores
		// the resulting empty selection.
		eventList.clearSelection();
		if (attrList.isSelectedIndex(newIndex)){
			this.attr.loadNode((Node)attrList.getSelectedValue());
	        viewPane.removeAll();
	        viewPane.add(this.attr.getPanel());
	        viewPane.validate();
	        viewPane.repaint();
		}
		else
			attrList.setSelectedIndex(newIndex);
	}

	/**
	 * Cancel or a blank entry ends quietly, while a full list, an illegal name or a name already
	 * in use shows a dialog instead.
	 */
	protected void addAttr(){
    	if (attrModel.getSize() >= MAX_ATTR_NUM){
        	JOptionPane.showMessageDialog(m_parent, "Number of attributes is limited to " + MAX_ATTR_NUM);
    		return;
    	}
    	
    	String name = JOptionPane.showInputDialog(m_parent, "Enter name for new attribute");
    	if (name == null || name.trim().equals(""))
    		return;

    	// check name correctness
    	name = name.trim();
    	// The name is trimmed before verification and the duplicate check, so " a1 " is stored as
    	// "a1".
    	if (!NameVerifier.verify(name)){
        	JOptionPane.showMessageDialog(m_parent, "Illegal name: only leters or digits are allowed");
        	return;
    	}
    	
    	// Check existance of attribute with this name
    	if (attrModel.contains(name, true) != -1){
        	JOptionPane.showMessageDialog(m_parent, "Attribute already exixts");
        	return;
    	}
    	
		// Built as an attribute element with name and type "int", holding a msg child with an
		// empty text node. The document's own factory is used, which DOM requires before a node
		// can be inserted into that document.
		Element attr = m_NodeProvider.getNewElem("attribute");
		attr.setAttribute("name", name);
		attr.setAttribute("type", "int");
		Element msg = m_NodeProvider.getNewElem("msg");
		msg.appendChild(m_NodeProvider.getNewText(""));
		attr.appendChild(msg);
		addAttr(attr);
    }

	/**
	 * Event counterpart of addAttr(Node): it clears the attribute selection, then either reloads
	 * the view for an already selected index or selects the new index so that EventListListener
	 * shows it.
	 */
	private void addEvent(Node event) {
		int newIndex = eventModel.add(event);
		attrList.clearSelection();
		if (eventList.isSelectedIndex(newIndex)){
			this.event.loadNode((Node)eventList.getSelectedValue());
	        viewPane.removeAll();
	        viewPane.add(this.event.getPanel());
	        viewPane.validate();
	        viewPane.repaint();
		}
		else
			eventList.setSelectedIndex(newIndex);
	}

   /**
    * Applies the same trim, legality and duplicate checks as addAttr(), but the number of events
    * is not capped.
    */
   protected void addEvent(){
    	String name = JOptionPane.showInputDialog(m_parent, "Enter name for new event");
    	if (name == null || name.trim().equals(""))
    		return;

    	// Check name correctness
    	name = name.trim();
    	if (!NameVerifier.verify(name)){
        	JOptionPane.showMessageDialog(m_parent, "Illegal name: only leters or digits are allowed");
        	return;
    	}
    	
    	// Check existance of event with this name
    	if (eventModel.contains(name, true) != -1){
        	JOptionPane.showMessageDialog(m_parent, "Envent already exists");
        	return;
    	}
    	
		// A new event starts with the first severity and first facility name from UamsLog, and
		// with empty eventattributes and eventmessages children for the panel to fill.
		Element event = m_NodeProvider.getNewElem("event");
		event.setAttribute("name", name);
		event.setAttribute("severity", UamsLog.getSeverityNames()[0]);
		event.setAttribute("facility", UamsLog.getFacilityNames()[0]);
		event.appendChild(m_NodeProvider.getNewElem("eventattributes"));
		event.appendChild(m_NodeProvider.getNewElem("eventmessages"));
		addEvent(event);
    }
	
	/** if event == null will try to delete currently selected event */
    protected void delEvent(String event){
    	// getSelectedIndex yields -1 when nothing is selected.
    	int index = -1;
    	if (event == null){
    		index = eventList.getSelectedIndex();
    	}
    	else{
	    	// An unknown name shows a message and leaves the model untouched.
	    	index = eventModel.contains(event, false);
	    	if (index == -1){
	    		JOptionPane.showMessageDialog(m_parent, "Event " + event + " not found");
	    		return;
	    	}
    	}
    	try{
    		eventModel.remove(index);
   			// The view is emptied first, so it stays blank when the last event is removed;
   			// otherwise the reselection below refills it.
   			viewPane.removeAll();
	        viewPane.validate();
	        viewPane.repaint();
    		// The next entry moves into the removed position and is selected; removing the last of
    		// 5 entries (index 4) wraps with 4 % 4 = 0 to the first one.
    		if (eventModel.getSize() > 0)
    			eventList.setSelectedIndex(index%eventModel.getSize());
		} catch (ArrayIndexOutOfBoundsException aioex) {//this exception happens after removing from empty model
    	}
   }

	/** if attr == null will try to delete currently selected Attribute */
    protected void delAttr(String attr){
    	// Mirrors delEvent: the selected index, or the index found by name, is removed, the view
    	// is cleared, and index modulo the new size is reselected.
    	int index = -1;
    	if (attr == null){
    		index = attrList.getSelectedIndex();
    	}
    	else{
	    	index = attrModel.contains(attr, false);
	    	if (index == -1){
	    		JOptionPane.showMessageDialog(m_parent, "Attribute " + attr + " not found");
	    		return;
	    	}
    	}
    	try{
    		attrModel.remove(index);
   			viewPane.removeAll();
	        viewPane.validate();
	        viewPane.repaint();
    		if (attrModel.getSize() > 0)
    			attrList.setSelectedIndex(index%attrModel.getSize());
		} catch (ArrayIndexOutOfBoundsException aioex) {//this exception happens after removing from empty model
    	}
    }
    
	/**
	 * Meant to run once the frame is visible. It splits the list pane in half and gives the lists
	 * 35% of the height, and selecting index 0 makes AttrListListener display the first attribute.
	 */
	public void init() {
        //Split panes may not be at their best size until we display them.
        listsPane.setDividerLocation(.5);
        splitPane.setDividerLocation(.35);
        //select first item of the attribute list
        if (attrList != null && attrList.getModel().getSize() > 0)
        	attrList.setSelectedIndex(0);
	}
	
	/**
	 * setClosed throws PropertyVetoException when a listener vetoes closing; the exception is
	 * swallowed so dispose still runs.
	 */
	public void close(){
		try {
			setClosed(true);
		} catch (Exception pve) {
		}
        dispose();
	}
	
	public void setListener(InternalMessanger listener){
		m_listener = listener;
	}
	
	public void sendMsg(int rec, int msg, String param){
		if (m_listener != null)
			m_listener.receiveMsg(rec, msg, param);
	}	
	
	/**
	 * Messages addressed to this frame are accepted and ignored.
	 */
	public void receiveMsg(int rec, int msg, String param){
	}

	/**
	 * Passing false re-arms the change listener so that the next panel edit sends "Change" again.
	 */
	void setChangeStatus(boolean changed){
		this.changed = changed;
	}
	
	/**
	 * Standalone launcher that parses the file named by the first argument and shows it in one
	 * internal frame on a desktop pane. A parse failure is printed and leaves document null, which
	 * the constructor rejects with IllegalArgumentException.
	 */
	public static void main(String[] args) {
		//... Create and set up the window.
        JFrame frame = new JFrame();

		Container desktop = new JDesktopPane();

		File file = new File(args[0]);
	    Document document = null;
		try{
		    document = EventBundleParser.parse(file, true);
		} catch(Exception ex){
			ex.printStackTrace();
		}

		// init is not called here, so the dividers keep their pixel positions and no attribute is
		// preselected.
		JComponent contentPane = new LogContent(document, file, frame);
		contentPane.setVisible(true);

		desktop.add(contentPane);
		
		frame.setContentPane(desktop);

		//Display the window.
		frame.pack();
		frame.setVisible(true);
	}

	// == Inner classes == 
	
    //Listens to the attribute list
    protected class AttrListListener implements ListSelectionListener {

        //Selection changed.
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                //The user is in the middle of changing the selection.
                return;
            }
            JList list = (JList)e.getSource();

            // An empty selection, such as the one produced when the event list's listener clears
            // this list, leaves the view as it is.
            if (!list.isSelectionEmpty()) {
            	// Keeps the two lists mutually exclusive, so after this runs only the attribute
            	// domain has a selection.
            	eventList.clearSelection();
	            attr.loadNode((Node)list.getSelectedValue());
		        viewPane.removeAll();
		        viewPane.add(attr.getPanel());
		        viewPane.validate();
		        viewPane.repaint();
            }
        }
    }
	
    //Listens to the event list
    protected class EventListListener implements ListSelectionListener {
        //Selection changed.
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                //The user is in the middle of changing the selection.
                return;
            }
            JList list = (JList)e.getSource();

            // Empty selections are ignored, including the one caused when the attribute side
            // clears this list.
            if (!list.isSelectionEmpty()) {
    			attrList.clearSelection();
            	event.loadNode((Node)list.getSelectedValue());
		        viewPane.removeAll();
		        viewPane.add(event.getPanel());
		        viewPane.validate();
		        viewPane.repaint();
            }
        }
    }

	/**
	 * Gives the editor panels access to this frame's attribute list and to node factories of
	 * m_document. Nodes made here belong to that document, so they can be inserted into it.
	 */
	class NodeProvider{
	
		/** returns array of Attributes "attribute"s in the attributes list*/
		Object[] getAttrList(){
			// Copies the current entries into a new array, so later list changes do not alter a
			// snapshot already returned.
			int size = attrModel.getSize();
			Object[] attrs = new Object[size];
			
			for(int i = 0; i < size; i++)
				attrs[i] = attrModel.getElementAt(i);
			return attrs;
		}
		
		Attr getNewAttr(String name){
			return m_document.createAttribute(name);
		}

		Element getNewElem(String name){
			return m_document.createElement(name);
		}

		Text getNewText(String name){
			return m_document.createTextNode(name);
		}
		
	}


}
