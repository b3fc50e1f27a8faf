/*
 * Handles the close button of a dialog window by hiding and disposing it, re-enabling and raising
 * its parent frame, and setting the shared MyDialog.result to -1.
 */
package mellano.uamsimpl.tools.log.edit;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

class DialogCloseListener extends WindowAdapter {
	private final JFrame dialog;
	private final Frame parent;
	DialogCloseListener(JFrame dialog, Frame parent) {
	  this.dialog = dialog;
	  this.parent = parent;
	}
	public void windowClosing(WindowEvent we){
	  dialog.setVisible(false);
	  dialog.dispose();
	  parent.setEnabled(true);
	  parent.toFront();
	  MyDialog.result=-1;  //user clicked on window's closing button;
	}
}
