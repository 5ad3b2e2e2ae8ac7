/*
 * Builds a Swing form for one observation target: a name, a J2000 position, either an energy band
 * with photon index or an emission line, a photon flux, and an extent type with size. Subclasses
 * supply the Source being edited through getSourceToModify. switchFromBandToLine writes band or
 * line choices back into that Source, while showSource copies a Source into the fields. SIMBAD
 * coordinates come two ways: the button queries on the event thread, and Ctrl+Space in the name
 * field starts a delayed background lookup. The static lastUsedFormat, shared by all panels, is
 * set when getPositionFromGui parses input and decides whether positions are shown sexagesimal or
 * decimal.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import esa.isoc.simbad.ISimbadService;
import esa.isoc.simbad.SimbadException;
import esa.isoc.simbad.SimbadInformationBean;
import esa.isoc.simbad.SimbadService;
import esa.isoc.util.SkyCoordinateParser;
import esa.isoc.util.SkyCoordinateParser.CoordinateFormat;
import esa.isoc.util.SkyCoordinateParserImpl;
import esa.isoc.util.sky.Position;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiButton;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiChoice;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiDecimalField;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiExponentField;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextField;
import nl.galsara.estec.isoc.pgt.observations.Source;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.Reference;
import nl.galsara.estec.isoc.pgt.utils.WebToolHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Panel that allows source parameters to be changed and viewed in the PGT.
 *
 */
public abstract class SourcePGTPanel extends JPanel {

  private static Log log = LogFactory.getLog(SourcePGTPanel.class);
  
  final static Reference plusSign = new Reference("PLUS_SIGN", "+");
  final static Reference minusSign = new Reference("MINUS_SIGN", "-");
  final static Reference[] signOpts = { SourcePGTPanel.plusSign, SourcePGTPanel.minusSign };

  /** The format of the input given by the user */
  private static CoordinateFormat lastUsedFormat = CoordinateFormat.DECIMAL;
	
  // Source geometry
  public GuiTextField sourceName;
  public GuiTextField sourceRA;
  public GuiTextField sourceDEC;
  
  public JRadioButton bandRadiobutton;
  public GuiDecimalField energyBandMin;
  public GuiDecimalField energyBandMax;
  public GuiDecimalField photonIndex;

  public JRadioButton lineRadioButton;
  public GuiDecimalField lineEnergyField;
  public GuiDecimalField lineWidthField;
	
  // Source photon flux in ph/cm2/s
  public GuiExponentField sourceFlux;

  // Source extent + ext dimensions
  public GuiChoice sourceExtent;
  public GuiDecimalField sourceExtWidth;
  public GuiDecimalField sourceExtHeight;

  // Simbad button
  public GuiButton findSimbadCoords;
  /**
   * Used only by the Ctrl+Space background lookup; the button path calls WebToolHelper.querySimbad
   * instead.
   */
  private final ISimbadService simbadService = SimbadService.getInstance();

  /**
   * Holds the last choice passed to switchFromBandToLine; it starts true, which matches the band
   * radio button the constructor selects.
   */
  private boolean isEnergyBandSelected = true;
 
  /**
   * Creates the panel to contain the source attributes
   */
  public SourcePGTPanel(boolean basicSourceInfoOnly) {
    Border etched = BorderFactory.createEtchedBorder();
    Border raisedBevel = BorderFactory.createRaisedBevelBorder();
    Border loweredBevel = BorderFactory.createLoweredBevelBorder();
    Border compound = BorderFactory.createCompoundBorder(raisedBevel, loweredBevel);
    
    log.debug("Constructing the source panel.");

    // Frame layout - Split in two
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBorder(BorderFactory.createTitledBorder(compound, "Source", TitledBorder.CENTER, TitledBorder.TOP));

    // The left box collects name, lookup button, energy choice and flux, and the right box
    // collects position and extent; in basic mode only the right box is added to the panel.
    Box leftBox = Box.createVerticalBox();
    Box rightBox = Box.createVerticalBox();
    
    // Left part of the panel

    // Source name
    sourceName = new GuiTextField("Name", leftBox, 20, true);
    
    // Ctrl+Space in the name field starts the asynchronous SIMBAD lookup; typed and released
    // events are ignored.
    KeyListener lookup = new KeyListener() {
      final private KeyStroke trigger = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, java.awt.event.InputEvent.CTRL_DOWN_MASK);
      
      @Override
      public void keyTyped(KeyEvent e) {
      }
      
      @Override
      public void keyReleased(KeyEvent e) {
      }
      
      @Override
      public void keyPressed(KeyEvent e) {
        // The keystroke built from the event carries its modifiers, so plain Space or
        // Ctrl+Shift+Space do not match the trigger.
        if(trigger.equals(KeyStroke.getKeyStrokeForEvent(e))) {
          resolveSourcePosition();
        }
        
      }
    };
    sourceName.addKeyListener(lookup);
    findSimbadCoords = new GuiButton("Get Coordinates", leftBox);
    findSimbadCoords.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // The query runs on the event thread, so the window waits for the reply. An empty name
        // shows an error without querying, a null result shows "Source not found", and a
        // SimbadException shows its message.
        String srcName = sourceName.getText();
        if (null == srcName || srcName.isEmpty()) {
          JOptionPane.showMessageDialog(SourcePGTPanel.this, "You need to type a source name", "Problem", JOptionPane.ERROR_MESSAGE);
        }
        else {
          try {
          WebToolHelper.EquatorialCoordinates coords = WebToolHelper.querySimbad(srcName);
          if (null != coords) {
            sourceRA.setText(coords.ra); 
            sourceDEC.setText(coords.dec);
          }
          else {
            JOptionPane.showMessageDialog(SourcePGTPanel.this, "Source not found", "Problem", JOptionPane.ERROR_MESSAGE);
          }
          }
          catch (SimbadException e) {
            JOptionPane.showMessageDialog(SourcePGTPanel.this, e.getMessage(), "Problem", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    });
    Dimension findSimbadCoordsSize = new Dimension(40, 18);
    findSimbadCoords.setSize(findSimbadCoordsSize);
    findSimbadCoords.setPreferredSize(findSimbadCoordsSize);
    
    JPanel sectionPanel = new JPanel();
    sectionPanel.setLayout(new BoxLayout(sectionPanel, BoxLayout.Y_AXIS));
    // Energy panel
    JPanel energyBandPanel = new JPanel();
    energyBandPanel.setBorder(BorderFactory.createTitledBorder(etched, "Energy band", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));

    // Energy range, index, emission line energy and width
    energyBandMin = new GuiDecimalField("Min", energyBandPanel, 5, 2, false, "keV");
    energyBandMax = new GuiDecimalField("Max", energyBandPanel, 5, 2, false, "keV");
    photonIndex = new GuiDecimalField("Photon index", energyBandPanel, 5, 2, false, "");
    
    sectionPanel.add(energyBandPanel);
    
    JPanel linePanel = new JPanel();
    linePanel.setBorder(BorderFactory.createTitledBorder(etched, "Line", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
    
    lineEnergyField = new GuiDecimalField("Energy", linePanel, 5, 2, false, "keV");
    lineWidthField = new GuiDecimalField("Width", linePanel, 5, 2, false, "keV");
    sectionPanel.add(linePanel);
    
    lineRadioButton = new JRadioButton();
    lineRadioButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        log.debug("line radio hit");
        switchFromBandToLine(true);
      }
    });
    bandRadiobutton = new JRadioButton();
    bandRadiobutton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        log.debug("band radio hit");
        switchFromBandToLine(false);
      }
    });
    // Starts in band mode, so band fields are editable and line fields are not; the part that
    // updates the Source runs only if getSourceToModify already returns non-null here.
    bandRadiobutton.setSelected(true);
    switchFromBandToLine(false);

    // Grouping makes the two radio buttons mutually exclusive, so selecting one clears the other.
    ButtonGroup rbg = new ButtonGroup ();
    rbg.add(bandRadiobutton);
    rbg.add(lineRadioButton);

    JPanel radioPanel = new JPanel();
    radioPanel.setLayout(new GridLayout(2, 0));
    radioPanel.add(bandRadiobutton);
    radioPanel.add(lineRadioButton);
    
    JPanel energyPanel = new JPanel();
    energyPanel.setLayout(new BoxLayout(energyPanel, BoxLayout.X_AXIS));
    energyPanel.add(radioPanel);
    energyPanel.add(sectionPanel);
    
    leftBox.add(energyPanel);
    
    // A fresh section panel holds the position and, in basic mode, the replacement name field.
    sectionPanel = new JPanel();
    sectionPanel.setLayout(new BoxLayout(sectionPanel, BoxLayout.Y_AXIS));
    
    // Source flux
    sourceFlux = new GuiExponentField("Flux", leftBox, 8, false, "photons/cm2/s");
    leftBox.add(Box.createVerticalGlue());

    // In basic mode leftBox is never added, so energy, flux and the lookup button are built but
    // not displayed.
    if (!basicSourceInfoOnly) {
        add(leftBox);
    }
    else {
        // In basic mode this new field replaces the one built earlier, and setReadOnly and
        // showSource use it from here on; it gets the Ctrl+Space lookup too.
        sourceName = new GuiTextField("Name", sectionPanel, 20, true);
        sourceName.addKeyListener(lookup);
    }
    
    // Right part of the panel

    // Position
    JPanel raPanel = new JPanel();
    raPanel.setLayout(new GridBagLayout());
    raPanel.setBorder(BorderFactory.createTitledBorder(etched, "Position (00:00:00.0 or 0.0)", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
    // RA goes in column 0 and Dec in column 1 after gridx is incremented, with equal weight so
    // both fields stretch.
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.weightx = 0.5;
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.anchor = GridBagConstraints.LINE_START;
    constraints.fill = GridBagConstraints.BOTH;
    
    sourceRA = new GuiTextField("RA (J2000)", raPanel, constraints, 12, true);
    
    // Selecting all text on focus lets typed or pasted coordinates replace the old value instead
    // of being appended.
    sourceRA.setSelectAllTextOnFocus(true);
    constraints.gridx++;
    sourceDEC = new GuiTextField("Dec (J2000)", raPanel, constraints, 13, true);
    sourceDEC.setSelectAllTextOnFocus(true);
    
    sectionPanel.add(raPanel);
    rightBox.add(sectionPanel);

    sectionPanel = new JPanel();
    sectionPanel.setLayout(new BoxLayout(sectionPanel, BoxLayout.X_AXIS));

    // Source extent + ext dimensions
    sourceExtent = new GuiChoice("Type", sectionPanel, ObsPGTFrame.store.getSourceExtents(), false);
    sourceExtent.setDefault(ObsPGTFrame.store.getSrcExtDefault());
    
    JPanel decPanel = new JPanel();
    decPanel.setLayout(new BoxLayout(decPanel, BoxLayout.X_AXIS));
    decPanel.setBorder(BorderFactory.createTitledBorder(etched, "Size", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
    
    sourceExtWidth = new GuiDecimalField("Width", decPanel, 3, 2, false, "deg");
    // Width and height stay read-only until the diffuse extent is chosen.
    sourceExtWidth.setEditable(false);
    sourceExtHeight = new GuiDecimalField("Height", decPanel, 3, 2, false, "deg");
    sourceExtHeight.setEditable(false);
    sourceExtent.addItemListener(new ItemListener() {
      
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Diffuse makes width and height editable and mandatory; any other extent makes them
        // read-only and clears them.
        if (sourceExtent.getSelectedReference().equals(Keys.SRC_EXT_DIFFUSE)) {
          sourceExtWidth.setEditable(true);
          sourceExtWidth.setMandatory(true);
          sourceExtHeight.setEditable(true);
          sourceExtHeight.setMandatory(true);
        }
        else {
          sourceExtWidth.setEditable(false);
          sourceExtHeight.setEditable(false);
          sourceExtWidth.setText();
          sourceExtHeight.setText();
        }
      }
    });
    
    sectionPanel.add(decPanel);

    // The extent section is added only in full mode.
    if (!basicSourceInfoOnly) {
        rightBox.add(sectionPanel);
    }
    
    add(rightBox);
  }

  /**
   * Read-only is inferred from both radio buttons being disabled, so a mode switch never makes
   * fields editable in that state. With a non-null Source, line mode loads the Source's default
   * line values and resets the band fields, while band mode nulls the Source's line energy and
   * width and clears their fields. The radio buttons and the Source's band flag are synced only in
   * that case.
   */
  public void switchFromBandToLine(boolean line) {
    log.debug("Switching from " + (line?"band to line":"line to band") + " energy.");
    boolean readOnly = !lineRadioButton.isEnabled() && !bandRadiobutton.isEnabled();
    energyBandMin.setEditable(!line && !readOnly);
    energyBandMax.setEditable(!line && !readOnly);
    photonIndex.setEditable(!line && !readOnly);
    isEnergyBandSelected = !line;
    
    lineEnergyField.setEditable(line && !readOnly);
    lineWidthField.setEditable(line && !readOnly);
    
    Source source = getSourceToModify();
    if (null != source) {
      if (line) {
        source.setDefaultEnergyLineValues();
        // For example, switching to line puts 20.0 and 40.0 keV and index -2.0 into the band
        // fields, which are no longer editable.
        energyBandMin.setValue(20.0);
        energyBandMax.setValue(40.0);
        photonIndex.setValue(-2.0);
      }
      else {
        source.setLineEnergy(null);
        source.setLineWidth(null);
        lineEnergyField.setText();
        lineWidthField.setText();
      }
      
      lineRadioButton.setSelected(line);
      bandRadiobutton.setSelected(!line);
      source.setEnergyBandSelected(!line);
    }
  }

  public boolean isEnergyBandSelected() {
    return isEnergyBandSelected;
  }

  /**
	 * Sets the values on the GUI according to an underlying Source object instance.
	 * 
	 * @param source
	 *            Source object containing the attributes to show in the gui. Must not be <code>null</code>.
	 */
  public void showSource(Source source) {
    // Source must be non-null. A null position clears RA and Dec; otherwise lastUsedFormat picks
    // HMS and DMS strings for sexagesimal input and the plain strings for every other format.
    Position position = source.getPosition();

    sourceName.setText(source.getName());
    if (position != null) {
    	sourceRA.setText(SkyCoordinateParser.CoordinateFormat.SEXAGESIMAL == 
          lastUsedFormat ? position.getRaHMS() : position.getRaStr());
        sourceDEC.setText(SkyCoordinateParser.CoordinateFormat.SEXAGESIMAL == 
            lastUsedFormat ? position.getDecDMS() : position.getDecStr());
    }
    else {
    	sourceRA.setText("");
    	sourceDEC.setText("");
    }
    sourceFlux.setValue(source.getFlux());
    // A flux of exactly 0.0 is shown as NaN instead of zero, so the setValue just above is always
    // overwritten.
    if (source.getFlux() == 0.0)
      sourceFlux.setValue(Double.NaN);
    else 
      sourceFlux.setValue(source.getFlux());

    photonIndex.setValue(source.getIndex());
    // Each band bound or line value that is present also switches the mode. When every value is
    // NaN or null the mode is not switched, and the radio state from before stays.
    if (source.isEnergyBandSelected()) {
      if (Double.isNaN(source.getEnergyRangeMin()))
        energyBandMin.setValue(Double.NaN);
      else {
        energyBandMin.setValue(source.getEnergyRangeMin());
        switchFromBandToLine(false);
      }
      if (Double.isNaN(source.getEnergyRangeMax())) 
        energyBandMax.setValue(Double.NaN);
      else {
        energyBandMax.setValue(source.getEnergyRangeMax());
        switchFromBandToLine(false);
      }
    }
    else {
      // Switching to line here also resets the band fields to 20, 40 and -2; switching to band in
      // the other branch clears the line fields and nulls the line values of the Source that
      // getSourceToModify returns.
      if (source.getLineEnergy() != null && !source.getLineEnergy().isNaN()) {
        log.debug("Updating line energy field " + source.getLineEnergy());
        lineEnergyField.setDouble(source.getLineEnergy());
        switchFromBandToLine(true);
      }
      else 
        lineEnergyField.setValue(Double.NaN);
      if (source.getLineWidth() != null && !source.getLineWidth().isNaN()) {
        lineWidthField.setDouble(source.getLineWidth());
        switchFromBandToLine(true);
      }
      else
        lineWidthField.setValue(Double.NaN);
      }
    
    // Width and height are copied only when the fields are editable, which depends on the extent
    // listener having run for a diffuse choice.
    sourceExtent.select(source.getExtent());
    if (sourceExtWidth.isEditable()) {
      sourceExtWidth.setValue(source.getExtentWidth());
    }
    if (sourceExtHeight.isEditable()) {
      sourceExtHeight.setValue(source.getExtentHeight());
    }
  }

  /**
	 * Returns the source position
	 */
  Position getPositionFromGui() throws Exception {
    // Returns null unless both RA and Dec have text. A parse failure propagates to the caller as
    // an exception.
    Position posn = null;

    boolean emptyRa = sourceRA.getText().equals("");
    boolean emptyDec = sourceDEC.getText().equals("");
    if (!emptyRa && !emptyDec) {
      SkyCoordinateParser parser = new SkyCoordinateParserImpl();
      SkyCoordinateParser.ParseResult ra = parser.parseRa(sourceRA.getText());
      if(ra != null) {
        lastUsedFormat = ra.getFormat();
      }
      // Dec is parsed after RA, so its format wins; for example, sexagesimal RA with decimal Dec
      // leaves lastUsedFormat at the Dec format.
      SkyCoordinateParser.ParseResult dec = parser.parseDec(sourceDEC.getText());
      if(dec != null) {
        lastUsedFormat = dec.getFormat();
      }
      posn = new Position(ra.getValue().doubleValue(), dec.getValue().doubleValue());
    }
    return posn;
  }

  /**
   * The lookup runs on a SwingWorker, so the field stays responsive, and done() applies the result
   * back on the event thread.
   */
  void resolveSourcePosition() {
    SwingWorker<SimbadInformationBean, Void> worker = new SwingWorker<SimbadInformationBean, Void>() {
      // These worker fields are set on the event thread when the worker is created, so they hold
      // RA plus Dec text and the format as they were at the keystroke.
      String initialContent = getFieldContent();
      CoordinateFormat format = lastUsedFormat;

      @Override
      protected SimbadInformationBean doInBackground() throws SimbadException {
        String name = SourcePGTPanel.this.sourceName.getText();
        if (name == null || name.isEmpty()) {
          log.debug("No name!?");
          return null;
        }
        else if(!SourcePGTPanel.this.sourceRA.isEditable()) {
          log.debug("Read only");
          return null;
        }
        
        // If we have a name, check if it is known
        log.info("Going to simbad for " + name + "...");
        try {
          // Wait, in case the user wants to type more. Use background thread, so the GUI is not busy.
          Thread.sleep(500L); // ms
          return simbadService.lookupSource(name);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
          log.error(e);
        }
        // Interruption gives null, so done() leaves the fields untouched with no message; an
        // unknown name or a SIMBAD error reaches done() as the ExecutionException's cause.
        return null;
      }

      @Override
      protected void done() {
        if (!isCancelled()) {
          try {
            SimbadInformationBean info = get();
            // Results are applied only if RA plus Dec text is unchanged since the keystroke, so
            // edits made during the wait or the query are not overwritten.
            if (null != info && null != info.getPosition() && initialContent.equals(getFieldContent())) {
              if (format == CoordinateFormat.SEXAGESIMAL) {
                SourcePGTPanel.this.sourceDEC.setText(info.getPosition().getDecDMS());
                SourcePGTPanel.this.sourceRA.setText(info.getPosition().getRaHMS());
              }
              else {
                // Decimal output uses four places and the root locale, so the separator is always
                // a dot; for example, 83.63308 becomes "83.6331".
                DecimalFormat df = new DecimalFormat("#0.0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
                SourcePGTPanel.this.sourceDEC.setText(df.format(info.getPosition().getDec()));
                SourcePGTPanel.this.sourceRA.setText(df.format(info.getPosition().getRa()));
              }
            }
          }
          catch (InterruptedException e) {
            // ignore
          }
          catch (ExecutionException ee) {
            // Lookup failures reach here wrapped, and the cause's message is shown to the user.
            log.debug("Could not resolve source coordinates", ee.getCause());
            JOptionPane.showMessageDialog(SourcePGTPanel.this, ee.getCause().getMessage(), "Problem",
                JOptionPane.ERROR_MESSAGE);
          }
        }
        super.done();
      }

      // Concatenation is enough to detect any edit to either field for the comparison in done().
      private String getFieldContent() {
        return sourceRA.getText() + sourceDEC.getText();
      }
    };
    worker.execute();
  }

  /**
   * This method is called by the listener
   */
  public abstract Source getSourceToModify();

  /**
   * Toggles every input, including both radio buttons, whose enabled state switchFromBandToLine
   * later reads to detect read-only mode.
   */
  public void setReadOnly(boolean isReadOnly) {
    ReadOnlySwitchableSupport ro = new ReadOnlySwitchableSupport();
    ro.setReadOnly(isReadOnly,
        sourceName, sourceRA, sourceDEC,
        bandRadiobutton,
        energyBandMax, energyBandMin, photonIndex,
        lineRadioButton, lineEnergyField, lineWidthField,
        sourceExtent, sourceExtHeight, sourceExtWidth, sourceFlux,
        findSimbadCoords
    );
  }
}
