/*
 * Shows a help window that loads an HTML page from the class path into a read-only editor pane
 * inside a single "Contents" tab, with a Close button. Each constructor builds and shows the
 * window at once. If the page cannot be found or read, an error message appears and the frame is
 * disposed.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/*
     Represents the help page.
 */
public class WHelpFrame extends JFrame {
    private JEditorPane editorPane = null;
    /**
     * Fixed window size, also used to centre the window on the screen.
     */
    private final int m_width = 300;
    private final int m_height = 200;
    private String pages_home;
    private final String opening_page = "Test_1.html";


    WHelpFrame(String home)
    {
        // Defaults to the current directory when `home` is null. The value is joined directly to
        // the page name, so a given `home` needs a trailing separator.
        pages_home = "./";

        if(home!=null)pages_home=home;
        createFrame();
    }


    WHelpFrame(String home, String title) {
        super(title);
        pages_home = "./";

        if(home!=null)pages_home=home;
        createFrame();
    }


    private void createFrame() {
        JPanel mp = new JPanel(new BorderLayout(12,12));
        mp.setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
        editorPane = new JEditorPane();
        editorPane.setEditable(false);
        JScrollPane edp= new JScrollPane(editorPane);
        edp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        JTabbedPane tp=new JTabbedPane();
        tp.addTab("Contents", null, edp, "Contents info ");
        tp.setSelectedIndex(0);
        // button ---------------------------------------------------------------------
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeFrame();
            }
        });
        JPanel p=new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p.add(closeButton);
        mp.add(p, BorderLayout.SOUTH);
        // ------------------------------------------------------------------------------
        URL url = null;
        // The page is resolved through the system class loader from `pages_home` plus the fixed
        // page name.
        url = ClassLoader.getSystemResource(pages_home+opening_page);
        if(url==null) {
             errorDispose();
        }
        else {
              try {
                 editorPane.setPage(url);
                 // The tabs and content are installed only after the page loads, so a failed load
                 // leaves the frame empty before it is disposed.
                 mp.add(tp, BorderLayout.CENTER);
                 setContentPane(mp);
                 Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
                 setSize(m_width, m_height);
                 // Example: a 1280x1024 screen places the 300x200 window at (490, 412).
                 setLocation((screenSize.width - m_width) / 2, (screenSize.height - m_height) / 2);
                 setVisible(true);
              }
              catch(IOException io) {
                   errorDispose();
              }
        }
     }


    private void errorDispose() {
          JOptionPane.showMessageDialog(this, "Help page was not found", "Error", JOptionPane.ERROR_MESSAGE);

          // Hides and releases the frame after the error message has been closed.
          closeFrame();
    }


    private void closeFrame() {
         setVisible(false);
         dispose();
    }
}
