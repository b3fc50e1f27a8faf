/*
 * Shows an option dialog built on a plain JFrame and blocks the caller until the user answers,
 * then returns the answer as an int. Modality is imitated: the parent frame is disabled while the
 * dialog is up. A SecondaryLoop keeps events flowing while showOptionDialog waits. Every button
 * handler, Enter in a text field, and DialogCloseListener hide the dialog and write the static
 * result, and hiding the dialog ends the loop. Because result is a single static field, only one
 * dialog at a time can report its answer correctly. main is a small demo that opens an OK/Cancel
 * dialog from a menu.
 */
package mellano.uamsimpl.tools.log.edit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MyDialog {
	/**
	 * Button captions used for the three option types.
	 */
	private final static String YES = "Yes";
	private final static String NO = "No";
	private final static String CANCEL = "Cancel";
	private final static String OK = "OK";
	
  /**
   * Written by the button handlers, by the Enter handler (0), and by DialogCloseListener (-1). It
   * is read once the secondary loop ends.
   */
  static int result = -1;
  private static boolean exit=false;

  /**
   * Returns 0 for Yes/OK/Enter, 1 for No, 2 for Cancel, and -1 if the window is closed or
   * optionType is unsupported. owner is used only to position the dialog. msg and each of its
   * elements must be non-null.
   */
  static int showOptionDialog(String title,Frame father,Component owner,Object[] msg,int initialValue,int optionType){
    exit=false;
  	// Without a father, a new hidden JFrame serves as parent, so the later setEnabled and toFront
  	// calls always have a frame to act on.
  	if(father==null){
      father=new JFrame();
    }
    final JFrame dialog=new JFrame(title);
    final Frame parent=father;
    dialog.addWindowListener(new DialogCloseListener(dialog, parent));
    JPanel msgPane=new JPanel();
    msgPane.setLayout(new BoxLayout(msgPane, BoxLayout.Y_AXIS));
    msgPane.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));

    // Strings become labels, and components are added as they are. Any other object is shown as a
    // label of its toString(). A 5-pixel vertical gap follows every entry.
    for(int i=0;i<msg.length;i++){
      if(msg[i] instanceof String){
        msgPane.add(new JLabel((String)msg[i]));
        msgPane.add(Box.createRigidArea(new Dimension(0,5)));
      }else if(msg[i] instanceof Component){
        msgPane.add((Component)msg[i]);
        msgPane.add(Box.createRigidArea(new Dimension(0,5)));
      }else{
        msgPane.add(new JLabel(msg[i].toString()));
        msgPane.add(Box.createRigidArea(new Dimension(0,5)));
      }
    }
    
    // Pressing Enter in any JTextField in msg accepts the dialog with result 0, just like Yes or
    // OK.
    for(int i=0;i<msg.length;i++){
      if(msg[i] instanceof JTextField){
       	final JTextField tmp=(JTextField)msg[i];
       	tmp.addActionListener(new ActionListener(){
           public void actionPerformed(ActionEvent e){
              dialog.setVisible(false);
              dialog.dispose();
              parent.setEnabled(true);
              parent.toFront();
              result=0;  //user clicked on enter;
            }
       	});
      }
    }
    
    // GridLayout with one row and any number of columns, so all buttons get equal width with
    // 12-pixel gaps.
    Container btnContainer=new JPanel(new GridLayout(1,0,12,12));
    // The return codes match JOptionPane's YES/OK (0), NO (1) and CANCEL (2). Cancel is therefore
    // 2 even in the OK/Cancel layout.
    switch(optionType){
      case JOptionPane.YES_NO_CANCEL_OPTION:{
          final AbstractButton yesButton=new JButton(YES);
          yesButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              dialog.setVisible(false);
              dialog.dispose();
              parent.setEnabled(true);
              parent.toFront();
              result=0;  //user clicked on yes;

            }
          });
          btnContainer.add(yesButton);

          AbstractButton noButton=new JButton(NO);
          noButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              dialog.setVisible(false);
              dialog.dispose();
              parent.setEnabled(true);
              parent.toFront();
              result=1;  //user clicked on no;

            }
          });
          btnContainer.add(noButton);

          AbstractButton cancelButton=new JButton(CANCEL);
          cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              dialog.setVisible(false);
              dialog.dispose();
              parent.setEnabled(true);
              parent.toFront();
              result=2;  //user clicked on cancel;

            }
          });
          btnContainer.add(cancelButton);
          break;

        }
      case JOptionPane.OK_CANCEL_OPTION:{
            AbstractButton okButton=new JButton(OK);
            okButton.addActionListener(new ActionListener(){
              public void actionPerformed(ActionEvent e){
                dialog.setVisible(false);
                dialog.dispose();
                parent.setEnabled(true);
                parent.toFront();
                result=0;  //user clicked on ok;

              }
            });
            btnContainer.add(okButton);

            AbstractButton cancelButton=new JButton(CANCEL);
            cancelButton.addActionListener(new ActionListener(){
              public void actionPerformed(ActionEvent e){
                dialog.setVisible(false);
                dialog.dispose();
                parent.setEnabled(true);
                parent.toFront();
                result=2;  //user clicked on cancel;

              }
            });
            btnContainer.add(cancelButton);
            break;
         }
      // OK_OPTION has the value 0, the same as JOptionPane.YES_NO_OPTION, so either constant gives
      // a single OK button.
      case JOptionPane.OK_OPTION:{
              AbstractButton okButton=new JButton(OK);
              okButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                  dialog.setVisible(false);
                  dialog.dispose();
                  parent.setEnabled(true);
                  parent.toFront();
                  result=0;  //user clicked on ok;
                }
              });
              btnContainer.add(okButton);
              break;
           }
      // Any other type, such as DEFAULT_OPTION, returns -1 at once. The dialog is never shown, and
      // the parent is never disabled.
      default:{
          return -1;
         }
     }
     // FlowLayout ignores the EAST constraint, so the button grid sits centred below the messages.
     Container btnRaw=new JPanel(new FlowLayout(FlowLayout.CENTER));
     btnRaw.add(btnContainer,BorderLayout.EAST);
     JPanel guiPanel = new JPanel(new BorderLayout(10,10));
     guiPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
     guiPanel.add(msgPane,BorderLayout.CENTER);
     guiPanel.add(btnRaw,BorderLayout.SOUTH);
     dialog.setContentPane(guiPanel);
     // Packing first gives the dialog its real size, which the centring below needs.
     dialog.pack();
     // Centres the dialog on owner. Example: owner at (100,100) sized 400x400 with a 200x100
     // dialog gives (100+200-100, 100+200-50) = (200,250). getLocation is relative to owner's
     // container, so the result is on-screen centring only when owner is a top-level window.
     if(owner!=null){
      Point compLoc=owner.getLocation();
      Dimension compSize=owner.getSize();
      Dimension dialSize=dialog.getSize();
      dialog.setLocation(
        new Point(
          compLoc.x+compSize.width/2-dialSize.width/2
            ,compLoc.y+compSize.height/2-dialSize.height/2));
    }else{
      // With no owner, the dialog is centred on the screen. Example: a 1920x1080 screen and a
      // 300x150 dialog give (960-150, 540-75) = (810,465).
      Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
      Dimension dialSize=dialog.getSize();
      dialog.setLocation(
        new Point(
          screenSize.width/2-dialSize.width/2
          ,screenSize.height/2-dialSize.height/2));
    }
    // Only the first JTextField or JComboBox in msg order asks for focus. Other components are
    // skipped.
    for(int i=0;i<msg.length;i++){
      if(msg[i] instanceof JTextField){
        ((JTextField)msg[i]).requestFocus();
          break;
      }else if(msg[i] instanceof JComboBox){
        ((JComboBox)msg[i]).requestFocus();
          break;
      }
    }
    // The listener must be attached before the dialog is shown. Every handler calls
    // setVisible(false), which fires componentHidden and ends the loop, so enter() returns.
    final SecondaryLoop loop=Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    dialog.addComponentListener(new ComponentAdapter(){
      public void componentHidden(ComponentEvent e){
        loop.exit();
      }
    });
    // Disabling the parent keeps the user in the dialog. The handlers and DialogCloseListener
    // enable it again.
    parent.setEnabled(false);
    dialog.setVisible(true);
    // Blocks here while events keep being dispatched. Once the dialog is hidden, result already
    // holds the value the handler wrote.
    loop.enter();
    return result;
  }

  public static void main(String[] args){
    final JFrame frame=new JFrame();
    JMenuBar menuBar=new JMenuBar();
    JMenu menu=new JMenu("Dialog");
    menu.setMnemonic(KeyEvent.VK_D);
    JMenuItem item = new JMenuItem("New");
    item.setMnemonic(KeyEvent.VK_N);
    item.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        String[] test={"1","2","3","4","5","6","7"};
        JComboBox box=new JComboBox(test);
        JTextField text=new JTextField();
        JTextArea area=new JTextArea();
        Object[] tmp={"This is combobox",box,"This is text field",text,"This is text area",area};
        // Passes the same frame as both parent and owner, so the dialog is centred on the frame.
        int ans=MyDialog.showOptionDialog("Test",frame,frame,tmp,-1,JOptionPane.OK_CANCEL_OPTION);
        System.out.println("the result is "+ans);
      }
    });
    menu.add(item);
    menuBar.add(menu);
    frame.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent we){
        // Closing the demo frame ends the JVM.
        System.exit(0);
      }
    });
    frame.setJMenuBar(menuBar);
    frame.setSize(400,400);
    frame.setVisible(true);
  }
}
