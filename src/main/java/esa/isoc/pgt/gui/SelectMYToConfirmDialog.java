package esa.isoc.pgt.gui;

import esa.isoc.gui.image.ISOCImages;
import esa.isoc.pgt.model.ClasspathXMLContinuationsDataSource;
import esa.isoc.pgt.model.ConfirmationCodeService;
import esa.isoc.pgt.model.ConfirmationCodeServiceImpl;
import esa.isoc.pgt.model.ContinuationsDataSource;
import esa.isoc.pgt.model.LockingOutCodeServiceImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.PGTFrameMediator;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Modal dialog in which the user enters an accepted multi-year proposal ID and its confirmation
 * code; on a matching pair it hides itself and passes the continuation proposal to
 * PGTFrameMediator. Both setters must be called before the user can submit, because validation
 * dereferences both services.
 */
public class SelectMYToConfirmDialog extends JDialog
{

    private static final Log log = LogFactory.getLog(SelectMYToConfirmDialog.class);

    private ContinuationsDataSource continuations;
    private ConfirmationCodeService confirmationCodeService;

    private JLabel message = new JLabel("");

    private JTextField proposalInput = new JTextField(10);
    private JTextField codeInput = new JTextField(5);

    public SelectMYToConfirmDialog()
    {
	ImageIcon icon = ISOCImages.getPGTTitlebarIcon();
	this.setIconImage(icon.getImage());
	// setVisible(true) blocks the caller until the dialog is hidden again.
	this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	// The window close button is ignored; the dialog is hidden only by Cancel or by a successful
	// validation.
	this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	this.setTitle("Select proposal to confirm...");
	message.setForeground(Color.red);
	setPreferredSize(new Dimension(400, 180));
	/*
	 * Construct panels that hold the actual GUI components
	 */
	JPanel inputPanel = new JPanel();
	inputPanel.setLayout(new FlowLayout());
	inputPanel.add(new JLabel("proposal ID:"));
	inputPanel.add(proposalInput);
	inputPanel.add(new JLabel("verification code: "));
	inputPanel.add(codeInput);
	inputPanel.add(Box.createVerticalStrut(35)); // make room for error message when it appears
	/*
	 * Create listeners for some components and components themselves
	 */
	proposalInput.addActionListener(new ActionListener()
	{
	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		// Enter in the ID field submits only once a code has been typed; otherwise it moves focus
		// to the code field.
		if (codeInput.getText().isEmpty())
		{
		    /*
		     * take the user to the next field for the logical workflow
		     */
		    codeInput.grabFocus();
		}
		else
		{
		    validateProposalAndCode();
		}
	    }
	});
	codeInput.addActionListener(new ActionListener()
	{
	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		validateProposalAndCode();
	    }
	});
	/*
	 * Add components to the main panel
	 */
	JPanel mainPanel = new JPanel();
	mainPanel.setLayout(new BorderLayout());
	mainPanel.add(new JLabel(
		"<html>Please type the ID of the accepted multi year proposal and the confirmation code you received.</html>"),
		BorderLayout.NORTH);
	mainPanel.add(inputPanel, BorderLayout.CENTER);
	mainPanel.add(message, BorderLayout.SOUTH);
	/*
	 * Construct a new panel to hold the main panel and the Ok and Cancel buttons
	 */
	JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());
	panel.add(mainPanel, BorderLayout.CENTER);
	/*
	 * Construct action buttons and add them to the new panel
	 */
	JButton okButton = new JButton("OK");
	okButton.addActionListener(new ActionListener()
	{
	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		validateProposalAndCode();
	    }
	});
	JButton cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(new ActionListener()
	{

	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		setVisible(false);
	    }
	});
	JPanel buttons = new JPanel();
	buttons.add(okButton);
	buttons.add(cancelButton);
	panel.add(buttons, BorderLayout.SOUTH);
	/*
	 * Add neat outside border around everything.
	 */
	int inset = 5;
	panel.setBorder(BorderFactory.createEmptyBorder(inset, inset, inset, inset));
	/*
	 * Set the pane that's shown on the dialog.
	 */
	setContentPane(panel);
	/*
	 * Size the dialog.
	 */
	pack();
    }

    /**
     * Checks the entered proposal ID and confirmation code. On failure an error message is shown and the dialog stays open; on
     * success the dialog is closed and the continuation proposal is selected.
     */
    private void validateProposalAndCode()
    {
	String proposalId = proposalInput.getText();
	String password = codeInput.getText();

	// Only the ID is checked for emptiness; an empty code still goes to verifyCode.
	if (proposalId == null || proposalId.isEmpty() == true)
	{
	    message.setText("Fill in the proposal ID for the accepted multi-year proposal.");
	}
	else if (continuations.canContinueMultiYearProposal(proposalId) == false)
	{
	    /*
	     * No continuation possible; display appropriate error message to the user.
	     */
	    message.setText("Incorrect proposal ID or confirmation code");
	}
	else
	{
	    boolean passwordMatch = confirmationCodeService.verifyCode(proposalId, password);
	    /*
	     * The proposal ID + code combination needs to correspond though
	     */
	    if (passwordMatch == false)
	    {
		message.setText("Incorrect proposal ID or confirmation code");
	    }
	    else
	    {
		/*
		 * All user input validations pass; close the dialog and continue with building and selecting the continuation proposal.
		 */
		log.debug("user input validations passed");
		// Hidden before the worker starts, so the modal dialog releases its caller and takes no
		// further input while the proposal loads.
		this.setVisible(false);
		selectProposal(proposalId);
	    }
	}
    }

    /**
     * Retrieving the continuation proposal may take a while, which is too much for the swing EDT. Hence, this operation is run
     * in a background worker thread.
     */
    private void selectProposal(final String proposalId)
    {
	new SwingWorker<Proposal, Void>()
	{
	    @Override
	    protected Proposal doInBackground() throws Exception
	    {
		// Runs off the EDT; any exception thrown here reaches done() wrapped in
		// ExecutionException.
		Proposal proposal = continuations.getContinuationForMultiYearProposal(proposalId);
		return proposal;
	    }

	    @Override
	    protected void done()
	    {
		try
		{
		    // get() does not block here because done() runs on the EDT after doInBackground has
		    // finished. On either exception below, confirmation mode is not entered; a failed
		    // retrieval is shown to the user.
		    PGTFrameMediator.getInstance().enterConfirmationMode(get());
		}
		catch (InterruptedException e)
		{
		    log.debug("Ignoring", e);
		}
		catch (ExecutionException e)
		{
		    log.debug("Retrieving the continuation failed", e);
		    ComponentFactory.showErrorMessageDialog(SelectMYToConfirmDialog.this,
			    "The proposal " + proposalId + " could not be retrieved: " + e.getCause(), "Error");
		}
	    }
	}.execute();
    }

    public void setContinuations(ContinuationsDataSource continuations)
    {
	this.continuations = continuations;
    }

    public void setConfirmationCodeService(ConfirmationCodeService confirmationCodeService)
    {
	this.confirmationCodeService = confirmationCodeService;
    }

    public static void main(String[] args)
    {
	// Swing components are created and shown on the EDT.
	SwingUtilities.invokeLater(new Runnable()
	{
	    @Override
	    public void run()
	    {
		SelectMYToConfirmDialog d = new SelectMYToConfirmDialog();
		// The same continuations and code service as the mediator's.
		d.setContinuations(new ClasspathXMLContinuationsDataSource());
		d.setConfirmationCodeService(new LockingOutCodeServiceImpl(new ConfirmationCodeServiceImpl()));
		d.setVisible(true);
	    }
	});

    }
}
