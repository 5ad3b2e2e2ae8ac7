/*
 * Main window of the PGT GUI. It holds a fixed-size column of buttons that open the admin,
 * proposal, observation and data rights panels, run the proposal check, and submit or resubmit,
 * plus File and Help menus. Nearly every action is forwarded to the PGTFrameMediator singleton.
 * drawBody and defineMenuBar create the components that defineComponentActions and defineHelpMenu
 * later use, so they must run first. The subscriptionPeriod flag, read once from PGTFrameMediator,
 * drops the observation button and the multi-year confirm entry. The frame also shows XML loading
 * messages in dialogs and can switch to read-only.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import esa.isoc.gui.ISOCFrame;
import esa.isoc.gui.image.ISOCImages;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import nl.galsara.estec.isoc.pgt.checking.CheckMessage;
import nl.galsara.estec.isoc.pgt.checking.Checker;
import nl.galsara.estec.isoc.pgt.interfaces.gui.FailedChecksFrame;
import nl.galsara.estec.isoc.pgt.interfaces.gui.HelpManager;
import nl.galsara.estec.isoc.pgt.interfaces.gui.OverviewFrame;
import nl.galsara.estec.isoc.pgt.interfaces.gui.PrintOptionsDialog;
import nl.galsara.estec.isoc.pgt.interfaces.gui.ReadOnlySwitchable;
import nl.galsara.estec.isoc.pgt.interfaces.gui.pgt.listeners.ResubmitIdDocListener;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiButton;
import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.GuiTextField;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLLoaderMessageHandler;

/**
 * Main panel window for PGT GUI
 * 
 *
 */
public class MainPGTFrame extends ISOCFrame 
    implements XMLLoaderMessageHandler, ReadOnlySwitchable {
    
    /**
     * Width used for the fixed window size set in the constructor.
     */
    public static final int PANEL_WIDTH = 300;


    /** If in non-subscription period, there are more items and more menu entries */
    static boolean subscriptionPeriod = !PGTFrameMediator.isDefaultConfig();

    /**
     * Admin panel button 
     */
    protected GuiButton adminButton;
    
    /**
     * Proposal panel button
     */
    protected GuiButton propButton;
    
    /**
     * Observation panel button
     */
    protected GuiButton obsButton;
    
    /**
     * Data rights panel button
     */
    protected GuiButton datarightsButton;
    
    /**
     * Check proposal button
     */
    protected GuiButton checkButton;
    
    /**
     * Submit proposal button
     */
    protected GuiButton submitButton;
    
    /**
     * Resubmit a multi-year proposal
     */
    protected GuiButton resubmitButton;

    /**
     * Proposal ID field for resubmitting a multi-year proposal
     */
    protected GuiTextField resubmitID;

    /**
     * Open menu item
     */
    protected JMenuItem loadMenuItem;
    
    /**
     * Save menu item
     */
    protected JMenuItem saveMenuItem;
    
    /**
     * Confirm multi-year continuation menu item 
     */  
    protected JMenuItem confirmMenuItem;
    
    /**
     * Exit menu item
     */
    protected JMenuItem exitMenuItem;
    
    /**
     * Print menu item
     */
    protected JMenuItem printMenuItem;

    /**
     * Open panel help menu item
     */
    protected JMenuItem panelMenuItem;
    
    /**
     * Both items are created in defineMenuBar but placed in the Help menu by defineHelpMenu, so
     * defineMenuBar must run before defineHelpMenu.
     */
    protected JMenuItem aboutMenuItem;
    protected JMenuItem overviewMenuItem;
    
    /**
     * Menu for print menu items
     */
    protected JMenu printMenu;
    
    /**
     * Options menu item
     */
    protected JMenuItem setupMenuItem;
    
    /**
     * Constructor
     */
    public MainPGTFrame(String prefix){
        super();
        // For a prefix "X " the title reads "X Main Panel".
        setTitle(prefix + "Main Panel");
        // Closing this window goes through closeWindow, the Exit path, which may be cancelled.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // 300 by 470 pixels; because resizing is switched off, this stays the window size.
        Dimension size = new Dimension(MainPGTFrame.PANEL_WIDTH,470);
        setSize(size); 
        setResizable(false);
    }

    /**
     * Draw the Main PGT panel.
     * @return JPanel the panel 
     */    
    protected JPanel drawBody(){
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
        // Each GuiButton is given the panel it belongs to, and the buttons are never added to the
        // panel anywhere else, so their top-to-bottom order follows the order they are created
        // here.
        adminButton = new GuiButton("Admin Details Panel",panel);
        adminButton.setMnemonic(KeyEvent.VK_A);
        propButton = new GuiButton("Proposal Details Panel",panel);
        propButton.setMnemonic(KeyEvent.VK_P);
        
        // In the subscription period obsButton is never created and stays null, which is why every
        // later use of it is guarded by the same test.
        if(!subscriptionPeriod){
            obsButton = new GuiButton("Observation Details Panel",panel);
            obsButton.setMnemonic(KeyEvent.VK_O);
        }
        datarightsButton = new GuiButton("Data Rights Panel",panel);
        datarightsButton.setMnemonic(KeyEvent.VK_R);
        checkButton = new GuiButton("Check Proposal",panel);
        checkButton.setMnemonic(KeyEvent.VK_C);
        
        // Create the submission panel
        JPanel submitPanel = new JPanel();
        submitPanel.setLayout(new BoxLayout(submitPanel,BoxLayout.Y_AXIS));
        // etched is a border inherited from the superclass.
        submitPanel.setBorder(
                BorderFactory.createTitledBorder(
                        etched, "Submission", TitledBorder.CENTER, 
                        TitledBorder.TOP)
        );
        submitButton = new GuiButton("Submit Proposal to ISOC",submitPanel);
        submitButton.setMnemonic(KeyEvent.VK_S);
        submitButton.setEnabled(true);
        // for submitting multi-year proposals
        resubmitID = new GuiTextField("Proposal ID",submitPanel,7);
        resubmitButton = new GuiButton("Resubmit Proposal to ISOC",submitPanel);
        resubmitButton.setMnemonic(KeyEvent.VK_E);
        // Resubmit starts disabled; from then on its state is left to ResubmitIdDocListener, which
        // is given both buttons.
        resubmitButton.setEnabled(false);
        
        panel.add(submitPanel);
        
        return panel;
    }
    /**
     * Define the Menu Bar
     * @return JMenuBar the menu bar
     */
    protected JMenuBar defineMenuBar() {
        // Set up the file menu items
        JMenu fileMenu = new JMenu("File");
        // Open, Overview and Options all use the O mnemonic, but they sit in different menus
        // (File, Help and the Print submenu), so each is unambiguous within its own menu.
        loadMenuItem = new JMenuItem("Open",KeyEvent.VK_O);
        saveMenuItem = new JMenuItem("Save",KeyEvent.VK_S);
        exitMenuItem = new JMenuItem("Exit",KeyEvent.VK_E);
        panelMenuItem = new JMenuItem("Panel",KeyEvent.VK_N);
        aboutMenuItem = new JMenuItem("About",KeyEvent.VK_A);
        overviewMenuItem = new JMenuItem("Overview",KeyEvent.VK_O);
        printMenu = new JMenu("Print");
        printMenuItem = new JMenuItem("Proposal",KeyEvent.VK_P);
        setupMenuItem = new JMenuItem("Options",KeyEvent.VK_O);
        // Created in every mode so that later code can always reference it, but added to the File
        // menu only outside the subscription period.
        confirmMenuItem= new JMenuItem("Confirm multi-year continuation...");
        
        fileMenu.setMnemonic(KeyEvent.VK_F);
        printMenu.setMnemonic(KeyEvent.VK_P);
        // Accelerators are Ctrl+O, Ctrl+S, Ctrl+P, Ctrl+E and Ctrl+H; the last belongs to
        // panelMenuItem, which defineHelpMenu places in the Help menu.
        loadMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_O,ActionEvent.CTRL_MASK));
        saveMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.CTRL_MASK));
        printMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_P,ActionEvent.CTRL_MASK));
        exitMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_E,ActionEvent.CTRL_MASK));
        panelMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_H,ActionEvent.CTRL_MASK));        
        
        printMenu.add(printMenuItem);
        printMenu.add(setupMenuItem);
        fileMenu.add(loadMenuItem);
        fileMenu.add(saveMenuItem);
        
        if(!subscriptionPeriod){
            fileMenu.addSeparator();
            fileMenu.add(confirmMenuItem);
        }
        
        fileMenu.addSeparator();
        fileMenu.add(printMenu);
        fileMenu.addSeparator();
        fileMenu.add(exitMenuItem);
        
        // Add the file menu to the menu bar
        menuBar.add(fileMenu);
        
        // menuBar is inherited; only the File menu is added here, while the Help menu is built
        // separately by defineHelpMenu.
        return menuBar;
    }

    /**
     * Define the Actions for the Components.
     */
    protected void defineComponentActions(){
        // The superclass wiring runs first; everything below dereferences components created in
        // drawBody and defineMenuBar.
        super.defineComponentActions();
        
        // Add the action listeners for the GUI components
        adminButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PGTFrameMediator.getInstance().showAdminWindow();
            }});
        
        propButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PGTFrameMediator.getInstance().showPropWindow();
            }});
        
        if(!subscriptionPeriod){
            obsButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    PGTFrameMediator.getInstance().showObsWindow();
                }});
        }
        datarightsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PGTFrameMediator.getInstance().showDatarightsWindow();
            }});
        
        checkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The success dialog appears only when checkProposal returns true and Checker
                // holds no messages for CheckMessage.OKAY. In that case any open FailedChecksFrame
                // is closed first; in every other case this listener does nothing more.
                if (PGTFrameMediator.getInstance().checkProposal()){
                    int msgCount = Checker.getInstance().messages(CheckMessage.OKAY).length;
                    if (msgCount==0){
                        FailedChecksFrame.close();
                        String message = "Checks passed."+"\n"+"Proposal approved for submission.";
                        String title = "ISOC PGT: Checking";
                        ComponentFactory.showInformationMessageDialog
                            (MainPGTFrame.this,message, title);
                    }
                }
            }});
        
        submitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both submission paths hand off to the mediator; which one the user can use is
                // set by the listener on the Proposal ID field.
                PGTFrameMediator.getInstance().submitProposal();
            }});

        resubmitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PGTFrameMediator.getInstance().resubmitProposal();
            }});

        loadMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PGTFrameMediator.getInstance().loadXML();
            }});
        saveMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PGTFrameMediator.getInstance().saveXML();
            }});
        printMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PGTFrameMediator.getInstance().printAll();
            }});
        setupMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PrintOptionsDialog.display(MainPGTFrame.this);
            }});
        // The Exit item, its Ctrl+E accelerator and closeWindow all end in the mediator's quit(),
        // so quitting behaviour lives in one place.
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PGTFrameMediator.getInstance().quit();
            }});
        
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AboutPGTFrame.showInstance();
            }});
        
        panelMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                HelpManager.showHelp(MainPGTFrame.this.getClass(), "Main Panel Help");
            }});
        
        overviewMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An IOException from showOverview is shown to the user as an error dialog
                // carrying the exception's message instead of being propagated.
                try{
                    OverviewFrame.showOverview();
                }catch(IOException ex){
                    ComponentFactory.showErrorMessageDialog(
                            MainPGTFrame.this,ex.getMessage(), "Error");  
                }
            }});
        
        //Disable actions that shouldn't be allowed in subscription period
        if(subscriptionPeriod){
            // In the subscription period this item gets no listener and is disabled, and it is
            // also left out of the File menu.
            confirmMenuItem.setEnabled(false);
        }else{
            confirmMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    PGTFrameMediator.getInstance().selectMYToConfirm();
            }});       
        }

        // Add a document listener for changes to the resubmit field:
        resubmitID.getDocument().addDocumentListener(
            new ResubmitIdDocListener(resubmitButton, submitButton));

    }
    
    /**
     * Gets the logos that need to be shown.
     * @return Container the logos
     */
    protected Container getLogos(){
        // These are the same logos that JustificationPGTFrame returns.
        return ISOCImages.getEsaIntLogos();
    }
    
    /**
     * Defines the help menu for the main window
     * @return JMenu the Help Menu
     */
    protected JMenu defineHelpMenu() {
        // Set up the Help menu items
        JMenu help = new JMenu("Help") ;
        help.setMnemonic(KeyEvent.VK_H) ;
        // panelMenuItem, overviewMenuItem and aboutMenuItem must already exist here, which again
        // requires defineMenuBar to have run.
        help.add(panelMenuItem) ;

        help.add(overviewMenuItem);
        help.add(aboutMenuItem) ;
        
        return help ;
    }
    
    /**
     * Close the window
     */
    protected void closeWindow() {
        // Shares the mediator's quit() with the Exit item, so closing the window and choosing Exit
        // behave the same way.
        PGTFrameMediator.getInstance().quit();
    }

    /**
     * Sends an error message to the screen
     * @param message to handle
     */
    public void handleErrorMessage(String message){
        // Callback from XMLLoaderMessageHandler; error and information messages are both shown as
        // dialogs owned by this frame with the title "Isoc PGT: Load".
        ComponentFactory.showErrorMessageDialog
        (this, message, "Isoc PGT: Load");
    }
    
    /**
     * Sends an information message to the screen
     * @param message to handle
     */
    public void handleInformationMessage(String message){
        ComponentFactory.showInformationMessageDialog
        (this,message, "Isoc PGT: Load");
    }

    /** 
     * Implementation of ReadOnlySwitchable interface.
     */
    public void setReadOnly(boolean isReadOnly) {
      // Read-only disables Open, Save and the confirm item; leaving read-only enables all three
      // again.
      loadMenuItem.setEnabled(!isReadOnly);
      saveMenuItem.setEnabled(!isReadOnly);
      confirmMenuItem.setEnabled(!isReadOnly);
      // Entering read-only while the ID field is editable also clears the field, and the cleared
      // text reaches ResubmitIdDocListener. For example, an editable field holding an ID becomes
      // empty and non-editable on setReadOnly(true); a later setReadOnly(false) makes it editable
      // again without restoring the text.
      if (resubmitID.isEditable() && isReadOnly) {
        resubmitID.setEditable(false);
        resubmitID.setText("");
      } else {
        resubmitID.setEditable(!isReadOnly);
      }
    }
}
