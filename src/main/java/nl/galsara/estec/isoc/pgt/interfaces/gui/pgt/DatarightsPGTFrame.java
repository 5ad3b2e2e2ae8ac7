/*
 * Edits a proposal's list of data rights one entry at a time in a Swing frame, with a source panel
 * showing the entry at currentindex. Each action that leaves the current entry first calls
 * storeCurrentDataright, which rebuilds a Dataright from the form fields and writes it into the
 * list. Navigation and the other list edits go on only when that call returns true. An index equal
 * to the list size stands for a blank, unstored slot after the last entry. The list is filled from
 * a Proposal by updateFields, copied back by fillProposalFields, and can be regenerated from the
 * observation window's observations or extended from an imported source list.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import esa.isoc.gui.document.NoEnterLimitedDocument;
import esa.isoc.pgt.gui.SourceListDialog;
import esa.isoc.pgt.model.SourceListItem;
import esa.isoc.util.sky.Position;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.interfaces.external.Printer;
import nl.galsara.estec.isoc.pgt.interfaces.gui.HelpManager;
import nl.galsara.estec.isoc.pgt.interfaces.gui.ReadOnlySwitchable;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;
import nl.galsara.estec.isoc.pgt.observations.Dataright;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.Source;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.WebToolHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DatarightsPGTFrame extends BaseObservationPGTFrame implements ReadOnlySwitchable {

    private static Log log = LogFactory.getLog(DatarightsPGTFrame.class);

    /**
     * Holds the stored entries in order; the blank slot at index size() is never in this list
     * until it is stored.
     */
    private List<Dataright> datarights = Collections.synchronizedList(new ArrayList<>());
    /**
     * 0-based position of the shown entry. It may equal the list size, which means the blank slot.
     * With an empty list, showCurrentDataright clamps this starting value to 0.
     */
    private int currentindex = 1;

    public DatarightsPGTFrame(String prefix) {
        super();
        log.debug("Initializing the data rights frame.");

        this.setTitle(prefix + "Data Rights Panel");
        this.setSize(new Dimension(700, 470));
        this.setLocation(300, 0);

        // With no entries yet, this clamps currentindex to 0 and shows a blank form.
        showCurrentDataright();
    }

    @Override
    protected JPanel drawBody() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(buildSourcePanel());
        return panel;
    }

    private JPanel buildSourcePanel() {
        sourcePanel = new SourcePGTPanel(false) {

            @Override
            public Source getSourceToModify() {
                Source s = null;
                // The blank slot (currentindex >= size) has no stored source, so null is returned
                // for it.
                if ((getDatarights() != null) && (currentindex < getDatarights().size())) {
                    s = getDatarights().get(currentindex).getSource();
                }
                return s;
            }

        };
        // Source names are limited to 100 characters and cannot contain a line break. Flux may be
        // left empty here.
        sourcePanel.sourceName.setDocument(new NoEnterLimitedDocument(100));
        sourcePanel.sourceFlux.setMandatory(false);
        return sourcePanel;
    }

    @Override
    protected JPanel defineToolBar() {
        log.debug("Constructing the data rights navigation toolbar.");
        // The four listeners are first, previous, next and last. Out-of-range results such as -1
        // or size are clamped inside NavigateActionListener.
        JPanel panel = super.defineToolBar(new NavigateActionListener() {
                                               int newIndex() { return 0; }
                                           },
                new NavigateActionListener() {
                    int newIndex() { return currentindex - 1; }
                },
                new NavigateActionListener() {
                    int newIndex() { return currentindex + 1; }
                },
                new NavigateActionListener() {
                    int newIndex() { return getDatarights().size() - 1; }
                });
        return panel;
    }

    @Override
    protected JMenuBar defineMenuBar() {
        log.debug("Constructing the datarights panel menubar.");

        JMenu datarightsMenu = ComponentFactory.createMenu(
                "Data Rights", KeyEvent.VK_R);

        menuBar = super.defineMenuBar(
                null,
                datarightsMenu,
                new AddActionListener(),
                new RemoveActionListener(),
                new CopyActionListener(),
                new CheckActionListener(),
                new GotoActionListener(),
                new CopyActionListener(true),
                new DeleteNActionListener(),
                new ImportSourceListActionListener());

        datarightsMenu.add(createGenerateDatarightsMenuItem());
        JMenuItem pqtMenuItem = ComponentFactory.createMenuItem("Query Proposals on the Web", KeyEvent.VK_Y, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With nothing stored and a blank form, the web query opens without sources.
                // Otherwise the form is stored first, and nothing opens if that fails.
                if ((datarights.size() == 0) && showingDummy()) {
                    WebToolHelper.openPQT(null);
                } else if (storeCurrentDataright()) {
                    List<Source> s = new ArrayList<>(datarights.size());
                    for (Dataright dr : datarights) {
                        s.add(dr.getSource());
                    }
                    WebToolHelper.openPQT(s);
                }
            }
        });
        pqtMenuItem.setEnabled(WebToolHelper.isBrowseSupported());

        // The web query item is enabled only when browsing is supported, and it is added only
        // outside the default configuration.
        if (!PGTFrameMediator.isDefaultConfig()) {
            datarightsMenu.add(pqtMenuItem);
        }

        return menuBar;
    }

    protected void defineComponentActions() {
        super.defineComponentActions();
        printMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Resets the printer, then queues the summary page, then prints, so only this page
                // is printed.
                Printer.reset();
                PGTFrameMediator.getInstance().queueDataRightsSummaryPage();
                Printer.print();
            }
        });
    }

    private JMenuItem createGenerateDatarightsMenuItem() {
        JMenuItem item = ComponentFactory.createMenuItem("Create data rights based on observations' sources",
                KeyEvent.VK_O, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Confirmation is skipped only when nothing would be lost, meaning an
                        // empty list and a blank form. The observation window's current
                        // observation is stored first so that its latest edits are used.
                        if (((getDatarights().size() == 0) && showingDummy()) || (ComponentFactory.showConfirmDialog(DatarightsPGTFrame.this, "Replacing all current data rights by new rights based on your observations - are you sure?", "Replace", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION)) {
                            ObsPGTFrame obsWindow = PGTFrameMediator.getInstance().getObsWin();
                            obsWindow.storeCurrentObservation();
                            generateDatarights(obsWindow.getObservations());
                        }
                    }
                });
        return item;
    }

    public void showCurrentDataright() {
        Dataright toShow = null;
        // Any index past the end is pulled back to size, and a fresh Dataright is shown without
        // being added to the list.
        if (currentindex >= getDatarights().size()) {
            currentindex = getDatarights().size();
            toShow = new Dataright();
        } else {
            toShow = getDatarights().get(currentindex);
        }

        checkNavigationButtons();
        sourcePanel.showSource(toShow.getSource());
    }

    /**
     * Rebuilds the current entry from the form and puts it at currentindex: it replaces an
     * existing entry or appends one at the blank slot. It returns false only when reading the
     * coordinates throws. Even then, the entry is still written with a null position.
     */
    public boolean storeCurrentDataright() {
        boolean isOk = true;

        // A new object is built each time rather than editing the stored one, so the old entry is
        // swapped out as a whole.
        Dataright dataright = new Dataright();
        Source src = dataright.getSource();
        Position posn = null;
        Checker checker = Checker.getInstance();
        //required information to build the dataright:
        try {
            //source position
            posn = sourcePanel.getPositionFromGui();
            // Missing coordinates are stored as a NaN position, and an INFO note is logged to the
            // checker.
            if (posn == null) {
                String message = "No coordinates found in dataright " + (currentindex + 1) + " they will be considered as N/A" +
                        " (Datarights Panel)";
                log.info(message);
                posn = new Position();
                posn.setNaNPosition();

                checker.logMessage(new CheckMessage(CheckMessage.INFO, message, dataright));
            } else
                // warn in case ra and dec are both 0
                if ((posn.getRa() == 0.0) && (posn.getDec() == 0.0)) {
                    String message = "RA and DEC are 0, they will be considered as N/A  " + (currentindex + 1) +
                            " (Datarights Panel)";
                    log.info(message);
                    checker.logMessage(new CheckMessage(CheckMessage.INFO, message, dataright));
                }
        }
        catch (Exception e) {
            String message = "Error in data right " + (currentindex + 1) + ": " + e.getMessage();
            log.error(message);
            log.debug(e);

            // The FATAL_ERROR message stays in the checker, so CheckActionListener reports it
            // after its own reset.
            checker.logMessage(new CheckMessage(CheckMessage.FATAL_ERROR, message, dataright));

            posn = null;
            isOk = false;

            ComponentFactory.showInformationMessageDialog(this,
                    "Source coordinates are not valid. Please, enter correct values.");
        }

        src.setName(sourcePanel.sourceName.getText());
        src.setFlux(sourcePanel.sourceFlux.getValue());
        src.setEnergyRange(sourcePanel.energyBandMin.getValue(), sourcePanel.energyBandMax.getValue());
        src.setLineEnergy(sourcePanel.lineEnergyField.getDouble());
        src.setLineWidth(sourcePanel.lineWidthField.getDouble());
        src.setEnergyBandSelected(sourcePanel.isEnergyBandSelected());
        src.setIndex(sourcePanel.photonIndex.getValue());
        src.setExtent(sourcePanel.sourceExtent.getSelectedReference());
        src.setExtentWidth(sourcePanel.sourceExtWidth.getValue());
        src.setExtentHeight(sourcePanel.sourceExtHeight.getValue());
        // The OMC window size is always stored as 0.0 for data rights.
        src.setOmcWindowSize(0.0);
        src.setPosition(posn);

        // Pads with blank entries if currentindex ever lies beyond the end, so the add at
        // currentindex below cannot go out of range.
        while (getDatarights().size() < currentindex) {
            getDatarights().add(new Dataright());
        }

        //remove old and place new
        if (currentindex < getDatarights().size()) {
            getDatarights().remove(currentindex);
        }

        getDatarights().add(currentindex, dataright);

        return isOk;
    }

    public void updateFields(Proposal proposal) {
        log.debug("Updating the fields.");
        // Each entry is copied, so edits here do not touch the proposal until fillProposalFields.
        // currentindex is kept, and showCurrentDataright clamps it if the new list is shorter.
        getDatarights().clear();
        for (Dataright r : proposal.getDatarights()) {
            getDatarights().add(new Dataright(r));
        }
        showCurrentDataright();
    }

    /**
     * A form whose name is null, empty or only spaces counts as the unused blank form.
     */
    private boolean showingDummy() {
        String name = sourcePanel.sourceName.getText();
        return ((name == null) || (name.trim().length() == 0));
    }

    /**
     * The count leaves out the blank slot. getCurrentItemInModel is 0-based and may equal this
     * count.
     */
    int getItemsInModel() {
        return getDatarights().size();
    }

    int getCurrentItemInModel() {
        return currentindex;
    }

    /**
     * Subclasses override newIndex. The target is clamped to 0..size-1 after storing, so "next" on
     * the last entry stays there. The move happens only if storing succeeds.
     */
    class NavigateActionListener implements ActionListener {
        /**
         * The default target keeps the current position.
         */
        int newIndex() { return currentindex; }

        public void actionPerformed(ActionEvent e) {
            log.debug("Navigating to previous observation.");
            if (storeCurrentDataright()) {
                int newValue = newIndex();

                if (newValue >= DatarightsPGTFrame.this.getDatarights().size()) {
                    newValue = DatarightsPGTFrame.this.getDatarights().size() - 1;
                }

                if (newValue < 0) {
                    newValue = 0;
                }

                currentindex = newValue;
                showCurrentDataright();
            }
        }
    }

    class AddActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            log.debug("Adding a dataright.");
            // After storing, the frame moves to the blank slot at index size.
            if (storeCurrentDataright()) {
                currentindex = getDatarights().size();
                showCurrentDataright();
            }
        }
    }

    class RemoveActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The blank slot after the last entry is not stored, so there is nothing to delete.
            if (currentindex < getDatarights().size()) {
                if (ComponentFactory.showConfirmDialog(DatarightsPGTFrame.this, "Delete dataright - are you sure?", "Delete", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
                    log.debug("Removing current dataright.");
                    // Removes the entry at the old index and then steps back one. Example:
                    // removing entry 0 gives -1, which is then clamped to 0.
                    getDatarights().remove(currentindex--);

                    if (currentindex < 0) {
                        currentindex = 0;
                    }

                    showCurrentDataright();
                }
            }
        }
    }

    class CopyActionListener implements ActionListener {
        /**
         * When false, exactly one copy is made. When true, the user enters the number of copies.
         */
        boolean askUser = false;

        public CopyActionListener() {
            this(false);
        }

        public CopyActionListener(boolean userDefinedNumberOfCopies) {
            this.askUser = userDefinedNumberOfCopies;
        }

        public void actionPerformed(ActionEvent e) {
            log.info("Copying current observation.");
            if (storeCurrentDataright()) {
                String input = "1";
                if (askUser) {
                    String message = "Please, enter the number of data right copies: ";
                    input = ComponentFactory.showInputDialog(DatarightsPGTFrame.this, message, "Copy n");
                }
                try {
                    // A cancelled dialog (null) or non-numeric text throws NumberFormatException
                    // and shows the error dialog. Zero or a negative number copies nothing but
                    // still jumps to the last entry.
                    int numObs = Integer.parseInt(input);
                    log.debug("Copying " + numObs + "datarights");
                    // At most 100 copies of the current entry are appended per action. The frame
                    // then shows the last copy.
                    for (int i = 0; i < numObs && i < 100; i++) {
                        getDatarights().add(new Dataright(getDatarights().get(currentindex)));
                    }

                    currentindex = getDatarights().size() - 1;
                    showCurrentDataright();
                } catch (NumberFormatException ex) {
                    ComponentFactory.showErrorMessageDialog(DatarightsPGTFrame.this, "The number of copies is not correct", "Error");
                }
            }
        }
    }

    class CheckActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Checker checker = Checker.getInstance();
            // The checker is reset before storing, so any message logged while storing is part of
            // the shown results. Those results are shown even when storing fails.
            checker.reset();
            if (storeCurrentDataright()) {
                checker.check(getDatarights().get(currentindex));
            }
            showCheckResults("data right", "Data Right", currentindex + 1);
        }
    }

    /** Clears the form; the blank data right replaces the current one when it is stored. */
    @Override
    protected void reset() {
        sourcePanel.showSource(new Dataright().getSource());
    }

    class GotoActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            log.debug("Jumping to a dataright.");

            String title = "Go To Dataright";
            // The upper bound is computed before storing. Entering it selects index size, which is
            // the blank slot when the current entry was already stored.
            int obs = getDatarights().size() + 1;

            if (storeCurrentDataright()) {
                String message = "Enter Data right number (1 - " + obs + ")";
                String num = ComponentFactory.showInputDialog(DatarightsPGTFrame.this,
                        message,
                        "Go To Dataright");

                if (num != null) {
                    try {
                        int n = Integer.parseInt(num);
                        if (n <= 0 || n > obs) {
                            // Out-of-range input lands in the generic catch below, which shows
                            // this message.
                            throw new IllegalArgumentException("dataright number outside the range 1 to " + obs + ".");
                        }
                        currentindex = n - 1;
                        showCurrentDataright();
                    } catch (NumberFormatException nfe) {
                        String exceptionMessage = "Failed to parse number. You should\n" +
                                "enter a number between 1 and " + obs + ".";
                        ComponentFactory.showErrorMessageDialog(DatarightsPGTFrame.this,
                                exceptionMessage,
                                "Go To Dataright");
                    } catch (Exception ex) {
                        ComponentFactory.showErrorMessageDialog(DatarightsPGTFrame.this,
                                ex.getMessage(),
                                "Go To Dataright");
                    }
                }
            }
        }
    }

    class ImportSourceListActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            log.debug("Importing source list.");

            // The dialog later calls back acceptImportedSources, and it uses the label, tooltip
            // and message methods below.
            sourceDialog = new SourceListDialog(DatarightsPGTFrame.this);
            sourceDialog.pack();
            sourceDialog.setLocationRelativeTo(null);
            sourceDialog.setVisible(true);
        }
    }

    class DeleteNActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            log.debug("Bulk removing the current data rights.");
            int from, to;
            // The dialog is given the current count to bound the range it accepts.
            DeleteNBeanFrame frame = new DeleteNBeanFrame(getDatarights().size());
            if (frame.isOk()) {
                DeleteNBean bean = frame.getBean();
                from = bean.fromValue;
                to = bean.toValue;

                log.debug("Datarights range to delete:" + from + "-" + to);
                try {
                    // Removes to-from+1 entries at indices to-1 down to from-1, so the bounds act
                    // as 1-based and inclusive. Example: from 2 and to 4 removes indices 3, 2 and
                    // 1. The current index then points at the last remaining entry.
                    for (int i = 0; i < to - from + 1; i++) {
                        getDatarights().remove(to - i - 1);
                        currentindex = getDatarights().size() - 1;
                    }
                    if (currentindex < 0) {
                        currentindex = 0;
                    }
                    showCurrentDataright();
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

    /***********************************************************************************************************************
     * Implementation of the parent class interface for importing source list
     **********************************************************************************************************************/

    public String getGenerateButtonLabel() {
        return "Generate data rights";
    }

    public String getGenerateButtonTooltipText() {
        return "generate data rights from the source list";
    }

    /**
     * Each item becomes a copy of the current entry with the item's name and position. The
     * position's RA is the item's value multiplied by 15. Items that throw are logged and skipped.
     * Nothing is added if storing fails, and the shown entry does not change.
     */
    public void acceptImportedSources(List sourceItems) {
        if (storeCurrentDataright()) { //to avoid losing modifications to the current dataright
            for (Iterator iter = sourceItems.iterator(); iter.hasNext();) {
                SourceListItem item = (SourceListItem) iter.next();
                try {
                    //each new dataright is a copy of the current one with the updated source information
                    Dataright dataright = new Dataright(getDatarights().get(currentindex));
                    Source source = dataright.getSource();
                    source.setName(item.getName());
                    source.setPosition(new Position(item.getRa().getVal() * 15.0, item.getDec().getVal()));

                    getDatarights().add(dataright);
                } catch (RuntimeException rte) {
                    log.warn("Could not add data right from sourceList item due to: " + rte.getMessage(), rte);
                }
            }
        }

        checkNavigationButtons();
    }

    public String createBeforeImportMessage(List sourceItems) {
        log.debug("Generate as many observations as sources in the source list.");

        StringBuilder message = new StringBuilder();
        message.append("The values of the currently displayed data right (number ");
        message.append(currentindex + 1);
        message.append(") will be\ncopied into ");
        message.append(sourceItems.size());
        message.append(" new data right");
        // Example: 1 item reads "1 new data right" and 3 items read "3 new data rights".
        message.append(sourceItems.size() == 1 ? "" : "s");
        message.append(".\n\nEach new data right will have source data (source name,\nright ascension and declination) as provided in the list.\n");
        return message.toString();
    }

    public String createbeforeImportDialogTitle() {
        return "Importing data rights";
    }

    /**
     * The form is stored only when it is not blank, so an empty trailing form never becomes an
     * entry. The proposal's list is then fully replaced with copies.
     */
    public Proposal fillProposalFields(Proposal p) {
        if (!showingDummy()) //to avoid losing modifications to the current dataright
        {
            this.storeCurrentDataright();
        } else {
            log.debug("Not storing fields with dummy values!");
        }
        p.getDatarights().clear();
        for (Dataright dr : this.getDatarights()) {
            p.getDatarights().add(new Dataright(dr));
        }
        return p;
    }


    /**
     * Builds one data right per observation whose source has a name. The current list is replaced
     * only when at least one is built and no observation is a TOO observation. The count built is
     * returned either way. Example: three observations with one nameless source return 2.
     */
    public int generateDatarights(Vector observations) {
        if (observations == null) {
            return 0;
        }

        int countNotOpenTimeObservations = 0;
        List<Dataright> l = new ArrayList<>(observations.size());
        for (Iterator<Observation> iter = observations.iterator(); iter.hasNext();) {
            Observation obs = iter.next();
            Dataright dr = new Dataright();
            if (obs != null) {
                dr.setSource(new Source(obs.getSource()));
            }

            if (obs != null && obs.isTOO()) {
                countNotOpenTimeObservations++;
            }

            if (!isEmptySource(dr.getSource())) {
                l.add(dr);
            }
        }
        if ((l.size() > 0) && (countNotOpenTimeObservations == 0)) {
            this.getDatarights().clear();
            this.getDatarights().addAll(l);
            currentindex = 0;
        }

        showCurrentDataright();
        return l.size();
    }

    /**
     * A null source, or one whose name is null or empty, counts as empty. A name of only spaces is
     * not empty here, unlike in showingDummy.
     */
    private boolean isEmptySource(Source source) {
        if (source == null) {
            return true;
        } else
            if (source.getName() != null && !"".equals(source.getName())) {
                return false;
            } else {
                return true;
            }
    }

    /**
     * Replaces the list used by all other methods; currentindex is not adjusted.
     */
    public void setDatarights(List<Dataright> datarights) {
        this.datarights = datarights;
    }

    public List<Dataright> getDatarights() {
        return datarights;
    }

    @Override
    public void setReadOnly(boolean isReadOnly) {
        super.setReadOnly(isReadOnly);
    }

    protected void showHelp() {
        log.debug("Showing the data rights details help panel.");
        HelpManager.showHelp(this.getClass(), "Data Rights Details Panel Help");
    }
}
