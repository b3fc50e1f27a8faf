/*
 * Shows a modal dialog around a JOptionPane built from the given message parts and returns how it
 * was closed. Closing the window gives CANCEL_OPTION, pressing Enter in any JTextField part gives
 * OK_OPTION, and otherwise the option pane's chosen value is returned. Static flags carry the
 * outcome from the listeners back to the caller and are cleared at the start of each call. main
 * opens a small frame that shows a combo-box dialog from its menu.
 */
package mellano.uamsimpl.tools.log.edit;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class InputDialog {

  /**
   * These flags are set by listeners while the dialog is up and read once the modal setVisible
   * call returns.
   */
  static boolean actionPerformed;
  static boolean windowClosed;

  static int showOptionDialog(
      String title,
      Frame owner,
      Component parentComponent,
      Object[] message,
      int messageType,
      int optionType) {

    actionPerformed = false;
    windowClosed = false;

    JOptionPane optionPane =
      new JOptionPane(message, messageType, optionType);
    final JDialog dialog =
      new JDialog(owner, title, true);

    // Enter in a text field counts as accepting the dialog, so the field's action listener records
    // it and hides the dialog.
    for (int i = 0; i < message.length; i++) {
      if (message[i] instanceof JTextField) {
        ((JTextField) message[i]).addActionListener(
            new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            InputDialog.actionPerformed = true;
            dialog.setVisible(false);
          }
        });
      }
    }

    dialog.setContentPane(optionPane);
    // With the default close disabled, closing the window goes through windowClosing, which
    // records a cancel before the dialog is hidden.
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        InputDialog.windowClosed = true;
        dialog.setVisible(false);
      }
    });

    optionPane.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        // A button press sets the pane's value property, and hiding the dialog lets
        // showOptionDialog return. The isVisible check ignores property changes made while the
        // dialog is hidden.
        if (dialog.isVisible() &&
            (e.getSource() == optionPane) &&
            (prop.equals(JOptionPane.VALUE_PROPERTY) ||
             prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
          dialog.setVisible(false);
        }
      }
    });

    dialog.pack();
    dialog.setLocationRelativeTo(parentComponent);

    // Focus goes to the first text field or combo box in message order. In EventPanel's message
    // dialog, for example, the locale list sits inside a scroll pane, so the text field receives
    // focus.
    for (int i = 0; i < message.length; i++) {
      if (message[i] instanceof JTextField) {
        ((JTextField) message[i]).requestFocus();
        break;
      }
      if (message[i] instanceof JComboBox) {
        ((JComboBox) message[i]).requestFocus();
        break;
      }
    }

    dialog.setVisible(true);
    dialog.dispose();
    // The checks run in order: window close first, then Enter in a field, then the button value.
    // That value is cast to Integer, which is what a button press stores.
    if (windowClosed) {
      return JOptionPane.CANCEL_OPTION;
    }
    else if (actionPerformed) {
      return JOptionPane.OK_OPTION;
    }
    else {
      return ((Integer) optionPane.getValue()).intValue();
    }
  }

  public static void main(String[] s) {
    final JFrame frame = new JFrame();
    JMenuBar jmb = new JMenuBar();
    JMenu menuDialog = new JMenu("Dialog");
    menuDialog.setMnemonic(KeyEvent.VK_D);

    JMenuItem miNew = new JMenuItem("New");
    miNew.setMnemonic(KeyEvent.VK_N);
    miNew.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String[] items = {"1","2","3","4","5"};
        JComboBox cbb = new JComboBox(items);
        Object[] inputPanel = new Object[]{
             "This is combobox",
             cbb
         };
        InputDialog.showOptionDialog(
            "Test", frame,
            frame,
            inputPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
      }
    });
    menuDialog.add(miNew);

    jmb.add(menuDialog);

    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        System.exit(0);
      }
    });
    frame.setJMenuBar(jmb);
    frame.setSize(400, 400);
    frame.setVisible(true);
  }
}
