/*
 * Holds a bottom-tabbed pane with two read-only text areas: Messages at tab 0 and Errors at tab 1.
 * EventMsg and ErrorMsg either replace or append to their area, then switch to its tab so the
 * newest text is visible.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

class WMessagePane
{

    protected JTabbedPane m_pane      = null;
    private JTextArea     messages    = null;
    private JTextArea     errors      = null;

    WMessagePane()
    {
        m_pane = new JTabbedPane(JTabbedPane.BOTTOM);

        JScrollPane scrollPane;

        messages = new JTextArea();
        messages.setEditable(false);
        scrollPane = new JScrollPane(messages);
        m_pane.addTab("Messages", null, scrollPane,
                      "Flow messages ");

        errors = new JTextArea();
        errors.setEditable(false);
        scrollPane = new JScrollPane(errors);
        m_pane.addTab("Errors", null, scrollPane,
                      "Error messages ");

        m_pane.setSelectedIndex(0);
    }


    Component getMessagePane()
    {
        return m_pane;
    }


    /**
     * With addToText true, the old text, a newline and msg are joined, so old "a" and msg "b" give
     * "a", a newline, then "b"; an empty area gives a leading newline before "b". With false, the
     * area holds only msg.
     */
    void EventMsg(String msg, boolean addToText)
    {
        String comp = "";
        if (addToText)
        {
            comp = messages.getText() + "\n";
        }

        messages.setText(comp + msg);
        m_pane.setSelectedIndex(0); // make sure messages are visible
    }

    void ErrorMsg(String msg, boolean addToText)
    {
        String comp = "";
        if (addToText)
        {
            comp = errors.getText() + "\n";
        }

        errors.setText(comp + msg);
        m_pane.setSelectedIndex(1); // make sure errors are visible
    }

    void EventMsg(String msg)
    {
        EventMsg(msg, false);
    }

    void ErrorMsg(String msg)
    {
        ErrorMsg(msg, false);
    }

    /**
     * Empties both areas but leaves the selected tab as it is.
     */
    void clear()
    {
        messages.setText("");
        errors.setText("");
    }
}
