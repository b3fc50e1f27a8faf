/*
 * A Swing desktop editor that keeps several XML event-bundle documents open at once as internal
 * frames, reading them with EventBundleParser and writing them back to disk. The menu bar, the
 * tool bar and each document frame send commands to receiveMsg, which dispatches to the create,
 * open, close, save, find and add/delete operations. The changedFrames count tracks how many
 * frames hold unsaved edits. That count, together with the number of open frames, decides when
 * commands on the menu bar and tool bar are enabled or disabled. The directory of the last opened
 * file is stored in a properties file and reused as the file chooser's starting directory.
 */
package mellano.uamsimpl.tools.log.edit;

import mellano.uamsimpl.tools.log.compiler.EventBundleParser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileFilter;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The operations of editor are
 *  - create document (file is specified at saving time)
 *  - open document (i.e. file)
 *  - closes opened document (and frame where it lies)
 *  - on closing asks is changed, saves & destroys then
 *  - saves document (asks for a file if none is set)
 *  - save all
 *  - builds "go to" dialog 
 *  - adds/deletes attribute in/from event type data "attr"
 *  - adds/deletes events in current logevent bundle
 *  - exit from application
 */
public class EventBundleEditor extends JFrame implements InternalMessanger{
	/** the registered listener */
	private InternalMessanger m_listener = null;
	/** default name */
	protected final String DefaultFileName = "Untitled.xml";

	/**
	 * A relative name, so it resolves against the process working directory. It is read once in
	 * the constructor and rewritten after each approved open dialog.
	 */
	private static final String PROPERTIES_FILE = "EventBundleEditor.properties";
	/**
	 * Key holding the parent directory of the most recently opened file.
	 */
	private static final String XML_DIRECTORY_PROPERTY = "XML_DIRECTORY_PROPERTY";

	/** margins of the main window */
	private static final int border = 80;
	/** number of open frames with changed documents */
	private int changedFrames = 0;
	
	/** vector of open documents */
	private Vector frames;

	private LogMenuBar menubar;
	private LogToolBar toolbar;
	private JDesktopPane desktop;
	private JFileChooser filechooser;
	/**
	 * Filled from PROPERTIES_FILE at construction; a missing or unreadable file leaves it empty,
	 * and the chooser then starts in its default directory.
	 */
	private Properties properties = new Properties();

	public EventBundleEditor() 
	{
		super("LogEventBundle Editor");
		// Any I/O failure while loading settings is ignored, so the editor still starts without
		// them.
		try {
 			FileInputStream in = new FileInputStream(PROPERTIES_FILE);
 			try { properties.load(in); } finally { in.close(); }
		} catch (IOException e) {
		}
		
		frames = new Vector();
		
		// Make the big window be indented 80 pixels from each edge
		// of the screen.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// For example, a 1920x1080 screen gives bounds (80, 80, 1760, 920).
		setBounds(border, border, dim.width - 2 * border, dim.height - 2 * border);
			
		// Exit when the window is closed
		addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
					// Closing the main window goes through exit, so unsaved documents trigger the
					// save prompt before the process ends.
					exit(0);
				}
      		});

		desktop = new JDesktopPane();
		JPanel contentPane = new JPanel(new BorderLayout());
		// Set up the menubar and toolbar
		menubar = new LogMenuBar();
		// Menu and tool bar commands come back to this editor through receiveMsg, and the editor
		// answers with ENABLE/DISABLE messages.
		menubar.setListener( this );
		setJMenuBar(menubar.createMenu());

		toolbar = new LogToolBar();
		toolbar.setListener( this );
		contentPane.add(toolbar.createToolBar(), BorderLayout.NORTH);
		contentPane.add(desktop, BorderLayout.CENTER);
		setContentPane(contentPane);

		// Frames are dragged as an outline instead of being repainted continuously.
		desktop.putClientProperty("JDesktopPane.dragMode", "outline");
		File dir = null;
		String fileName = properties.getProperty(XML_DIRECTORY_PROPERTY);
		if (fileName != null) {
			dir = new File(fileName);
		}
		// Falls back to the default directory when the property is absent, or when the stored path
		// no longer exists or is not a directory.
		if (dir == null || ! dir.exists() || ! dir.isDirectory()) {
			filechooser = new JFileChooser();
		} else {
			filechooser = new JFileChooser(dir);	
		}
		filechooser.addChoosableFileFilter(new FileFilter() 
			{
				/* Accepts directories and *.xml files */
				public boolean accept(File f) {
					if ( f.isDirectory() ) return true;
					String extension = null;
					String fulleName = f.getName();
					int s = fulleName.lastIndexOf('.');

					// s > 0 rejects names that start with the dot, and s < length - 1 rejects a
					// trailing dot. "Bundle.XML" gives s = 6 and extension "xml", so it is
					// accepted; ".xml" gives s = 0 and is rejected.
					if (s > 0 && s < fulleName.length() - 1) 
					{
						extension = fulleName.substring(s + 1).toLowerCase();
					}
					if ((extension != null) && extension.equals("xml")) 
					{
						return true;
					}
					return false;
				}
				public String getDescription()
				{
					return "*.xml";
				}
			}
		);
	} // constructor
	
	protected void exit(int status) 
	{
		// Answering No, or saving with errors, still reaches System.exit, so unsaved changes are
		// then discarded.
		if (changedFrames > 0) 
		{
			int n = JOptionPane.showConfirmDialog(this, "Do you want to save changes?",
				"Closing document", JOptionPane.YES_NO_OPTION);
			if (n == JOptionPane.YES_OPTION) 
			{
				saveAllFrames();
			}
		}
		System.exit(status);
	} // exit

	protected void addFrame(LogContent frame) 
	{
		if (frame == null) { return;	}  // wrong frame
		desktop.add(frame);
		frames.addElement(frame);
		frame.setListener(this);
		// A list size of exactly 1 means this is the first open document, so the document-level
		// commands become usable.
		if (frames.size() == 1) 
		{
			menubar.receiveMsg(COMMAND_MSG, MSG_CLOSE, "ENABLE");
			menubar.receiveMsg(COMMAND_MSG, MSG_FIND, "ENABLE");
			menubar.receiveMsg(COMMAND_MSG, MSG_ATTR, "ENABLE");
			menubar.receiveMsg(COMMAND_MSG, MSG_EVNT, "ENABLE");
			toolbar.receiveMsg(COMMAND_MSG, MSG_CLOSE, "ENABLE");
			toolbar.receiveMsg(COMMAND_MSG, MSG_FIND, "ENABLE");
		}
		// Save commands are only enabled when the count moves from zero. Callers that count a new
		// changed frame must increment changedFrames after this call.
		if (frame.changed && changedFrames == 0) 
		{
			menubar.receiveMsg(COMMAND_MSG, MSG_SAVE, "ENABLE");
			menubar.receiveMsg(COMMAND_MSG, MSG_SAVE_ALL, "ENABLE");
			toolbar.receiveMsg(COMMAND_MSG, MSG_SAVE, "ENABLE");
			toolbar.receiveMsg(COMMAND_MSG, MSG_SAVE_ALL, "ENABLE");
		}
	} // addFrame

	/**
	 * Returns false for an index outside the list, or when a frame the user chose to save is still
	 * unsaved. A frame the user declines to save leaves
	 * the changed count here; a saved one leaves it inside saveFrame.
	 */
	protected boolean closeFrame(int n) 
	{
		if (n < 0 || n >= frames.size()) { return false; }
		LogContent frame = (LogContent)frames.elementAt(n);
		if ( frame.changed ) 
		{
			int result = JOptionPane.showConfirmDialog(this, 
				"Do you want to save changes?", "Closing document", 
				JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION) 
			{
				saveFrame(frame);
				// A cancelled save dialog or a failed write leaves the frame changed, so the close
				// is abandoned and the frame stays listed.
				if (frame.changed) { return false; }
			} 
			else 
			{
				changedFrames --;
			}
		} 
		// Only removes the frame from the list. The caller disposes of the internal frame itself.
		frames.removeElementAt(n);
		if (frames.size() == 0) 
		{
			menubar.receiveMsg(COMMAND_MSG, MSG_CLOSE, "DISABLE");
			menubar.receiveMsg(COMMAND_MSG, MSG_FIND, "DISABLE");
			menubar.receiveMsg(COMMAND_MSG, MSG_ATTR, "DISABLE");
			menubar.receiveMsg(COMMAND_MSG, MSG_EVNT, "DISABLE");
			toolbar.receiveMsg(COMMAND_MSG, MSG_CLOSE, "DISABLE");
			toolbar.receiveMsg(COMMAND_MSG, MSG_FIND, "DISABLE");
		}
		if (changedFrames == 0) 
		{
			menubar.receiveMsg(COMMAND_MSG, MSG_SAVE, "DISABLE");
			menubar.receiveMsg(COMMAND_MSG, MSG_SAVE_ALL, "DISABLE");
			toolbar.receiveMsg(COMMAND_MSG, MSG_SAVE, "DISABLE");
			toolbar.receiveMsg(COMMAND_MSG, MSG_SAVE_ALL, "DISABLE");
		}
		return true;
	} // closeFrame

	protected void createFrame()	
	{
		try 
		{
			// No file is attached, so the first save asks for one.
			LogContent frame = new LogContent( createEmptyDocument(), null, this );
			// The close button must not dispose of the frame directly; closing goes through
			// closeFrame(), which can prompt and refuse.
			frame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
			frame.addInternalFrameListener(new InternalFrameListener() {
					public void internalFrameClosing( InternalFrameEvent ife ){
						// closeFrame() acts on whichever frame is currently selected.
						closeFrame();
					}
					public void internalFrameActivated( InternalFrameEvent ife ){}
					public void internalFrameClosed( InternalFrameEvent ife ){}
					public void internalFrameDeactivated( InternalFrameEvent ife ){}
					public void internalFrameDeiconified( InternalFrameEvent ife ){}
					public void internalFrameIconified( InternalFrameEvent ife ){}
					public void internalFrameOpened( InternalFrameEvent ife ){}
			});
			// A fresh document has never been saved, so it starts out counted as changed.
			frame.setChangeStatus(true);
			frame.setVisible(true);
			addFrame(frame);
			// The increment comes after addFrame, so addFrame still sees zero and enables the save
			// commands for this first changed frame.
			changedFrames ++;
			try 
			{
				// If maximizing or selecting is vetoed, the frame keeps its default size and
				// selection state.
				frame.setMaximum(true);
        	       	frame.setSelected(true);
			} 
	               catch (PropertyVetoException e) {}
			frame.init();
		} 
		catch (IllegalArgumentException e) {}
	} // createFrame

	protected Document createDocument(File file) 
	{
		// A null or nonexistent file yields an empty document instead of an error.
		if (file != null && file.exists())
		{
			Document doc = null;
			try 
			{
				doc = EventBundleParser.parse( file, true ); 
			} 
			catch ( SAXException sex ) 
			{
				// The parse message can be long, so it is shown in a wrapped, read-only,
				// scrollable text area.
				JTextArea errArea = new JTextArea();
				errArea.setColumns(6);
				errArea.setRows(10);
				errArea.setLineWrap( true );
				errArea.setWrapStyleWord( true );
				errArea.setText(sex.getMessage());
				errArea.setEditable(false);
				JScrollPane pane = new JScrollPane( errArea );
				JOptionPane.showMessageDialog( 
					desktop, pane, "Error",	JOptionPane.ERROR_MESSAGE);
				return null;
			}
			// A null result without a SAXException is reported as a parser configuration or I/O
			// problem; returning null makes openFrame stop.
			if ( doc == null ) {
				JOptionPane.showMessageDialog( desktop, 
				 "Parser configuration or I/O error", 
				 "Error",	JOptionPane.ERROR_MESSAGE);
				return null;
			}
			return doc;
		} else {
			return createEmptyDocument();
		}
	}

	protected Document createEmptyDocument() 
	{
		return EventBundleParser.buildDom();
	}

	// Implementation of the InternalMessanger interface

	// only one listener allowed
	public void setListener( InternalMessanger m_listener ) {
		// Replaces any earlier listener.
		this.m_listener = m_listener;
	}

	public void sendMsg( int target, int action, String object ) {
		// With no listener registered, messages are dropped.
		if ( m_listener != null )
			m_listener.receiveMsg( target, action, object );
	}
	
	// handles only messages addressed to target 0
	public void receiveMsg( int target, int action, String object ) {
		// Messages for any other target are ignored.
		if ( target != EVENT_MSG ) return;
		switch( action )  
		{
		case MSG_EXIT:
			exit(0);
			break;
		case MSG_NEW:
			createFrame();
			break;
		case MSG_OPEN:
			openFrame();
			break;
		case MSG_CLOSE:
			closeFrame();
			break;
		case MSG_FIND:
			goTo();
			break;
		case MSG_SAVE:
			saveFrame();
			break;
		case MSG_SAVE_ALL:
			saveAllFrames();
			break;
		case MSG_EVENT:
			// A frame reports that it has become changed. Only the transition to one changed frame
			// enables the save commands.
			changedFrames ++;
			if (changedFrames == 1) 
			{
				menubar.receiveMsg(COMMAND_MSG, MSG_SAVE, "ENABLE");
				menubar.receiveMsg(COMMAND_MSG, MSG_SAVE_ALL, "ENABLE");
				toolbar.receiveMsg(COMMAND_MSG, MSG_SAVE, "ENABLE");
				toolbar.receiveMsg(COMMAND_MSG, MSG_SAVE_ALL, "ENABLE");
			}
			break;
		case MSG_ADD:
			// object must be non-null here; strings other than "Event" and "Attribute" do nothing.
			if ( object.equals("Event") ) addEvent();
			else if ( object.equals("Attribute") ) addAttr();
			break;
		case MSG_DEL:
			if ( object.equals("Event") ) delEvent();
			else if ( object.equals("Attribute") ) delAttr();
			break;
		} // switch
	} // receiveMsg

	protected void openFrame() 
	{
		int returnVal = filechooser.showOpenDialog(desktop);
		if(returnVal == JFileChooser.APPROVE_OPTION) 
		{
			File file = filechooser.getSelectedFile();
			try {
				// The directory is remembered before parsing, so it is kept even if the file later
				// fails to parse. Store failures are ignored.
				properties.setProperty(XML_DIRECTORY_PROPERTY, file.getParent());
	 			FileOutputStream out = new FileOutputStream(PROPERTIES_FILE);
	 			try { properties.store(out, null); } finally { out.close(); }
			} catch (IOException e) {
			}
			Document doc = createDocument( file );
			if (doc == null) { return; }
			try 
			{
				// The frame keeps its source file, so saving writes back to it without asking. An
				// opened document is not marked changed, so changedFrames is left alone.
				LogContent frame = new LogContent(doc, file, this);
				frame.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
				frame.addInternalFrameListener(new InternalFrameListener() {
						public void internalFrameClosing( InternalFrameEvent ife ){
							closeFrame();
						}
						public void internalFrameActivated( InternalFrameEvent ife ){}
						public void internalFrameClosed( InternalFrameEvent ife ){}
						public void internalFrameDeactivated( InternalFrameEvent ife ){}
						public void internalFrameDeiconified( InternalFrameEvent ife ){}
						public void internalFrameIconified( InternalFrameEvent ife ){}
						public void internalFrameOpened( InternalFrameEvent ife ){}
				});
				frame.setVisible(true);
				addFrame(frame);
				try {
					frame.setMaximum(true);
					frame.setSelected(true);
				} 
				catch (PropertyVetoException e) {}
				frame.init();
			} 
			catch (IllegalArgumentException e) {}
		} 
	} // openFrame

	protected void closeFrame() 
	{
		// Only the first selected frame is handled; if no frame is selected nothing happens.
		for(int i=0; i < frames.size(); i++) 
		{
			LogContent frame = (LogContent)frames.elementAt(i);
			if(frame.isSelected()) 
			{
				if (closeFrame(i)) 
				{
					// The frame is disposed of only after closeFrame(i) has agreed and removed it
					// from the list.
					frame.close();
				}
				break;
			}
		}
	} // closeFrame

	protected void goTo() 
	{
		LogContent frame = getSelectedFrame();
		// Iconified frames are skipped.
		if(frame != null && ! frame.isIcon()) 
		{
			frame.goTo();
		}
	} // goTo

	protected void addAttr() 
	{
		LogContent frame = getSelectedFrame();
		if(frame != null && ! frame.isIcon()) 
		{
			frame.addAttr();
		}
	} // addAttr

	protected void addEvent() 
	{
		LogContent frame = getSelectedFrame();
		if(frame != null && ! frame.isIcon()) 
		{
			frame.addEvent();
		}
	} // addEvent

	protected void delAttr() 
	{
		LogContent frame = getSelectedFrame();
		if(frame != null) 
		{
			String attrName = JOptionPane.showInputDialog( desktop, 
			  "Enter attribute name to delete" ); 
			// Cancelling the dialog (null) or entering only whitespace aborts the deletion.
			if ( attrName == null || attrName.trim().equals("") ) return;
			frame.delAttr(attrName);
		}
	} // delAttr

	protected void delEvent() 
	{
		LogContent frame = getSelectedFrame();
		if(frame != null && ! frame.isIcon()) 
		{
			String eventName = JOptionPane.showInputDialog( desktop, 
			  "Enter event name to delete" ); 
			if ( eventName == null || eventName.trim().equals("") ) return;
			frame.delEvent(eventName);
		}
	} // delEvent

	protected LogContent getSelectedFrame() 
	{
		// Returns the first selected frame in list order, or null when none is selected.
		for ( int i=0;i < frames.size(); i++) 
		{
			LogContent frame = (LogContent)frames.elementAt(i);
			if (frame.isSelected()) 
			{
				return frame;
			}
		}
		return null;
	} // LogContent getSelectedFrame()


	protected void saveFrame() 
	{
		// Saves only the selected frame; other changed frames stay unsaved.
		for ( int i=0;i < frames.size(); i++) 
		{
			LogContent frame = (LogContent)frames.elementAt(i);
			if (frame.isSelected()) 
			{
				saveFrame(frame);
				break;
			}
		}
	} // saveFrame

	protected void saveAllFrames() 
	{
		if (frames == null) { return; }
		for ( int i=0; i < frames.size(); i++) 
		{
			saveFrame((LogContent)frames.elementAt(i));
		}
		// After trying every frame, a non-zero count means at least one frame is still unsaved,
		// whether its write failed or its save dialog was cancelled.
		if (changedFrames != 0) 
		{
			JOptionPane.showMessageDialog( 
				desktop, 
				"Error while saving one of the files", "Error", 
				JOptionPane.ERROR_MESSAGE);
		}
	} // saveAllFrames

	protected void saveFrame(LogContent frame) 
	{
		// Unchanged frames return early, so a frame can never lower changedFrames twice.
		if (!frame.changed) { return; }
		File file = frame.m_file;
		// An untitled frame needs a target file. Cancelling the dialog or choosing a directory
		// returns with the frame still changed.
		if (file == null) 
		{
			int returnVal = filechooser.showSaveDialog(desktop);
			if(returnVal != JFileChooser.APPROVE_OPTION) 
			{
				return;
			}
			file = filechooser.getSelectedFile();
			if ( file == null || file.isDirectory() )	return;
		}
		Document doc = frame.m_document;
		try 
		{ 
			EventBundleParser.writeDom( doc, file ); 
			// The frame is marked unchanged only after writeDom returns; every caught failure
			// shows a dialog and leaves the flag set.
			frame.setChangeStatus( false );
		} 
		catch ( TransformerException tex ) 
		{
			JOptionPane.showMessageDialog( 
				desktop, "Write error occured: " + tex.getMessage(), "Error", 
				JOptionPane.ERROR_MESSAGE);
		} 
		catch ( IllegalArgumentException aex ) 
		{
			JOptionPane.showMessageDialog( 
				desktop, "Illegal Agrument: " + aex.getMessage(), "Error", 
				JOptionPane.ERROR_MESSAGE);
		} 
		catch ( IOException ioex ) 
		{
			JOptionPane.showMessageDialog( 
				desktop, "IO error occured: " + ioex.getMessage(), "Error", 
				JOptionPane.ERROR_MESSAGE);
		}
		// The count drops only on a successful write, which keeps changedFrames equal to the
		// number of frames still marked changed.
		if (frame.changed) { return; }
		changedFrames --;
		if (changedFrames == 0) 
		{
			menubar.receiveMsg(COMMAND_MSG, MSG_SAVE, "DISABLE");
			menubar.receiveMsg(COMMAND_MSG, MSG_SAVE_ALL, "DISABLE");
			toolbar.receiveMsg(COMMAND_MSG, MSG_SAVE, "DISABLE");
			toolbar.receiveMsg(COMMAND_MSG, MSG_SAVE_ALL, "DISABLE");
		}
	} // saveFrame

    public static void main(String[] args) 
    {
		// The editor starts with an empty desktop; documents are added through the New and Open
		// commands.
		EventBundleEditor frame = new EventBundleEditor();
		frame.setVisible(true);
    } // main
}
