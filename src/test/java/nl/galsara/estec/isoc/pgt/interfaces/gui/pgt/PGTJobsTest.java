/*
 * Drives the PGT as a user would, through the panels held by a PGTFrameMediator. isolate points
 * the tool at the class's temporary folder once per class. Each test gets a fresh mediator, and
 * closeAll closes everything afterwards. The statically imported SwingJobs helpers carry every
 * call: edt runs GUI actions, on reads state back, and answer runs an action while replying in
 * order to the dialogs and choosers it opens, returning their messages. showing gives the text of
 * a window by title. fillCompleteProposal builds a proposal that passes all checks, which many
 * tests start from.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.SwingJobs.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import esa.isoc.pgt.gui.SourceListDialog;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiAdditionalTimeCoord;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiCheckBox;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiChoice;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextField;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.colours.ColourFactory;
import nl.galsara.estec.isoc.pgt.observations.Dataright;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.Source;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.Keys;

/**
 * The PGT's jobs in the normal configuration, done as a user would: through the panels the
 * mediator holds, answering their dialogs. Needs a display (xvfb-run).
 */
public class PGTJobsTest {

  /**
   * One folder serves the whole class. Files that file() writes there overwrite earlier ones of
   * the same name.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Replaced before each test. aSavedProposalOpensInEveryPanelAsItWasSaved also calls start()
   * itself to open a saved file in a new mediator.
   */
  private PGTFrameMediator med;

  @BeforeClass
  public static void isolate() throws Exception {
    SwingJobs.isolate(tmp);
  }

  @Before
  public void start() throws Exception {
    med = freshMediator();
  }

  @After
  public void quit() throws Exception {
    closeAll(med);
  }

  @Test
  public void theMainPanelOpensEachPanelAndItsHelp() throws Exception {
    MainPGTFrame main = med.mainWindow;
    edt(() -> {
      main.adminButton.doClick();
      main.propButton.doClick();
      main.obsButton.doClick();
      main.datarightsButton.doClick();
      main.panelMenuItem.doClick();
      main.overviewMenuItem.doClick();
      main.aboutMenuItem.doClick();
    });
    // Each panel button must leave its window visible. The three help and about items each open a
    // window whose text is checked by title.
    assertTrue(on(() -> med.adminWindow.isVisible() && med.propWindow.isVisible()
        && med.obsWindow.isVisible() && med.datarightsWindow.isVisible()));
    assertTrue(showing("Main Panel Help").contains("Main Panel\n===="));
    assertTrue(showing("Overview Panel").contains("The Main Panel opens the other panels"));
    assertTrue(showing("ISOC PGT: About").contains("Proposal Generation Tool"));
  }

  @Test
  public void checkProposalListsWhatIsMissingAndPassesACompleteProposal() throws Exception {
    // With nothing filled in, the check fails. Its message is answered with OK, and the Failed
    // Checks Panel names what is missing.
    List<String> said = answer(med.mainWindow.checkButton::doClick, JOptionPane.OK_OPTION);
    assertTrue(said.get(0), said.get(0).contains("failed some checks"));
    String listed = showing("Failed Checks Panel");
    assertTrue(listed, listed.contains("Surname missing") && listed.contains("Proposal Title missing"));

    fillCompleteProposal();
    said = answer(med.mainWindow.checkButton::doClick, JOptionPane.OK_OPTION);
    assertTrue(said.get(0), said.get(0).startsWith("Checks passed."));
    // Once the checks pass, no Failed Checks Panel is showing, so showing returns null.
    assertNull(showing("Failed Checks Panel"));
  }

  @Test
  public void theChecksRefuseWhatAProposalMustNotHave() throws Exception {
    fillCompleteProposal();
    AdminPGTFrame a = med.adminWindow;
    ObsPGTFrame o = med.obsWindow;
    GuiTextField title = textField(med.propWindow, "Title");
    // failures gives an empty string for the complete proposal. Each assertFails call then breaks
    // one field and restores it, so every later case starts from a passing proposal.
    assertEquals("", failures(med));
    assertFails(med, "Proposal Title missing", () -> title.setText(""), () -> title.setText("Pulsars"));
    // Choosing the USA makes the state mandatory; Italy does not.
    assertFails(med, "State missing", () -> a.piCountry.setSelectedItem("USA"),
        () -> a.piCountry.setSelectedItem("Italy"));
    assertFails(med, "E-mail Address invalid", () -> a.piEmail.setText("pi.example.org"),
        () -> a.piEmail.setText("pi@example.org"));
    // Two co-investigators are declared but none are named.
    assertFails(med, "Co-investigators are not specified", () -> a.nCoIs.setText("2"),
        () -> a.nCoIs.setText("0"));
    assertFails(med, "Duration is zero", () -> o.integTime[0].setText("0"), () -> o.integTime[0].setText("10"));
    GuiAdditionalTimeCoord coordinated = find(med.propWindow, GuiAdditionalTimeCoord.class, c -> true);
    // 5 ks is below the 10 ks minimum. reset clears the coordinated request again.
    assertFails(med, "XMM time is less than the minimum allowed TAC time (10 ks)",
        () -> coordinated.addRequestedTime("XMM", 5), coordinated::reset);
    GuiChoice types = choice(o, "TOO");
    // A second observation is added so the change to TOO applies to it while the first stays
    // Normal.
    edt(o.addNewItem::doClick);
    // A TOO observation takes the data rights, once their loss is confirmed.
    answer(() -> types.setSelectedItem("TOO"), JOptionPane.OK_OPTION);
    // The mix already exists, so breaking and restoring are both no-ops.
    assertFails(med, "can not mix TOO observations with Normal", () -> {}, () -> {});
  }

  @Test
  public void checkProposalListsEachObservationsMessagesUnderItsOwnHeader() throws Exception {
    fillCompleteProposal();
    ObsPGTFrame o = med.obsWindow;
    // The first observation's flux is set to 2 before a second is added with flux 3. Both exceed
    // 1, so the same message must appear once under each observation's header.
    edt(() -> {
      o.sourcePanel.sourceFlux.setText("2");
      o.addNewItem.doClick();
      o.integTime[0].setText("10");
      o.sourcePanel.sourceName.setText("Vela");
      o.sourcePanel.sourceRA.setText("08:35:20.6");
      o.sourcePanel.sourceDEC.setText("-45:10:35");
      o.sourcePanel.sourceFlux.setText("3");
    });
    answer(med.mainWindow.checkButton::doClick, JOptionPane.OK_OPTION);
    String listed = showing("Failed Checks Panel");
    String flux = "Flux is larger than 1 (Observation Details Panel)";
    int first = listed.indexOf(flux);
    // Order of the listing: header 1, first flux message, header 2, then the last flux message.
    assertTrue(listed, listed.indexOf("Observation 1:") < first && first < listed.indexOf("Observation 2:")
        && listed.indexOf("Observation 2:") < listed.lastIndexOf(flux));
  }

  @Test
  public void dataRightsMadeFromALineSourceKeepTheLine() throws Exception {
    fillCompleteProposal();
    SourcePGTPanel s = med.obsWindow.sourcePanel;
    edt(() -> {
      // storeCurrentObservation pushes the line settings into the stored observation before the
      // data rights are made from it.
      s.lineRadioButton.doClick();
      s.lineEnergyField.setText("511");
      s.lineWidthField.setText("3");
      med.obsWindow.storeCurrentObservation();
    });
    answer(menuItem(med.datarightsWindow, "Create data rights")::doClick, JOptionPane.OK_OPTION);
    List<String> said = answer(med.mainWindow.checkButton::doClick, JOptionPane.OK_OPTION);
    assertTrue(said.get(0), said.get(0).startsWith("Checks passed."));
    assertEquals(511.0, on(() -> med.doUpdateProposal().getDatarights().get(0).getSource().getLineEnergy()), 1e-9);
  }

  @Test
  public void exitAsksToSaveAndClosingTheWindowHonoursCancel() throws Exception {
    MainPGTFrame main = med.mainWindow;
    edt(() -> med.adminWindow.piSurname.setText("Galilei"));
    // The surname change leaves unsaved work, so closing asks to save. Cancelling keeps the window
    // and the same mediator.
    List<String> said = answer(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)),
        JOptionPane.CANCEL_OPTION);
    assertTrue(said.get(0), said.get(0).contains("Save proposal before exiting?"));
    assertTrue(on(main::isVisible));
    assertSame(med, on(PGTFrameMediator::getInstance));

    // Answering No exits without saving and disposes the main window.
    said = answer(main.exitMenuItem::doClick, JOptionPane.NO_OPTION);
    assertTrue(said.get(0), said.get(0).contains("Save proposal before exiting?"));
    assertFalse(on(main::isDisplayable));
  }

  @Test
  public void adminPanelMakesTheStateMandatoryForTheUsaAndResets() throws Exception {
    AdminPGTFrame a = med.adminWindow;
    edt(() -> {
      med.mainWindow.adminButton.doClick();
      a.piSurname.setText("Galilei");
      a.piCountry.setSelectedItem("USA");
    });
    // The state field only takes the mandatory colour while the USA is chosen.
    assertEquals(ColourFactory.getInstance().getMandatoryItemColour(), on(a.piState::getBackground));
    edt(() -> a.piCountry.setSelectedItem("Italy"));
    assertFalse(on(a.piState::getBackground).equals(ColourFactory.getInstance().getMandatoryItemColour()));

    // Cancelling the reset keeps the entries. OK clears them and puts the country back to NOT_SET.
    answer(a.resetMenuItem::doClick, JOptionPane.CANCEL_OPTION);
    assertEquals("Galilei", on(a.piSurname::getText));
    answer(a.resetMenuItem::doClick, JOptionPane.OK_OPTION);
    assertEquals("", on(a.piSurname::getText));
    assertEquals(Keys.NOT_SET, on(a.piCountry::getSelectedReference));

    edt(a.panelMenuItem::doClick);
    assertTrue(showing("Admin Details Panel Help").contains("Admin Details Panel\n===="));
    edt(a.closeMenuItem::doClick);
    assertFalse(on(a::isVisible));
  }

  @Test
  public void proposalPanelAttachesOnlyPdfOrPostScriptAndLimitsCoordinatedTime() throws Exception {
    PropPGTFrame p = med.propWindow;
    AbstractButton attach = find(p, AbstractButton.class, b -> b.getText().startsWith("Attach"));
    // The first reply picks the file in the chooser, so index 1 holds the refusal of the text
    // file, answered with OK.
    List<String> said = answer(attach::doClick, file("notes.txt", "hello"), JOptionPane.OK_OPTION);
    assertTrue(said.get(1), said.get(1).contains("Not a PostScript or PDF file"));
    // This file is named .pdf and starts with the PDF header, so no error dialog is expected.
    answer(attach::doClick, file("just.pdf", "%PDF-1.4"));

    GuiAdditionalTimeCoord coordinated = find(p, GuiAdditionalTimeCoord.class, c -> true);
    JComboBox<?> missions = find(coordinated, JComboBox.class, c -> true);
    JTextField time = find(coordinated, JTextField.class, t -> true);
    JButton add = find(coordinated, JButton.class, b -> b.getText().equals("Add"));
    // 200 ks is over the 150 ks upper limit, so the add is refused with a message.
    said = answer(() -> {
      missions.setSelectedItem("SWIFT");
      time.setText("200");
      add.doClick();
    }, JOptionPane.OK_OPTION);
    assertTrue(said.get(0), said.get(0).contains("upper limit of 150 ks"));
    edt(() -> {
      missions.setSelectedItem("XMM");
      time.setText("50");
      // postActionEvent acts like pressing Enter in the time field. The 50 then goes to
      // getXmmTime, not into the map of other coordinated times.
      time.postActionEvent();
      missions.setSelectedItem("NUSTAR");
      add.doClick();
      textField(p, "Title").setText("Pulsars");
    });
    Proposal proposal = on(med::doUpdateProposal);
    assertEquals("just.pdf", proposal.getAttachmentFilename());
    assertEquals(50, proposal.getXmmTime());
    assertEquals(Map.of("NUSTAR", 20), proposal.getAdditionalTimeCoordinated());
    JTable table = find(coordinated, JTable.class, t -> true);
    edt(() -> {
      // After the first row is deleted, the NUSTAR entry of 20 is still the only requested time.
      table.setRowSelectionInterval(0, 0);
      find(coordinated, JButton.class, b -> b.getText().equals("Delete")).doClick();
    });
    assertEquals(Map.of("NUSTAR", 20), coordinated.getRequestedTimes());

    // Reset, confirmed with OK, clears the title, the attachment and all coordinated requests.
    answer(p.resetMenuItem::doClick, JOptionPane.OK_OPTION);
    proposal = on(med::doUpdateProposal);
    assertEquals("", proposal.getTitle());
    assertFalse(proposal.hasAttachment());
    assertTrue(coordinated.getRequestedTimes().isEmpty());
    edt(p.panelMenuItem::doClick);
    assertTrue(showing("Proposal Details Panel Help").contains("Proposal Details Panel\n===="));
  }

  @Test
  public void observationPanelAddsCopiesDeletesAndNavigates() throws Exception {
    ObsPGTFrame o = med.obsWindow;
    edt(() -> {
      o.integTime[0].setText("10");
      // The synthetic focus loss is what makes the panel recalculate the total from the duration
      // just typed.
      focus(o.integTime[0], false);
    });
    assertEquals(10, on(o.totalTimeField[0]::getValue), 1e-9);
    edt(() -> {
      // Worked totals: obs 1 is 10, the added obs 2 is 5, and its copy makes 20. Copying it twice
      // more gives 5 items and 30.
      o.addNewItem.doClick();
      o.integTime[0].setText("5");
      o.copyItem.doClick();
    });
    answer(o.copyNItem::doClick, "2");
    assertEquals("5 of 5", on(o.itemNumber::getText));
    assertEquals(30, on(o.totalTimeField[0]::getValue), 1e-9);
    // The delete-n dialog defaults to items 1 to 1, so the 10 s observation goes, leaving four of
    // 5 s, 20 in all.
    answer(o.deleteNItem::doClick, "OK");
    assertEquals("4 of 4", on(o.itemNumber::getText));
    assertEquals(20, on(o.totalTimeField[0]::getValue), 1e-9);
    answer(o.gotoItem::doClick, "2");
    assertEquals("2 of 4", on(o.itemNumber::getText));
    edt(o.firstButton::doClick);
    assertEquals("1 of 4", on(o.itemNumber::getText));
    // Last is 4, previous is 3, next is 4 again. Removing it leaves three of 5 s, 15 in all.
    edt(o.lastButton::doClick);
    edt(o.previousButton::doClick);
    assertEquals("3 of 4", on(o.itemNumber::getText));
    edt(o.nextButton::doClick);
    answer(o.removeItem::doClick, JOptionPane.OK_OPTION);
    assertEquals("3 of 3", on(o.itemNumber::getText));
    assertEquals(15, on(o.totalTimeField[0]::getValue), 1e-9);
  }

  @Test
  public void observationTypeAndDitherPatternBringTheirJustificationsAndResetRestoresTheDefaults()
      throws Exception {
    ObsPGTFrame o = med.obsWindow;
    GuiChoice types = choice(o, "Fixed Time");
    edt(() -> {
      // Choosing Fixed Time and opening its justification shows fixedTimeFrame. Its reset asks
      // first, as with the other panels.
      types.setSelectedItem("Fixed Time");
      o.showJustif.doClick();
      o.fixedTimeFrame.setDescription("With XMM");
    });
    assertTrue(on(o.fixedTimeFrame::isVisible));
    answer(o.fixedTimeFrame.resetMenuItem::doClick, JOptionPane.CANCEL_OPTION);
    assertEquals("With XMM", on(o.fixedTimeFrame::getDescription));
    answer(o.fixedTimeFrame.resetMenuItem::doClick, JOptionPane.OK_OPTION);
    assertEquals("", on(o.fixedTimeFrame::getDescription));

    // No dialog is answered here: the justification was just emptied and no data rights exist yet.
    // A TOO observation disables the data rights button.
    edt(() -> types.setSelectedItem("TOO"));
    assertFalse(on(med.mainWindow.datarightsButton::isEnabled));
    edt(() -> choice(o, "Hexagonal").setSelectedItem("Hexagonal"));
    assertTrue(on(o.showDPJustif::isEnabled));
    // The default text is selected when the field gets the focus, so typing replaces it.
    DitherPatternPGTFrame dither = o.ditherPatternPGTFrame;
    // The focus event must run on the event dispatch thread together with reading the selection.
    String selected = on(() -> {
      focus(dither.description, true);
      return dither.description.getSelectedText();
    });
    assertEquals(on(dither::getDescription), selected);

    // Resetting the observation panel restores the Normal type and the 5x5 dither pattern, and
    // re-enables the data rights button.
    answer(o.resetMenuItem::doClick, JOptionPane.OK_OPTION);
    Observation shown = stored(o);
    assertEquals(Keys.OBS_TYPE_NORMAL, shown.getObsType());
    assertEquals(Keys.DITHER_5x5_SEQ, shown.getDitherPattern());
    assertTrue(on(med.mainWindow.datarightsButton::isEnabled));
  }

  @Test
  public void observationSourceAndInstrumentsAreStoredAndTheCurrentObservationChecked() throws Exception {
    ObsPGTFrame o = med.obsWindow;
    SourcePGTPanel s = o.sourcePanel;
    // find returns the first match in component order, so ibis is the first Prime box and spi the
    // next one.
    GuiCheckBox ibis = find(o, GuiCheckBox.class, b -> b.getText().equals("Prime"));
    GuiCheckBox spi = find(o, GuiCheckBox.class, b -> b.getText().equals("Prime") && b != ibis);
    edt(() -> {
      spi.doClick();
      o.integTime[0].setText("10");
      s.sourceName.setText("Crab");
      s.sourceRA.setText("05:34:31.94");
      s.sourceDEC.setText("+22:00:52.2");
      // Flux also accepts exponent notation.
      s.sourceFlux.setText("1E-3");
      s.lineRadioButton.doClick();
      s.lineEnergyField.setText("6.4");
      s.lineWidthField.setText("0.5");
      choice(s, "Diffuse").setSelectedItem("Diffuse");
      s.sourceExtWidth.setText("1.5");
      s.sourceExtHeight.setText("2");
    });
    Observation obs = stored(o);
    assertTrue(obs.getIbis().isPrime() && !obs.getSpi().isPrime() && obs.getOmc().dataRequired());
    Source src = obs.getSource();
    // 05:34:31.94 is (5*3600 + 34*60 + 31.94) / 240 = 83.633083 degrees, hence the looser
    // tolerance. The decimal entry further on must be kept exactly.
    assertEquals(83.63308, src.getPosition().getRa(), 1e-4);
    assertEquals(22.0145, src.getPosition().getDec(), 1e-4);
    assertEquals(1e-3, src.getFlux(), 1e-12);
    assertFalse(src.isEnergyBandSelected());
    assertEquals(6.4, src.getLineEnergy(), 1e-9);
    assertEquals(Keys.SRC_EXT_DIFFUSE, src.getExtent());
    assertEquals(2.0, src.getExtentHeight(), 1e-9);
    edt(() -> {
      ibis.doClick();
      s.sourceRA.setText("83.63308");
      s.sourceDEC.setText("22.0145");
    });
    obs = stored(o);
    assertTrue(obs.getSpi().isPrime() && !obs.getIbis().isPrime());
    assertEquals(83.63308, obs.getSource().getPosition().getRa(), 1e-9);

    List<String> said = answer(o.checkItem::doClick, JOptionPane.OK_OPTION);
    assertTrue(said.get(0), said.get(0).contains("passed all checks"));
    edt(() -> s.sourceRA.setText("400"));
    // RA 400 is beyond 360. The first dialog calls the coordinates invalid, the second reports the
    // failed check, and each is answered with OK.
    said = answer(o.checkItem::doClick, JOptionPane.OK_OPTION, JOptionPane.OK_OPTION);
    assertTrue(said.get(0), said.get(0).contains("Source coordinates are not valid"));
    assertTrue(said.get(1), said.get(1).contains("failed some checks"));
    assertTrue(showing("Failed Checks Panel").contains("Cannot read RA '400'"));
  }

  @Test
  public void dataRightsComeFromTheObservationsAndAreEdited() throws Exception {
    ObsPGTFrame o = med.obsWindow;
    DatarightsPGTFrame d = med.datarightsWindow;
    // With none yet, delete n says why it refuses.
    List<String> said = answer(d.deleteNItem::doClick, "OK", "Cancel");
    assertTrue(said.get(1), said.get(1).contains("Invalid number entered"));
    edt(() -> {
      o.sourcePanel.sourceName.setText("Crab");
      o.addNewItem.doClick();
      o.sourcePanel.sourceName.setText("Vela");
      // Opening the data rights panel makes one data right per observation, named after its
      // source.
      med.mainWindow.datarightsButton.doClick();
    });
    assertEquals(List.of("Crab", "Vela"), names(d));
    // Deleting the blank entry after the last one leaves the stored ones alone.
    edt(d.addNewItem::doClick);
    answer(d.removeItem::doClick);
    edt(d.firstButton::doClick);
    assertEquals(List.of("Crab", "Vela", ""), names(d));

    // firstButton left Crab current. Copies go to the end of the list: one from copy and two from
    // copy n.
    edt(d.copyItem::doClick);
    answer(d.copyNItem::doClick, "2");
    assertEquals(List.of("Crab", "Vela", "", "Crab", "Crab", "Crab"), names(d));
    // The default range 1 to 1 deletes the first Crab. Going to item 2 and removing it drops the
    // blank entry.
    answer(d.deleteNItem::doClick, "OK");
    answer(d.gotoItem::doClick, "2");
    answer(d.removeItem::doClick, JOptionPane.OK_OPTION);
    assertEquals(List.of("Vela", "Crab", "Crab", "Crab"), names(d));
    // The next button lands on item 2 of the four left.
    edt(d.nextButton::doClick);
    assertEquals("2 of 4", on(d.itemNumber::getText));

    said = answer(d.checkItem::doClick, JOptionPane.OK_OPTION);
    assertTrue(said.get(0), said.get(0).contains("This data right passed all checks"));
    // Reset empties the current data right, so its check now fails on the missing source name.
    answer(d.resetMenuItem::doClick, JOptionPane.OK_OPTION);
    said = answer(d.checkItem::doClick, JOptionPane.OK_OPTION);
    assertTrue(said.get(0), said.get(0).contains("This data right failed some checks"));
    assertTrue(showing("Failed Checks Panel").contains("Source Name missing (Datarights Panel)"));

    // Making them again from the observations replaces the edited list with one per observation.
    answer(menuItem(d, "Create data rights")::doClick, JOptionPane.OK_OPTION);
    assertEquals(List.of("Crab", "Vela"), names(d));
    edt(d.panelMenuItem::doClick);
    assertTrue(showing("Data Rights Details Panel Help").contains("Data Rights Panel\n===="));
  }

  @Test
  public void theOtherEntryPointsRunAsTheirCodeSays() throws Exception {
    // DeleteNBeanFrame.main shows this dialog twice and then exits; changing From rebuilds To.
    DeleteNBeanFrame[] deleteN = new DeleteNBeanFrame[1];
    // For 5 items the delete-n dialog opens with From and To both 1. Choosing From 3 rebuilds To
    // with 3, 4 and 5, three items.
    answer(() -> deleteN[0] = new DeleteNBeanFrame(5), "OK");
    assertTrue(deleteN[0].isOk() && deleteN[0].getBean().fromValue == 1 && deleteN[0].getBean().toValue == 1);
    edt(() -> deleteN[0].getComboFrom().setSelectedItem(3));
    assertEquals(3, (int) on(deleteN[0].getComboTo()::getItemCount));

    // Only run here. Nothing is checked about this dialog.
    SourceListDialog.main(new String[0]);

    GuiAdditionalTimeCoord.main(new String[0]);
    // Searches every showing frame for the one whose content holds the widget that main opened.
    JFrame coordinated = on(() -> {
      for (Frame f : Frame.getFrames()) {
        if (f.isShowing() && find(f, GuiAdditionalTimeCoord.class, c -> true) != null && f instanceof JFrame) {
          return (JFrame) f;
        }
      }
      return null;
    });
    assertEquals(JFrame.EXIT_ON_CLOSE, coordinated.getDefaultCloseOperation());
  }

  @Test
  public void aSavedProposalOpensInEveryPanelAsItWasSaved() throws Exception {
    fillCompleteProposal();
    File saved = new File(tmp.getRoot(), "saved.xml");
    answer(med.mainWindow.saveMenuItem::doClick, saved);
    // After saving, the main window's text shows the file name.
    assertTrue(on(() -> text(med.mainWindow)).contains("Saved: saved.xml"));
    Proposal before = on(med::doUpdateProposal);

    // A fresh mediator loads the file, and the rebuilt proposal must equal the one saved.
    start();
    answer(med.mainWindow.loadMenuItem::doClick, saved);
    assertEquals(before, on(med::doUpdateProposal));
    assertEquals(names(med.datarightsWindow), List.of("Crab"));
    // Nothing changed since the file was opened: opening another asks nothing before its chooser.
    File broken = file("broken.xml", new String(Files.readAllBytes(saved.toPath()), "UTF-8")
        .replaceFirst("<propTitle>[^<]*</propTitle>", ""));
    List<String> said = answer(med.mainWindow.loadMenuItem::doClick, broken, JOptionPane.OK_OPTION);
    assertTrue(said.get(1), said.get(1).contains("propTitle"));
    assertEquals(before, on(med::doUpdateProposal));

    // A file of a PGT older than version 9 loses its category; repeated blank lines are collapsed.
    File old = file("old.xml", new String(Files.readAllBytes(saved.toPath()), "UTF-8")
        .replace("versionPGT=\"20\"", "versionPGT=\"02-01-01\"")
        .replaceFirst("<coIs>[^<]*</coIs>", "<coIs>A, Padua, Italy\n\n\nB, Leiden, Netherlands</coIs>"));
    answer(med.mainWindow.loadMenuItem::doClick, old);
    Proposal opened = on(med::doUpdateProposal);
    assertEquals(Keys.NOT_SET, opened.getCategory());
    assertEquals("A, Padua, Italy\nB, Leiden, Netherlands", opened.getCoInvestigators());
  }

  @Test
  public void openingKeepsChangesWhoseSaveWasCancelledAndShowsTheSecondYear() throws Exception {
    fillCompleteProposal();
    File saved = new File(tmp.getRoot(), "oneyear.xml");
    answer(med.mainWindow.saveMenuItem::doClick, saved);
    // Splits the duration into a first-year value and a second-year value of 5000.
    File twoYears = file("twoyears.xml", new String(Files.readAllBytes(saved.toPath()), "UTF-8").replaceFirst(
        "<requestedDuration>(\\d+)</requestedDuration>", "<requestedDuration AOoffset=\"0\">$1</requestedDuration>"
        + "<requestedDuration AOoffset=\"1\">5000</requestedDuration>"));
    edt(() -> med.adminWindow.piSurname.setText("Kepler"));
    // Yes asks to save first, and cancelling that chooser abandons the load, so the unsaved
    // surname stays.
    answer(med.mainWindow.loadMenuItem::doClick, JOptionPane.YES_OPTION, "Cancel");
    assertEquals("Kepler", on(med.adminWindow.piSurname::getText));

    // No skips saving and opens the file. The second-year fields appear, and the stored 5000 shows
    // as 5.
    answer(med.mainWindow.loadMenuItem::doClick, JOptionPane.NO_OPTION, twoYears);
    ObsPGTFrame o = med.obsWindow;
    assertTrue(on(() -> o.integTime[1].isVisible() && o.totalTimeField[1].isVisible()));
    assertEquals(5, on(o.integTime[1]::getValue), 1e-9);
  }

  @Test
  public void aRefusedChangeToTooKeepsTheDataRightsAndTheirPanel() throws Exception {
    ObsPGTFrame o = med.obsWindow;
    GuiChoice types = choice(o, "TOO");
    edt(() -> {
      o.sourcePanel.sourceName.setText("Crab");
      med.mainWindow.datarightsButton.doClick();
    });
    // Refusing the change to TOO keeps the data rights: the type stays, the button stays enabled
    // and the list keeps Crab.
    List<String> said = answer(() -> types.setSelectedItem("TOO"), JOptionPane.CANCEL_OPTION);
    assertTrue(said.get(0), said.get(0).contains("Data rights will be lost"));
    // Refusing to lose a Fixed Time justification asks nothing of the data rights.
    edt(() -> {
      types.setSelectedItem("Fixed Time");
      o.fixedTimeFrame.setDescription("With XMM");
    });
    said = answer(() -> types.setSelectedItem("TOO"), JOptionPane.CANCEL_OPTION);
    assertTrue(said.get(0), said.get(0).contains("Justification will be lost"));
    assertEquals("Fixed Time", on(() -> types.getSelectedItem().toString()));
    assertTrue(on(med.mainWindow.datarightsButton::isEnabled));
    assertEquals(List.of("Crab"), names(med.datarightsWindow));
  }

  // Helpers -------------------------------------------------------------------------------------

  private static GuiChoice choice(Container c, String item) {
    // Finds the GuiChoice whose list contains the item. Its model must be a DefaultComboBoxModel.
    return find(c, GuiChoice.class, g -> ((DefaultComboBoxModel<?>) g.getModel()).getIndexOf(item) >= 0);
  }

  private static GuiTextField textField(Container c, String title) {
    // Matches on the field's label text, not on its content.
    return find(c, GuiTextField.class, f -> title.equals(f.getLabelText()));
  }

  /** Tells the component's focus listeners that it gained or lost the focus. */
  private static void focus(Component c, boolean gained) {
    // Events go straight to the listeners, so no real focus change or window activation is needed.
    FocusEvent e = new FocusEvent(c, gained ? FocusEvent.FOCUS_GAINED : FocusEvent.FOCUS_LOST);
    for (FocusListener l : c.getFocusListeners()) {
      if (gained) {
        l.focusGained(e);
      } else {
        l.focusLost(e);
      }
    }
  }

  private static File file(String name, String text) throws Exception {
    File f = new File(tmp.getRoot(), name);
    // Adds a trailing newline and writes US-ASCII, into the class folder where the dialogs look
    // for files.
    Files.write(f.toPath(), (text + "\n").getBytes("US-ASCII"));
    return f;
  }

  private static Observation stored(ObsPGTFrame o) throws Exception {
    return on(() -> {
      // Stores the panel's fields first, so the list holds what is shown. currentObs counts from
      // 1, hence the -1.
      o.storeCurrentObservation();
      return (Observation) o.getObservations().get(o.currentObs() - 1);
    });
  }

  private static List<String> names(DatarightsPGTFrame d) throws Exception {
    return on(() -> {
      List<String> names = new ArrayList<String>();
      // Source names in data-right order, with "" for a blank entry.
      for (Dataright r : d.getDatarights()) {
        names.add(r.getSource().getName());
      }
      return names;
    });
  }

  /** Fills in every panel as a proposal that passes all checks needs. */
  private void fillCompleteProposal() throws Exception {
    AdminPGTFrame a = med.adminWindow;
    PropPGTFrame p = med.propWindow;
    ObsPGTFrame o = med.obsWindow;
    edt(() -> {
      fillPI(a);
      textField(p, "Title").setText("Pulsars");
      find(p, JTextArea.class, t -> !(t instanceof GuiTextField)).setText("Timing of pulsars.");
      // Picks the second entry of the Category choice.
      find(p, GuiChoice.class, c -> "Category".equals(c.getLabelText())).setSelectedIndex(1);
      o.integTime[0].setText("10");
      o.sourcePanel.sourceName.setText("Crab");
      o.sourcePanel.sourceRA.setText("05:34:31.9");
      o.sourcePanel.sourceDEC.setText("+22:00:52");
      o.sourcePanel.sourceFlux.setText("1E-3");
    });
    // The chooser is answered with a small file that starts with the PDF header.
    answer(find(p, AbstractButton.class, b -> b.getText().startsWith("Attach"))::doClick,
        file("justification.pdf", "%PDF-1.4"));
    // Opening the data rights panel generates the data rights from the observations.
    edt(med.mainWindow.datarightsButton::doClick);
  }

  @Test
  public void aSaveThatCannotWriteTheFileSaysSoAndOffersTheChooserAgain() throws Exception {
    fillCompleteProposal();
    // The first target's folder does not exist, so the save fails. OK answers the message, and the
    // chooser, opened again, gets a writable file.
    List<String> said = answer(med.mainWindow.saveMenuItem::doClick, new File(tmp.getRoot(), "missing/saved.xml"),
        JOptionPane.OK_OPTION, new File(tmp.getRoot(), "written.xml"));
    assertTrue(said.get(1), said.get(1).contains("could not be saved"));
    assertTrue(on(() -> text(med.mainWindow)).contains("Saved: written.xml"));
  }

}
