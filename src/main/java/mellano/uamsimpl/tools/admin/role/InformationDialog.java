/*
 * Shows a modal message box with one centred label per message string and an Ok button, placed
 * over the centre of a parent frame. The static openInfoDialog methods check and set the shared
 * GeneralLock flag before building the dialog. Closing it by Ok or by the window close box clears
 * the flag again through exit. While the flag is set, further calls return without showing
 * anything.
 */
package mellano.uamsimpl.tools.admin.role;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class InformationDialog extends Dialog {

	public InformationDialog(Frame parent,
							 String title,
							 String[] infoStr)
	{
		// The third argument makes the dialog modal, so setVisible(true) in openInfoDialog blocks
		// until exit disposes it.
		super(parent, title, true);

		setLayout(new BorderLayout(12, 12));

		// Add a window listener for close button
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				exit();
			}
		});

		// Create panels for the buttons
		Panel interiorPanel = new Panel();
		Button okBtn = new Button("Ok");
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		});
		interiorPanel.add(okBtn);
		Panel buttonPanel = new Panel(new BorderLayout(12, 12));
		buttonPanel.add("West", okBtn);
		// Lets position the whole pane in the center.
		Panel bottomButtonPanel = new Panel();
		bottomButtonPanel.add(buttonPanel);

		// Add message
		Panel messagePanel = new Panel(new GridLayout(0, 1, 12, 12));
		// A GridLayout with zero rows and one column gives each string its own row; an empty array
		// leaves the message area blank.
		for (int i = 0; i < infoStr.length; i++)
			messagePanel.add(new Label(infoStr[i], Label.CENTER));

		add("Center", messagePanel);
		add("South", bottomButtonPanel);

		// Resize and position the component
		Point pos = parent.getLocation();
		Dimension size = parent.getSize();
		// pack must run first so getSize returns the packed size used for centring; a 400x300
		// frame at (100,100) and a 200x100 dialog give (200,200).
		pack();
		Dimension ldialogSize = getSize();
		setLocation(pos.x + size.width / 2 - ldialogSize.width / 2,
					pos.y + size.height / 2 - ldialogSize.height / 2);
		setResizable(false);
	}

	protected void exit() {
		// Clearing the lock before dispose lets the next dialog open.
		GeneralLock.locked = false;
		dispose();
	}

	public static void openInfoDialog(Frame parent,
									  String title,
									  String message)
	{
		// if other general items are opened - return
		if (GeneralLock.locked)
			return;

		GeneralLock.locked = true;
		String[] infoStr = {message};
		InformationDialog dlg =
			new InformationDialog(parent, title, infoStr);
		dlg.setVisible(true);
	}

	public static void openInfoDialog(Frame parent,
									  String title,
									  String[] messages)
	{
		// if other general items are opened - return
		if (GeneralLock.locked)
			return;

		GeneralLock.locked = true;
		InformationDialog dlg =
			new InformationDialog(parent, title, messages);
		dlg.setVisible(true);
	}

}
