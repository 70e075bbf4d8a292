import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

// Builds the GridBagLayout forms of the window and binds each input component to its Value
public class FormUtils {

	private List<Component> inputs;				// input components, each bound to the Value at the same index
	private List<Value> values;					// values of the input components
	private List<JButton> browseButtons;		// enabled and disabled with the inputs



	// Constructor
	public FormUtils(GeneralConfig generalConfig) {
		inputs = new ArrayList<Component>();
		values = new ArrayList<Value>();
		browseButtons = new ArrayList<JButton>();

	} // FormUtils



	// Helper method - constraints for a cell of a grid
	private GridBagConstraints cell(int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);
		return c;

	} // cell



	// Helper method - show the value in the component and remember the pair
	private void bind(Component component, Value value) {
		value.putValInto(component);
		inputs.add(component);
		values.add(value);

	} // bind



	// Create a panel laid out as a grid, with a titled border unless the title is null
	public JPanel createGridPanel(String title) {
		JPanel panel = new JPanel(new GridBagLayout());
		if (title != null) {
			panel.setBorder(BorderFactory.createTitledBorder(title));
		}
		return panel;

	} // createGridPanel



	// Add a labelled text box; an empty label leaves the box in column x
	public JTextField addTextBox(Container panel, String label, String tip, Value value, boolean editable, int x, int y) {
		if (label.length() > 0) {
			panel.add(new JLabel(label), cell(x++, y));
		}
		JTextField field = new JTextField(20);
		if (tip.length() > 0) field.setToolTipText(tip);
		field.setEditable(editable);
		panel.add(field, cell(x, y));
		// A box only for display is not an input: it stays enabled and is not read back
		if (editable) {
			bind(field, value);
		} else {
			value.putValInto(field);
		}
		return field;

	} // addTextBox



	// Add a check box
	public JCheckBox addCheckBox(Container panel, String label, Value value, int x, int y) {
		JCheckBox box = new JCheckBox(label);
		panel.add(box, cell(x, y));
		bind(box, value);
		return box;

	} // addCheckBox



	// Add a labelled drop-down list
	public JComboBox<Object> addComboBox(Container panel, String label, Value value, Object[] items, int x, int y) {
		panel.add(new JLabel(label), cell(x, y));
		JComboBox<Object> box = new JComboBox<Object>(items);
		panel.add(box, cell(x + 1, y));
		bind(box, value);
		return box;

	} // addComboBox



	// Add a text box for a folder with a browse button
	public JTextField addBrowseFolder(Container panel, String label, Value value, int x, int y) {
		return addBrowse(panel, label, value, x, y, JFileChooser.DIRECTORIES_ONLY);

	} // addBrowseFolder



	// Add a text box for a file with a browse button
	public JTextField addBrowseFile(Container panel, String label, Value value, int x, int y) {
		return addBrowse(panel, label, value, x, y, JFileChooser.FILES_ONLY);

	} // addBrowseFile



	// Helper method - label, text box and a button that opens a chooser of the given mode
	private JTextField addBrowse(final Container panel, String label, Value value, int x, int y, final int mode) {
		final JTextField field = addTextBox(panel, label, "", value, true, x, y);
		JButton browse = new JButton("Browse...");
		panel.add(browse, cell(x + 2, y));
		browseButtons.add(browse);

		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				JFileChooser chooser = new JFileChooser(field.getText());
				chooser.setFileSelectionMode(mode);
				if (chooser.showDialog(panel, "Select") == JFileChooser.APPROVE_OPTION) {
					field.setText(chooser.getSelectedFile().getAbsolutePath());
				}
			}
		});
		return field;

	} // addBrowse



	// Add a button
	public JButton addActionButton(Container panel, String text, int x, int y) {
		JButton button = new JButton(text);
		panel.add(button, cell(x, y));
		return button;

	} // addActionButton



	// Add a progress bar
	public JProgressBar addProgressBar(Container panel, int x, int y) {
		JProgressBar bar = new JProgressBar();
		panel.add(bar, cell(x, y));
		return bar;

	} // addProgressBar



	// Add a panel to a grid
	public void addPanel(Container container, Container panel, int x, int y) {
		GridBagConstraints c = cell(x, y);
		c.fill = GridBagConstraints.BOTH;
		container.add(panel, c);

	} // addPanel



	// Add a component that takes the rest of the row
	public void addPanelEntireRow(Container container, Component component, int x, int y) {
		GridBagConstraints c = cell(x, y);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		container.add(component, c);

	} // addPanelEntireRow



	// Copy the inputs into their values (true) or the values into their inputs (false)
	public void updateData(boolean toValues) {
		for (int i = 0; i < inputs.size(); i++) {
			if (toValues) {
				values.get(i).setValFrom(inputs.get(i));
			} else {
				values.get(i).putValInto(inputs.get(i));
			}
		}

	} // updateData



	// Enable or disable every input and browse button
	public void enableInput(boolean enabled) {
		for (Component input : inputs) {
			input.setEnabled(enabled);
		}
		for (JButton browse : browseButtons) {
			browse.setEnabled(enabled);
		}

	} // enableInput


} // FormUtils

