package nl.galsara.estec.isoc.pgt.interfaces.gui.widgets;

import esa.isoc.gui.IsocTableCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.ColourFactory;
import nl.galsara.estec.isoc.pgt.utils.Constants;

/**
 * Widget to select a mission and add it to a table of requested mission.
 * 
 */
public class GuiAdditionalTimeCoord extends JPanel {

	
	// Style ---------------------------------------------------------------------
	
	private static final Font TABLE_HEADER_FONT = new Font("Courier New", Font.BOLD, 12);
	private static final Font TABLE_ROW_FONT = new Font("Courier New", Font.PLAIN, 12);
	
	
	private static final String BORDER_TITLE = "Request Coordinated Time via INTEGRAL TAC";
	
	
	// Private constants ---------------------------------------------------------
	
	// NOTE NOTE NOTE: the values must match those in nl.galsara.estec.isoc.pgt.utils.Constants.MISSION_SPECIFIC_MAX_ALLOCATION_TIME
	private static final String[] MISSIONS = {
		"Choose a mission", 
		"XMM", 
		"SWIFT", 
		"NUSTAR"
	};
	
	/**
	 * One default time in ks for each entry of MISSIONS after the placeholder, in the same order,
	 * since the selected combo index minus one picks the value: XMM (index 1) gets 10, NUSTAR
	 * (index 3) gets 20.
	 */
	private static final Integer[]  DEFAULT_TIME_MISSIONS = {
		10, 
		10, 
		20
	};
	
	private static final Color   MANDATORY_COLOR = ColourFactory.getInstance().getMandatoryItemColour();           
	private static final Color   DEFAULT_COLOR           = Color.WHITE; 
	private static final String  DEFAULT_KILO_SECONDS    = "10";
	
	
	// Private attributes --------------------------------------------------------
	
	/** Combo box with the list of all available MISSIONS. */
	private final JComboBox availableMissions = new JComboBox(MISSIONS);
	
	/** Text field to enter the mission's requested time. */
	private final JTextField requestedTime;
	
	/** Button to add a mission to the table. */
	private final JButton addMissionButton;
	
	/** Button to delete a mission from the table. */
	private final JButton deleteMissionButton;
	
	/** Table containing mission-time requests. */
	private final JTable requestedTimeTable;
	
	/** Data for the table. */
	private final RequestedTimeTableModel requestedTimeTableModel;
	
	/** Whether the edit support is available or not. */
	private boolean isReadOnly;
	
	
	// Constructor ---------------------------------------------------------------
	
	/**
	 * Creates the widget.
	 */
	public GuiAdditionalTimeCoord() {
		// Available missions
		this.availableMissions.addActionListener(
			new ActionListener() {
				// Any selection change, including a return to the placeholder, decides again
				// whether the time field can be used.
				public void actionPerformed(final ActionEvent e) {
					enableRequestedTimeField();
				}
			}
		);
		
		// Requested time field
		this.requestedTime = new JTextField(6);
		this.requestedTime.setBackground(DEFAULT_COLOR);
		this.requestedTime.addKeyListener(
			new KeyListener() {
				public void keyTyped(final KeyEvent e) {
				}

				public void keyPressed(final KeyEvent e) {
				}

				// Validation runs on key release, when the typed character is already part of the
				// field's text.
				public void keyReleased(final KeyEvent e) {
					checkNumericValue();
				}
			}
		);
		// Pressing Enter in the time field adds the entry the same way the Add button does.
		this.requestedTime.addActionListener(
			new ActionListener() {
				/**
				 * Just in the case user wants to use an ENTER to press the ADD button.
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				public void actionPerformed(final ActionEvent e) {
					addMissionToTableAction();
				}
			}
		);
		// The field and the Add button stay disabled until a real mission is selected.
		this.requestedTime.setEnabled(false);
		
		// Add mission button
		this.addMissionButton = new JButton("Add");
		this.addMissionButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					addMissionToTableAction();
				}
			}
		);
		this.addMissionButton.setPreferredSize(new Dimension(65, 18));
		this.addMissionButton.setEnabled(false);
		
		// Table
		this.requestedTimeTableModel = new RequestedTimeTableModel();
		this.requestedTimeTable = new JTable(this.requestedTimeTableModel);
		
		this.requestedTimeTable.getTableHeader().setFont(TABLE_HEADER_FONT);
		this.requestedTimeTable.getTableHeader().setVisible(true);               // to make sure of display :-)
		this.requestedTimeTable.getTableHeader().setReorderingAllowed(false);
		this.requestedTimeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.requestedTimeTable.setCellSelectionEnabled(false);
		this.requestedTimeTable.setRowSelectionAllowed(true);
		this.requestedTimeTable.setColumnSelectionAllowed(false);
		// One renderer serves both columns, because the model reports Object as the class of every
		// column.
		this.requestedTimeTable.setDefaultRenderer(Object.class, new IsocTableCellRenderer(TABLE_ROW_FONT));
		this.requestedTimeTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(final ListSelectionEvent e) {
					// Reacts only once the selection has settled, not on each intermediate event
					// of a mouse drag.
					if (false == e.getValueIsAdjusting()) {
						enableDeleteMissionButton();
					}
				}
			}
		);
		
		// Delete mission button
		this.deleteMissionButton = new JButton("Delete");
		this.deleteMissionButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					deleteMissionFromTableAction();
				}
			}
		);
		this.deleteMissionButton.setPreferredSize(new Dimension(120, 18));
		this.deleteMissionButton.setEnabled(false);
		
		// Layout top region
		final JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		topPanel.add(this.availableMissions);
		topPanel.add(this.requestedTime);
		topPanel.add(this.addMissionButton);
		topPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		
		// Layout bottom region
		final JPanel tmpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		tmpPanel.add(this.deleteMissionButton);
		
		final JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(new JScrollPane(this.requestedTimeTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		centerPanel.add(tmpPanel, BorderLayout.SOUTH);
		
		// Layout panel
		this.setBorder(BorderFactory.createTitledBorder(BORDER_TITLE));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		this.add(topPanel);
		this.add(Box.createVerticalStrut(10));
		this.add(centerPanel);
	}
	

	// Mandatory methods for all e-quals -----------------------------------------

	/**
	 * Checks if 2 widgets are equal, taking into account the state of their embedded map.
	 * 
	 * @param o Widget containing a map.
	 * @return If the widgets are equal.
	 */
	public boolean equals(final Object o) {
		// Equality and the hash depend only on the current table content, so both change whenever
		// rows are added or removed.
		if (null != o && o instanceof GuiAdditionalTimeCoord) {
			GuiAdditionalTimeCoord that = (GuiAdditionalTimeCoord) o;
			Map<String,Integer> thisMap = this.requestedTimeTableModel.getRequestedTimes();
			Map<String,Integer> thatMap = that.getRequestedTimes();
			return thisMap.equals(thatMap);
		} else {
			return false;
		}
	}
	
	/**
	 * Idem for hash code.
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return this.getRequestedTimes().hashCode();
	}
	
	
	// Public methods ------------------------------------------------------------
	
	/**
	 * Gets the requests times.
	 * 
	 * @return The data.
	 */
	public Map<String,Integer> getRequestedTimes() {
		// Returns the model's backing map itself; changes made through it bypass the table
		// refresh.
		return this.requestedTimeTableModel.getRequestedTimes();
	}
	
	
	/**
	 * Gets the requests times, not returning the ones to be excluded.
	 * 
	 * @param missionsToBeExcluded Missions to be filtered out.
	 * @return The requested times, excluding the filtered out ones.
	 */
	public Map<String,Integer> getRequestedTimes(String... missionsToBeExcluded) {
		// With no arguments nothing is excluded. The result is a new map in table order, so
		// changing it leaves the table untouched.
		Set<String> filterMissions = new HashSet<String>(Arrays.asList(missionsToBeExcluded));
		Map<String,Integer> result = new LinkedHashMap<String,Integer>();
		for (Map.Entry<String,Integer> mission : this.requestedTimeTableModel.getRequestedTimes().entrySet()) {
			if (false == filterMissions.contains(mission.getKey())) {
				result.put(mission.getKey(), mission.getValue());
			}
		}
		return result;
	}
	

	/**
	 * @param requestedTimes Request times.
	 */
	public void setRequestedTimes(Map<String,Integer> requestedTimes) {
		// Ignored in read-only mode. An empty map keeps the current rows instead of clearing them.
		// Times set here are not checked against the mission limits.
		if (false == this.isReadOnly) {
			if (false == requestedTimes.isEmpty()) {
				this.reset();
				this.requestedTimeTableModel.addAll(requestedTimes);
			}
		}
	}
	

	/**
	 * @param requestedTimes Request times.
	 */
	public void addRequestedTimes(Map<String,Integer> requestedTimes) {
		// Merges into the current rows instead of replacing them; also unchecked against the
		// mission limits.
		if (false == this.isReadOnly) {
			if (false == requestedTimes.isEmpty()) {
				this.clearInputFields();
				this.requestedTimeTableModel.addAll(requestedTimes);
			}
		}
	}
	
	
	/**
	 * @param mission Mission.
	 * @param time Requested time.
	 */
	public void addRequestedTime(String mission, Integer time) {
		// Skips the maximum-time check that interactive entries go through.
		if (false == this.isReadOnly) {
			this.clearInputFields();
			this.requestedTimeTableModel.add(mission, time);
		}
	}

	
	/**
	 * Removes all requested time-mission pair.
	 */
	public void reset() {
		this.clearInputFields();
		this.requestedTimeTableModel.clear();
	}

	
	/**
	 * @param isReadOnly Whether the edit support is available or not.
	 */
	public void setReadOnly(final boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
		this.availableMissions.setEnabled(! isReadOnly);
		this.clearInputFields();
	}
	
	
	// Private methods -----------------------------------------------------------
	
	/**
	 * @param potentialNumber A potential number.
	 * @return NULL, if input is not a number, or the Integer value of the number. 
	 */
	private Integer toNumber(String potentialNumber) {
		// Yields null for empty text and for values outside the int range, such as "3000000000".
		Integer value = null;
		try {
			value = Integer.parseInt(potentialNumber);
		} catch (NumberFormatException nfe) {
			// Nothing to do: will return the null initial value
		}
		return value;
	}

	
	/**
	 * Chomps "wrong" (i.e. non-numerical) characters from the requested time field.
	 */
	private void checkNumericValue() {
		final String potentialNumber = this.requestedTime.getText();
		try {
			Integer.parseInt(potentialNumber);
		} catch (NumberFormatException nfe) {
			// Only the last character is dropped: typing "12a" leaves "12", and "2147483648",
			// beyond the int range, becomes "214748364". An empty field stays as it is.
			final int len = potentialNumber.length();
			if (len > 0) {
				this.requestedTime.setText(potentialNumber.substring(0, len - 1));
			}
		}
		// Add is usable only with some text in the field and outside read-only mode.
		this.addMissionButton.setEnabled(! this.isReadOnly && (this.requestedTime.getText().length() > 0));
	}
	

	/**
	 * Enables the requested time field and set the default value, if any mission is selected.
	 */
	private void enableRequestedTimeField() {
		// Index 0 is the placeholder, so only a real mission enables the field, and then with the
		// mandatory colour.
		this.requestedTime.setEnabled(! this.isReadOnly && (this.availableMissions.getSelectedIndex() > 0));
		this.requestedTime.setBackground(this.requestedTime.isEnabled() ? MANDATORY_COLOR : DEFAULT_COLOR);
		if (this.requestedTime.isEnabled()) {
			// Each new selection overwrites any typed time with that mission's default; minus one
			// skips the placeholder.
			this.requestedTime.setText(DEFAULT_TIME_MISSIONS[this.availableMissions.getSelectedIndex() - 1].toString());
			this.requestedTime.setEnabled(true);
			this.addMissionButton.setEnabled(true);
		}
	}

	
	/**
	 * Enables the delete mission button, if some mission has been selected.
	 */
	private void enableDeleteMissionButton() {
		// getSelectedRow returns -1 when no row is selected.
		this.deleteMissionButton.setEnabled(! this.isReadOnly && (this.requestedTimeTable.getSelectedRow() >= 0));
	}

	
	/**
	 * Restores inputs field to their initial content.
	 */
	private void clearInputFields() {
		this.availableMissions.setSelectedIndex(0);
		this.requestedTime.setText("");
		this.requestedTime.setEnabled(false);
		this.addMissionButton.setEnabled(false);
	}

	
	/**
	 * Deletes the selected mission.
	 */
	private void deleteMissionFromTableAction() {
		final int selectedRow = this.requestedTimeTable.getSelectedRow();
		// delete ignores row -1, so nothing changes when no row is selected.
		this.requestedTimeTableModel.delete(selectedRow);
		this.deleteMissionButton.setEnabled(false);
		this.requestedTimeTable.getSelectionModel().setSelectionInterval(-1, -1);
	}

	
	/**
	 * Checks if the mission requested time is not bigger than the constraint.
	 *
	 * @param mission Mission.
	 * @param time Requested time.
	 * @return Whether the constraint is enforced.
	 */
	private boolean checkTime(final String mission, final Integer time) {
		// Every mission offered in MISSIONS needs an entry in this map; without one the add stops
		// with a RuntimeException.
		final Integer maxTime = Constants.MISSION_SPECIFIC_MAX_ALLOCATION_TIME.get(mission);
		
		if (null == maxTime) {
			throw new RuntimeException(String.format("Should never happen!, no specified max time for mission %s", mission));
		}
		
		// The limit is inclusive, so a time equal to the maximum is accepted. Inputs are cleared
		// before the dialog, so the rejected value is not kept.
		if (time > maxTime) {
			this.clearInputFields();
			JOptionPane.showMessageDialog(this, String.format("Mission %s has a specific upper limit of %d ks, you chose %d ks", mission, maxTime, time), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			return true;
		}
	}
	
	
	/**
	 * Adds the remaining entry in the table, after performing controls.
	 */
	private void addMissionToTableAction() {
		final String mission = (String) this.availableMissions.getSelectedItem();
		if (null == mission || mission.isEmpty()) {
			this.clearInputFields();
			JOptionPane.showMessageDialog(this, "You need to choose a mission", "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			final String strTime = this.requestedTime.getText();
			final Integer time = this.toNumber(strTime);
			if (null == time) {
				this.clearInputFields();
				JOptionPane.showMessageDialog(this, String.format("Not a number: %s", strTime), "Error", JOptionPane.ERROR_MESSAGE);
			} else {
				// A mission already in the table has its time replaced rather than getting a
				// second row.
				if (this.checkTime(mission, time)) {
					this.requestedTimeTableModel.add(mission, time);
					this.clearInputFields();
				}
			}
		}

	}

	
	// Table model class ---------------------------------------------------------
	
	/**
	 * Defines actions, behaviour and data model of the <mission-time> pair list.
	 */
	private static class RequestedTimeTableModel extends DefaultTableModel {  
		
		// Private attributes ----------------------------------------------------
		
		private final Map<String,Integer> requestedTimes = new LinkedHashMap<String,Integer>();
		

		// Constructor -----------------------------------------------------------
		
		/**
		 * Creates an empty data model.
		 */
		public RequestedTimeTableModel() {
			// Nothing to do
		}
		

		// Public methods --------------------------------------------------------

		/**
		 * Adds an entry to the model.
		 * 
		 * @param name Name of the mission.
		 * @param time Requested time.
		 */
		public void add(String name, Integer time) {
			// Putting an existing mission keeps its row position and replaces its time.
			this.requestedTimes.put(name, time);
			this.fireTableDataChanged();
		}
		

		/**
		 * Adds all entries to the model.
		 * 
		 * @param requestedTimes Times data.
		 */
		public void addAll(Map<String,Integer> requestedTimes) {
			this.requestedTimes.putAll(requestedTimes);
			this.fireTableDataChanged();
		}
		
		
		/**
		 * Removes all data entries.
		 */
		public void clear() {
			this.requestedTimes.clear();
			this.fireTableDataChanged();
		}

		
		/**
		 * Deletes an entry of the model.
		 * 
		 * @param row Row to be deleted.
		 */
		public void delete(int row) {
			if (row >= 0 && row < this.getRowCount()) {
				// Row i is the i-th key in the map's insertion order.
				String name = (String) this.requestedTimes.keySet().toArray()[row];
				this.requestedTimes.remove(name);
				this.fireTableDataChanged();
			}
		}
		
		
		/**
		 * Gets all data entries.
		 * 
		 * @return Data.
		 */
		public Map<String,Integer> getRequestedTimes() {
			return this.requestedTimes;
		}
		

		// DefaultTableModel methods ---------------------------------------------

		/**
		 * @see javax.swing.table.DefaultTableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int row, int column) {
			Object o = null;
			if (row >= 0 && row < this.getRowCount() && column >= 0 && column < this.getColumnCount()) {
				switch (column) {
				case 0:
					// The key set is copied to an array on every call, so each cell lookup grows
					// with the row count.
					o = this.requestedTimes.keySet().toArray()[row];
					break;
				case 1:
					o = this.requestedTimes.get(this.requestedTimes.keySet().toArray()[row]);
					break;
				default:
					// Return null
				}
			}
			return o;
		}
		

		/**
		 * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int row, int column) {
			// Rows change only through add, addAll, delete and clear, never by editing a cell.
			return false;
		}
		

		/**
		 * @see javax.swing.table.DefaultTableModel#getRowCount()
		 */
		public int getRowCount() {
			// The superclass constructor may call this before requestedTimes is initialised, so it
			// can still be null here.
			return null != this.requestedTimes ? this.requestedTimes.size() : 0;
		}
		

		/**
		 * @see javax.swing.table.DefaultTableModel#getColumnCount()
		 */
		public int getColumnCount() {
			// Column 0 holds the mission, column 1 the time in ks.
			return 2;
		}

		
		/**
		 * @see javax.swing.table.DefaultTableModel#getColumnName(int)
		 */
		public String getColumnName(int colIdx) {
			String name = "UNKNOWN";
			switch (colIdx) {
			case 0:
				name = "Mission";
				break;
			case 1:
				name = "Time (ks)";
				break;
			default:
				// Nothing to do: name will remain "UNKNOWN"
			}
			return name;
		}
	}
	
	
	// Test ================================================================

	public static void main(final String[] args) throws Exception {
		// Standalone launcher showing the widget in an 800x600 window.
		JFrame frame = new JFrame();
		frame.setSize(800, 600);
		frame.setLayout(new BorderLayout());
		frame.add(new GuiAdditionalTimeCoord(), BorderLayout.CENTER);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
