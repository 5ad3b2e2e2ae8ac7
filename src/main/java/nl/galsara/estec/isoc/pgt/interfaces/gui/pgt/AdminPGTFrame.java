/*
 * Edits the principal investigator's name, address and contact details and the co-investigator
 * list of a proposal. drawBody creates the widgets. defineComponentActions then wires printing and
 * the rule that makes State mandatory for the USA, so it needs drawBody to have run first.
 * fillProposalFields copies the sixteen widgets that drawBody creates into a Proposal, and
 * updateFields copies them back. reset and setReadOnly act on the same sixteen widgets. Help is
 * opened through HelpManager, which loads a text file named after this class's simple name.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import nl.galsara.estec.isoc.pgt.interfaces.gui.HelpManager;
import nl.galsara.estec.isoc.pgt.interfaces.gui.ReadOnlySwitchable;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiChoice;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiNumberField;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextArea;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextField;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.MessageFactory;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.Constants;
import nl.galsara.estec.isoc.pgt.utils.Keys;
import nl.galsara.estec.isoc.pgt.utils.Reference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AdminPGTFrame: the panel holding the admin details (principal investigator and co-investigators) of a proposal.
 * <H2>pgt</H2>
 *
 * <P>
 */
public class AdminPGTFrame extends CommonMenuPGTFrame implements Keys, ReadOnlySwitchable {
	private static final Log log = LogFactory.getLog(AdminPGTFrame.class.getName());

	/**
	 * The name and contact text fields for the PI and DDPIs
	 */
	protected GuiTextField piSurname, piFirstNames, piTitle, piEmail, ccEmail, piTel, piFax, ddSurname, ddFirstNames, ddTitle, ddTel, ddFax;
	
	/**
	 * The number and names of the co-investigators
	 */
	protected GuiNumberField nCoIs;
	protected GuiTextArea coIs;
	
	/**
	 * The office information fields for the PI
	 */
	protected GuiTextField piDept, piInstitute, piStreet, piCity, piState, piPostcode;
	
	protected GuiChoice piCountry;
	
	
	//Country-code data
	static final Reference[] countryList = new Reference[CountryList.ENTRIES.length+2];
	static {
		// The first two slots hold NOT_SET and COUNTRY_USA, so the array is two longer than
		// CountryList.ENTRIES.
		countryList[0] = NOT_SET;
		countryList[1] = COUNTRY_USA;
		// Each entry moves up by two places, so ENTRIES[0] lands in countryList[2]; the same
		// string is passed as both Reference arguments.
		for (int i = 0; i < CountryList.ENTRIES.length; i++) {
		    countryList[i+2] = new Reference (CountryList.ENTRIES[i],CountryList.ENTRIES[i]);
		}
		log.debug ("Countries initialized");
	}

	/**
	 * The prefix is placed directly before the title text, so "X " gives "X Admin Details Panel".
	 * The frame has a fixed size of 800 by 1000 at position (300, 0).
	 */
	public AdminPGTFrame(String prefix) {
		super();
		setTitle(prefix + "Admin Details Panel");
		setSize(new Dimension(800, 1000));
		setLocation(300, 0);
	}
	
	protected JPanel drawBody() {
		
		JPanel bigPanel = new JPanel();
		JPanel piPanel = new JPanel();
		JPanel addrPanel = new JPanel();
		JPanel coiPanel = new JPanel();
		//layout for bigPanel is a boxlayout with vertical alignment
		bigPanel.setLayout(new BoxLayout(bigPanel, BoxLayout.Y_AXIS));


		//set up the PI panel
		piPanel.setLayout(new BoxLayout(piPanel, BoxLayout.Y_AXIS));
		// compound is an inherited border; the title is centered at the top of it.
		piPanel.setBorder(BorderFactory.createTitledBorder(compound, "Principal Investigator", TitledBorder.CENTER, TitledBorder.TOP));
		// Widgets built with the same horizontal box appear on one row, for example title, first
		// names and surname.
		Box box = Box.createHorizontalBox();
		piTitle = new GuiTextField("Title", box, 5);
		piFirstNames = new GuiTextField("First Name(s)", box, 20);
		piSurname = new GuiTextField("Surname", box, 20, true);
		piPanel.add(box);
		addrPanel.setLayout(new BoxLayout(addrPanel, BoxLayout.Y_AXIS));
		piDept = new GuiTextField("Department", addrPanel, 60);
		piInstitute = new GuiTextField("Institute", addrPanel, 60);
		piStreet = new GuiTextField("Street", addrPanel, 60, true);
		piCity = new GuiTextField("City or Town", addrPanel, 32, true);
		box = Box.createHorizontalBox();
		piState = new GuiTextField("State", box, 32);
		piPostcode = new GuiTextField("Postal or Zip Code", box, 10, true);
		// The country choice takes its entries from countryList, and NOT_SET is set as its
		// default.
		piCountry = new GuiChoice("Country", box, countryList, true);
		piCountry.setDefault(NOT_SET);
		piCountry.select();
		addrPanel.add(box);
		piPanel.add(addrPanel);
		
		piEmail = new GuiTextField("E-mail Address", piPanel, 60, true);
		ccEmail = new GuiTextField("Cc E-mail Address", piPanel, 60, false);
		box = Box.createHorizontalBox();
		piTel = new GuiTextField("Telephone Number", box, 24, true);
		piFax = new GuiTextField("Fax Number", box, 24);
		piPanel.add(box);
		

		bigPanel.add(piPanel);

		//set up the co-investigator panel
		nCoIs = new GuiNumberField("Number of co-investigators", coiPanel, 3, true);
		coiPanel.setLayout(new BoxLayout(coiPanel, BoxLayout.Y_AXIS));
		coiPanel.setBorder(BorderFactory.createTitledBorder(compound, "Co-Investigators", TitledBorder.CENTER, TitledBorder.TOP));
		coIs = new GuiTextArea("Names, Affiliation, Country (e.g.:Galileo Galilei, University of Padua, Italy)",
				coiPanel, 100, 20);
		// The area starts with the default co-investigator message from MessageFactory.
		coIs.setText(MessageFactory.defaultCoIsMessage());
		coIs.addFocusListener(new FocusListener() {
						      public void focusLost(FocusEvent e) {}
						      public void focusGained(FocusEvent e) {
							      // If the default message is still unchanged when the area gains
							      // focus, all of it is selected, so typing replaces it; text the
							      // user has edited is left unselected.
							      if (coIs.getText().equals(MessageFactory.defaultCoIsMessage()))
								      coIs.selectAll();
						      }
					      });
		bigPanel.add(coiPanel);

		return bigPanel;
	}


	@Override
	protected void defineComponentActions() {
		super.defineComponentActions();

		//add the listener for printMenuItem
		printMenuItem.addActionListener ( new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				nl.galsara.estec.isoc.pgt.interfaces.external.Printer.reset();
				// Printer is reset first, then the admin details page is queued through the
				// mediator, and then everything is printed.
				nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.PGTFrameMediator.getInstance().queueAdminDetailsPage();
				nl.galsara.estec.isoc.pgt.interfaces.external.Printer.print();
			}
		});
		
		//if the country is the USA the State/county field is mandatory
		piCountry.addItemListener(new ItemListener() 
							      {	public void itemStateChanged(ItemEvent e) {
								      // This runs on each selection change: State becomes
								      // mandatory when COUNTRY_USA is chosen and optional for any
								      // other entry, including NOT_SET.
								      piState.setMandatory(piCountry.getSelectedReference().equals(COUNTRY_USA)); 
							      }
						      }
					      );
	}
	    
	@Override
	protected void reset() {
		piSurname.setText();
		piFirstNames.setText();
		piTitle.setText();
		piDept.setText();
		piInstitute.setText();
		piStreet.setText();
		piCity.setText();
		piState.setText();
		piPostcode.setText();
		piCountry.select();
		piEmail.setText();
		ccEmail.setText();
		piTel.setText();
		piFax.setText();
		coIs.setText();
		nCoIs.setText();
	}

	public Proposal fillProposalFields(Proposal proposal) {
		proposal.setSurnamePI(piSurname.getText());
		proposal.setFirstNamesPI(piFirstNames.getText());
		proposal.setTitlePI(piTitle.getText());
		proposal.setDeptPI(piDept.getText());
		proposal.setInstitutePI(piInstitute.getText());
		proposal.setStreetPI(piStreet.getText());
		proposal.setCityPI(piCity.getText());
		proposal.setStatePI(piState.getText());
		proposal.setPostcodePI(piPostcode.getText());
		// The country is stored as the selected Reference, not as text.
		proposal.setCountryPI(piCountry.getSelectedReference());
		proposal.setEmailPI(piEmail.getText());
		proposal.setEmailCC(ccEmail.getText());
		proposal.setTelephonePI(piTel.getText());
		proposal.setFaxPI(piFax.getText());
		proposal.setCoInvestigators(coIs.getText());
		// The co-investigator count is read as a number through getValue; all other fields are
		// read as text.
		proposal.setNumberCoInvestigators(nCoIs.getValue());
		return proposal;
	}
	

	public void updateFields(Proposal proposal) {
		piSurname.setText(proposal.getSurnamePI());
		piFirstNames.setText(proposal.getFirstNamesPI());
		piTitle.setText(proposal.getTitlePI());
		piDept.setText(proposal.getDeptPI());
		piInstitute.setText(proposal.getInstitutePI());
		piStreet.setText(proposal.getStreetPI());
		piCity.setText(proposal.getCityPI());
		piState.setText(proposal.getStatePI());
		piPostcode.setText(proposal.getPostcodePI());
		// The country is selected by the Reference stored in the proposal, to match the entries of
		// countryList.
		piCountry.select(proposal.getCountryPI());
		piEmail.setText(proposal.getEmailPI());
		ccEmail.setText(proposal.getEmailCC());
		piTel.setText(proposal.getTelephonePI());
		piFax.setText(proposal.getFaxPI());
		coIs.setText(proposal.getCoInvestigators());
		// 1234567890 marks an unset number of co-investigators
		if (Constants.MISSING_INT != proposal.getNumberCoInvestigators()) {
			// There is no else branch, so an unset count leaves whatever the number field already
			// showed.
			nCoIs.setText(new Integer(proposal.getNumberCoInvestigators()).toString());
		}
	}

	@Override
	protected void showHelp() {
		// getClass returns the runtime class, so the help file name comes from the actual class's
		// simple name.
		HelpManager.showHelp(getClass(), "Admin Details Panel Help");
	}

	/**
	 * Switches all admin detail fields in or out of read only mode.
	 */
	public void setReadOnly(final boolean isReadOnly) {
		// The same sixteen widgets used by reset and fillProposalFields are passed to the
		// inherited setReadOnly, so all of them switch together.
		super.setReadOnly(isReadOnly,piSurname,piFirstNames,piTitle,
						  piDept, piInstitute, piStreet, piCity, piState, piPostcode, piCountry,piEmail, ccEmail, piTel, piFax,coIs,nCoIs);
	}

}
