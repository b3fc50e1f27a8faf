/*
 * Edits the sub-roles and properties of one role through two cards, switched by a choice box at
 * the top. setRole stores the RoleObject and has both cards rebuild their lists from the UamsRole
 * returned by its getObject. Add, remove and change actions open a modal InputDialog and read
 * InputDialog.getStatus after it closes. They then write the change into that UamsRole and mark
 * the RoleObject with setChanged(true, -1). Every edit does nothing while no role is set or the
 * role is not editable, and the button handlers also do nothing while GeneralLock is set.
 */
package mellano.uamsimpl.tools.admin.role;

import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsRolePlayer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

public class RoleCardPanel extends Panel {
	/**
	 * Null until setRole is called; every edit method and updateRole return early while it is
	 * null.
	 */
	private RoleObject role = null;
	/**
	 * Supplies the names offered when adding a sub-role.
	 */
	private RolesList rolesList = null;

	/**
	 * These strings are both the choice items and the card names, so the item listener can show a
	 * card by the selected text.
	 */
	static final String ROLESPANEL = "Roles";
	static final String PROPSPANEL = "Properties";

	private RolesPanel m_RolesPanel;
	private PropertiesPanel m_PropsPanel;
	
	Panel cards;

	Frame m_parent;
	
	/**
	 * Card listing the names of the current role's sub-roles, with buttons to add and remove them.
	 */
	static class RolesPanel extends Panel {
		List roles;
		private final RoleCardPanel cardPanel;

		public RolesPanel(RoleCardPanel _cardPanel, int slots) {
			cardPanel = _cardPanel;

			roles = null;
			// Multiple selection, so several sub-roles can be removed at once.
			roles = new List(slots, true);

			setBackground(Color.lightGray);
			setLayout(new BorderLayout(12, 12));

			// Create the add and delete buttons
			Button addBtn = new Button("Add");
			addBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (GeneralLock.locked)
						return;
					addRole();
				}
			});

			Button delBtn = new Button("Remove");
			delBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (GeneralLock.locked)
						return;
					removeRole();
				}
			});

			Panel buttonPanel = new Panel(new GridLayout(0, 2, 12, 12));
			buttonPanel.add(addBtn);
			buttonPanel.add(delBtn);
			Panel bottomButtonPanel = new Panel(new BorderLayout());
			bottomButtonPanel.add("West", buttonPanel);

			Panel southPanel = new Panel();
			southPanel.add(bottomButtonPanel);

			Panel rolesPanel = new Panel(new BorderLayout());
			rolesPanel.add("North", roles);
			rolesPanel.add("South", southPanel);

			add("North", rolesPanel);
		}

		/**
		 * Offers every name in rolesList, in a multi-select list, inside an InputDialog;
		 * openInputDialog blocks until the dialog closes, so the status read right after belongs
		 * to that dialog.
		 */
		protected void addRole() {
			if (cardPanel.role == null)
				return;

			if (!cardPanel.role.isEditable())
				return;

			// ask for roles to add from the opened roles list
			List rolesToListBox = new List(12, true);
			for (int i = 0; i < cardPanel.rolesList.getItemCount(); i++)
				rolesToListBox.add(((RoleObject)cardPanel.rolesList.getObject(i)).getName());

			Component[] objects = new Component[3];
			objects[0] = new Label("Choose role to add.");
			objects[1] = new Label("You can choose only from opened roles.");
			objects[2] = rolesToListBox;

			InputDialog.openInputDialog(cardPanel.m_parent,
										"Add subrole",
										objects);

			if (InputDialog.getStatus() == InputDialog.OK_STS) {
				String[] selected = rolesToListBox.getSelectedItems();
				UamsRolePlayer modRole =
					(UamsRole)cardPanel.role.getObject();
				// Each chosen name goes into both the UamsRole and the visible list, so the list
				// matches the role without a rebuild.
				for (int i = 0; i < selected.length; i++) {
					modRole.addRole(selected[i]);
					this.roles.add(selected[i]);
					cardPanel.role.setChanged(true, -1);
				}
			}
		}

		protected void removeRole() {
			if (cardPanel.role == null)
				return;

			if (!cardPanel.role.isEditable())
				return;

			// get the selections
			String[] rolesToRemove = this.roles.getSelectedItems();
			// Nothing selected means nothing to remove, and the role stays unmarked.
			if ((rolesToRemove == null) || (rolesToRemove.length == 0))
				return;

			UamsRolePlayer modRole =
				(UamsRole)cardPanel.role.getObject();
			for (int i = 0; i < rolesToRemove.length; i++) {
				modRole.removeRole(rolesToRemove[i]);
				this.roles.remove(rolesToRemove[i]);
			}
			cardPanel.role.setChanged(true, -1);
		}

		/**
		 * Clears the list first, so a null role leaves it empty.
		 */
		public void updateRole() {
			this.roles.removeAll();
			
			if (cardPanel.role == null)
				return;
			
			Enumeration subRoles =
				((UamsRole)cardPanel.role.getObject()).getRoles();
			while (subRoles.hasMoreElements())
				this.roles.add((String)subRoles.nextElement());
		}
	}

	/**
	 * Card listing the current role's properties as "key = value" lines; double-clicking or
	 * pressing Enter on a line opens it for change.
	 */
	static class PropertiesPanel extends Panel {

		List properties;
		private final RoleCardPanel cardPanel;

		public PropertiesPanel(RoleCardPanel _cardPanel, int slots) {
			cardPanel = _cardPanel;

			properties = null;
			// Single selection, since change and remove act on one selected line.
			properties = new List(slots, false);
			properties.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					replaceProperty();
				}
			});

			setBackground(Color.lightGray);
			setLayout(new BorderLayout(12, 12));

			// Create the add and remove buttons
			Button addBtn = new Button("Add");
			addBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (GeneralLock.locked)
						return;
					addProperty();
				}
			});

			Button removeBtn = new Button("Remove");
			removeBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (GeneralLock.locked)
						return;
					removeProperty();
				}
			});

			Panel buttonPanel = new Panel(new GridLayout(0, 2, 12, 12));
			buttonPanel.add(addBtn);
			buttonPanel.add(removeBtn);
			Panel bottomButtonPanel = new Panel(new BorderLayout());
			bottomButtonPanel.add("West", buttonPanel);

			Panel southPanel = new Panel();
			southPanel.add(bottomButtonPanel);

			Panel propsPanel = new Panel(new BorderLayout());
			propsPanel.add("North", properties);
			propsPanel.add("South", southPanel);

			add("North", propsPanel);
		}

		protected void addProperty() {
			if (cardPanel.role == null)
				return;

			if (!cardPanel.role.isEditable())
				return;

			TextField keyText = new TextField();
			TextField valueText = new TextField();

			Component[] objects = new Component[4];
			objects[0] = new Label("Enter key name");
			objects[1] = keyText;
			objects[2] = new Label("Enter value");
			objects[3] = valueText;

			InputDialog.openInputDialog(cardPanel.m_parent,
										"Add property",
										objects);

			if (InputDialog.getStatus() == InputDialog.OK_STS) {
				UamsProperties props =
					((UamsRole)cardPanel.role.getObject()).getProperties();
				// A role with no properties object gets a new empty one before the first put.
				if (props == null) {
					props = new UamsProperties();
					((UamsRole)cardPanel.role.getObject()).setProperties(props);
				}

				props.put(keyText.getText(), valueText.getText());
				// Rebuilds the whole list from the properties so the new entry shows as a "key =
				// value" line.
				updateRole();
				cardPanel.role.setChanged(true, -1);
			}
		}

		protected void replaceProperty() {
			if (cardPanel.role == null)
				return;

			if (!cardPanel.role.isEditable())
				return;

			String selected = properties.getSelectedItem();
			// Parses the "key = value" line built by updateRole. The key is the text before the
			// first " = " and the value is all the text after it, so "time out = 30 s" gives
			// "time out" and "30 s".
			int equal = selected.indexOf(" = ");
			String key = selected.substring(0, equal);
			String value = selected.substring(equal + 3);

			TextField keyText = new TextField(key);
			TextField valueText = new TextField(value);

			Component[] objects = new Component[4];
			objects[0] = new Label("Enter key name");
			objects[1] = keyText;
			objects[2] = new Label("Enter value");
			objects[3] = valueText;

			InputDialog.openInputDialog(cardPanel.m_parent,
										"Change property",
										objects);

			if (InputDialog.getStatus() == InputDialog.OK_STS) {
				UamsProperties props =
					((UamsRole)cardPanel.role.getObject()).getProperties();
				if (props == null) {
					props = new UamsProperties();
					((UamsRole)cardPanel.role.getObject()).setProperties(props);
				}

				// Removing the old key first lets a renamed key replace its entry: editing "a = 1"
				// to "b = 1" leaves only b; an unchanged key is simply overwritten by put.
				props.remove(key);
				props.put(keyText.getText(), valueText.getText());
				updateRole();
				cardPanel.role.setChanged(true, -1);
			}
		}

		protected void removeProperty() {
			if (cardPanel.role == null)
				return;

			if (!cardPanel.role.isEditable())
				return;

			String selected = this.properties.getSelectedItem();
			if (selected == null)
				return;

			// Takes the key the same way replaceProperty does, as the text before the first " = ".
			String key = selected.substring(0, selected.indexOf(" = "));

			UamsProperties props =
				((UamsRole)cardPanel.role.getObject()).getProperties();
			props.remove(key);
			// Removes the line by index, because the selected line is the one just parsed.
			this.properties.remove(this.properties.getSelectedIndex());
			cardPanel.role.setChanged(true, -1);
		}

		public void updateRole() {
			this.properties.removeAll();
			
			if (cardPanel.role == null)
				return;
			
			UamsProperties props =
				((UamsRole)cardPanel.role.getObject()).getProperties();
			if (props == null)
				return;

			// Lines follow the order of the properties' key enumeration; this "key = value" form
			// is what replaceProperty and removeProperty parse back.
			Enumeration en = props.keys();
			Object key;
			while (en.hasMoreElements()) {
				key = en.nextElement();
				this.properties.add(key.toString() + " = " +
									props.get(key).toString());
			}
		}

	}

	/**
	 * slots sets the visible row count of both lists.
	 */
	public RoleCardPanel(Frame _parent,
						 RolesList _rolesList,
						 int slots)
	{
		m_parent = _parent;
		rolesList = _rolesList;

		setLayout(new BorderLayout());
		setBackground(Color.lightGray);
		setFont(new Font("Helvetica", Font.PLAIN, 12));

		Panel top = new Panel();
		Choice stateChoices = new Choice();
		// Only SELECTED events switch cards, so a deselect event changes nothing.
		stateChoices.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				String name = (String)e.getItem();
				if (e.getStateChange() == ItemEvent.SELECTED) {
					CardLayout cl = (CardLayout)(cards.getLayout());
					cl.show(cards, name);
				}
			}
		});
		// The first item added is the selected one and the first card added is the one shown, so
		// both start on Roles.
		stateChoices.addItem(ROLESPANEL);
		stateChoices.addItem(PROPSPANEL);
		top.add(stateChoices);
		add("North", top);

		cards = new Panel();
		cards.setLayout(new CardLayout());
		m_RolesPanel = new RolesPanel(this, slots);
		m_PropsPanel = new PropertiesPanel(this, slots);
		
		// No role is set yet, so these calls just leave both lists empty.
		m_RolesPanel.updateRole();
		m_PropsPanel.updateRole();
		
		cards.add(ROLESPANEL, m_RolesPanel);
		cards.add(PROPSPANEL, m_PropsPanel);
		add("Center", cards);
	}
	
	/**
	 * Passing null empties both lists and makes every edit action return early.
	 */
	public void setRole(RoleObject robj) {
		this.role = robj;
		
		// update lists according to role
		m_RolesPanel.updateRole();
		m_PropsPanel.updateRole();
	}

}
