/*
 * Edits the observations of one proposal in a Swing frame. The model is a Vector of Observation
 * objects, and the widgets show exactly one of them, chosen by the 1-based currentObs. Most
 * actions first call storeCurrentObservation, which builds a fresh Observation from the widgets
 * and writes it back at that index. They then move the index and call showCurrentObservation,
 * which loads the chosen entry into the widgets and appends a default entry when the index is one
 * past the end. A static subscriptionPeriod flag decides whether the type, duration, dither and
 * instrument controls appear or only the source panel does. Item listeners keep the type and
 * dither choices in step with their justification windows and the data-rights panel; a resetting
 * flag silences their dialogs while the frame itself changes selections.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import esa.isoc.pgt.gui.SourceListDialog;
import esa.isoc.pgt.model.SourceListItem;
import esa.isoc.util.sky.Position;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;
import nl.galsara.estec.isoc.pgt.interfaces.gui.HelpManager;
import nl.galsara.estec.isoc.pgt.interfaces.gui.ReadOnlySwitchable;
import nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.listeners.KeyProposalChangedListener;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiButton;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiCheckBox;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiChoice;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiDecimalField;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiNumberField;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextField;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.MessageFactory;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.ColourFactory;
import nl.galsara.estec.isoc.pgt.observations.Instrument;
import nl.galsara.estec.isoc.pgt.observations.Mode;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.Source;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.taskmanagement.pgttask.PGTConfigTags;
import nl.galsara.estec.isoc.pgt.taskmanagement.pgttask.PGTStringStore;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;
import nl.galsara.estec.isoc.pgt.utils.Reference;
import nl.galsara.estec.isoc.pgt.utils.WebToolHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * keyProposalChanged lets the proposal side tell this frame when the proposal joins or leaves a
 * key programme. setReadOnly locks the editing widgets through the base class.
 */
public class ObsPGTFrame extends BaseObservationPGTFrame implements Keys,
		PGTConfigTags, KeyProposalChangedListener, ReadOnlySwitchable {

	private static Log log = LogFactory.getLog(ObsPGTFrame.class);

	/**
	 * True whenever the configuration is not the default one, evaluated once when the class loads.
	 * When true, drawBody places only the source panel and buildGeneralPanel never runs. Then
	 * integTime, obsTypes, ditherPattern, coordinatedCheckbox and both justification buttons stay
	 * null, so each use of them sits behind a check of this flag.
	 */
	static boolean subscriptionPeriod = !PGTFrameMediator.isDefaultConfig();

	JMenuItem printObsMenuItem;

	JMenuItem summaryMenuItem;

	JMenuItem oteMenuItem;

	JMenuItem tvpMenuItem;

	/**
	 * Two read-only totals, index 0 for the current AO and index 1 for the next. defineToolBar
	 * creates both in either period, so calculateTotalTime can always write to both.
	 */
	GuiDecimalField[] totalTimeField;

	/**
	 * Requested duration per AO year in ks, index 0 for the current AO and index 1 for the next.
	 * These fields exist only outside the subscription period. While no observation exists yet,
	 * getMultiyearCount reads whether index 1 is editable to decide the multiyear arity.
	 */
	GuiDecimalField[] integTime;

	private GuiChoice ditherPattern;

	private GuiChoice obsTypes;

	GuiButton showJustif;

	GuiButton showDPJustif;

	private GuiCheckBox coordinatedCheckbox;

	/**
	 * One justification window per kind, shared by all observations. showCurrentObservation
	 * rebinds each to the displayed observation's number and text.
	 */
	TooPGTFrame tooFrame;

	FixedTimePGTFrame fixedTimeFrame;

	DitherPatternPGTFrame ditherPatternPGTFrame;

	// instrument fields

	private GuiChoice ibisMode;

	/**
	 * Instrument mode choices. buildInstrumentsPanel creates them in both periods, so the store
	 * and show code can read them without checking subscriptionPeriod.
	 */
	private GuiChoice spiMode;

	private GuiChoice jemx1Mode;

	private GuiChoice omcMode;

	private GuiCheckBox ibisPrime;

	private GuiCheckBox spiPrime;

	private GuiNumberField omcWindowSize;

	/**
	 * The model: entry i holds observation number i+1. getObservations hands out this same vector,
	 * so entries added through it, as acceptImportedSources does, land here directly.
	 */
	private Vector<Observation> observations = new Vector<Observation>();

	/**
	 * 1-based number of the displayed observation, normally within 1..observations.size(). Callers
	 * may set it to size+1, and the next showCurrentObservation then appends a default entry to
	 * fill that slot.
	 */
	private int currentObs = 1;

	/**
	 * Set while the frame itself changes selections, in reset and updateFields. The type and
	 * dither listeners then skip their confirmation dialogs.
	 */
	private boolean resetInProgress;

	/**
	 * Whether the default OMC mode is the normal mode, computed once when the instrument panel is
	 * built. showCurrentObservation uses this value, not the currently selected OMC mode, to
	 * enable the window-size field.
	 */
	private boolean enableOmcWindowSizeDefault;

	/**
	 * Set by keyProposalChanged. When true, the display locks type, dither, prime and mode
	 * controls and skips recalculating the totals.
	 */
	private boolean partOfKeyProgramme = false;

	/**
	 * Last observation type the type listener accepted. A selection equal to it is ignored as a
	 * non-change, and it is reselected when the user refuses to lose a justification or data
	 * rights.
	 */
	private Reference oldObservationType;

	/**
	 * Last dither pattern the dither listener accepted; it is used in the same way as
	 * oldObservationType.
	 */
	private Reference oldDitherPattern;

	static PGTStringStore store = PGTStringStore.getInstance();

	/** 
	 * Construct an observation details panel. 
	 * @param prefix The GUI panel's title prefix.
	 */
	public ObsPGTFrame(String prefix) {
		log.debug("Initializing the observation frame.");

		// The justification windows must exist before showCurrentObservation runs, because it
		// writes their descriptions. All three start bound to observation 1.
		fixedTimeFrame = new FixedTimePGTFrame(currentObs);
		ditherPatternPGTFrame = new DitherPatternPGTFrame(currentObs);
		tooFrame = new TooPGTFrame(currentObs);
		setResetting(false);
		setTitle(prefix + "Observation Details Panel");
		setSize(new Dimension(675, 1000));
		setLocation(300, 0);
		// The list is still empty here, so this appends a default observation and the frame opens
		// with one entry.
		showCurrentObservation();

	}

	/**
	 * Draw the observation details panel body where all data about an observation
	 * are edited.
	 */
	protected JPanel drawBody() {

		log.debug("Drawing observation details body with gui configuration: "
				+ PropertyKeys.getProperty("GuiConfiguration"));
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		// The instrument panel is built in both periods but only placed in the normal one.
		// storeCurrentObservation and showCurrentObservation read its mode and prime widgets
		// without checking the period.
		JPanel instrumentsPanel = buildInstrumentsPanel();
		if (!subscriptionPeriod) {
			panel.add(buildGeneralPanel());
			panel.add(buildSourcePanel());
			panel.add(instrumentsPanel);
		} else {
			panel.add(buildSourcePanel());
		}

		return panel;
	}

	/**
	 * Build the general panel. Contains data for integration time, observation
	 * characteristics and detail.
	 * @return a JPanel containing observation specific information.
	 */
	private JPanel buildGeneralPanel() {

		log.debug("Building the normal proposal observation details panel.");
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constr = new GridBagConstraints();
		int margin = 4;
		constr.insets = new Insets(margin, margin, margin, margin);
		constr.fill = GridBagConstraints.BOTH;
		constr.anchor = GridBagConstraints.CENTER;
		constr.weightx = 0.5;
		constr.weighty = 0.0;
		constr.gridx = 0;
		constr.gridy = 0;
		panel.setBorder(BorderFactory.createTitledBorder(compound, "Observation",
				TitledBorder.CENTER, TitledBorder.TOP));
		// duration
		JPanel durationPanel = new JPanel();
		durationPanel.setLayout(new GridLayout(1, 2));
		durationPanel.setBorder(BorderFactory.createTitledBorder(etched,
				"Duration", TitledBorder.CENTER, TitledBorder.TOP));
		// Both fields are labelled with the AO number padded to two digits; an AO issue of 7, for
		// example, gives AO07 and AO08.
		integTime = new GuiDecimalField[2];
		int ao = PGTVersionInfo.AO_ISSUE;
		DecimalFormat fNN = new DecimalFormat("00");
		// AO + 0
		integTime[0] = new GuiDecimalField("AO" + fNN.format(ao), durationPanel,
				5, 3, true, "ks");
		// AO + 1
		integTime[1] = new GuiDecimalField("AO" + fNN.format(ao + 1),
				durationPanel, 5, 3, false, "ks");
		// The next-year field starts hidden; setMultiyear shows it and decides whether it is
		// editable.
		integTime[1].setVisible(false);
		panel.add(durationPanel, constr);
		// AO + 1 stays read-only until the multiyear option is set
		integTime[1].setEditable(false);

		// Observation description

		constr.gridx = 1;

		constr.fill = GridBagConstraints.HORIZONTAL;
		constr.insets = new Insets(0, margin, margin, margin);

		JPanel ditherPatternPanel = new JPanel(new GridBagLayout());
		ditherPatternPanel.setBorder(BorderFactory.createTitledBorder(etched,
				"Dither Pattern", TitledBorder.CENTER, TitledBorder.TOP));

		// Define the grid bag constraints for the observation type panel
		GridBagConstraints c = new GridBagConstraints(0, // gridx
				GridBagConstraints.REMAINDER, // gridy
				1, // gridwidth
				1, // gridheight 
				1.0, // weightx 
				1.0, // weighty
				GridBagConstraints.SOUTH, // anchor 
				GridBagConstraints.BOTH, // fill
				new Insets(margin, margin, margin, margin), // insets
				0, // ipadx
				0); // ipady        
		c.weightx = 1.0;
		c.weighty = 0;

		GridBagConstraints cDitherPattern = new GridBagConstraints(0, // gridx
				GridBagConstraints.REMAINDER, // gridy
				1, // gridwidth
				1, // gridheight 
				1.0, // weightx 
				1.0, // weighty
				GridBagConstraints.SOUTH, // anchor 
				GridBagConstraints.BOTH, // fill
				new Insets(margin, margin, margin, margin), // insets
				0, // ipadx
				0); // ipady        
		cDitherPattern.weightx = 1.0;
		cDitherPattern.weighty = 0;

		// The dither choice lists the store's patterns and starts on the store default. The same
		// default seeds oldDitherPattern, so the first real user change is seen as a change.
		ditherPattern = new GuiChoice(null, ditherPatternPanel, cDitherPattern,
				store.getDitherPatterns(), true);
		oldDitherPattern = store.getDitherDefault();
		ditherPattern.setDefault(oldDitherPattern);

		// OBSERVATION TYPES

		JPanel observationTypesPanel = new JPanel(new GridBagLayout());
		observationTypesPanel.setBorder(BorderFactory.createTitledBorder(etched,
				"Observation type", TitledBorder.CENTER, TitledBorder.TOP));

		// The observation type choice starts on the store default, which also seeds
		// oldObservationType for change detection.
		obsTypes = new GuiChoice(null, observationTypesPanel, c,
				store.getObsTypes(), true) {
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);

			}
		};
		oldObservationType = store.getObsTypesDefault();
		obsTypes.setDefault(oldObservationType);

		// Coordinated and the type justification button take the next two columns of the type
		// panel. Both stay disabled until the type listener or showCurrentObservation enables them
		// for a fixed-time or TOO type.
		c.gridx++;
		coordinatedCheckbox = new GuiCheckBox("Coordinated",
				observationTypesPanel, c);
		coordinatedCheckbox.setEnabled(false);
		c.gridx++;
		showJustif = new GuiButton("Show justification", observationTypesPanel,
				c, true);
		showJustif.setEnabled(false);
		// The dither justification button reuses the constraints left at column 2. It is enabled
		// later only for non-standard patterns.
		showDPJustif = new GuiButton("Show justification", ditherPatternPanel,
				c, true);
		showDPJustif.setEnabled(false);
		constr.fill = GridBagConstraints.BOTH;
		constr.insets = new Insets(margin, margin, margin, margin);
		constr.gridx = 0;
		constr.gridy = 1;
		constr.gridheight = 1;
		constr.gridwidth = 2;
		constr.weightx = 1;
		cDitherPattern.gridy += 2;
		panel.add(observationTypesPanel, constr);
		panel.add(ditherPatternPanel, cDitherPattern);
		return panel;

	}

	/**
	 * Draws the source panel.
	 * @return the source panel.
	 */
	private JPanel buildSourcePanel() {

		// The source panel asks this frame which Source it edits: the one in the displayed
		// observation at index currentObs-1, or null when there is no model.
		sourcePanel = new SourcePGTPanel(false) {
			@Override
			public Source getSourceToModify() {
				if (ObsPGTFrame.this.observations == null) {
					return null;
				}
				Observation obs = ObsPGTFrame.this.observations
						.get(ObsPGTFrame.this.currentObs() - 1);
				return obs.getSource();
			}
		};
		return sourcePanel;
	}

	/**
	 * Create a panel for all instrument data.
	 * @return a JPanel containing instrument specific information.
	 */
	private JPanel buildInstrumentsPanel() {

		log.debug("Constructing the instrument panel.");
		JPanel instrumentsPanel = new JPanel();
		// Two-by-two grid that holds the IBIS, SPI, JEM-X and OMC panels in that order.
		instrumentsPanel.setLayout(new GridLayout(2, 2));
		instrumentsPanel
				.setBorder(BorderFactory.createTitledBorder(compound,
						"Instruments", TitledBorder.CENTER, TitledBorder.TOP));

		String prime = "Prime";
		{ // IBIS
			JPanel ibisPanel = new JPanel();
			ibisPanel.setLayout(new GridBagLayout());
			ibisPanel.setBorder(BorderFactory.createTitledBorder(etched, "IBIS",
					TitledBorder.CENTER, TitledBorder.TOP));
			int margin = 5;
			GridBagConstraints constraints = new GridBagConstraints(0, // gridx
					0, // gridy, 
					1, // gridwidth 
					1, // gridheight
					0.5, // weightx 
					0.5, // weighty
					GridBagConstraints.CENTER, // anchor  
					GridBagConstraints.HORIZONTAL, // fill 
					new Insets(margin, margin, margin, margin), // insets
					0, // ipadx 
					0); // ipady       
			constraints.gridwidth = 2;

			// Each mode choice starts on the store's default for that instrument.
			// showCurrentObservation later selects the stored mode of the displayed observation.
			ibisMode = new GuiChoice(null, ibisPanel, constraints,
					store.getIbisModes(), false);
			ibisMode.setDefault(store.getIbisModeDefault());
			ibisMode.select();

			constraints.gridwidth = 1;
			constraints.gridy = 1;
			constraints.gridx = 1;
			ibisPrime = new GuiCheckBox(prime, ibisPanel, constraints);
			instrumentsPanel.add(ibisPanel);
		}
		{ // SPI
			JPanel spiPanel = new JPanel();
			spiPanel.setLayout(new GridBagLayout());
			spiPanel.setBorder(BorderFactory.createTitledBorder(etched, "SPI",
					TitledBorder.CENTER, TitledBorder.TOP));
			GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1,
					0.5, 0.5, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 2;
			spiMode = new GuiChoice(null, spiPanel, constraints, store.getSpiModes(),
					false);
			spiMode.setDefault(store.getSpiModeDefault());
			spiMode.select();
			constraints.gridy = 1;
			constraints.gridwidth = 1;
			constraints.gridx = 1;
			spiPrime = new GuiCheckBox(prime, spiPanel, constraints);
			instrumentsPanel.add(spiPanel);
		}
		{ // JEM-X
			JPanel jemxPanel = new JPanel();
			jemxPanel.setLayout(new GridBagLayout());
			jemxPanel.setBorder(BorderFactory.createTitledBorder(etched, "JEM-X",
					TitledBorder.CENTER, TitledBorder.TOP));
			GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1,
					0.5, 0.5, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
			constraints.gridx = 0;
			constraints.gridy = 0;
			jemx1Mode = new GuiChoice(null, jemxPanel, constraints,
					store.getJemx1Modes(), false);
			jemx1Mode.setDefault(store.getJemx1ModeDefault());
			jemx1Mode.select();
			constraints.gridy = 1;
			instrumentsPanel.add(jemxPanel);
		}
		{ // OMC
			JPanel omcPanel = new JPanel();
			omcPanel.setLayout(new GridBagLayout());
			omcPanel.setBorder(BorderFactory.createTitledBorder(etched, "OMC",
					TitledBorder.CENTER, TitledBorder.TOP));
			int margin = 5;
			GridBagConstraints constraints1 = new GridBagConstraints(0, 0, 1, 1,
					0.5, 0.5, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(margin, margin,
							margin, margin), 0, 0);
			constraints1.gridx = 0;
			constraints1.gridy = 0;
			constraints1.gridwidth = 2;
			omcMode = new GuiChoice(null, omcPanel, constraints1, store.getOmcModes(),
					false);
			omcMode.setDefault(store.getOmcModeDefault());
			omcMode.select();
			constraints1.gridy = 1;
			constraints1.gridwidth = 1;
			constraints1.gridx = 1;
			omcWindowSize = new GuiNumberField("Window Size", omcPanel, constraints1,
					2, false, "arc min");
			// Comes only from the default OMC mode: the window size is editable when that default
			// is the normal mode and the proposal is not part of a key programme.
			enableOmcWindowSizeDefault = omcMode.getSelectedReference().equals(
					OMC_MODE_NORMAL);
			omcWindowSize
					.setEditable(partOfKeyProgramme ? false
							: enableOmcWindowSizeDefault);
			omcWindowSize.setText();
			instrumentsPanel.add(omcPanel);
		}
		return instrumentsPanel;
	}

	/**
	 * Draw the panel's navigation toolbar.
	 * @return a toolbar - JPanel.
	 */
	protected JPanel defineToolBar() {

		log.debug("Constructing the observation navigation toolbar.");
		// The base class receives the four navigation listeners. Each of them stores the displayed
		// observation before moving, and stays put when the store reports bad coordinates.
		JPanel panel = super.defineToolBar(new FirstActionListener(),
				new PreviousActionListener(), new NextActionListener(),
				new LastActionListener());
		panel.add(Box.createHorizontalGlue());
		String label = "Total in AO";
		// The labels become "Total in AO20" and "Total in AO21" to match the duration fields. The
		// second is hidden until multiyear totals exist. Up to 10 characters, since a total such as
		// "12.345" ks is longer than its field is wide.
		if (!subscriptionPeriod) {
			GuiDecimalField nextAOField = new GuiDecimalField(label + (PGTVersionInfo.AO_ISSUE + 1), panel,
					10, false, "ks");
			nextAOField.setVisible(false);
			totalTimeField = new GuiDecimalField[] {
					new GuiDecimalField(label + PGTVersionInfo.AO_ISSUE, panel, 10, false, "ks"),
					nextAOField };
		} else {
			// In the subscription period the first total goes into a panel that is never added to
			// the frame, so only the second field is visible. Both still exist for
			// calculateTotalTime.
			JPanel invisible = new JPanel();
			totalTimeField = new GuiDecimalField[] {
					new GuiDecimalField(label, invisible, 5, false, "ks"),
					new GuiDecimalField(label, panel, 4, false, "ks") };
		}
		// Every total is display-only, gets the read-only text colour and starts blank.
		for (GuiTextField f : totalTimeField) {
			f.setEditable(false);
			f.setDisabledTextColor(ColourFactory.getInstance()
					.getForeGroundreadOnlyItemColour());
			f.setText("");
		}
		return panel;
	}

	/**
	 * Create a menu bar for the observation frame.
	 * @return menuBar - MenuBar
	 */
	@Override
	protected JMenuBar defineMenuBar() {

		log.debug("Constructing the observation panel menubar.");
		// set menu items
		// - Observation menu
		JMenu printMenu = ComponentFactory.createMenu("Print", KeyEvent.VK_T);
		JMenu obsMenu = ComponentFactory.createMenu("Observation",
				KeyEvent.VK_O);
		// The base class builds the print and observation menus around these listeners. The print
		// item it creates is relabelled and wired below.
		menuBar = super.defineMenuBar(printMenu, obsMenu,
				new AddActionListener(), new RemoveActionListener(),
				new CopyActionListener(), new CheckActionListener(),
				new GotoActionListener(), new CopyNActionListener(),
				new DeleteNActionListener(), new ImportSourceListActionListener());
		printMenuItem.setText("All Observations");
		printMenuItem.setMnemonic(KeyEvent.VK_A);
		printMenuItem.addActionListener(new PrintActionListener());
		printObsMenuItem = ComponentFactory.createMenuItem("Current Observation",
				KeyEvent.VK_C, new PrintObsActionListener());
		summaryMenuItem = ComponentFactory.createMenuItem("Summary",
				KeyEvent.VK_S, new SummaryActionListener());
		printMenu.add(printMenuItem);
		printMenu.add(printObsMenuItem);
		printMenu.add(summaryMenuItem);

		oteMenuItem = ComponentFactory.createMenuItem("Query OTE", KeyEvent.VK_T,
				new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						// The store runs first so the query uses the values on screen. If the
						// coordinates fail to parse, no browser is opened.
						if (ObsPGTFrame.this.storeCurrentObservation()) {
							WebToolHelper.openOTE(ObsPGTFrame.this.observations
									.get(ObsPGTFrame.this.getCurrentItemInModel()));
						}

					}

				});
		// Both web tool items are disabled when the platform cannot open a browser.
		oteMenuItem.setEnabled(WebToolHelper.isBrowseSupported());
		tvpMenuItem = ComponentFactory.createMenuItem("Query TVP", KeyEvent.VK_V,
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						if (ObsPGTFrame.this.storeCurrentObservation()) {
							final Observation obs = ObsPGTFrame.this.observations
									.get(ObsPGTFrame.this.getCurrentItemInModel());
							WebToolHelper.openTVP(obs.getSource(), obs
									.getDitherPattern());
						}
					}
				});
		tvpMenuItem.setEnabled(WebToolHelper.isBrowseSupported());
		JMenu webToolsMenu = new JMenu("Web tools");

		webToolsMenu.add(oteMenuItem);
		webToolsMenu.add(tvpMenuItem);
		obsMenu.add(webToolsMenu);
		return menuBar;

	}

	/**
	 * Define the panel's action components.
	 */
	@Override
	protected void defineComponentActions() {

		super.defineComponentActions();
		log.debug("Defining observation frame's action components.");
		// These widgets exist only outside the subscription period, so their listeners are
		// attached only then.
		if (!subscriptionPeriod) {
			obsTypes.addItemListener(new ObservationTypeItemListener());
			ditherPattern.addItemListener(new DitherPaternItemListener());

			defineComponentActionsInstrumentPanel();

			showJustif.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Opens the justification window that matches the selected type; other types
					// have no window, so nothing opens.
					if (obsTypes.getSelectedReference().equals(
							OBS_TYPE_FIXED_TIME)) {
						fixedTimeFrame.setVisible(true);
					} else if (obsTypes.getSelectedReference().equals(
							OBS_TYPE_TOO)) {
						tooFrame.setVisible(true);
					}
				}
			});

			showDPJustif.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (isNotStandardDitherPattern(ditherPattern
							.getSelectedReference())) {
						ditherPatternPGTFrame.setVisible(true);
					}
				}
			});

			for (GuiDecimalField f : integTime) {
				// Every duration field gets the same listener, which acts only on focus loss. The
				// toolbar totals therefore follow typed values before any navigation happens.
				f.addFocusListener(new FocusListener() {
					public void focusGained(FocusEvent e) {

					}

					public void focusLost(FocusEvent e) {
						// keep the stored duration and the totals up to date
						ObsPGTFrame.this.storeCurrentObservation();
						ObsPGTFrame.this.calculateTotalTime();
					}
				});
			}
		}
	}

	/**
	 * Definitions of the instrument panel actions.
	 */
	void defineComponentActionsInstrumentPanel() {

		// Unticking one prime box ticks the other, so after a user click at least one of IBIS and
		// SPI is prime.
		ibisPrime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!ibisPrime.isSelected()) {
					spiPrime.setSelected(true);
				}
			}
		});

		spiPrime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!spiPrime.isSelected()) {
					ibisPrime.setSelected(true);
				}
			}
		});
	}

	/**
	 * Store the current observations.
	 * @return true/false - boolean, if the observation details are valid.
	 */
	public boolean storeCurrentObservation() {

		log.debug("Storing the current observation.");
		boolean isOk = true;

		// A new Observation is filled each time and replaces the stored entry. Any value not set
		// below is lost on store; one example is the dither description when the pattern is
		// standard.
		Observation obs = new Observation();
		// The duration array length comes from getMultiyearCount: 2 with multiyear on, else 1.
		obs.setReqDuration(new int[getMultiyearCount()]);

		Source src = new Source();
		Position posn = null;
		Checker checker = Checker.getInstance();

		try {
			// A null position only logs an INFO check message, and the result stays true. An
			// exception logs FATAL_ERROR, shows a dialog and makes the result false, yet the
			// observation is still stored with no position.
			posn = sourcePanel.getPositionFromGui();
			if (posn == null) {
				String message = "Empty coordinate found in observation "
						+ currentObs() + " (Observation Details Panel)";
				log.info(message);
				checker.logMessage(new CheckMessage(CheckMessage.INFO, message, obs));
			}
		} catch (Exception e) {
			String message = "Error in observation " + currentObs() + ": "
					+ e.getMessage();
			log.error(message);
			log.debug(e);
			checker.logMessage(new CheckMessage(CheckMessage.FATAL_ERROR, message, obs));
			posn = null;
			isOk = false;
			ComponentFactory
					.showInformationMessageDialog(this,
							"Source coordinates are not valid. Please, enter correct values.");
		}

		// get integ. time entry
		if (!subscriptionPeriod) {
			// set observation properties (obsType, duration, instruments..)

			obs.setObsType(obsTypes.getSelectedReference());
			// The fixed-time flag is derived from the selected type rather than read from a widget
			// of its own.
			obs.setFixedTime(obsTypes.getSelectedReference().equals(
					OBS_TYPE_FIXED_TIME));
			obs.setFixedTimeDescription(fixedTimeFrame.getDescription());
			obs.setTOODescription(tooFrame.getDescription());

			obs.setCoordinatedFlag(coordinatedCheckbox.isSelected());
			// Each ks value is multiplied by 1000 and truncated to an int: 1.5 ks becomes 1500 and
			// 1.2345 ks becomes 1234. Slots beyond the number of fields stay 0.
			int[] rd = obs.getReqDuration();
			for (int i = 0; i < rd.length; i++) {
				if (i < integTime.length) {
					rd[i] = (int) (integTime[i].getValue() * 1000);
				}
			}
			obs.setReqDuration(rd);
			obs.setDitherPattern(ditherPattern.getSelectedReference());
			obs
					.setStandardDitherPattern(!isNotStandardDitherPattern(ditherPattern
							.getSelectedReference()));
			// The dither description is kept only for non-standard patterns.
			if (isNotStandardDitherPattern(ditherPattern.getSelectedReference())) {
				obs.setDescDitherPattern(ditherPatternPGTFrame.getDescription());
			}
		} else {
			// default obs type
			obs.setObsType(store.getObsTypesDefault());
		}

		src.setName(sourcePanel.sourceName.getText());
		// The empty-name warning is raised only in the subscription period. It is logged to the
		// checker and does not make the store fail.
		if (subscriptionPeriod && sourcePanel.sourceName.getText().equalsIgnoreCase("")) {
			String message = "Empty name field found in observation "
					+ currentObs() + " (Observation Details Panel)";
			log.warn(message);
			checker.logMessage(new CheckMessage(CheckMessage.WARNING, message, obs));
		}
		src.setFlux(sourcePanel.sourceFlux.getValue());
		src.setEnergyRange(sourcePanel.energyBandMin.getValue(),
				sourcePanel.energyBandMax.getValue());
		src.setLineEnergy(sourcePanel.lineEnergyField.getDouble());
		src.setLineWidth(sourcePanel.lineWidthField.getDouble());
		src.setEnergyBandSelected(sourcePanel.isEnergyBandSelected());
		src.setIndex(sourcePanel.photonIndex.getValue());
		src.setExtent(sourcePanel.sourceExtent.getSelectedReference());
		src.setExtentWidth(sourcePanel.sourceExtWidth.getValue());
		src.setExtentHeight(sourcePanel.sourceExtHeight.getValue());
		// The window size is saved only for the normal OMC mode; any other mode stores 0.0.
		if (omcMode.getSelectedReference().equals(OMC_MODE_NORMAL)) {
			src.setOmcWindowSize(omcWindowSize.getValue());
		} else {
			src.setOmcWindowSize(0.0);
		}

		// Both boxes ticked gives PRIME_INST_BOTH, one box gives that instrument, and none gives
		// PRIME_INST_NONE.
		if (ibisPrime.isSelected() && spiPrime.isSelected()) {
			obs.setPrimeInst(Keys.PRIME_INST_BOTH);
		} else if (ibisPrime.isSelected()) {
			obs.setPrimeInst(Keys.PRIME_INST_IBIS);
		} else if (spiPrime.isSelected()) {
			obs.setPrimeInst(Keys.PRIME_INST_SPI);
		} else {
			obs.setPrimeInst(Keys.PRIME_INST_NONE);
		}
		// addInstrumentData also copies the two prime flags onto the IBIS and SPI instrument
		// objects.
		obs = addInstrumentData(obs);
		src.setPosition(posn);
		obs.setSource(src);
		// The slot at currentObs-1 must already exist. showCurrentObservation, and the copy and
		// import actions, append before storing into a new slot.
		observations.setElementAt(obs, currentObs() - 1);
		return isOk;
	}

	/**
	 * Returns how many AO years each observation's durations cover. While there is no first
	 * observation, the answer comes from the editability of the second duration field. Otherwise
	 * the first observation's array length decides it, and setMultiyear keeps every entry at that
	 * same length.
	 */
	private int getMultiyearCount() {
		int n = 1;

		if (observations == null || observations.size() == 0
				|| observations.get(0) == null) {
			if (integTime.length == 1) {
				n = 1;
			} else {
				n = integTime[1].isEditable() ? 2 : 1;
			}
		} else {
			n = observations.get(0).getReqDuration().length;
		}
		log.debug("MY arity = " + n);
		return n;
	}

	/**
	 * Show the current observation. Used after navigation among the already present observations.
	 */
	public void showCurrentObservation() {

		log.debug("Showing the current observation.");
		boolean readOnly = true;
		PGTStringStore stringStore = PGTStringStore.getInstance();
		// An index one past the end means a new observation, so a default one is appended. The add
		// action relies on this by setting currentObs to size+1.
		if (currentObs() > observations.size()) {
			observations.addElement(defaultObservation());
		}

		// show spent time
		String durationForKeyProgs = "Observation duration is mandated by key programme";
		checkNavigationButtons();
		// In a key programme the totals are left unchanged, and only the tooltip explains why.
		if (partOfKeyProgramme) {
			totalTimeField[0].setToolTipText(durationForKeyProgs);
		} else {
			calculateTotalTime();
		}

		// show current observation properties

		Observation obs = observations.elementAt(currentObs() - 1);

		if (!subscriptionPeriod) {

			// readOnly starts true and is recomputed only here. In the subscription period the
			// instrument controls, which are not on screen, therefore stay disabled.
			readOnly = isReadOnly();

			// Durations are shown in ks. A single-year observation passes NaN to the second field.
			showIntegTime(obs.getReqDuration()[0], integTime[0]);
			showIntegTime(
					obs.getReqDuration().length < 2 ? Double.NaN : obs
							.getReqDuration()[1], integTime[1]);

			// A key programme writes the default type into the stored observation itself. It then
			// locks type, coordination, dither and both justification buttons.
			if (partOfKeyProgramme) {
				obs.setObsType(stringStore.getObsTypesDefault());
				obsTypes.select(obs.getObsType());
				obsTypes.setEnabled(false);
				coordinatedCheckbox.setSelected(false);
				coordinatedCheckbox.setEnabled(false);
				showJustif.setEnabled(false);
				ditherPattern.select(obs.getDitherPattern());
				ditherPattern.setEnabled(false);
				showDPJustif.setEnabled(false);
			} else {
				obsTypes.select(obs.getObsType());
				coordinatedCheckbox.setSelected(obs.isCoordinatedFlag());
				// The type choice is editable only when the frame is not read-only and there is
				// more than one type to pick.
				obsTypes.setEnabled(!readOnly && !partOfKeyProgramme
						&& obsTypes.getItemCount() > 1);
				// Justification and Coordinated follow oldObservationType, the last type the
				// listener accepted, rather than the type read from the observation.
				showJustif
						.setEnabled(!readOnly
								&& (oldObservationType
										.equals(OBS_TYPE_FIXED_TIME) || oldObservationType
										.equals(OBS_TYPE_TOO)));
				coordinatedCheckbox
						.setEnabled(!readOnly
								&& (oldObservationType
										.equals(OBS_TYPE_FIXED_TIME) || oldObservationType
										.equals(OBS_TYPE_TOO)));
				ditherPattern.select(obs.getDitherPattern());
				ditherPattern.setEnabled(!readOnly);
				// The dither justification button depends only on whether the displayed pattern is
				// non-standard.
				showDPJustif.setEnabled(isNotStandardDitherPattern(obs
						.getDitherPattern()));
			}
		}
		// Each justification window is rebound to this observation's number and text. The
		// listeners' frameCheck compares that number with currentObs.
		fixedTimeFrame.setObsNumber(currentObs());
		fixedTimeFrame.setDescription(obs.getFixedTimeDescription());
		tooFrame.setObsNumber(currentObs());
		tooFrame.setDescription(obs.getTOODescription());

		ditherPatternPGTFrame.setObsNumber(currentObs());
		ditherPatternPGTFrame.setDescription(obs.getDescDitherPattern());

		sourcePanel.showSource(obs.getSource());
		log.debug("What about showing current obs ... " + obs.getIbis().isPrime()
				+ "and spi " + obs.getSpi().isPrime());
		ibisPrime.setSelected(obs.getIbis().isPrime());
		ibisPrime.setEnabled(!readOnly && !partOfKeyProgramme);
		spiPrime.setSelected(obs.getSpi().isPrime());
		spiPrime.setEnabled(!readOnly && !partOfKeyProgramme);
		ibisMode.select(obs.getIbis().getMode().getReference());
		ibisMode.setEnabled(!readOnly && !partOfKeyProgramme);
		spiMode.select(obs.getSpi().getMode().getReference());
		spiMode.setEnabled(!readOnly && !partOfKeyProgramme);
		jemx1Mode.select(obs.getJemx1().getMode().getReference());
		jemx1Mode.setEnabled(!readOnly && !partOfKeyProgramme);
		omcMode.select(obs.getOmc().getMode().getReference());
		omcMode.setEnabled(!readOnly && !partOfKeyProgramme);
		// The stored window size is shown only in the normal OMC mode, truncated to an int: 4.7
		// shows as 4.
		if (omcMode.getSelectedReference().equals(OMC_MODE_NORMAL)) {
			omcWindowSize.setValue((int) obs.getSource().getOmcWindowSize());
		}
		// Editability follows the default OMC mode captured at build time, not the mode just
		// selected.
		omcWindowSize.setEnabled(!readOnly && !partOfKeyProgramme
				&& enableOmcWindowSizeDefault);
	}

	/**
	 * Turns a stored duration into ks, so 1500 shows as 1.5. A NaN goes to the field unchanged.
	 */
	private void showIntegTime(double reqTime, GuiDecimalField field) {
		if (Double.isNaN(reqTime)) {
			field.setValue(Double.NaN);
		} else {
			field.setValue(reqTime / 1E3);
		}
	}

	/**
	 * Read-only state is taken from whether the first duration field is editable, which
	 * setReadOnly controls through the base class. In the subscription period there is no such
	 * field, and the result is false.
	 */
	private boolean isReadOnly() {
		if (!subscriptionPeriod) {
			return !integTime[0].isEditable();
		}
		return false;
	}

	/** A new observation with the configured default modes, dither pattern and type. */
	private Observation defaultObservation() {
		PGTStringStore stringStore = PGTStringStore.getInstance();
		// The new observation gets the default JEM-X modes at construction, and the default dither
		// pattern and type from the store.
		Observation obs = new Observation(stringStore.getJemx1ModeDefault(),
				stringStore.getJemx2ModeDefault());
		obs.setDitherPattern(stringStore.getDitherDefault());
		obs.setObsType(stringStore.getObsTypesDefault());
		return obs;
	}

	/** Reset all frame's elements and field values. */
	@Override
	protected void reset() {
		log.debug("Resetting all observation frame's fields.");
		// Only the displayed entry is replaced by a default. The flag keeps the listeners from
		// asking about justification loss while the widgets change.
		setResetting(true);
		observations.setElementAt(defaultObservation(), currentObs() - 1);
		tooFrame.setVisible(false);
		fixedTimeFrame.setVisible(false);
		ditherPatternPGTFrame.setVisible(false);
		showCurrentObservation();
		setResetting(false);
	}

	private Observation addInstrumentData(Observation obs) {

		log.debug("Adding instrument data to the observation.");
		// Each of the four instruments gets a new Mode built from its choice and is marked as data
		// required. Only IBIS and SPI also get a prime flag from their boxes.
		Mode mode = new Mode(ibisMode.getSelectedReference());
		Instrument inst = obs.getIbis();
		inst.setMode(mode);
		inst.setDataRequired(true);
		inst.setPrime(ibisPrime.isSelected());
		obs.setIbis(inst);

		mode = new Mode(spiMode.getSelectedReference());
		inst = obs.getSpi();
		inst.setMode(mode);
		inst.setDataRequired(true);
		inst.setPrime(spiPrime.isSelected());
		obs.setSpi(inst);

		mode = new Mode(jemx1Mode.getSelectedReference());
		inst = obs.getJemx1();
		inst.setMode(mode);
		inst.setDataRequired(true);
		obs.setJemx1(inst);

		mode = new Mode(omcMode.getSelectedReference());
		inst = obs.getOmc();
		inst.setMode(mode);
		inst.setDataRequired(true);
		obs.setOmc(inst);

		return obs;
	}

	/**
	 * Fill the proposal's fields with data provided by the user in the GUI fields.
	 * @param proposal - Proposal, the proposal to be filled with data.
	 * @return a populated Proposal object.
	 */
	public Proposal fillProposalFields(Proposal proposal) {

		log.debug("Filling in the proposal fields.");
		// The store runs first so the proposal includes the edits on screen.
		storeCurrentObservation();
		Enumeration<Observation> enu = observations.elements();
		while (enu.hasMoreElements()) {
			// a 0,0 position is stored as a flag instead of as coordinates
			Observation obs = enu.nextElement();
			// The proposal receives clones rather than the list's own entries.
			obs = (Observation) obs.clone();
			// Only a position with RA and Dec both exactly 0 is rewritten; a null position passes
			// through unchanged.
			if (obs.getSource().getPosition() != null && obs.getSource().getPosition()
					.getRa() == 0 && obs.getSource().getPosition().getDec() == 0) {
				obs.getSource().setZeroZeroCoordinates(true);
				obs.getSource().setPosition(null);
			}

			// Each observation can switch the proposal type. A TOO observation moves it to
			// PROP_TYPE_TOO_INTAC unless its id is already "4"; any other observation moves a type
			// with id "4" to PROP_TYPE_OPEN_TIME.
			if (obs.isTOO()
					) {
				if (!"4".equals(proposal.getType().getId())) {
					proposal.setType(Keys.PROP_TYPE_TOO_INTAC); 
				}
			}
			else {
				if ("4".equals(proposal.getType().getId())) {
					proposal.setType(Keys.PROP_TYPE_OPEN_TIME); 
				}
			}
			proposal.addObservation(obs);				
		}
		return proposal;
	}

	/**
	 * Update the observations with data provided by the user.
	 * @param proposal - Proposal, the proposal to be updated.
	 */
	public void updateFields(Proposal proposal) {

		log.debug("Updating the proposal fields.");
		Observation[] obsArray = proposal.getObservationsArray();
		tooFrame.setVisible(false);
		fixedTimeFrame.setVisible(false);
		ditherPatternPGTFrame.setVisible(false);
		// The list is replaced as a whole, and display restarts at observation 1. A proposal with
		// no observations ends up with one default observation.
		observations.removeAllElements();
		for (int i = 0; i < obsArray.length; i++) {
			observations.addElement(obsArray[i]);
			if (i == 0) {
				// The first observation's duration count decides multiyear for the whole frame,
				// and setMultiyear resizes the other entries to match.
				setMultiyear(obsArray[i].getReqDuration().length > 1);
			}
		}
		setCurrentObs(1);
		// The resetting flag keeps the loaded type and dither selections from raising confirmation
		// dialogs.
		setResetting(true);
		showCurrentObservation();
		setResetting(false);
		// Totals are computed once more from the event queue, after the events already pending
		// have run.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				calculateTotalTime();
			}
		});
		log.debug("Updating observation frame. Subscription to key proposal: "
				+ proposal.isSubscription());
	}

	/** Show the help panel for this specific panel. */
	@Override
	protected void showHelp() {

		log.debug("Showing the observation details help panel.");
		HelpManager.showHelp(getClass(), "Observation Details Panel Help");
	}

	void calculateTotalTime() {

		log.debug("Calculating the total observing time.");
		// Durations are summed per year index over all observations and shown in ks. For example,
		// [1500,2000] and [500,0] give totals of 2.0 and 2.0.
		double totalTime[] = new double[] { 0, 0, 0, 0 };
		boolean didSeeAOPlusOne = false;
		for (Observation obs : observations) {
			int[] d = obs.getReqDuration();
			for (int i = 0; i < d.length; i++) {
				if (!Double.isNaN(d[i]))
					totalTime[i] += d[i];
				// The flag becomes true once any observation has a second duration slot. Without
				// one, the second total is blanked instead of showing 0.
				didSeeAOPlusOne = didSeeAOPlusOne || i > 0;
			}
		}
		totalTimeField[0].setValue(totalTime[0] / 1000.);
		if (didSeeAOPlusOne) {
			totalTimeField[1].setValue(totalTime[1] / 1000.);
		} else {
			totalTimeField[1].setText("");
		}
	}

	public void keyProposalChanged(boolean isPartOfKeyProgramme) {

		log.debug("Subscription to key programme: " + isPartOfKeyProgramme);
		// Redisplaying applies the new lock state to the widgets at once.
		partOfKeyProgramme = isPartOfKeyProgramme;
		showCurrentObservation();
	}

	public String getGenerateButtonLabel() {
		return "Generate Observations";
	}

	public String getGenerateButtonTooltipText() {
		return "generate observations from the source list";
	}

	public String createBeforeImportMessage(List sourceItems) {

		log.debug("Generate as many observations as sources in the source list.");
		// With observation 2 displayed and three sources, the text says observation number 2 will
		// be copied into 3 new observation(s).
		StringBuilder message = new StringBuilder();
		message
				.append("The values of the currently displayed observation (number ");
		message.append(currentObs());
		message.append(") will be\ncopied into ");
		message.append(sourceItems.size());
		message.append(" new observation(s).\n\n");
		message
				.append("Each of those observations will have source data (source name,\nright ascension and declination) as provided in the list.\n");

		return message.toString();
	}

	public String createbeforeImportDialogTitle() {
		return "Generation Observations";
	}

	public void acceptImportedSources(List sourceList) {

		// Nothing is generated unless the displayed observation stores without a coordinate error.
		// Its widget values are the template for every generated entry.
		if (storeCurrentObservation()) {

			// we assume that the user has provided the correct data (in the
			// source presentation frame)

			// create n obs

			for (Iterator iter = sourceList.iterator(); iter.hasNext();) {

				SourceListItem item = (SourceListItem) iter.next();

				// An empty entry is appended and made current. The store at the end of the loop
				// then fills it from the widgets, where only name, RA and Dec have changed.
				Observation obs = new Observation();
				getObservations().addElement(obs);
				setCurrentObs(getObservations().size());

				// Modify source panel data (name, ra, dec)
				sourcePanel.sourceName.setText(item.getName());

				// Give the ra our predefined format

				StringBuilder ra = new StringBuilder();
				// RA is written as hours:minutes:whole seconds, then a decimal part.
				ra.append(item.getRa().getHours());
				ra.append(":");
				ra.append(item.getRa().getMin());
				ra.append(":");
				double seconds = item.getRa().getSec();
				ra.append((int) seconds);
				ra.append(".");
				// Seconds are cut to two decimals with a zero pad, not rounded. For example, 5.07
				// s gives "5.07" and 12.5 s gives "12.50". Hours and minutes are written without
				// padding.
				// The seconds have at most two decimals; rounding to hundredths first keeps
				// floating-point error from cutting 31.9 to "31.89".
				int hundredths = (int) (Math.round(seconds * 100) % 100);
				if (hundredths < 10) {
					ra.append("0");
				}
				ra.append(hundredths);

				sourcePanel.sourceRA.setText(ra.toString());

				// Give the dec our predefined format

				StringBuilder dec = new StringBuilder();
				// Dec gets an explicit sign, then degrees:minutes:whole seconds and one decimal.
				// For 12.34 s, the value rounds to 1234 hundredths; /10 gives 123 and %10 gives 3,
				// so the result is 12.3.
				dec.append((item.getDec().getSign() == -1) ? "-" : "+");
				dec.append(item.getDec().getDegrees());
				dec.append(":");
				dec.append(item.getDec().getMin());
				dec.append(":");
				seconds = item.getDec().getSec();
				dec.append((int) seconds);
				dec.append(".");
				dec.append((int) (Math.round(seconds * 100) / 10 % 10));

				sourcePanel.sourceDEC.setText(dec.toString());
				storeCurrentObservation();

			}
			// After the loop, the last generated observation is displayed.
			showCurrentObservation();

		}

	}

	////////////////////////////////////
	// Methods to support copy n //////
	//////////////////////////////////

	public int currentObs() {
		return currentObs;
	}

	public void setCurrentObs(int currentObs) {
		this.currentObs = currentObs;
	}

	/**
	 * 0-based index of the displayed entry in the model, used by the web tool actions.
	 */
	int getCurrentItemInModel() {
		return currentObs - 1;
	}

	int getItemsInModel() {
		return observations.size();
	}

	// ///////////////////////
	// Listeners /////////
	// /////////////////////
	// - Observation menu
	class PrintActionListener implements ActionListener {

		/**
		 * All three print actions follow the same order: Printer.reset, queue pages through the
		 * mediator, then Printer.print.
		 */
		public void actionPerformed(ActionEvent e) {
			log.debug("Printing all observations.");
			Printer.reset();
			PGTFrameMediator.getInstance().queueAllObservationPages();
			Printer.print();
		}
	}

	class SummaryActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			log.debug("Printing summary of observations.");
			Printer.reset();
			PGTFrameMediator.getInstance().queueObservationSummaryPage();
			Printer.print();
		}
	}

	class PrintObsActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			log.debug("Printing the current observation.");
			Printer.reset();
			// The mediator takes a 0-based observation index.
			PGTFrameMediator.getInstance().queueObservationPage(
					currentObs() - 1);
			Printer.print();
		}
	}

	class CheckActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			log.debug("Checking all observations.");
			final Checker checker = Checker.getInstance();
			// The checker is reset before the store, so the messages the store logs are part of
			// this check. Only the displayed observation is checked.
			checker.reset();
			storeCurrentObservation();
			checker.check(observations
					.elementAt(currentObs() - 1));
			showCheckResults("observation", "Observation", currentObs());
		}
	}

	class AddActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			log.debug("Adding an observation.");
			// A failed store keeps the user on the current observation.
			if (storeCurrentObservation()) {
				setCurrentObs(observations.size() + 1);
				showCurrentObservation();
			}

		}
	}

	class RemoveActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if (ComponentFactory.showConfirmDialog(ObsPGTFrame.this,
					"Delete observation - are you sure?", "Delete",
					JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				log.debug("Removing current observation.");
				// With three entries and observation 2 shown, entry 2 is removed and observation 1
				// is displayed. If the list becomes empty, the display appends a default entry.
				observations.removeElementAt(currentObs() - 1);
				currentObs--;
				// currentObs is now 0 if this was the only observation
				if (currentObs < 1) {
					setCurrentObs(1);
				}
				showCurrentObservation();
			}

		}
	}

	class CopyActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			log.info("Copying current observation.");
			if (storeCurrentObservation()) {
				// The widgets still show the source observation, so storing into the new last slot
				// duplicates it.
				observations.addElement(new Observation());
				setCurrentObs(observations.size());
				storeCurrentObservation();
				showCurrentObservation();
			}
		}
	}

	class GotoActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			// need to parse input for exceptions
			log.debug("Jumping to an observation.");
			String title = "Go To Observation";
			// The upper bound is read before the store, which never changes the list size.
			int obs = observations.size();
			if (storeCurrentObservation()) {
				String message = "Enter Observation number (1 - " + obs + ")";
				String num = ComponentFactory.showInputDialog(
						ObsPGTFrame.this, message, "Go To Observation");
				if (num != null) {
					try {
						int n = (new Integer(num)).intValue();
						if (n > 0 && n <= obs) {
							setCurrentObs(n);
							showCurrentObservation();
						} else {
							// An out-of-range number reaches the generic catch below, which shows
							// this message.
							throw new Exception(
									"Observation number outside the range 1 to "
											+ obs + ".");
						}
					} catch (NumberFormatException nfe) {
						String exceptionMessage = "Failed to parse number. You should\n"
								+ "enter a number between 1 and " + obs + ".";
						ComponentFactory.showErrorMessageDialog(
								ObsPGTFrame.this, exceptionMessage, title);
					} catch (Exception ex) {
						ComponentFactory.showErrorMessageDialog(
								ObsPGTFrame.this, ex.getMessage(), title);
					}
				}
			}
		}
	}

	class CopyNActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			log.debug("Bulk copying the current observation.");
			if (storeCurrentObservation()) {

				String message = "Please, enter the number of observation copies: ";

				String buffer = ComponentFactory.showInputDialog(
						ObsPGTFrame.this, message, "Copy n");

				try {
					// A cancelled dialog gives null, and both null and non-numeric text throw
					// NumberFormatException and end in the error dialog. Zero or a negative count
					// copies nothing.
					int numObs = (new Integer(buffer)).intValue();
					log.debug("Copying " + numObs + "observations");

					for (int i = 0; i < numObs; i++) {
						// Each copy is appended, made current and filled from the unchanged
						// widgets, so every copy matches the original.
						observations.addElement(new Observation());
						setCurrentObs(observations.size());
						log.debug("CurrentObs = " + currentObs());
						storeCurrentObservation();
					}

					showCurrentObservation();
				} catch (NumberFormatException ex) {
					ComponentFactory.showErrorMessageDialog(
							ObsPGTFrame.this,
							"The number of observation copies is not correct",
							"Error");
				}
			}
		}
	}

	class ImportSourceListActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			log.debug("Importing source list.");
			// A new dialog is created on each use and centred on the screen.
			sourceDialog = new SourceListDialog(
					ObsPGTFrame.this);
			sourceDialog.pack();
			sourceDialog.setLocationRelativeTo(null);
			sourceDialog.setVisible(true);
		}
	}

	class DeleteNActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			log.debug("Bulk removing the current observation.");
			DeleteNBeanFrame frame = new DeleteNBeanFrame(observations.size());

			if (frame.isOk()) {

				DeleteNBean bean = frame.getBean();
				int from = bean.fromValue;
				int to = bean.toValue;
				log.debug("Observation range to delete:" + from + "-" + to);
				try {
					int i;

					// Removal runs from the top of the range down, so the remaining indices stay
					// valid. From 2 to 4, it removes indices 3, 2 and 1, that is observations 4, 3
					// and 2.
					for (i = 1; i <= to - from + 1; i++) {
						observations.removeElementAt(to - i);
						// The display moves to the last remaining entry. If none remain, the
						// number becomes 1 and the display appends a default.
						setCurrentObs(observations.size());
					}
					if (currentObs() < 1) {
						setCurrentObs(1);
					}

					showCurrentObservation();
				} catch (NumberFormatException ex) {
					log.error("upsss... int not ok. Error = " + ex);
				} catch (StringIndexOutOfBoundsException ex) {
					log.error("upsss... int not ok. Error = " + ex);
				}

			} else {
				log.info("User input for deleting not accepted, changing nothing.");
			}
		}
	}

	// - Navigate menu
	class FirstActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			log.debug("Navigating to first observation.");
			if (storeCurrentObservation()) {
				setCurrentObs(1);
				showCurrentObservation();
			}

		}
	}

	class LastActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			log.debug("Navigating to last observation.");
			if (storeCurrentObservation()) {
				// The last entry always exists, because showCurrentObservation never leaves the
				// list empty.
				currentObs = observations.size();
				showCurrentObservation();
			}
		}
	}

	class NextActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			log.debug("Navigating to next observation.");
			if (storeCurrentObservation()) {
				// Moving past the end is clamped to the last entry rather than creating a new one.
				currentObs++;
				if (currentObs > observations.size()) {
					setCurrentObs(observations.size());
				}
				showCurrentObservation();
			}
		}
	}

	class PreviousActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			log.debug("Navigating to previous observation.");
			if (storeCurrentObservation()) {
				// Moving before the first entry is clamped to 1.
				currentObs--;
				if (currentObs < 1) {
					setCurrentObs(1);
				}
				showCurrentObservation();
			}
		}
	}

	// - Observation details panel
	class ObservationTypeItemListener implements ItemListener {

		public void itemStateChanged(ItemEvent e) {

			final Reference newObservationType = obsTypes.getSelectedReference();
			// if new and old observation type differ, it is a real change of type from the user, action required
			if (e.getStateChange() == ItemEvent.SELECTED
					&& !oldObservationType.equals(newObservationType)) {

				// Choosing TOO or fixed time enables and ticks Coordinated; any other type unticks
				// and disables it.
				boolean isToo = newObservationType.equals(OBS_TYPE_TOO);
				boolean isFixedTime = newObservationType
						.equals(OBS_TYPE_FIXED_TIME);
				showJustif.setEnabled(isToo || isFixedTime);
				coordinatedCheckbox.setEnabled(isToo || isFixedTime);
				coordinatedCheckbox.setSelected(isToo || isFixedTime);

				// change in obs type implies justification to lose
				// if modified obs is the one in display check that the user agrees
				if (!isResetting()) {
					System.out.println("resetting");
					// A confirmation is needed only when the old type's window holds a real
					// justification for the displayed observation. On refusal the combo is set
					// back. The nested event this raises is ignored, because oldObservationType
					// still holds that same type.
					if (oldObservationType.equals(OBS_TYPE_TOO)
							&& frameCheck(tooFrame)) {
						if (confirmJustificationLoss("TOO")) {
							disposeFrame(tooFrame);
						} else {
							obsTypes.select(oldObservationType);
							showJustif
									.setEnabled(oldObservationType
											.equals(OBS_TYPE_FIXED_TIME)
											|| oldObservationType
													.equals(OBS_TYPE_TOO));
							coordinatedCheckbox
									.setEnabled(oldObservationType
											.equals(OBS_TYPE_FIXED_TIME)
											|| oldObservationType
													.equals(OBS_TYPE_TOO));
						}
					}
					if (oldObservationType.equals(OBS_TYPE_FIXED_TIME)
							&& frameCheck(fixedTimeFrame)) {
						if (confirmJustificationLoss("Fixed Time")) {
							disposeFrame(fixedTimeFrame);
						} else {
							obsTypes.select(oldObservationType);
							showJustif
									.setEnabled(oldObservationType
											.equals(OBS_TYPE_FIXED_TIME)
											|| oldObservationType
													.equals(OBS_TYPE_TOO));
							coordinatedCheckbox
									.setEnabled(oldObservationType
											.equals(OBS_TYPE_FIXED_TIME)
											|| oldObservationType
													.equals(OBS_TYPE_TOO));
						}
					}
				}

				// fill empty justifications with the default text
				if (isToo || isFixedTime) {
					// Both windows are filled whenever either of the two types is chosen.
					if (tooFrame.getDescription().equals("")) {
						tooFrame
								.setDescription(MessageFactory
										.defaultCoordinatedObsMessage());
					}
					if (fixedTimeFrame.getDescription().equals("")) {
						fixedTimeFrame
								.setDescription(MessageFactory
										.defaultCoordinatedObsMessage());
					}
				}
				// A TOO observation disables the data rights panel. Any data rights already
				// entered must be confirmed as lost, and they are then cleared both in the data
				// rights window and in the proposal. The panel access follows the type in the
				// combo, which a refused confirmation has put back to the old type.
				if (!subscriptionPeriod) {
					isToo = obsTypes.getSelectedReference().equals(OBS_TYPE_TOO);
					if (isToo
							&& PGTFrameMediator.getInstance()
									.getDatarightsWindow().getDatarights()
									.size() > 0) {
						if (confirmDRLoss("TOO")) {
							PGTFrameMediator.getInstance()
									.getDatarightsWindow().getDatarights()
									.clear();
							PGTFrameMediator.getInstance().proposal
									.getDatarights().clear();
							log
									.debug("Proposal data rights????? "
											+ PGTFrameMediator.getInstance().proposal
													.getDatarights().size());
							log
									.debug("DRwindow Data rights????? "
											+ PGTFrameMediator.getInstance()
													.getDatarightsWindow()
													.getDatarights().size());
						} else {
							obsTypes.select(oldObservationType);
							showJustif
									.setEnabled(oldObservationType
											.equals(OBS_TYPE_FIXED_TIME)
											|| oldObservationType
													.equals(OBS_TYPE_TOO));
							coordinatedCheckbox
									.setEnabled(oldObservationType
											.equals(OBS_TYPE_FIXED_TIME)
											|| oldObservationType
													.equals(OBS_TYPE_TOO));
						}
					}
					// Panel access follows the final selection, so a refusal above keeps the
					// access of the restored type.
					PGTFrameMediator.getInstance().setDatarightsPanelAccess(
							!obsTypes.getSelectedReference().equals(OBS_TYPE_TOO));
				}
				// Whatever was confirmed or refused, the combo's final selection becomes the new
				// reference.
				oldObservationType = obsTypes.getSelectedReference();

				isToo = oldObservationType.equals(OBS_TYPE_TOO);
				isFixedTime = oldObservationType.equals(OBS_TYPE_FIXED_TIME);

				// Only the window for the accepted type is editable, and a TOO observation makes
				// RA and Dec optional.
				tooFrame.setEditable(isToo);
				fixedTimeFrame.setEditable(isFixedTime);
				sourcePanel.sourceRA.setMandatory(!isToo);
				sourcePanel.sourceDEC.setMandatory(!isToo);

			}
		}

		/**
		 * True only for a non-empty description that differs, ignoring case, from the default text
		 * and belongs to the displayed observation.
		 */
		private boolean frameCheck(JustificationPGTFrame frame) {
			return !frame.getDescription().equalsIgnoreCase(
					MessageFactory.defaultCoordinatedObsMessage())
					&& frame.getDescription().length() > 0
					&& frame.getObsNumber() == currentObs();

		}

		private boolean confirmJustificationLoss(String prefix) {
			String message = prefix
					+ " Justification will be lost if you change\nObservation Type. Are you sure you want to do this?";

			return (ComponentFactory.showConfirmDialog(ObsPGTFrame.this,
					message, "ISOC_PGT", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION);
		}

		/**
		 * The window is hidden and its text reset to the default, so a later frameCheck finds
		 * nothing to lose.
		 */
		private void disposeFrame(JustificationPGTFrame frame) {
			frame.setVisible(false);
			frame
					.setDescription(MessageFactory
							.defaultCoordinatedObsMessage());
		}

		private boolean confirmDRLoss(String prefix) {
			String message = prefix
					+ " Data rights will be lost if you change\nObservation Type. Are you sure you want to do this?";

			return (ComponentFactory.showConfirmDialog(ObsPGTFrame.this,
					message, "ISOC_PGT", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION);
		}
	}

	class DitherPaternItemListener implements ItemListener {

		public void itemStateChanged(ItemEvent e) {

			final Reference newDitherPattern = ditherPattern
					.getSelectedReference();
			// if new and old dither pattern differ, it is a real change from the user, action required

			if (e.getStateChange() == ItemEvent.SELECTED
					&& !oldDitherPattern.equals(newDitherPattern)) {
				boolean isNotStandard = isNotStandardDitherPattern(newDitherPattern);
				showDPJustif.setEnabled(isNotStandard);

				// A confirmation is asked only when leaving a non-standard pattern whose window
				// holds a real justification for this observation. Refusal selects the old pattern
				// again.
				if (!isResetting()
						&& isNotStandardDitherPattern(oldDitherPattern)
						&& frameCheck(ditherPatternPGTFrame)) {
					if (confirmJustificationLoss()) {
						disposeFrame(ditherPatternPGTFrame);
					} else {
						ditherPattern.select(oldDitherPattern);
						showDPJustif
								.setEnabled(isNotStandardDitherPattern(oldDitherPattern));
					}
				}

				// fill an empty justification with the default text
				if (isNotStandard
						&& ditherPatternPGTFrame.getDescription().equals("")) {
					ditherPatternPGTFrame
							.setDescription(MessageFactory
									.defaultDitherPatternMessage());
				}
				// The final selection, including a restored one, becomes the reference for the
				// next change.
				oldDitherPattern = ditherPattern.getSelectedReference();
			}

		}

		private boolean confirmJustificationLoss() {
			String message = " Justification will be lost if you change\n"
					+ "Dither Pattern. Are you sure you want to do this?";

			return (ComponentFactory.showConfirmDialog(ObsPGTFrame.this,
					message, "ISOC_PGT", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION);

		}

		/**
		 * Hiding the window and resetting it to the default dither text means frameCheck reports
		 * nothing to lose next time.
		 */
		private void disposeFrame(JustificationPGTFrame frame) {
			frame.setVisible(false);
			frame.setDescription(MessageFactory.defaultDitherPatternMessage());
		}

		/**
		 * True only for a non-empty description that differs, ignoring case, from the default
		 * dither text and belongs to the displayed observation.
		 */
		private boolean frameCheck(JustificationPGTFrame frame) {
			return !frame.getDescription().equalsIgnoreCase(
					MessageFactory.defaultDitherPatternMessage())
					&& frame.getDescription().length() > 0
					&& frame.getObsNumber() == currentObs();

		}
	}

	// Getters and Setters

	private boolean isResetting() {
		return resetInProgress;
	}

	private void setResetting(boolean resetInProgress) {
		this.resetInProgress = resetInProgress;
	}

	/**
	 * Returns the model vector itself, not a copy.
	 */
	public Vector getObservations() {
		return observations;
	}

	/**
	 * Replaces the model without redisplaying and leaves currentObs as it was.
	 */
	public void setObservations(Vector observations) {
		this.observations = observations;
	}

	@Override
	public void setReadOnly(boolean isReadOnly) {
		// The base class receives every editing widget of the type, dither and instrument areas to
		// switch together.
		super.setReadOnly(isReadOnly, concat(integTime, ditherPattern, obsTypes,
				coordinatedCheckbox, showJustif, ibisMode, ibisPrime, spiMode,
				spiPrime, jemx1Mode, omcMode, omcWindowSize));
	}

	/**
	 * Only the durations after the first, and the second year's total, follow the multiyear
	 * option. Leaving multiyear blanks those fields.
	 */
	public void setMultiyear(boolean multiyear) {
		int i = 0;
		// Read-only state is read before the loop, so second-year fields never become editable on
		// a locked frame.
		boolean readOnly = isReadOnly();
		if (!subscriptionPeriod) {
			for (GuiDecimalField f : integTime) {
				if (i > 0) {
					f.setVisible(multiyear);
					f.setEditable(multiyear && !readOnly);
					f.setEnabled(multiyear && !readOnly);
					f.setBackground(multiyear && !readOnly ? ColourFactory
							.getInstance().getMandatoryItemColour()
							: ColourFactory.getInstance()
									.getReadOnlyItemColour());

					if (!multiyear) {
						f.setText("");
					}
				}
				i++;
			}
			totalTimeField[1].setVisible(multiyear);
			// Every stored duration array is resized to n, keeping its leading values: [1500]
			// becomes [1500,0] and [1500,2000] becomes [1500].
			int n = multiyear ? 2 : 1;
			for (Observation obs : observations) {
				if (obs.getReqDuration().length != n) {
					int[] r = new int[n];
					int[] s = obs.getReqDuration();
					System.arraycopy(s, 0, r, 0, Math.min(s.length, r.length));
					obs.setReqDuration(r);
				}
			}
			// Totals are refreshed so the second total appears or blanks with the new arity.
			calculateTotalTime();
		}
	}

	/**
	 * Only DITHER_5x5_SEQ and DITHER_NO_PREF count as standard. Every other pattern enables the
	 * dither justification window and keeps its description on store.
	 */
	private boolean isNotStandardDitherPattern(Reference pattern) {
		if (pattern.equals(DITHER_5x5_SEQ) || pattern.equals(DITHER_NO_PREF)) {
			return false;
		} else {
			return true;
		}
	}

}
