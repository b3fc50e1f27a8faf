/*
 * Runs the graphical administration console. `main` shows an optional splash window and logs in
 * through the interactive login service, which yields a ticket and a data manager. It then builds
 * the frame with menu bar, toolbar and content area, hands the ticket and data manager to the
 * content, and shows the frame. The calls must run in that order: `showPresentScreen` sets
 * `screenSize`, which `createGui` reads, and `init` needs both `act` from `createGui` and `um`
 * from `login`. `receiveMsg` routes messages between components: command messages go to the menu
 * and toolbar, the rest go to the content, and an exit message logs out and ends the program. The
 * inner `LoginDialog` offers a dialog-based login through the authentication service that writes
 * into the same outer fields.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.storage.UamsDataManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/*
    Represents graphical console interface.
 */
public class WAdmin extends WMessanger {

      /**
       * Main window, created in `createGui`; it is still null while `login` runs, so the error
       * dialogs shown there have no parent frame.
       */
      private JFrame m_frame;
      private WMenuBar amb;
      private WToolBar atb;
      private WContent act;

      /**
       * Set by `login` from the completed login context; `init` reuses it as the session and
       * `exit` passes it to `logout`.
       */
      private String ticket=null;
      private String user=null;
      private UamsDataManager um=null;
      /**
       * Holds the ticket as a plain object and is passed along with `um` to the content component.
       */
      private Object session=null;
      private InteractiveLoginService ils=null;

      /**
       * Margin in pixels kept between the frame and each screen edge in `createGui`.
       */
      private final int border=30;

      /**
       * Filled by `showPresentScreen`; `createGui` reads its width and height, so the splash step
       * has to run first.
       */
      private Dimension screenSize=null;

      /**
       * Becomes false when the splash image resource is missing; `showConsole` then has no splash
       * window to hide.
       */
      private boolean sayHello=true;

      private JWindow jwin=null;


         /**
          * The call order matters here, because each step uses fields that the step before it
          * filled.
          */
         public static void main(String a[]) {
           WAdmin w=new WAdmin();
           w.showPresentScreen();
           w.login(); // get ticket and um
           w.createGui();
           w.init();
           w.showConsole();
      }


     void init() {
           // init the um with ticket
           session=ticket;
           // Passes the ticket-based session and the data manager to the content and clears the
           // login user before the content initialises itself.
           act.setUamsManager(session,um);
           act.setLoginUser(null);
           // init content
           if(act!=null)
               act.init();
      }


     // Present screen
      void showPresentScreen() {
           ImageIcon presentScreen=null;
           // Looked up through the system class loader; a null result means no splash is shown and
           // startup goes straight on.
           URL url=ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/UamsConsole.jpg");
           if(url!= null) {
               presentScreen=new ImageIcon(url);
           }
           else {
               sayHello=false;
           }
           screenSize=Toolkit.getDefaultToolkit().getScreenSize();
           if(sayHello) {
               jwin=new JWindow();
               jwin.getContentPane().add(new JLabel(presentScreen, SwingConstants.CENTER));
               jwin.pack();
               Dimension jwinSize= jwin.getSize();
               // Centres the splash. For example, a 1920x1080 screen and a 400x300 window give the
               // position (760, 390).
               jwin.setLocation((screenSize.width - jwinSize.width) / 2,
                                 (screenSize.height - jwinSize.height) / 2);
               jwin.setVisible(true);
               // Blocks the calling thread for two seconds so the splash stays visible; an
               // interruption just ends the wait early.
               try { Thread.sleep(2000); } catch (Exception e) {}
            }
      }


     // Show console gui
      void showConsole() {
           // `jwin` exists only when the splash was shown, so it is hidden and released only in
           // that case.
           if(sayHello) {
               jwin.setVisible(false);
               jwin.dispose();
            }

           m_frame.setVisible(true);
      }


     // Build gui
       void createGui() {
           // frame
           m_frame=new JFrame("UAMS Console");
           // The window does not close by itself; `windowClosing` sends an exit event through
           // `receiveMsg`, so the content sees the exit before `exit()` logs out.
           m_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
           m_frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent we) {
                       receiveMsg(EVENT_MSG, MSG_EXIT, null);
                }
            });

           // Example: on a 1280x1024 screen the frame gets the bounds (30, 30, 1220, 944), that is
           // the width less two margins and the height less two margins and a further 20 pixels.
           m_frame.setBounds(border, border, screenSize.width-2*border, screenSize.height-2*border-20);
           m_frame.setBackground(Color.white);
           // panel
           JPanel mp=new JPanel(new BorderLayout());
           // menu
           amb=new WMenuBar();
           // Each component is given this console as its listener, so their messages reach
           // `receiveMsg`.
           amb.setListener(this);
           m_frame.setJMenuBar(amb.createMenu());
           // toolbar
           atb=new WToolBar();
           atb.setListener(this);
           mp.add(atb.createToolBar(), BorderLayout.NORTH);
           // content
           act=new WContent();
           act.setListener(this);
           act.setFrame(m_frame);
           mp.add(act.createContent(), BorderLayout.CENTER);
           m_frame.setContentPane(mp);
      }


     // Gain ticket and um for further using
      void login() {
           // login-----------------------------------------------------------
                try {
                    // The lookup passes a null ticket because no one is logged in yet; if it
                    // fails, the program exits with status 1.
                    ils=(InteractiveLoginService) UamsSystem.getService(null, "UamsGuiLogin");
                } catch (UamsException e) {
                    JOptionPane.showMessageDialog(m_frame, "Login service not found.", "Error Message", JOptionPane.ERROR_MESSAGE);
                    System.exit(1);
                }

           UamsLoginContext context = null;
           // Allows up to three attempts. A null context ends the program with status 0, and a
           // complete context stops the loop early.
           for(int i=0; i<3; i++) {
                 context = ils.login();
                 if (context==null) {
                         System.exit(0);
                 }
                 if (context.getStatus() == UamsLoginContext.COMPLETE) {
                     // ok
                     break;
                 }
                 else {
                     JOptionPane.showMessageDialog(m_frame, "Authentication failed with status "+context.getStatus()+". Try again.","Error Message", JOptionPane.ERROR_MESSAGE);
                 }
           }

           // `context` is non-null here, because a null one already exited. If it is still
           // incomplete after three attempts, the program exits with status 1.
           if(context.getStatus()!=UamsLoginContext.COMPLETE) {
               System.exit(1);
           }
           // ticket
           ticket=context.getTicket();
           // um-------------------------------------------------------------------

	    try {
                // The data manager is requested with the new ticket; a security failure or a
                // not-found failure shows a message and exits with status 1.
                um=(UamsDataManager)UamsSystem.getService(ticket, "UamsDataManager");
            }
            catch(UamsSecurityException ausex) {
                JOptionPane.showMessageDialog(m_frame, new JLabel("You are not authorized to use UAMS data manager"), "Error", JOptionPane.ERROR_MESSAGE);

                System.exit(1);
            }
            catch (UamsNotFoundException auex) {
                JOptionPane.showMessageDialog(m_frame, new JLabel("UAMS data manager not found"), "Error", JOptionPane.ERROR_MESSAGE);

                System.exit(1);
            }
      }


     // Exit form the program
      void exit() {
          // Logs the ticket out before the frame is released and the process terminates.
          ils.logout(ticket);
          
          m_frame.setVisible(false);
          m_frame.dispose();
          System.exit(0);
      }


     // Receive message
      void receiveMsg(int wmm, int wsm,  String data) {
          // Non-command messages go to the content first; command messages update only the menu
          // bar and the toolbar.
          if (wmm != COMMAND_MSG) {
              act.receiveMsg(wmm, wsm, data);
              // `exit()` is called only after the content has received the exit message.
              if( wsm==MSG_EXIT ) {
                  exit();
               }
          }
          else {
              amb.receiveMsg(wmm, wsm, data);
              atb.receiveMsg(wmm, wsm, data);
          }
      }

	  // ****************************************************************************
	  // Login window component. Accepts user and pasword.
	  // ****************************************************************************
      class LoginDialog {
           /**
            * The fields are created in `login()` and read by `getTicket` when any field or button
            * triggers `performLogin`.
            */
           JDialog dialog=null;
           JTextField userField=null;
           JPasswordField pswField=null;
           JTextField urlField=null;

           /**
            * Kept after `getTicket` so that `getInitialContext` can send it as the credential.
            */
           private String psw=null;
           /**
            * Default server address, shown in the URL field and replaced by the trimmed field text
            * on each attempt.
            */
           private String url="t3://localhost:7001";

           public final int MAX_BAD_LOGIN=3;
           /**
            * Counts failed attempts; on the third failure `performLogin` exits.
            */
           private int bad_login_count=0;

           void login() {
               // The dialog is modal, so `setVisible(true)` at the end blocks until `performLogin`
               // disposes it; closing the window exits the program.
               dialog=new JDialog(m_frame, "Login", true);
               dialog.addWindowListener(new WindowAdapter() {
		       public void windowClosing(WindowEvent e) {
                           System.exit(0);
                       }
               });

               // grid
               JPanel mp=new JPanel(new BorderLayout());
               mp.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

               JPanel gp=new JPanel(new GridLayout(0,2,10,10));
               gp.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

               gp.add(new JLabel("User: ", SwingConstants.CENTER));
               userField=new JTextField(14);
               userField.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                          performLogin();
                    }
               });
               gp.add(userField);

               gp.add(new JLabel("Password: ", SwingConstants.CENTER));
               pswField=new JPasswordField(14);
               pswField.setEchoChar('#');
               pswField.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                          performLogin();
                    }
               });
               gp.add(pswField);

               gp.add(new JLabel("URL: ", SwingConstants.CENTER));
               urlField=new JTextField(url, 14);
               urlField.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                          performLogin();
                    }
               });
               gp.add(urlField);

               // button
               JPanel bp=new JPanel(new GridLayout(0,3,10,10));
               JButton okButton=new JButton("Ok");

               // Pressing Enter anywhere in the dialog triggers the Ok button, which calls
               // `performLogin` like Enter in each field does.
               dialog.getRootPane().setDefaultButton(okButton);
               okButton.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                          performLogin();
                    }
               });
               bp.add(okButton);

               JButton cancelButton=new JButton("Cancel");
               cancelButton.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                          System.exit(0);
                     }
               });
               bp.add(cancelButton);

               JButton helpButton=new JButton("Help");
               helpButton.addActionListener(new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                         StringBuffer sb=new StringBuffer();
                         sb.
                         append("User       - name of the adminastrator user\n").
                         append("Password - admistrator password\n").
                         append("Url        - administrative service url");
                         JTextArea ta=new JTextArea(sb.toString());
                         ta.setBackground(Color.lightGray);
                         ta.setEditable(false);
                         JOptionPane.showMessageDialog(null, ta, "Login help", JOptionPane.INFORMATION_MESSAGE);
                    }
               });
               bp.add(helpButton);


               // main
               mp.add(gp, BorderLayout.CENTER);
               mp.add(bp, BorderLayout.SOUTH);

               dialog.setContentPane(mp);
               dialog.pack();
               dialog.setLocationRelativeTo(m_frame);
               // Focus is requested before the dialog is shown, because showing the modal dialog
               // blocks this method.
               userField.requestFocus();
               dialog.setVisible(true);
           }


          // Gain ticket and um for further using
           void performLogin() {
               // The title signals the wait while authentication and the lookup run on the event
               // thread.
               dialog.setTitle("Please wait ...");
               ticket=getTicket();
               if(ticket!=null) {
                   try {
                       // The server URL property is set only after a ticket was obtained and
                       // before the data manager lookup.
                       System.setProperty("weblogic.server.url", url);
                       um=(UamsDataManager)UamsSystem.getService(ticket,
                                  "UamsDataManager");
                       session=ticket;
                    }
                   catch(Exception ex){
                         // Any exception from the lookup shows its stack trace and ends the
                         // program.
                         exceptionExit(ex);
                    }
               }

               dialog.setTitle("Login");

               // A missing ticket or data manager counts as a failure. The count goes 1 and 2 with
               // a retry message; at 3 it reaches `MAX_BAD_LOGIN` and the program exits.
               if(ticket==null || um==null) {
                   if(++bad_login_count>=MAX_BAD_LOGIN) {
                         JOptionPane.showMessageDialog(m_frame, "Authentication failed. Good bye.", "Error Message", JOptionPane.ERROR_MESSAGE);
                         System.exit(0);
                   }
                   else JOptionPane.showMessageDialog(m_frame, "Authentication failed. Try again.", "Error Message", JOptionPane.ERROR_MESSAGE);
               }
               else {
         	   // On success the content gets the session, data manager and user name, the main
         	   // frame is re-enabled, and disposing the dialog ends the modal block in `login()`.
         	   act.setUamsManager(session, um);
             	   act.setLoginUser(user);
             	   m_frame.setEnabled(true);
                   dialog.dispose();
               }
           }


	  //******************************************************************************
	  // Authentication of user and password.
	  // @return ticket string.
	  //******************************************************************************
           String getTicket() {
               // Both the password and the user name are trimmed, so leading and trailing spaces
               // are never sent.
               psw=new String(pswField.getPassword());
               psw=psw.trim();
               user=userField.getText().trim();
               url=urlField.getText().trim();

	       UamsAuthenticationService authSrv;
               UamsAuthenticationContext uac;

               String ticket=null;
               try {
                      authSrv = UamsAuthentication.getAuthenticationService(null);

                      // A missing authentication service ends the program with status 1.
                      if (authSrv==null) {
                         JOptionPane.showMessageDialog(m_frame, "Authentication service not found.", "Error Message", JOptionPane.ERROR_MESSAGE);
                         System.exit(1);
                      }

                      uac = authSrv.authenticate(null, user, new UamsPasswordCredential(psw), null, 0L, 0L, null);

                      // An incomplete status returns null, which `performLogin` counts as a failed
                      // attempt.
                      if (uac.getStatus() != UamsAuthenticationContext.COMPLETE) {
                          return null;
                      }
                      ticket=uac.getTicket();
               }
               catch(Exception ex) {exceptionExit(ex);}
               // Null here means either a failed status or, in practice never, an exception, since
               // `exceptionExit` terminates.
               return ticket;
           }


           /**
            * Builds a naming context for `url`. Once a ticket exists, the ticket is sent as the
            * principal and the password as the credential, with null replaced by an empty string.
            */
           Context getInitialContext() throws Exception {
               Hashtable env = new Properties();
               env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.TengahInitialContextFactory");
               env.put(Context.PROVIDER_URL, url);
               if(ticket!=null) {
                   env.put(Context.SECURITY_PRINCIPAL, ticket);

                    if(psw==null)psw="";
                    env.put(Context.SECURITY_CREDENTIALS,   psw);
               }

               return new InitialContext(env);
            }


           void exceptionExit(Exception e) {
               // Captures the stack trace as text so it can be shown in a scrollable area.
               ByteArrayOutputStream os=new ByteArrayOutputStream();
               PrintWriter out=new PrintWriter(os);
               e.printStackTrace(out);
               out.flush();
               String es=os.toString();

               JTextArea ta=new JTextArea(10, 60);
               ta.setLineWrap(true);
               ta.setWrapStyleWord(true);
               ta.setText(e.toString()+"\n\n"+es);
               ta.setBackground(Color.lightGray);
               ta.setEditable(false);

               JScrollPane pane=new JScrollPane(ta);

               Object[] message = { "Following exception was thrown :", pane};
               JOptionPane.showMessageDialog(m_frame, message, "Error", JOptionPane.ERROR_MESSAGE);
               // The program ends with status 0 after the error dialog is closed.
               System.exit(0);
          }

     } // end of LoginDialog

} // end of WAdmin
