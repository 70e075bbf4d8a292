import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * An object that can point to the value of several different types of component
 * This is useful, for example, when you do not know if you are want to set a value as string, int or boolena
 * when associating this value with a graphical component. It holds the value as a general object, a string,
 * an integer or a boolean, whichever applies.
 */

public class Value
{
	/**
	 * Which field a constructor sets fixes the kind of this Value. The String and Integer setters,
	 * the text field handling and toString all route by which fields are non-null.
	 */
	private Object objectVal;		/// the value of this quality or null if still unset or does not apply
	private String stringVal;		/// the textual description of this quality or null if not set
	private Integer intVal;			/// the integer value associated with this quality or null if still unset or does not apply
	private Boolean boolVal;		/// the boolean value associated with this quality or null if still unset or does not apply

	/**
	 * Initialize value with a general object value
	 * @param val general object assigned to value
	 */

	public Value(Object val)
	{
		objectVal = val;
		stringVal = null;
		intVal = null;
		boolVal = null;
	}

	/**
	 * Initialize this Value as a string with a given description
	 * @param val text initially assigned to value
	 */

	public Value(String val)
	{
		objectVal = null;
		stringVal = val;
		intVal = null;
		boolVal = null;
	}

	/**
	 * Initialize this Value as an integer
	 * @param val integer initially assigned to value
	 */

	public Value(Integer val)
	{
		objectVal = null;
		stringVal = null;
		intVal = val;
		boolVal = null;
	}

	/**
	 * Initialize this Value as an boolean
	 * @param val boolean initially assigned to value
	 */

	public Value(Boolean val)
	{
		objectVal = null;
		stringVal = null;
		intVal = null;
		boolVal = val;
	}

	/**
	 * Set the value of this object as a generic object
	 * @param val the new value for this object
	 */

	public void setVal(Object val)
	{
		objectVal = val;
	}

	/**
	 * Set the value of this object as text
	 * @param val the new text for this object
	 */

	public void setVal(String val)
	{
		// A Value built as an integer stays one: the text is parsed, and NumberFormatException is
		// thrown if it is not numeric. Otherwise the text is stored, so a string Value never
		// becomes an integer.
		if (intVal != null)
			intVal = Integer.parseInt(val);
		else
			stringVal = val;
	}

	/**
	 * Set the value of this object as a integer
	 * @param val the new integer value for this object
	 */

	public void setVal(Integer val)
	{
		// On a non-integer Value the number is kept as text, for example 5 becomes "5". A null
		// argument throws NullPointerException.
		if (intVal != null)
			intVal = val;
		else
			stringVal = val.toString();
	}

	/**
	 * Set the value of this object as a boolean
	 * @param val the new boolean value for this object
	 */

	public void setVal(Boolean val)
	{
		boolVal = val;
	}

	/**
	 * @return value as a general object
	 */

	public Object getObjectVal()
	{
		return objectVal;
	}

	/**
	 * @return value as a string
	 */

	public String getStringVal()
	{
		if (intVal != null)
			return intVal.toString();
		else
			return stringVal;
	}

	/**
	 * @return value as as integer
	 */

	public Integer getIntVal()
	{
		// Falls back to parsing the text; non-numeric or null text throws NumberFormatException.
		if (intVal != null)
			return intVal;
		else
			return Integer.parseInt(stringVal);
	}

	/**
	 * @return value as a boolean
	 */

	public Boolean getBoolVal()
	{
		return boolVal;
	}

	/**
	 * Set value from a check box, text field or combo box component
	 * @param component to get value from
	 */

	public void setValFrom(Component component)
	{
		if (component instanceof JCheckBox)
			boolVal = ((JCheckBox)component).isSelected();

		else if (component instanceof JTextField)
		{
			// If neither intVal nor stringVal is set, the field's text is ignored.
			if (intVal != null)
				intVal = Integer.parseInt(((JTextField)component).getText());

			else if (stringVal != null)
				stringVal = ((JTextField)component).getText();
		}

		else if (component instanceof JComboBox)
			objectVal = ((JComboBox)component).getSelectedItem();
	}

	/**
	 * Put this value into a check box, text field or combo box component
	 * @param component component to put value into
	 */

	public void putValInto(Component component)
	{
		// setSelected unboxes boolVal, so a Value holding no boolean throws NullPointerException
		// here.
		if (component instanceof JCheckBox)
			((JCheckBox)component).setSelected(boolVal);

		else if (component instanceof JTextField)
		{
			if (intVal != null)
				((JTextField)component).setText("" + intVal);

			else if (stringVal != null)
				((JTextField)component).setText(stringVal);
		}

		else if (component instanceof JComboBox)
			((JComboBox)component).setSelectedItem(objectVal);
	}

	/**
	 * @return contents of this value as a string.
	 */

	@Override
	public String toString()
	{
		// Precedence is boolean, integer, text, then object; "error" is returned only when all
		// four are null.
		if (boolVal != null)
			return (boolVal) ? "true" : "false";
		else if (intVal != null)
			return intVal.toString();
		else if (stringVal != null)
			return stringVal;
		else if (objectVal != null)
			return objectVal.toString();
		else
			return "error";
	}
}
