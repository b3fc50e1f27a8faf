/*
 * Shows a modal dialog around a `JOptionPane` whose message is the given component array, and
 * reports how it ended. Closing the window gives `CANCEL_OPTION`, and Enter in any text field
 * gives `OK_OPTION`. Otherwise the pane's selected value is returned. Two static flags carry the
 * result from the listeners back to the caller and are reset on each call, so only one call can be
 * in progress at a time.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/*
     Getting input from user.
 */
public class WInputDialog {

     /**
      * Set by the Enter listener and the window listener, then read after the modal dialog
      * returns.
      */
     static boolean actionPerformed = false;
     static boolean windowClosed=false;


     static int showOptionDialog(String title,
                                     Frame parentFrame,
                                     Component parentComponent,
                                     final Object[] options,
                                     int messageType,
                                     int optionType
                                    ) {

	 // Reset so a result from an earlier call cannot leak into this one.
	 actionPerformed = false;
	 windowClosed=false;
         final JOptionPane optionPane = new JOptionPane(options,
	 messageType,
	 optionType);

	 // Modal: `setVisible(true)` below blocks until a listener hides the dialog.
	 final JDialog dialog = new JDialog(parentFrame, title, true);
	 // Enter in a text field closes the dialog as OK
	 final ActionListener enterListener = new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                        WInputDialog.actionPerformed = true;
                        dialog.setVisible(false);
                      }
                };
	 // Each text field gets the same Enter listener, which is removed again after the dialog
	 // closes.
	 for(int i=0; i<options.length; i++)
          if(options[i] instanceof JTextField) {
	      ((JTextField)options[i]).addActionListener(enterListener);
          }

	 dialog.setContentPane(optionPane);

          // Closing is handled by the listener below, which records the close before hiding the
          // dialog.
          dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	 dialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                 windowClosed = true;
                 dialog.setVisible(false);
               }
         });

         // A button press sets the pane's value and hides the dialog. The visibility check ignores
         // property changes made while the dialog is not showing.
         optionPane.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
                 String prop = e.getPropertyName();
                 if (dialog.isVisible()
                       && (e.getSource() == optionPane)
                       && (prop.equals(JOptionPane.VALUE_PROPERTY) ||
                           prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))){
                     dialog.setVisible(false);
                 }
            }
         });

         dialog.pack();
         dialog.setLocationRelativeTo(parentComponent);

	 // Gives focus to the first text field or combo box in array order, whichever comes first.
	 for(int i=0; i<options.length; i++)
          if(options[i] instanceof JTextField) {
	        ((JTextField)options[i]).requestFocus();
	        break;
	  }
	  else
	   if(options[i] instanceof JComboBox) {
	       ((JComboBox)options[i]).requestFocus();
	       break;
	   }

         dialog.setVisible(true);

	 // Removes the listener so that fields reused in later calls do not collect duplicate
	 // listeners.
	 for(int i=0; i<options.length; i++)
          if(options[i] instanceof JTextField)
	      ((JTextField)options[i]).removeActionListener(enterListener);
         dialog.dispose();

         // A window close takes priority, then Enter; otherwise the pane's value is returned, such
         // as `OK_OPTION` after the Ok button is clicked.
         if(windowClosed)
             return JOptionPane.CANCEL_OPTION;
         else
             return (actionPerformed)?JOptionPane.OK_OPTION:((Integer)optionPane.getValue()).intValue();
     }
}
