/*
 * Builds a Swing form that edits one attribute-description element of a DOM tree: its "name" and
 * "type" attributes and a description held as text inside the element's first child. loadNode
 * points the panel at an element and copies its values into the three fields. After that, picking
 * a type writes the "type" attribute at once, and leaving the description area writes its text
 * back; each then calls fireStateChanged so registered change listeners learn of the edit. The
 * name field only forwards its action and focus events to the listeners given to the constructor.
 * Callers place the form by adding getPanel's result to their own container.
 */
package mellano.uamsimpl.tools.log.edit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AttrPanel extends ChangeListenerList
{
	/**
	 * Choices for the type combo, in display order. loadNode selects the element's "type" value
	 * among them; because the combo is not editable, a value not in this list leaves the current
	 * selection unchanged.
	 */
	public final String[] types = {
		"char","byte","short","int","long","float","double","string",
		"bool","object","char_array","byte_array","short_array",
		"int_array","long_array","float_array","double_array",
		"string_array","bool_array","object_array" };
	
	/**
	 * Outer container returned by getPanel; the AttrPanel object itself is not a component.
	 */
	JPanel mainPanel;
	/**
	 * Element being edited. It is null until loadNode runs, and both write-back listeners
	 * dereference it, so loadNode must come before any user edit.
	 */
	Node m_node;
	LogContent.NodeProvider m_NodeProvider;

	/**
	 * Holds the last name read by loadNode; the initial value is replaced on the first load.
	 */
	private String attrName = "name";
	Frame m_parent;

	private JTextField nameField;
	
	private JComboBox typeComboBox;
	
	private JTextArea msgArea;

	/** True while loadNode fills the fields, so the type combo writes nothing back. */
	private boolean m_loading = false;

	public AttrPanel( LogContent.NodeProvider newNodeProv, Frame parent,
	                  FocusListener focusLsn, ActionListener actionLsn )
	{
		
		m_NodeProvider = newNodeProv;
		m_parent = parent;

		JPanel attrP = new JPanel( new BorderLayout(10,10) );
		attrP.setBorder( BorderFactory.createTitledBorder( "Attribute") );

		JPanel p1 = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		// One constraints object is reused for every cell. setConstraints stores a copy, so later
		// changes to gridx, gridy and insets affect only components added after them.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		p1.setLayout( gridbag );
		p1.setBorder(BorderFactory.createEmptyBorder( 12, 12, 12, 12 ));

		JLabel l = new JLabel("Name",SwingConstants.LEFT);
		l.setPreferredSize( new Dimension( 100, 20) );
		c.gridx = 0;
		c.gridy = 0;
		gridbag.setConstraints( l, c );
		p1.add( l );

		nameField = new JTextField();
		nameField.setEditable( true );
		nameField.addActionListener( actionLsn );
		nameField.addFocusListener( focusLsn );
		nameField.setPreferredSize( new Dimension( 200, 20) );
		c.gridx = 1;
		c.gridy = 0;
		// Inputs in column 1 get a 12-pixel left gap, while labels in later rows get a 12-pixel
		// top gap instead.
		c.insets = new Insets( 0, 12, 0, 0);
		gridbag.setConstraints( nameField, c );
		p1.add( nameField );

		l = new JLabel("Type",SwingConstants.LEFT);
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets( 12, 0, 0, 0);
		gridbag.setConstraints( l, c );
		p1.add( l );
		
		typeComboBox = new JComboBox( types );
		// setSelectedItem in loadNode also fires an action event; it is ignored while loading.
		typeComboBox.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				if( m_loading ) return;
				// Writes straight into the existing "type" attribute node, so the element must
				// already carry one.
				m_node.getAttributes().getNamedItem("type").setNodeValue((String)typeComboBox.getSelectedItem());
				fireStateChanged();
			}
		});		
		c.gridx = 1;
		c.gridy = 1;
		c.insets = new Insets( 12, 12, 0, 0 );
		gridbag.setConstraints( typeComboBox, c );
		p1.add( typeComboBox );
		

		l = new JLabel("Description",SwingConstants.LEFT);
		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets( 12, 0, 0, 0 );
		gridbag.setConstraints( l, c );
		p1.add( l );
		
	
		msgArea = new JTextArea( "\n\n\n" );
		msgArea.addFocusListener( new FocusListener(){
			public void focusGained( FocusEvent e ){}
			public void focusLost( FocusEvent e )
			{
				String s = msgArea.getText();
				m_node.getAttributes();
				// The description lives as the first child's own first child. If that child is
				// still empty, a new text node from the node provider is appended, so the next
				// loadNode finds the text there.
				Node fc = m_node.getFirstChild();
				if( fc.hasChildNodes() ) 
					fc.getFirstChild().setNodeValue(s);
				else
				{
					fc.appendChild( m_NodeProvider.getNewText( s ));
				}
				fireStateChanged();
			}
		});
		msgArea.setRows( 4 );
		msgArea.setColumns( 16 );

		JScrollPane sp1 = new JScrollPane( msgArea );
		c.gridx = 1;
		c.gridy = 2;
		c.insets = new Insets( 12, 12, 0, 0 );
		gridbag.setConstraints( sp1, c );
		p1.add( sp1 );

		JPanel pParams = new JPanel( new BorderLayout(10,10) );
		pParams.add( p1, BorderLayout.NORTH );
		
		JPanel p2 = new JPanel( new BorderLayout(10,10) );
		p2.setBorder( BorderFactory.createEmptyBorder(10,10,10,10));
		p2.add( pParams, BorderLayout.WEST );
		attrP.add( p2, BorderLayout.WEST );

		mainPanel = new JPanel( new BorderLayout(10,10) );
		mainPanel.setBorder( BorderFactory.createEmptyBorder(10,10,10,10));
		mainPanel.add( attrP, BorderLayout.CENTER );
	}

	public JPanel getPanel()
	{
		return mainPanel;
	}

	public void loadNode( Node node )
	{
		m_node = node;
		NamedNodeMap nodeMap = m_node.getAttributes();
		Node nn = nodeMap.getNamedItem("name");
		attrName = nn.getNodeValue();
		nameField.setText( attrName );
		nn = nodeMap.getNamedItem("type");
		String type = nn.getNodeValue();
		m_loading = true;
		// The finally block clears the flag even if selection throws, so later user picks still
		// write back.
		try {
			typeComboBox.setSelectedItem(type);
		} finally {
			m_loading = false;
		}
		nn = m_node.getFirstChild();
		String msgText = "";
		// An empty first child yields an empty description, matching the append branch in the
		// description listener.
		if( nn.hasChildNodes() )
		{
			nn = nn.getFirstChild();
			msgText = nn.getNodeValue();
		}
		msgArea.setText( msgText );
	}
	
	public void reset()
	{
	}
	
}
