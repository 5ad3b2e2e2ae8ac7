package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import esa.isoc.gui.SpringUtilities;
import esa.isoc.gui.image.IsocImage;
import esa.isoc.pgt.model.ProposalInfoTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;
import nl.galsara.estec.isoc.pgt.interfaces.gui.HelpManager;
import nl.galsara.estec.isoc.pgt.interfaces.gui.ReadOnlySwitchable;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiAdditionalTimeCoord;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiButton;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiCheckBox;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiChoice;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextArea;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextField;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.MessageFactory;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.ColourFactory;
import nl.galsara.estec.isoc.pgt.proposals.Attachment;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.taskmanagement.pgttask.PGTStringStore;
import nl.galsara.estec.isoc.pgt.utils.Reference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Proposal details frame. When subscriptionPeriod is true it shows the subscription information
 * and the table of accepted proposals; otherwise it shows the proposal details and the additional
 * coordinated time.
 */
public class PropPGTFrame extends CommonMenuPGTFrame implements ReadOnlySwitchable {

	private static final Log log = LogFactory.getLog(PropPGTFrame.class.getName());

	/**
	 * The key under which the folder for Scientific Justifications is stored
	 * after it has been selected by a user
	 */
	public static final String KEY_DIR_JUSTIFICATION = "dir.sciJustifications";

	// True when not running the default configuration, i.e. during the
	// subscription period: the panel then shows the list of accepted
	// proposals instead of the additional coordinated time
	private static boolean subscriptionPeriod = !PGTFrameMediator.isDefaultConfig();

	private static PGTStringStore stringStore = PGTStringStore.getInstance();

	private File currentDir;

	/**
	 * Text area for the Title
	 */
	private GuiTextArea propTitle;

	/**
	 * Text area for the abstract text
	 */
	private JTextArea proposalAbstract;

	/**
	 * Category selection
	 */
	private GuiChoice propCategory;

	/**
	 * Type of proposal
	 */
	private GuiChoice propType;

	/**
	 * Button to indicate to the user that the following
	 * action and component allow proposal attachment
	 * to proposals
	 */
	private GuiButton attachButton;

	/**
	 * Area where to indicate the file being attached
	 * to proposals
	 */
	private GuiTextField attachField;

	/**
	 * The scientific justification attached to the proposal
	 */
	private Attachment attachment;

	/**
	 * Stores the value of the check box to tell users whether their
	 * proposal will last for 1 or more years
	 */
	private GuiCheckBox multiYear;

	/**
	 * The additional coordinated time requests, including XMM
	 */
	private GuiAdditionalTimeCoord additionalTimeCoord;

	/**
	 * The model behind the table storing proposal information
	 * in case the function is used by subscription period
	 */
	private ProposalInfoTableModel tableModel;

	/**
	 * currentDir is where the attach dialog opens. It is replaced by the folder of each
	 * successfully attached file.
	 */
	public PropPGTFrame(File justificationsFolder) {

		super();
		currentDir = justificationsFolder;

		setTitle("ISOC PGT: Proposal Details Panel");
		setSize(new Dimension(800, 800));
		setLocation(300, 0);

	}

	/**
	 * propType is built in a panel that is never added to the frame, so it is not shown but still
	 * holds the selection read and written by fillProposalFields and updateFields.
	 * additionalTimeCoord is created in both modes because reset and updateFields always call it.
	 */
	protected JPanel drawBody() {

		Reference[] refs = stringStore.getProposalTypes();
		propType = new GuiChoice("Proposal Type", new JPanel(), refs);

		additionalTimeCoord = new GuiAdditionalTimeCoord();

		if (subscriptionPeriod) {

			// Initialise into sub-panels
			JPanel subscriptionFrame = new JPanel();
			subscriptionFrame.setLayout(new BoxLayout(subscriptionFrame, BoxLayout.Y_AXIS));
			subscriptionFrame.setBorder(BorderFactory.createTitledBorder(compound, "Subscription Information", TitledBorder.CENTER, TitledBorder.TOP));
			subscriptionFrame.add(buildInformationPanel());

			JPanel proposalFrame = new JPanel();
			proposalFrame.setLayout(new BoxLayout(proposalFrame, BoxLayout.Y_AXIS));
			proposalFrame.setBorder(BorderFactory.createTitledBorder(compound, "List of Accepted Proposals", TitledBorder.CENTER, TitledBorder.TOP));
			JPanel container = new JPanel();
			container.setLayout(new BorderLayout());
			JTable table = buildTable();
			// The table is not inside a scroll pane, so its header has to be added by hand or it
			// would not appear.
			container.add(table.getTableHeader(), BorderLayout.PAGE_START);
			container.add(table, BorderLayout.CENTER);
			proposalFrame.add(container);

			// interconnect the sub-panels in a single one
			JPanel subscriptionPanel = new JPanel(new SpringLayout());
			subscriptionPanel.add(subscriptionFrame);
			subscriptionPanel.add(proposalFrame);
			final int numRows = 2;
			final int numColumns = 1;
			// The grid needs exactly numRows * numColumns children, here the two sub-panels.
			SpringUtilities.makeCompactGrid(subscriptionPanel, numRows, numColumns, 5, 5, 5, 5);

			return subscriptionPanel;
		} else {

			JPanel panel = buildInformationPanel();
			panel.setBorder(BorderFactory.createTitledBorder(compound, "Proposal Details", TitledBorder.CENTER, TitledBorder.TOP));

			return panel;
		}

	}

	/**
	 * Grid layout: row 0 holds the title across two columns, row 1 the abstract, row 2 the
	 * category and the multi-year box, and row 3 the attach button and the filename. The same
	 * constraints object is reused, so each step must reset any field changed by an earlier step.
	 */
	private JPanel buildInformationPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constr = new GridBagConstraints();
		constr.insets = new Insets(4, 4, 4, 4);
		constr.fill = GridBagConstraints.BOTH;
		constr.anchor = GridBagConstraints.CENTER;
		constr.weightx = 1;
		constr.weighty = 0;

		// Fill in the title
		constr.gridx = 0;
		constr.gridy = 0;
		constr.gridwidth = 2;
		constr.gridheight = 1;
		propTitle = new GuiTextArea("Title", panel, constr, 120, 2, true);

		// Fill in the abstract
		constr.gridx = 0;
		constr.gridy = 1;
		// The abstract row takes the extra vertical space; the other rows keep weighty 0.
		constr.weighty = 0.8;
		proposalAbstract = ComponentFactory.createTextArea("... Fill in your proposal abstract here ...", 10, 2000);
		panel.add(ComponentFactory.createPanel("Abstract", proposalAbstract, true), constr);

		// Fill the category of the proposal
		constr.gridx = 0;
		constr.gridy = 2;
		constr.weighty = 0;
		// Back to one column after the title and abstract spanned two.
		constr.gridwidth = 1;
		propCategory = new GuiChoice("Category", panel, constr, stringStore.getProposalCategories(), true);
		propCategory.setDefault(stringStore.getPropCatDefault());
		propCategory.select();

		// Activate the button to allow to attach the Scientific Justification
		constr.gridx = 0;
		constr.gridy = 3;
		attachButton = new GuiButton("Attach Scientific Justification", panel, constr, true);
		attachButton.addActionListener(new AttachActionListener());

		// Show the name of the scientific justification available to be attached if
		// any
		constr.gridx = 1;
		constr.gridy = 3;
		attachField = new GuiTextField("Scientific Justification Filename", panel, constr, 50);
		// The filename is only set through the attach dialog or updateFields, never typed.
		attachField.setEditable(false);
		attachField.setDisabledTextColor(ColourFactory.getInstance().getForeGroundreadOnlyItemColour());

		// Installs an Action Listener on the multi year selection box in order to warn
		// the user of a loss of information in case the year is removed from multi year
		// proposals
		if (!subscriptionPeriod) {

			constr.gridx = 1;
			constr.gridy = 2;
			constr.weighty = 0;
			constr.gridwidth = 1;
			multiYear = new GuiCheckBox("Multi year proposal", panel, constr, false);
			multiYear.setVisible(false);
			// set the multi year checkbox to behave as the additional
			// coordinated time for observation
			multiYear.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {

					boolean newValue = multiYear.isSelected();
					if (!newValue) {

						final String message = "You will lose requested observation times for AO21 by removing the multi year indication here.\n Are you sure you want this?";
						// A result of 1 equals JOptionPane.NO_OPTION. The box is then ticked again
						// and the change is not propagated.
						if (ComponentFactory.showConfirmDialog(PropPGTFrame.this, message, "Changing from multi year to simple proposal",
								JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
							multiYear.setSelected(true);
							return;
						}

					}

					// now simply acts like the check box
					PGTFrameMediator.getInstance().propagateMultiyear(newValue);

				}

			});
			multiYear.setSelected(false);
		} else {

			// insert a dummy component that behaves like a check-box
			// we need this in order to be able to use
			// microcode like
			// if(multiYear.isSelected())...
			JPanel invisible = new JPanel();
			// In subscription mode the box sits in a panel that is never shown, so updateFields
			// and setReadOnly can still use multiYear.
			multiYear = new GuiCheckBox("Multi year", invisible);
			multiYear.setSelected(false);
		}

		JPanel finalPanel = new JPanel(new BorderLayout());

		// let this be of a predefined, fixed size
		final Dimension finalPanelSize = new Dimension(700, 465);
		finalPanel.setSize(finalPanelSize);
		finalPanel.setPreferredSize(finalPanelSize);

		finalPanel.add(panel, BorderLayout.CENTER);

		if (false == subscriptionPeriod) {

			// Set the size of the Coordinated Time Panel
			// additionalTimeCoord scales with the finalPanel on the X axis
			// (factor 0.85) and has a fixed vertical size
			additionalTimeCoord.setPreferredSize(new Dimension(Math.round(0.85F * finalPanelSize.width), 165));
			finalPanel.add(additionalTimeCoord, BorderLayout.SOUTH);
		}

		return finalPanel;

	}

	private JTable buildTable() {

		tableModel = new ProposalInfoTableModel();

		// Model index of the flag column.
		final int russianColumnIndex = 3;

		// create the JTable and provide the model; the column of the
		// russian flag is rendered by a dedicated renderer
		JTable table = new JTable() {

			TableCellRenderer flagRenderer = new RussianFlagRender();

			public TableCellRenderer getCellRenderer(int row, int column) {

				// The renderer is picked by model index, so the flag renderer stays with its
				// column after the column is moved.
				final int columnInModel = this.convertColumnIndexToModel(column);
				if (columnInModel == russianColumnIndex) {

					return flagRenderer;

				} else {

					return super.getCellRenderer(row, column);
				}

			}

		};
		table.setModel(tableModel);

		// ...resize the column of the Russian Flag
		TableColumn flagColumn = table.getTableHeader().getColumnModel().getColumn(russianColumnIndex);
		// A null header value leaves the flag column header blank.
		flagColumn.setHeaderValue(null);
		flagColumn.setPreferredWidth(18);
		flagColumn.setMaxWidth(18);

		// The flag column is shown at view position 2, and the column that was there shifts to 3.
		table.getColumnModel().moveColumn(russianColumnIndex, 2);

		// Set the columns to resizable mode - otherwise the user cannot make the minimum width of the proposalTitle column smaller than its
		// MinimumWidth, which is huge.
		TableColumn column = null;
		// These indices are view positions, taken after the move above.
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {

			column = table.getColumnModel().getColumn(i);
			switch (i) {
			case 0:
				column.setPreferredWidth(70);
				column.setMaxWidth(70);
				break;
			case 1:
				column.setPreferredWidth(65);
				column.setMaxWidth(70);
				break;
			case 2:
				column.setPreferredWidth(500);
				break;
			}
			column.setResizable(true);
		}

		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			table.setToolTipText("Double click the proposal number or title to open its details in your browser");
			table.addMouseListener(new MouseListener() {

				public void mouseReleased(MouseEvent e) {

				}

				public void mousePressed(MouseEvent e) {

				}

				public void mouseExited(MouseEvent e) {

				}

				public void mouseEntered(MouseEvent e) {

				}

				public void mouseClicked(MouseEvent e) {

					int row = table.rowAtPoint(new Point(e.getX(), e.getY()));
					int col = table.columnAtPoint(new Point(e.getX(), e.getY()));

					final int column = table.convertColumnIndexToModel(col);

					// act only on the double click on a row, outside the first model column
					if (e.getClickCount() == 2 && column > 0 && row >= 0) {

						// Model column 1 holds the proposal id; the flag tooltip reads the same
						// column.
						final String propId = tableModel.getValueAt(row, 1).toString();
						if (PGTFrameMediator.getInstance().browseToProposalDetails(propId)) {
							e.consume();
						} else {
							// browsing failed: forbid future actions
							table.removeMouseListener(this);
						}
					}

				}

			});
		}
		return table;
	}

	@Override
	protected void defineComponentActions() {

		super.defineComponentActions();

		// implement the printing of the proposal
		printMenuItem.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// The page is queued between the reset and the print call.
				Printer.reset();
				PGTFrameMediator.getInstance().queueProposalDetailsPage();
				Printer.print();

			}

		});

	}

	/**
	 * Restores every widget to its default and drops the attachment.
	 */
	protected void reset() {

		propTitle.setText();
		proposalAbstract.setText("");
		propCategory.select();
		propType.select();
		additionalTimeCoord.reset();
		attachment = null;
		attachField.setText();
		if (tableModel != null)
			tableModel.resetProposalInfo();

	}

	protected void showHelp() {

		HelpManager.showHelp(this.getClass(), "Proposal Details Panel Help");
	}

	/**
	 * Copies the GUI values into the given proposal and returns that same object.
	 */
	public Proposal fillProposalFields(Proposal proposal) {

		log.debug("Updating proposal with gui values.");
		proposal.setSubscription(subscriptionPeriod);
		proposal.setType(propType.getSelectedReference());
		// The title becomes one line. For example "A\r\nB" becomes "A  B", with two spaces.
		proposal.setTitle(propTitle.getText().replaceAll("\n", " ").replaceAll("\t", " ").replaceAll("\r", " "));
		proposal.setAbstract(proposalAbstract.getText());
		proposal.setCategory(propCategory.getSelectedReference());
		proposal.setAttachment(attachment);

		if (subscriptionPeriod) {

			// take the associations of the table only if the proposal
			// does not have any yet
			if (tableModel.getAssociations() != null && proposal.getAssociations() == null) {

				proposal.setAssociations(tableModel.getAssociations());
			}

		} else {

			// XMM goes into its own proposal fields; the remaining requests are passed with "XMM"
			// as argument. If XMM is absent, requestXMM is left as it was.
			if (additionalTimeCoord.getRequestedTimes().keySet().contains("XMM")) {

				proposal.setRequestXMM(true);
				proposal.setXmmTime(additionalTimeCoord.getRequestedTimes().get("XMM"));
			}
			proposal.setAdditionalTimeCoordinated(additionalTimeCoord.getRequestedTimes("XMM"));
		}

		return proposal;

	}

	/**
	 * Loads a proposal into the widgets. The type is only reselected when setSelectedReference
	 * returns true; the message describes a mismatch between the file's type and the current
	 * selection.
	 */
	public void updateFields(Proposal proposal) {

		log.debug("Updating gui values of the proposal panel.");
		final String message = MessageFactory.incorrectProposalTypeMessage(proposal.getType().getGuiText(), propType.getSelectedReference().getGuiText());
		if (propType.setSelectedReference(proposal.getType().getKey(), message, "")) {

			propType.select(proposal.getType());
		}
		propTitle.setText(proposal.getTitle());
		proposalAbstract.setText(proposal.getAbstract());
		propCategory.select(proposal.getCategory());
		attachField.setText(proposal.hasAttachment() ? proposal.getAttachmentFilename() : attachField.getDefaultText());
		attachment = proposal.hasAttachment() ? proposal.getAttachment() : null;

		// Cleared first so that times from the previously shown proposal do not remain.
		additionalTimeCoord.reset();

		if (proposal.getRequestXMM()) {

			Integer time = proposal.getXmmTime();
			additionalTimeCoord.addRequestedTime("XMM", time);
		}

		additionalTimeCoord.addRequestedTimes(proposal.getAdditionalTimeCoordinated());

		// set the multi year checkbox to behave as the additional
		// coordinated time for observation
		boolean my = false;
		// The proposal counts as multi-year when its first observation requests more than one
		// duration, or when it is a confirmation of another proposal.
		if (proposal.getObservationCount() > 0) {

			my = proposal.getObservationsArray()[0].getReqDuration().length > 1;
		}

		if (proposal.getConfirmationOf() != null) {

			my = true;
			multiYear.setText("Confirmation of " + proposal.getConfirmationOf());
		}

		multiYear.setSelected(my);

		String currentAO = PGTFrameMediator.getCurrentAO();

		// Only the part before the first dot is kept, e.g. "21.1" becomes "21", because
		// associations are matched by prefix below.
		if (currentAO.contains(".")) {

			currentAO = currentAO.substring(0, currentAO.indexOf("."));
		}

		if (subscriptionPeriod) {

			if (proposal.getAssociations() == null) {

				String message2 = "Information about subscriptions and Key Programmes from previous AOs (<AO" + currentAO
						+ ") in the read-in file will be ignored.";
				ComponentFactory.showErrorMessageDialog(this, message2, "PGT: Updating proposal");
				tableModel.resetProposalInfo();

			} else if (proposal.getAssociations().size() > 0) {

				String firstAssociation = proposal.getAssociations().get(0);
				// Only the first association is checked against the current AO. An empty list
				// leaves the table unchanged.
				if (!firstAssociation.startsWith(currentAO)) {

					String message2 = "Information about subscriptions and Key Programmes from previous AOs (<AO" + currentAO
							+ ") in the read-in file will be ignored.";
					ComponentFactory.showErrorMessageDialog(this, message2, "PGT: Updating proposal");
					tableModel.resetProposalInfo();
					proposal.setAssociations(null);
				} else {
					tableModel.setAssociations(proposal.getAssociations());
				}

			}

		}

	}

	/**
	 * Opens a file chooser. The chosen file is processed later on the event thread, and only after
	 * OK.
	 */
	private class AttachActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			// Set up the dialog
			final JFileChooser fileDialog = new JFileChooser(currentDir);
			fileDialog.setApproveButtonText("OK");
			fileDialog.setDialogTitle("Attach scientific justification");
			int userChoice = fileDialog.showOpenDialog(PropPGTFrame.this);

			// after user pressed OK and before the reader is processing it
			Runnable attachRunner = new Runnable() {

				public void run() {

					try {

						// get the file name with path
						File file = fileDialog.getSelectedFile();

						// A missing file is reported in the error dialog, and the attachment,
						// field and currentDir stay unchanged.
						if (!file.exists())
							throw new Exception("File not found: " + file.getName());

						// Associate the file to the attachment
						// the attachement performs exceptions by itself
						attachment = new Attachment(file);
						attachField.setText(attachment.getFilename());
						currentDir = file.getParentFile();

						PGTFrameMediator.getInstance().storePreferedFileLocation(KEY_DIR_JUSTIFICATION, file);

					} catch (Exception e) {

						String message = e.getMessage();
						String title = "ISOC PGT: Attach File";
						ComponentFactory.showErrorMessageDialog(PropPGTFrame.this, message, title);
					}
				}

			};

			if (userChoice == JFileChooser.APPROVE_OPTION)
				SwingUtilities.invokeLater(attachRunner);

		}
	}

	/**
	 * One label is reused for every cell, so the background, icon and tooltip must all be set on
	 * each call.
	 */
	private static class RussianFlagRender extends JLabel implements TableCellRenderer {

		private final ImageIcon russianFlag = IsocImage.getImageIcon("Russian Federation.png");
		private final ImageIcon otherIcon = null;

		private final String russianToolTipText = "Subscription to proposal {propId} is limited to PIs from the Russian Federation.";
		private final String otherToolTipText = "Subscription is open for all nationalities.";

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			setOpaque(true);

			if (isSelected) {

				setBackground(table.getSelectionBackground());

			} else {

				setBackground(table.getBackground());

			}

			if (isRussian(value)) {
				setIcon(russianFlag);
				setToolTipText(russianToolTipText);
			} else {
				setIcon(otherIcon);
				setToolTipText(otherToolTipText);
			}

			final String propId = table.getModel().getValueAt(row, 1).toString();

			// Fills the {propId} placeholder with the proposal id from model column 1 of the row.
			setToolTipText(getToolTipText().replaceAll("\\{propId\\}", propId));

			return this;

		}

		/**
		 * Only a Boolean true marks the flag. null and other types count as not Russian.
		 */
		private boolean isRussian(Object value) {

			if (null != value) {

				if (value instanceof Boolean) {

					if (((Boolean) value).booleanValue()) {

						return true;
					}
				}
			}
			return false;
		}

	}

	public void setReadOnly(final boolean isReadOnly) {

		super.setReadOnly(isReadOnly, propTitle, proposalAbstract, propCategory, propType, multiYear, additionalTimeCoord);

		// now manage the special case of proposalAbstract that needs a change of color to indicate
		// whether the area can be edited or not

		final boolean editable = !isReadOnly;

		// The abstract's background colour shows whether it can be edited.
		proposalAbstract.setBackground(editable ? ColourFactory.getInstance().getMandatoryItemColour() : ColourFactory.getInstance()
				.getReadOnlyItemColour());
	}
}
