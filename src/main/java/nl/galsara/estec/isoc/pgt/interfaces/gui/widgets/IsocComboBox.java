package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import javax.swing.JComboBox;

import nl.galsara.estec.isoc.pgt.utils.Reference;

/**
 * Item i shows refs[i].getGuiText(). In optional mode a no-choice item sits at index 0 and every
 * reference moves up by one.
 */
public class IsocComboBox extends JComboBox
{
	protected Reference[] refs;
	protected boolean optional = false;
	/**
	 * NO_CHOICE is the key that selects the no-choice item. The text shown for that item is the
	 * constructor's text argument.
	 */
	public static String NO_CHOICE = "N/A";

	/**
	 * IsocComboBox Constructor.
	 *
	 * @param references Displayed items.
	 */
	public IsocComboBox(Reference[] references)
	{
		init(references);
	}

	/**
	 * IsocComboBox Constructor.
	 *
	 * @param references Displayed items.
	 * @param text Text of the initial entry that stands for no selection.
	 */
	public IsocComboBox(Reference[] references, String text)
	{
		optional = true;
		// Added before init so it takes index 0.
		addItem(text);
		init(references);
	}

	public void init(Reference[] references)
	{
		int n = references.length;
		// refs is a new array holding the same Reference objects, in the same order as the items
		// added.
		this.refs = new Reference[n];
		for (int i = 0; i < n; i++)
		{
			refs[i] = references[i];
			addItem(references[i].getGuiText());
		}
	}


	/**
	 * Return Reference selected in combo box
	 */
	public Reference getSelectedReference()
	{
		// In optional mode index 0 gives null. Any other index is shifted down by one to reach
		// refs.
		int i = getSelectedIndex();
		if (optional)
		{
			if (i == 0)
			{
				return  null;
			}
			--i;
		}
		return  refs[i];
	}


	/**
	 * Set selected item using String as a key.
	 * @param key String to be found in references.
	 * @param message Title of the dialog shown if key not found.
	 * @return True if key found in this combo box, false otherwise.
	 */          
	public boolean setSelectedReference(String key, String message)
	{
		// NO_CHOICE is special only in optional mode. Otherwise it is searched like any other key.
		// key must not be null.
		if (optional && key.equals(NO_CHOICE))
		{
			setSelectedIndex(0);
			return  true;
		}

		int nItems = refs.length;

		boolean found = false;
		int i = 0;
		// The search stops at the first match, so with duplicate keys the earlier reference is
		// selected.
		while (i <= (nItems -1) && !found)
		{
			if (key.equals(refs[i].getKey()))
			{
				if (optional)
				{
					setSelectedIndex(i+1);
				}
				else
				{
					setSelectedIndex(i);
				}
				found = true;
			}
			else {
			    ++i;
			}
		}

		if (!found)
		{
		   // The selection stays unchanged when the key is not found. message becomes the dialog
		   // title.
		   ComponentFactory.showErrorMessageDialog(
				                this,
								"Valid entry not found (" + key + "): ",
								message);
		}
		return  found;
	}

	/**
	 * Set selected item using String as a key.
	 * @param key String to be found in references.
	 * @param msg Message to display if key not found.
	 * @param title String to use as message title.
	 * @return True if key found in this combo box, false otherwise.
	 */          
	public boolean setSelectedReference(String key, String msg, String title)
	{
		// Same as the two-argument form, except msg is added to the error text and title is used
		// as the dialog title.
		if (optional && key.equals(NO_CHOICE))
		{
			setSelectedIndex(0);
			return  true;
		}

		int nItems = refs.length;

		boolean found = false;
		int i = 0;
		while (i <= (nItems -1) && !found)
		{
			if (key.equals(refs[i].getKey()))
			{
				if (optional)
				{
					setSelectedIndex(i+1);
				}
				else
				{
					setSelectedIndex(i);
				}
				found = true;
			}
			else {
			    ++i;
			}
		}

		if (!found)
		{
		   ComponentFactory.showErrorMessageDialog(
						this,
						"Valid entry not found (" + key + "): " + msg,
						title);
		}
		return  found;
	}

}
