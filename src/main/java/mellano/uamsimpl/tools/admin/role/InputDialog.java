/*
 * Builds a modal dialog that stacks caller-supplied components above a row of Ok/Cancel or
 * Yes/No/Cancel buttons, and records in one static status field which button closed it. The static
 * openInputDialog methods take the shared GeneralLock flag and show the dialog. They return only
 * once it is disposed, because a modal dialog's setVisible(true) blocks, and the caller then reads
 * getStatus. Each button and the window close box set the status and call exit, which releases the
 * lock. Callers read the components they passed in, such as text fields, after the dialog closes.
 */
package mellano.uamsimpl.tools.admin.role;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class InputDialog extends Dialog {
	// status constants
	public final static int NOT_USED_STS	= -1;
	/**
	 * Values stored in STATUS by whatever closed the dialog.
	 */
	public final static int OK_STS			= 0;
	public final static int CANCEL_STS		= 1;
	public final static int NO_STS			= 2;

	// type constants
	public final static int OK_CANCEL		= 0;
	/**
	 * Chooses the button row: OK_CANCEL gives two buttons, YES_NO_CANCEL gives three.
	 */
	public final static int YES_NO_CANCEL	= 1;

	/**
	 * Static, so one value is shared by every dialog; it holds whatever the last closed dialog
	 * stored, and the openInputDialog methods do not reset it.
	 */
	private static int STATUS = NOT_USED_STS;

	public InputDialog(Frame parent, String title, String message) {
		this(parent, title, message, OK_CANCEL);
	}

	public InputDialog(Frame parent,
					   String title,
					   String message,
					   int type)
	{
		this(parent, title, new Component[] {new Label(message)}, type);
	}

	public InputDialog(Frame parent,
					   String title,
					   Component[] objects)
	{
		this (parent, title, objects, OK_CANCEL);
	}

	public InputDialog(Frame parent,
					   String title,
					   Component[] objects,
					   int type)
	{
		super(parent, title, true);

		setLayout(new BorderLayout(12, 12));

		// Add a window listener for close button
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				// Closing the window counts the same as Cancel.
				STATUS = CANCEL_STS;
				exit();
			}
		});

		// Create panels for the buttons
		String firstButtonMessage = "Ok";
		if (type == YES_NO_CANCEL)
			firstButtonMessage = "Yes";

		// With YES_NO_CANCEL this button reads "Yes" but still stores OK_STS.
		Button okBtn = new Button(firstButtonMessage);
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				STATUS = OK_STS;
				exit();
			}
		});

		// noBtn exists only for YES_NO_CANCEL; the add below is guarded by the same test, so null
		// is never added.
		Button noBtn = null;
		if (type == YES_NO_CANCEL) {
			noBtn = new Button("No");
			noBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					STATUS = NO_STS;
					exit();
				}
			});
		}

		Button cancelBtn = new Button("Cancel");
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				STATUS = CANCEL_STS;
				exit();
			}
		});

		// The column count matches the number of buttons, so all of them sit in one row: Ok,
		// Cancel or Yes, No, Cancel.
		int buttonsCount = 2;
		if (type == YES_NO_CANCEL)
			buttonsCount = 3;

		Panel bottomButtonPanel = new Panel(new GridLayout(0,
														   buttonsCount,
														   12,
														   12));
		bottomButtonPanel.add(okBtn);
		if (type == YES_NO_CANCEL)
			bottomButtonPanel.add(noBtn);
		bottomButtonPanel.add(cancelBtn);

		Panel buttonPanel = new Panel(new BorderLayout());
		buttonPanel.add("West", bottomButtonPanel);

		Panel southPanel = new Panel();
		southPanel.add(buttonPanel);

		// input panel
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		Panel inputPanel = new Panel(gb);

		// add objects to input panel
		c.insets = new Insets(2, 2, 2, 2);
		for (int i = 0; i < objects.length; i++) {
			// One constraints object is reused because setConstraints copies it; gridy i puts each
			// component on its own row in array order.
			c.gridy = i;
			gb.setConstraints(objects[i], c);
			inputPanel.add(objects[i]);
		}

		Panel northPanel = new Panel(new BorderLayout());
		northPanel.add("North", inputPanel);

		// Add message
		Panel messagePanel = new Panel(new BorderLayout());
		messagePanel.setBounds(12, 12, 12, 12);
		messagePanel.add("West", northPanel);

		add("Center", messagePanel);
		add("South", southPanel);

		// Resize and position the component
		Point pos = parent.getLocation();
		Dimension size = parent.getSize();
		// Centring over the parent uses the packed size, computed the same way as in
		// InformationDialog.
		pack();
		Dimension ldialogSize = getSize();
		setLocation(pos.x + size.width / 2 - ldialogSize.width / 2,
					pos.y + size.height / 2 - ldialogSize.height / 2);
	}

	public static int getStatus() {
		return STATUS;
	}

	/**
	 * Releases the lock that openInputDialog took, then disposes the dialog.
	 */
	protected void exit() {
		GeneralLock.locked = false;
		dispose();
	}

	public static void openInputDialog(Frame parent,
									   String title,
									   Component[] objects)
	{
		// if other general items are opened - return
		if (GeneralLock.locked)
			return;

		GeneralLock.locked = true;
		InputDialog dlg = new InputDialog(parent, title, objects);
		dlg.setVisible(true);
	}

	public static void openInputDialog(Frame parent,
									   String title,
									   String message)
	{
		// if other general items are opened - return
		if (GeneralLock.locked)
			return;

		GeneralLock.locked = true;
		InputDialog dlg = new InputDialog(parent, title, message);
		dlg.setVisible(true);
	}

	public static void openInputDialog(Frame parent,
									   String title,
									   String message,
									   int type)
	{
		// if other general items are opened - return
		if (GeneralLock.locked)
			return;

		GeneralLock.locked = true;
		InputDialog dlg = new InputDialog(parent, title, message, type);
		dlg.setVisible(true);
	}

	public static void openInputDialog(Frame parent,
									   String title,
									   Component[] objects,
									   int type)
	{
		// if other general items are opened - return
		if (GeneralLock.locked)
			return;

		GeneralLock.locked = true;
		InputDialog dlg = new InputDialog(parent, title, objects, type);
		dlg.setVisible(true);
	}

}
