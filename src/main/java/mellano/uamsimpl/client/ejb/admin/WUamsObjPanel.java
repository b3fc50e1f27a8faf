/*
 * Shared base for the object editors. It holds the tabbed pane they build, the owner frame, the
 * role combo box and a list of ActionListeners. Subclasses call fireChange after an edit to send
 * one ActionEvent with id 1000 and the command "Uams object changed" to each listener, in the
 * order the listeners were added.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 *  Base class for panes that create, view and modify
  * the properties of UAMS objects.
 */

public class WUamsObjPanel
{
    final static int changeId=1000;
    final static String changeCommand="Uams object changed";
    protected JTabbedPane tabbedPane=null;
    protected Frame m_frame=null;
    public WRoleComboBox roleComboBox=null;

    public Vector myListeners = null;

    /**
     * Returns null until a subclass has created tabbedPane.
     */
    public JComponent getComponent() { return tabbedPane; }

    public void addActionListener(ActionListener l)
    {
        // The listener Vector is created on the first registration.
        if(myListeners == null)
            myListeners = new Vector();

        myListeners.addElement(l);
    }

    void fireChange()
    {
        ActionEvent command = new ActionEvent(this,
            WUamsObjPanel.changeId,WUamsObjPanel.changeCommand);

        for(int i=0;i<myListeners.size();i++)
        {
            ActionListener a = (ActionListener)(myListeners.elementAt(i));
            a.actionPerformed(command);
        }
    }

    void setRoleComboBox(WRoleComboBox cmb)
    {
        roleComboBox=cmb;
    }

    void setFrame(Frame f)
    {
        m_frame = f;
    }

}
