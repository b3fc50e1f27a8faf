/*
 * Collects login data through modal Swing dialogs on top of the prompt-based collector module.
 * init reads the icon property and loads the icon from the classpath, and createService hands out
 * SwingCollector instances that do the work. The one-argument and context variants of
 * collectLoginData show a user/password/target dialog. The response variant first reports the
 * server's status, then asks for the old password, a new password and its confirmation. A pane
 * builder creates the shared field members, which the validation and result-building methods then
 * read, so a pane must be built before either runs; cancelling or closing a dialog yields null.
 */
package mellano.uamsimpl.client.login.interactive;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Text shown in the dialogs comes from the protected instance fields below, which subclasses can
 * reassign; the icon comes from init.
 */
public class WDataCollectorModule extends PromptDataCollectorModule {

  //property names

  public static final String PN_ICON_FILE = "dialog.icon";

  //interactive data collector

  protected class SwingCollector implements InteractiveDataCollector {


    //components


    protected JTextField unameField;
    /**
     * Holds the current password in the first-step dialog and the old password in the second-step
     * dialog.
     */
    protected JPasswordField pswField;
    /**
     * Created only by createSecondStepPane, so it stays null until a second-step dialog has been
     * built.
     */
    protected JPasswordField newPswField;
    protected JPasswordField newPswVerifField;
    /**
     * Optional entry; an empty value is turned into a null target when the result is built.
     */
    protected JTextField targetField;

    public SwingCollector() {
    }

    /**
     * Builds a fresh modal dialog and blocks on setVisible(true) until a listener hides it. It
     * returns null unless OK was pressed with input that passed checkFirstStepInput.
     */
    public UamsLoginInputData collectLoginData() throws UamsOperationException {
      // The flag is wrapped in an object because the anonymous listeners can only capture final
      // locals but must change the value. It starts true, so every exit other than a valid OK
      // counts as a cancel.
      final BooleanWrapper cancelPressed = new BooleanWrapper();
      cancelPressed.value = true;
      JDialog dialog = new JDialog((Frame)null, DIALOG_TITLE, true);
      dialog.addWindowListener(
        new WindowAdapter() {
          // A JDialog hides on close by default, so setVisible returns with the flag still true.
          public void windowClosing(WindowEvent e) {
            cancelPressed.value = true;
          }
        }
      );


      //buttons box

      Box buttonBox = new Box(BoxLayout.X_AXIS);

      //login

      JButton login = new JButton(OK_BUTTON_TEXT);
      buttonBox.add(login);
      buttonBox.add(Box.createHorizontalStrut(5));
      // Makes Enter trigger the OK button.
      dialog.getRootPane().setDefaultButton(login);
      login.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // On invalid input the check shows its own message and the dialog stays open for
            // correction.
            if(checkFirstStepInput()) {
              cancelPressed.value = false;
              // Hiding the modal dialog is what lets the blocked setVisible(true) call in
              // collectLoginData return.
              dialog.setVisible(false);
            }
          }
        }
      );

      //cancel

      JButton cancel = new JButton(CANCEL_BUTTON_TEXT);

      //register listener
      cancel.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            cancelPressed.value = true;
            dialog.setVisible(false);
          }
        }
      );
      buttonBox.add(cancel);
      buttonBox.add(Box.createHorizontalStrut(5));

      //help

      JButton help = new JButton(HELP_BUTTON_TEXT);

      //register listener
      help.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            JTextArea msgArea = new JTextArea(LOGIN_HELP);
            msgArea.setBackground(Color.lightGray);
            msgArea.setEditable(false);

            // Opens a separate message box; the login dialog stays open behind it.
            JOptionPane.showMessageDialog(null, msgArea, "Login help", JOptionPane.INFORMATION_MESSAGE);          
          }
        }
      );
      buttonBox.add(help);      

      //main box

      Box mainBox = new Box(BoxLayout.Y_AXIS);

      //add data fields

      mainBox.add(createFirstStepPane());

      //add separator

      mainBox.add(Box.createVerticalStrut(5));

      //add buttons

      mainBox.add(buttonBox);

      //set content

      JPanel panel = new JPanel(new BorderLayout());
      // Gives a 20-pixel empty margin on every side of the content.
      panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20)); 
      panel.add(mainBox);
      dialog.setContentPane(panel);

      //pack the window

      dialog.pack();
			
      //center on screen

      positionDialogAtCenter(dialog);

      // The focus request is made before the dialog is shown, on the field just created by
      // createFirstStepPane.
      unameField.requestFocus();
      dialog.setResizable(false);
      dialog.setVisible(true);
      // The field components stay referenced by this collector, so their values can still be read
      // after dispose.
      dialog.dispose();
      // After the dialog closes, the second-to-last frame from Frame.getFrames() is re-enabled and
      // raised. For example, with 3 frames it picks index 1; with 0 or 1 frames nothing is done.
      Frame []frames = Frame.getFrames();
      int frameNum = (frames == null) ? 0 : frames.length;
      if(frameNum > 1) {
        Frame fr = frames[frameNum - 2];
        fr.setEnabled(true);
        fr.show();
        fr.requestFocus();
      }
      // True unless the OK listener cleared it after a successful check.
      if(cancelPressed.value == true)
        return null;
      return createFirstStepInputData();
    }

    /**
     * Same flow as the first step, but it validates with checkSecondStepInput and uses the
     * second-step help and pane.
     */
    public UamsLoginInputData collectLoginData(UamsLoginSPResponse response) throws UamsOperationException {
      // Runs before any dialog is built. It either shows the reason for the second step or throws,
      // so no dialog appears for an unrecognised status.
      checkServerResponse(response);
      final BooleanWrapper cancelPressed = new BooleanWrapper();
      cancelPressed.value = true;
      JDialog dialog = new JDialog((Frame)null, DIALOG_TITLE, true);
      dialog.addWindowListener(
        new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            cancelPressed.value = true;
          }
        }
      );


      //buttons box

      Box buttonBox = new Box(BoxLayout.X_AXIS);

      //login

      JButton login = new JButton(OK_BUTTON_TEXT);
      buttonBox.add(login);
      buttonBox.add(Box.createHorizontalStrut(5));
      dialog.getRootPane().setDefaultButton(login);
      login.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if(checkSecondStepInput()) {
              cancelPressed.value = false;
              dialog.setVisible(false);
            }
          }
        }
      );

      //cancel

      JButton cancel = new JButton(CANCEL_BUTTON_TEXT);

      //register listener
      cancel.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            cancelPressed.value = true;
            dialog.setVisible(false);
          }
        }
      );
      buttonBox.add(cancel);
      buttonBox.add(Box.createHorizontalStrut(5));

      //help

      JButton help = new JButton(HELP_BUTTON_TEXT);

      //register listener
      help.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            JTextArea msgArea = new JTextArea(LOGIN_2nd_STEP_HELP);
            msgArea.setBackground(Color.lightGray);
            msgArea.setEditable(false);

            JOptionPane.showMessageDialog(null, msgArea, "Login help", JOptionPane.INFORMATION_MESSAGE);          
          }
        }
      );
      buttonBox.add(help);      

      //main box

      Box mainBox = new Box(BoxLayout.Y_AXIS);

      //add data fields

      mainBox.add(createSecondStepPane(response));

      //add separator

      mainBox.add(Box.createVerticalStrut(5));

      //add buttons

      mainBox.add(buttonBox);

      //set content

      JPanel panel = new JPanel(new BorderLayout());
      panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20)); 
      panel.add(mainBox);
      dialog.setContentPane(panel);

      //pack the window

      dialog.pack();
			
      //center on screen

      positionDialogAtCenter(dialog);

      // Focuses the user field that createSecondStepPane just recreated empty, not the one from
      // the first step.
      unameField.requestFocus();
      dialog.setResizable(false);
      dialog.setVisible(true);
      dialog.dispose();
      Frame []frames = Frame.getFrames();
      int frameNum = (frames == null) ? 0 : frames.length;
      if(frameNum > 1) {
        Frame fr = frames[frameNum - 2];
        fr.setEnabled(true);
        fr.show();
        fr.requestFocus();
      }
      if(cancelPressed.value == true)
        return null;
      return createSecondStepInputData();

    }

    /**
     * The context argument is not used; this simply shows the first-step dialog.
     */
    public UamsLoginInputData collectLoginData(UamsLoginContext context) throws UamsOperationException {
      return collectLoginData();
    }

    /**
     * Shows the error text in the same information-style box used for validation messages.
     */
    public void sendErrorMessage(String error) throws UamsOperationException {
      showMessage(error);
    }

    //helpers

    protected void positionDialogAtCenter(Dialog dialog) {

      // Must run after pack so the dialog size is known. For example, a 1920x1080 screen and a
      // 400x200 dialog give the location (760, 440).
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      int screenHeight = screenSize.height;
      int screenWidth = screenSize.width;
      int height = dialog.getHeight();
      dialog.setLocation(( screenWidth - dialog.getWidth()) / 2, (screenHeight - height) / 2);
    }

    protected Component createFirstStepPane() {

      //left part (labels)

      Box labels = new Box(BoxLayout.Y_AXIS);

      labels.add(new JLabel(UNAME_LABEL_TEXT));
      labels.add(new JLabel(PASSWORD_LABEL_TEXT));
      labels.add(new JLabel(TARGET_LABEL_TEXT));

      //right part

      Box rightPart = new Box(BoxLayout.Y_AXIS);

      // The fields are recreated on every call, so nothing typed in an earlier dialog carries
      // over.
      unameField = new JTextField(14);
      rightPart.add(unameField);
      pswField = new JPasswordField(14);
      pswField.setEchoChar('*');
      rightPart.add(pswField);
      targetField = new JTextField("", 14);
      rightPart.add(targetField);
      Box fieldsPart = new Box(BoxLayout.X_AXIS);
      // The icon stays null when init could not find the resource, and then no icon label is
      // added.
      if(icon != null)
        fieldsPart.add(new JLabel(icon));
      fieldsPart.add(Box.createHorizontalStrut(10));
      fieldsPart.add(labels);
      fieldsPart.add(Box.createHorizontalStrut(5));
      fieldsPart.add(rightPart);
 
      return fieldsPart;
    }

    protected boolean checkFirstStepInput() {

      // Both values are trimmed, so a password made only of spaces counts as not set. The target
      // is optional and is not checked.
      String uname = unameField.getText().trim();
      String psw = new String(pswField.getPassword()).trim();
      boolean invalidData = false;
      String errMsg = null;

      if((uname == null) || uname.equals("")) {

        invalidData = true;
        errMsg = UNAME_NOT_SET_MESSAGE_TEXT; 
      } else if(psw != null && psw.equals("")) {

        invalidData = true;
        errMsg = PASSWORD_NOT_SET_MESSAGE_TEXT;
      }
      if(invalidData) {
        showMessage(errMsg);
        return false;
      }
      return true;
    }

    /**
     * Reads the fields built by createFirstStepPane; call it only after that pane exists.
     */
    protected LoginInputData createFirstStepInputData() {
      String uname = unameField.getText().trim();
      String psw = new String(pswField.getPassword()).trim();
      String target = targetField.getText().trim();
      if((target != null) && target.equals(""))
        target = null;
      UamsPasswordCredential cred = new UamsPasswordCredential(psw);
      // Passes 0L here, where the second step passes 1L. No properties table is passed, and the
      // inherited localHost value is given twice.
      return new LoginInputData(uname, cred, target, 0L, localHost, localHost, null);
    }

    /**
     * Tests the login context's user status bits in order. 0x20 selects the invalid-new-password
     * message, and otherwise 0x200 selects the expired-password message. For example, a status of
     * 0x220 has both bits set and gets the invalid-new-password message. With neither bit set, an
     * error box is shown and an exception is thrown.
     */
    protected void checkServerResponse(UamsLoginSPResponse spResp) throws UamsOperationException {

      String msg;
      if((spResp.getLoginCtx().getUserStatus() & 0x20L) != 0)
        msg = INVALID_NEW_PASSWORD_MESSAGE_TEXT;
      else if((spResp.getLoginCtx().getUserStatus() & 0x200L) != 0)
        msg = PASSWORD_EXPIRED_MESSAGE_TEXT;
      else {
        JTextArea msgArea = new JTextArea(UNKNOWN_SERVER_RESPONSE_TEXT);
        msgArea.setBackground(Color.lightGray);
        msgArea.setEditable(false);

        JOptionPane.showMessageDialog(null, msgArea, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);          
        throw new UamsOperationException(UNKNOWN_SERVER_RESPONSE_TEXT);
      }
      // Blocks until the user dismisses the message; only then does the caller build the
      // second-step dialog.
      showMessage(msg);
    }

    /**
     * Labels and fields sit in two parallel vertical boxes, so they line up only by adding them in
     * the same order.
     */
    protected Component createSecondStepPane(UamsLoginSPResponse spResp) {

      //left part (labels)

      Box labels = new Box(BoxLayout.Y_AXIS);

      labels.add(new JLabel(UNAME_LABEL_TEXT));
      labels.add(new JLabel(OLD_PASSWORD_LABEL_TEXT));
      labels.add(new JLabel(NEW_PASSWORD_LABEL_TEXT));
      labels.add(new JLabel(NEW_PASSWORD_VERIFICATION_LABEL_TEXT));
      labels.add(new JLabel(TARGET_LABEL_TEXT));

      //right part

      Box rightPart = new Box(BoxLayout.Y_AXIS);

      // The user and target fields are 20 columns wide here, against 14 in the first step.
      unameField = new JTextField(20);
      rightPart.add(unameField);
      pswField = new JPasswordField(14);
      pswField.setEchoChar('*');
      rightPart.add(pswField);
      newPswField = new JPasswordField(14);
      newPswField.setEchoChar('*');
      rightPart.add(newPswField);
      newPswVerifField = new JPasswordField(14);
      newPswVerifField.setEchoChar('*');
      rightPart.add(newPswVerifField);
      targetField = new JTextField("", 20);
      rightPart.add(targetField);
 
      Box fieldsPart = new Box(BoxLayout.X_AXIS);
      if(icon != null)
        fieldsPart.add(new JLabel(icon));
      fieldsPart.add(Box.createHorizontalStrut(10));
      fieldsPart.add(labels);
      fieldsPart.add(Box.createHorizontalStrut(5));
      fieldsPart.add(rightPart);
 
      return fieldsPart;
    }

    /**
     * Checks run in order and only the first failure is reported. For example, an empty new
     * password is reported even if the confirmation is also empty.
     */
    protected boolean checkSecondStepInput() {
      String uname = unameField.getText().trim();
      String psw = new String(pswField.getPassword()).trim();
      String newPsw = new String(newPswField.getPassword()).trim();
      String newPswVerif = new String(newPswVerifField.getPassword()).trim();
      boolean invalidData = false;
      String errMsg = null;
      if((uname == null) || uname.equals("")) {
        invalidData = true;
        errMsg = UNAME_NOT_SET_MESSAGE_TEXT; 
      } else if((psw == null) || psw.equals("")) {
        invalidData = true;
        errMsg = PASSWORD_NOT_SET_MESSAGE_TEXT; 
      } else if((newPsw == null) || newPsw.equals("")) {
        invalidData = true;
        errMsg = NEW_PASSWORD_NOT_SET_MESSAGE_TEXT; 
      } else if((newPswVerif == null) || newPswVerif.equals("")) {
        invalidData = true;
        errMsg = NEW_PASSWORD_VERIF_MISSING_MESSAGE_TEXT;
      } else if(!newPsw.equals(newPswVerif)) {
        invalidData = true;
        errMsg = NEW_PASSWORD_DIFFER_MESSAGE_LABEL_TEXT;
        // On a mismatch both new-password fields are cleared and focus moves to the first one, so
        // both must be typed again.
        newPswField.setText(null);
        newPswVerifField.setText(null);
        newPswField.requestFocus();
      }

      if(invalidData) {
        showMessage(errMsg);
        return false;
      }
      return true;
    }

    /**
     * Reads the fields built by createSecondStepPane; newPswField is null before that pane exists.
     */
    protected LoginInputData createSecondStepInputData() {
      String uname = unameField.getText().trim();
      String psw = new String(pswField.getPassword()).trim();
      String newPsw = new String(newPswField.getPassword()).trim();
      String target = targetField.getText().trim();
      if((target != null) && target.equals(""))
        target = null;
      UamsPasswordCredential cred = new UamsPasswordCredential(psw);
      // The expiry is the current time plus the inherited credExpiration in milliseconds. For
      // example, 86400000 makes the new credential expire one day after it was entered.
      UamsPasswordCredential newCred = new UamsPasswordCredential(newPsw, System.currentTimeMillis() + credExpiration);
      Hashtable inputProps = new Hashtable();
      inputProps.put("new_credential", newCred);
      // The old password travels as the main credential, and the new one under the
      // "new_credential" key of the properties table.
      return new LoginInputData(uname, cred, target, 1L, localHost, localHost, inputProps);
    }

    /**
     * Shows a modal information box with DIALOG_TITLE, used for errors too. show() blocks until
     * the user dismisses it, and the box is then disposed.
     */
    protected void showMessage(String msg) {
      JTextArea infoMsg = new JTextArea(msg);
      infoMsg.setBackground(Color.lightGray);
      infoMsg.setEditable(false);
      JOptionPane optionPane = new JOptionPane(infoMsg, JOptionPane.INFORMATION_MESSAGE); 
      Dialog dialog = optionPane.createDialog(null, DIALOG_TITLE);
      dialog.show();
      dialog.dispose();
    }

    //helpers

    class BooleanWrapper {

      /**
       * Mutable holder shared between a dialog's listeners and the method that built it.
       */
      boolean value;
    }

  }

  //attributes

  protected String DEFAUL_ICON_FILE = "Mellano.jpg";
  /**
   * Used as the title of the login dialogs and of every showMessage box.
   */
  protected String DIALOG_TITLE = "Login";
  protected String ERROR_TITLE = "Error";
  protected String OK_BUTTON_TEXT = "Ok";
  protected String CANCEL_BUTTON_TEXT = "Cancel";
  protected String HELP_BUTTON_TEXT = "Help";
  protected String UNAME_LABEL_TEXT = "User: ";
  protected String PASSWORD_LABEL_TEXT = "Password: ";
  protected String TARGET_LABEL_TEXT = "Target: ";

  protected String UNAME_NOT_SET_MESSAGE_TEXT = "User name not set.";
  protected String PASSWORD_NOT_SET_MESSAGE_TEXT = "Password not set.";
  protected String NEW_PASSWORD_NOT_SET_MESSAGE_TEXT = "New password not set.";
  protected String NEW_PASSWORD_VERIF_MISSING_MESSAGE_TEXT = "New password verification is missing";
  protected String NEW_PASSWORD_DIFFER_MESSAGE_LABEL_TEXT = "Two different values for new password were typed.";
  protected String UNKNOWN_SERVER_RESPONSE_TEXT = "Unknown server response.";
  protected String PASSWORD_EXPIRED_MESSAGE_TEXT = "Old password expired and must be replaced";
  protected String INVALID_NEW_PASSWORD_MESSAGE_TEXT = "Invalid password value. Try another one.";

  protected String OLD_PASSWORD_LABEL_TEXT = "Old password:";
  protected String NEW_PASSWORD_LABEL_TEXT = "New password:";
  protected String NEW_PASSWORD_VERIFICATION_LABEL_TEXT = "Verify new password:";
  /**
   * Built once from the label fields declared above it when the instance is created. Reassigning
   * those labels later does not change this text, and moving this line above them would change it.
   */
  protected String LOGIN_HELP = UNAME_LABEL_TEXT + " - user name.\n" + PASSWORD_LABEL_TEXT + " - user password.\n" + TARGET_LABEL_TEXT + " - user target domain.";
  /**
   * Built the same way from the second-step label fields above it.
   */
  protected String LOGIN_2nd_STEP_HELP = OLD_PASSWORD_LABEL_TEXT + " - old password.\n" + NEW_PASSWORD_LABEL_TEXT + " - new password.\n" + NEW_PASSWORD_VERIFICATION_LABEL_TEXT + " - new password veification.\n";
  protected String UNKNOWN_FAILURE_MESSAGE = "Unknown failure.";
  protected String UNSUPPORTED_SERVER_RESPONSE_MESSAGE = "Unknown server response.";
  /**
   * Set by init; it stays null when no icon resource was found.
   */
  protected Icon icon = null;

  //initializer

  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException {
    // The superclass is initialised first, before the icon is resolved.
    super.init(ctx, config);

    //icon

    String iconFileName = null;
    // Falls back to the default file name when the property is absent.
    iconFileName = config.getString(PN_ICON_FILE, DEFAUL_ICON_FILE);
    if(iconFileName != null) {
           
      // A bare file name is placed under the fixed resource path. For example, Mellano.jpg becomes
      // mellano/uamsimpl/client/ejb/admin/res/Mellano.jpg, while a name that already has a
      // directory is used as is.
      if((new File(iconFileName)).getParent() == null) {
        iconFileName = "mellano/uamsimpl/client/ejb/admin/res/" + iconFileName;
      }
      // Resolved through the system class loader; if the resource is not found, icon keeps its
      // current value.
      URL url = ClassLoader.getSystemResource(iconFileName);

      if(url != null) {
        icon = new ImageIcon(url);
      }
    } else
      icon = null;
  }

  //service factory

  protected UamsService createService() {
    // Each call returns a new collector, but all of them read the text, icon and other fields of
    // this module.
    return new SwingCollector();
  }
}
