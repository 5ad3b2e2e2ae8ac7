/*
 * Shows an editable table of named sources with right ascension and declination, and lets the user
 * fill it by hand or from a separated text file before handing the list to the owning frame. The
 * toolbar listeners all work on one shared table model: they change its item list directly and
 * then fire table events so the JTable repaints. File import detects the field separator per line,
 * converts galactic input to equatorial sexagesimal strings, checks them with
 * EquatorialCoordinates, and collects every problem into one error dialog. The Generate button
 * asks the parent frame to confirm and, on OK, passes it the current items.
 */
package esa.isoc.pgt.gui;

import esa.isoc.gui.IsocTableCellRenderer;
import esa.isoc.gui.SpringUtilities;
import esa.isoc.pgt.model.DMS;
import esa.isoc.pgt.model.HMS;
import esa.isoc.pgt.model.SourceListItem;
import esa.isoc.pgt.model.SourceListTableModel;
import esa.isoc.util.sky.Position;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SpringLayout;
import javax.swing.table.TableColumn;

import nl.galsara.estec.isoc.pgt.interfaces.gui.HelpManager;
import nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.BaseObservationPGTFrame;
import nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.PGTFrameMediator;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SourceListDialog extends JDialog {
    /**
     * During import a trimmed source name longer than this adds an error message to the report
     * shown after reading.
     */
    static final int MAX_CHARS_IN_SOURCE_NAME = 20;

    private static final Log LOG = LogFactory.getLog(SourceListDialog.class
	    .getName());

    /**
     * Shared by the table and every listener; listeners edit sourceItems() in place, so each
     * change must be followed by a fire...() call or the table shows stale rows.
     */
    private SourceListTableModel sourceModel;

    /**
     * Supplies the Generate button's label and tooltip and the confirmation text, and receives the
     * sources when the user confirms.
     */
    private BaseObservationPGTFrame parent;

    private String title = "Import Source List";

    /**
     * The delete button's enabled state follows whether the model holds any rows; it starts
     * disabled and is switched by add, delete and import.
     */
    private JButton addButton, deleteButton, importButtonEquatorialRaDec,
	    importButtonGalacticRaDec, generateButton, helpButton, closeButton;

    private Dimension separatorSize = new Dimension(5, 0);

    private JTable sourceTable;

    private Dimension tableSize = new Dimension(600, 200);

    /**
     * Preference key under which the mediator remembers the last import directory; set it before
     * the import button is used so the chooser opens in the right folder.
     */
    private String keyImportFolder = "dir.sourceList";

    public SourceListDialog(BaseObservationPGTFrame parent) {
	this.sourceModel = new SourceListTableModel();
	this.parent = parent;
	setTitle(this.title);

	Container pane = getContentPane();
	// buildToolBar reads the Generate label and tooltip from parent, so parent must be assigned
	// before this call.
	pane.add(buildToolBar(), BorderLayout.PAGE_START);
	pane.add(buildPanel(), BorderLayout.CENTER);

    }

    private JToolBar buildToolBar() {

	// 0. create buttons

	this.addButton = ComponentFactory.createToolBarButton("Add",
		"ecl_add.gif", "add an empty source to the table",
		new AddSourceActionListener());
	this.deleteButton = ComponentFactory.createToolBarButton("Delete",
		"ecl_delete.gif", "delete the select source from the table",
		new DeleteSourceActionListener());
	this.deleteButton.setEnabled(false);
	// false selects equatorial input, which is validated as sexagesimal strings without any
	// conversion.
	this.importButtonEquatorialRaDec = ComponentFactory
		.createToolBarButton(
			"File Import (equatorial)",
			"ecl_file.gif",
			"import a CSV source list from a file (equatorial RA {hh:mm:ss.s}, DEC {+-dd:mm:ss.s})",
			new ImportActionListener(false));
	// true makes the import read the two coordinates as galactic degrees and convert them before
	// validation.
	this.importButtonGalacticRaDec = ComponentFactory.createToolBarButton(
		"File Import (galactic)",
		"newDoc.gif",
		"import a CSV source list from a file (galactic RA {0..360}, DEC {-90 .. 90})",
		new ImportActionListener(true));
	this.generateButton = ComponentFactory.createToolBarButton(
		this.parent.getGenerateButtonLabel(), "emm_sync.gif", this.parent.getGenerateButtonTooltipText(),
		new GenerateActionListener());
	this.helpButton = ComponentFactory.createToolBarButton("ecl_help.gif",
		new HelpActionListener(this), "help menu");
	this.closeButton = ComponentFactory.createToolBarButton(
		"emm_close.gif", new CloseActionListener(), "close window");

	// 1. create toolbar

	JToolBar toolBar = ComponentFactory.createToolBar();
	toolBar.add(this.addButton);
	toolBar.addSeparator(this.separatorSize);
	toolBar.add(this.deleteButton);
	toolBar.addSeparator(this.separatorSize);
	toolBar.add(this.importButtonEquatorialRaDec);
	toolBar.add(this.importButtonGalacticRaDec);
	toolBar.addSeparator(this.separatorSize);
	toolBar.add(this.generateButton);
	toolBar.add(Box.createHorizontalGlue());
	toolBar.add(this.helpButton);
	toolBar.addSeparator(this.separatorSize);
	toolBar.add(this.closeButton);

	return toolBar;
    }

    private JComponent buildPanel() {
	JPanel panel = new JPanel(new SpringLayout());
	this.sourceTable = new JTable();
	this.sourceTable.setModel(this.sourceModel);
	this.sourceTable.setPreferredScrollableViewportSize(this.tableSize);
	this.sourceTable.setColumnSelectionAllowed(true);
	this.sourceTable.setDefaultRenderer(Object.class,
		new IsocTableCellRenderer());
	TableColumn nameColumn = this.sourceTable.getColumnModel().getColumn(
		0);
	// Columns 0, 1 and 2 hold name, right ascension and declination; the editors below rely on
	// that order of the model's columns.
	nameColumn.setCellEditor(new LimitedCellEditor("Source name"));
	TableColumn raColumn = this.sourceTable.getColumnModel().getColumn(1);
	raColumn.setCellRenderer(new SexagesimalTableCellRenderer(true, true));
	raColumn.setCellEditor(new SexagesimalTableCellEditor(true));
	TableColumn decColumn = this.sourceTable.getColumnModel().getColumn(2);
	decColumn.setCellRenderer(new SexagesimalTableCellRenderer(false, true));
	decColumn.setCellEditor(new SexagesimalTableCellEditor(false));
	panel.add(new JScrollPane(this.sourceTable));
	// A 1x1 grid holding just the scroll pane, with 5-pixel margins and padding.
	SpringUtilities.makeCompactGrid(panel, 1, 1, 5, 5, 5, 5);
	return panel;
    }

    public void setKeyImportFolder(String keyImportFolder) {
	this.keyImportFolder = keyImportFolder;
    }

    // //////////////////////////////////////////////////////
    // ///// button listeners ///////////////////////////////
    // //////////////////////////////////////////////////////

    private class AddSourceActionListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    LOG.debug("Adding empty source item to table.");
	    // The new row has an empty name and zero coordinates, which pass the same patterns the
	    // import uses.
	    SourceListDialog.this.sourceModel.sourceItems().add(
		    new SourceListItem("", new HMS("00:00:00.0"),
			    new DMS("00:00:00.0")));
	    SourceListDialog.this.sourceModel.fireTableDataChanged();
	    if (false == deleteButton.isEnabled()) {
		deleteButton.setEnabled(true);
	    }
	}
    }

    private class DeleteSourceActionListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    LOG.debug("Deleting the select sources from the source list table.");
	    // Selected view rows are used directly as model indices; no sorter is set on this table,
	    // so the two agree.
	    int[] rows = sourceTable.getSelectedRows();
	    List<Object> objects = new ArrayList<Object>();
	    if (rows.length >= 1) {
		for (int i = 0; i < rows.length; i++) {
		    // Items are collected first and removed by object afterwards, because removing by
		    // index one at a time would shift later rows: with rows 1 and 3 selected, removing row
		    // 1 would move the old row 3 to index 2.
		    objects.add(sourceModel.sourceItems().get(rows[i]));
		}
		Iterator<Object> iter = objects.iterator();
		while (iter.hasNext()) {
		    sourceModel.sourceItems().remove(iter.next());
		}
		// getSelectedRows returns indices in ascending order, so this spans from the first to the
		// last selected row, including any unselected rows between them.
		sourceModel.fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
		if (sourceModel.sourceItems().size() == 0
			&& deleteButton.isEnabled()) {
		    deleteButton.setEnabled(false);
		}
	    } else {
		ComponentFactory.showWarningMessageDialog(SourceListDialog.this,
			"please select a source in the table.",
			"Delete Source Warning");
	    }
	}
    }

    /**
     * Validation steps for equatorial coordinates only
     */
    static class EquatorialCoordinates {
	/**
	 * Groups: 1 hours, 2 minutes, 3 seconds with an optional fraction of one or two digits, 4 that
	 * fraction alone; "12:34:56.789" does not match.
	 */
	private static final Pattern RA_COORDS_PATTERN = Pattern
		.compile("(\\d{1,2}):(\\d{2}):(\\d{2}(\\.\\d{1,2})?)");

	/**
	 * Same as the RA pattern with a leading optional sign as group 1, so degrees, minutes and
	 * seconds are groups 2 to 4.
	 */
	private static final Pattern DEC_COORDS_PATTERN = Pattern
		.compile("([-+]?)(\\d{1,2}):(\\d{2}):(\\d{2}(\\.\\d{1,2})?)");
	private static enum Range {
	    /**
	     * Inclusive bounds; SSS allows fractional seconds up to 59.99999, so 59.96 passes and 60
	     * fails.
	     */
	    DD(0, 90), HH(0, 24), MM(0, 59), SSS(0, 59.99999);
	    private double min, max;
	    private Range(double min, double max) {
		this.min = min;
		this.max = max;
	    }
	    public void validate(double value) {
		// Throws NumberFormatException so that callers such as the import handle range errors and
		// bad formats in one catch.
		if (value - this.min < 0 || this.max - value < 0) {
		    throw new NumberFormatException(String.format(
			    "%s out of range [%.1f, %.1f]: %.1f", this.name(), this.min, this.max, value));
		}
	    }

	    public String validate(String part) {
		double value = Double.parseDouble(part);
		this.validate(value);
		return part;
	    }
	}

	public static void validateRA(String raStr) {
	    Matcher matcher = RA_COORDS_PATTERN.matcher(raStr);
	    if (false == matcher.matches() || 4 != matcher.groupCount()) {
		throw new NumberFormatException("Format not met 'hh:mm:ss(.s)?' on " + raStr);
	    }
	    // For "12:34:56.78" this checks HH 12, MM 34 and SSS 56.78, all in range; "25:00:00"
	    // matches the pattern but fails HH.
	    Range.HH.validate(matcher.group(1));
	    Range.MM.validate(matcher.group(2));
	    Range.SSS.validate(matcher.group(3));
	}

	public static void validateDEC(String decStr) {
	    Matcher matcher = DEC_COORDS_PATTERN.matcher(decStr);
	    if (false == matcher.matches() || 5 != matcher.groupCount()) {
		throw new NumberFormatException("Format not met '[-+]?dd:mm:ss(.s)?' on " + decStr);
	    }
	    // Group 1, the sign, is not range-checked, so "-12:34:56.78" is validated as DD 12, MM 34,
	    // SSS 56.78.
	    Range.DD.validate(matcher.group(2));
	    Range.MM.validate(matcher.group(3));
	    Range.SSS.validate(matcher.group(4));
	}
    }

    private class ImportActionListener implements ActionListener {

	private boolean isGalactic;
	/**
	 * Checked in this order, so a line holding both a comma and a tab is split on the comma.
	 */
	private String[] FIELD_SEPARATORS = new String[] { ",", ";", "\t" };

	public ImportActionListener(boolean isGalactic) {
	    this.isGalactic = isGalactic;
	}

	/**
	 * Tries to find the field separator of this line
	 *
	 * @param line
	 * @param expectedSeparator
	 *            the separator found on the previous lines, or null
	 * @return the first separator found
	 * @throws IllegalArgumentException
	 *             if the separator found differs from the expected separator
	 */
	private String findFieldSeparator(final String line,
		final String expectedSeparator) {
	    String separator = null;
	    for (String s : FIELD_SEPARATORS) {
		if (-1 != line.indexOf(s)) {
		    separator = s;
		    break;
		}
	    }
	    // A line with no separator returns null here, and the caller stores that null, so the line
	    // after it is checked against no expected separator.
	    if (null != expectedSeparator && null != separator
		    && false == expectedSeparator.equals(separator)) {
		throw new IllegalArgumentException(
			String.format(
				"Same separator needs to be used throughout the whole file: %s", expectedSeparator));
	    }
	    return separator;
	}

	public void actionPerformed(ActionEvent e) {
	    LOG.debug("Import source items from file to table.");
	    JFileChooser fileChooser = new JFileChooser();
	    fileChooser.setCurrentDirectory(PGTFrameMediator.getInstance()
		    .getPreferedFileLocation(keyImportFolder));

	    if (JFileChooser.APPROVE_OPTION == fileChooser
		    .showOpenDialog(SourceListDialog.this)) {
		List<String> errorMessages = new ArrayList<String>();
		File file = fileChooser.getSelectedFile();
		BufferedReader reader = null;
		try {
		    reader = new BufferedReader(new FileReader(file));
		    // Counts every physical line, including skipped ones, so messages point at the line in
		    // the file.
		    int lineNumber = 1;
		    String fieldSeparator = null;
		    String line = null;
		    while (null != (line = reader.readLine())) {
			fieldSeparator = findFieldSeparator(line,
				fieldSeparator);
			if (null == fieldSeparator) {
			    errorMessages
			    .add(String
				    .format("Line %d does not contain any valid separator (comma, semicolumn or tab)",
					    lineNumber));
			}
			else
			{
			    // With returnDelims false, adjacent separators merge: "a,,b" gives two tokens and
			    // the line is reported and skipped.
			    StringTokenizer tokenizer = new StringTokenizer(
				    line, fieldSeparator, false);
			    if (3 != tokenizer.countTokens()) {
				errorMessages
				.add(String.format("Line %d does not contain three separated (name, ra/l, dec/b) values and will be skipped", lineNumber));
			    }
			    else
			    {
				String sourceName = tokenizer.nextToken();
				sourceName = sourceName.trim();
				if (sourceName.length() > MAX_CHARS_IN_SOURCE_NAME) {
				    errorMessages
				    .add(String
					    .format("Source name %s contains more than %d characters and will be truncated.",
						    sourceName,
						    MAX_CHARS_IN_SOURCE_NAME));
				}
				String ra = tokenizer.nextToken();
				ra = ra.trim();
				String dec = tokenizer
					.nextToken();
				dec = dec.trim();
				// ra and dec are parsed as galactic longitude and latitude in degrees, converted
				// to equatorial, and rewritten as HMS/DMS strings so the checks below apply to
				// both input kinds; a non-numeric value throws NumberFormatException and ends the
				// import.
				if (isGalactic) {
				    double[] equatorialCoords = Position
					    .galactic2Equatorial(
						    Double.parseDouble(ra),
						    Double.parseDouble(dec));
				    Position position = new Position(
					    equatorialCoords[0],
					    equatorialCoords[1]);
				    ra = position.getRaHMS();
				    dec = position.getDecDMS();
				}
				// An exception here stops reading the whole file; rows added from earlier lines
				// stay in the table.
				EquatorialCoordinates.validateRA(ra);
				EquatorialCoordinates.validateDEC(dec);
				SourceListItem source = new SourceListItem();
				source.setName(sourceName);
				source.setRa(ra);
				source.setDec(dec);
				sourceModel.sourceItems().add(source);
				// Firing after each row keeps the table in step even if a later line aborts the
				// import.
				sourceModel.fireTableDataChanged();
			}
		    }
		    lineNumber++;
		}
		// Not reached when an exception occurs, so the last used folder is then kept:
		PGTFrameMediator.getInstance().storePreferedFileLocation(
			keyImportFolder, file);
		} catch (FileNotFoundException fe) {
		    errorMessages.add(String.format("File %s not found.", file
			    .getName()));
		    LOG.debug(fe);
		} catch (IOException ie) {
		    errorMessages
		    .add("An I/O exception of some sort has occured.");
		    LOG.debug(ie);
		} catch (NumberFormatException ne) {
		    errorMessages.add(String.format(
			    "Wrong number format in file %s: %s", file.getName(), ne
			    .getMessage()));
		    LOG.debug(ne);
		} catch (IllegalArgumentException ae) {
		    errorMessages.add(ae.getMessage());
		    LOG.debug(ae);
		} finally {
		    // Closing is attempted on every path; a failure to close is ignored so it cannot hide
		    // the import result.
		    if (null != reader) {
			try {
			    reader.close();
			} catch (Exception e1) {
			}
		    }
		}
		// Checked after reading, because a partly failed import may still have added rows.
		if (sourceModel.sourceItems().size() >= 1
			&& false == deleteButton.isEnabled()) {
		    deleteButton.setEnabled(true);
		}
		// Shown for warnings too, such as an over-long name whose row was still added.
		if (errorMessages.size() > 0) {
		    StringBuilder message = new StringBuilder();
		    message.append("There was an error while reading in file ")
		    .append(file.getName()).append(". ");
		    message.append(
			    "Please check if you are using the correct CSV format:\n\n");
		    message
		    .append("source name <separator> right ascension <separator> declination");
		    message.append("\n\n");
		    message.append("with:\n");
		    message.append("<separator> = comma, semicolumn or tab");
		    message.append("\n\nand\n\n");
		    if (isGalactic) {
			message.append("right ascension in \"degrees 0..360\"\n");
			message.append("declination in \"degrees -90..90\"");
		    } else {
			message
			.append("right ascension in \"hours:minutes:seconds\" (J2000); e.g. 12:34:56.78\n");
			message
			.append("declination in \"degrees:arcminutes:arcseconds\" (J2000); e.g. -12:34:56.78");
		    }
		    message.append("\n\n");
		    message.append("Error details:\n");
		    Iterator<String> iter = errorMessages.iterator();
		    while (iter.hasNext()) {
			message.append(iter.next()).append("\n");
		    }
		    ComponentFactory.showErrorMessageDialog(SourceListDialog.this,
			    message.toString(), "File Import Error");
		}
	    }
	}
    }

    private class GenerateActionListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {

	    // The parent builds the text from the current items, so it reflects any edits made in the
	    // table.
	    String message = parent
		    .createBeforeImportMessage(sourceModel.sourceItems());
	    String title = parent.createbeforeImportDialogTitle();

	    int value = ComponentFactory.showConfirmDialog(SourceListDialog.this,
		    message, title, JOptionPane.OK_CANCEL_OPTION,
		    JOptionPane.INFORMATION_MESSAGE);

	    // Only OK hands the model's item list to the parent; Cancel or closing the confirmation
	    // leaves everything unchanged.
	    if (value == JOptionPane.OK_OPTION) {
		parent.acceptImportedSources(sourceModel.sourceItems());
	    }
	}
    }

    private class HelpActionListener implements ActionListener {

	private SourceListDialog sld = null;

	public HelpActionListener(SourceListDialog sld) {
	    this.sld = sld;
	}

	public void actionPerformed(ActionEvent e) {
	    LOG.debug("Calling help dialog.");
	    // The dialog's class is the key under which the help content is looked up.
	    HelpManager.showHelp(this.sld.getClass(),
		    "Source List Dialog Help");
	}

    }

    private class CloseActionListener implements ActionListener {

	public void actionPerformed(ActionEvent e) {
	    LOG.debug("Closing the source list dialog.");
	    // Disposes the dialog rather than just hiding it.
	    dispose();
	}
    }

    public static void main(String[] args) throws Exception {
	// Checks DD 89, MM 59 and SSS 59.96, all within range, so it returns without an exception.
	EquatorialCoordinates.validateDEC("89:59:59.96");
    }
}
