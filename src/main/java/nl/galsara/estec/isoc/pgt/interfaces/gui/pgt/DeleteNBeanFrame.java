/*
 * Asks the user for a range of observations numbered 1 to nObs through two combo boxes and, on OK,
 * copies the chosen From and To values into a DeleteNBean. The constructor fills the combos, lays
 * out the panel and shows the dialog. Because the dialog is modal, the constructor returns only
 * after OK or Cancel hides it, so the caller reads isOk() and getBean() afterwards. Picking a From
 * value refills the To list so it starts at that value. A failed OK rebuilds the panel with a red
 * error line.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dialog that is shown when a user wants to delete a range of observations.
 */
public class DeleteNBeanFrame extends JDialog {
    /**
     * Stays false on Cancel, so callers must check isOk() before using the bean's values.
     */
    private boolean ok = false;  // set to true when the input has been validated
    private String error = null; // error message to display
    private int numObs = 0;
    private JPanel panel = new JPanel();
    private JLabel introLabel = new JLabel("<html><font size=2>"+
            "Please, enter the range of the observations<br>"+
            " you want to remove:</font></html>");
    private JLabel fromLabel = new JLabel("From: "); 
    private JLabel toLabel = new JLabel("To: ");
    private JComboBox comboFrom;
    private JComboBox comboTo;
    
    
    private ActionListener clickListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            log.info("Button clicked, closing.");
            setVisible(false);
        }
    };
    
    /**
     * Field initializers run in textual order, so this listener must be declared above okButton;
     * getOkButton registers whatever okListener holds at the moment it runs.
     */
    private ActionListener okListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // On failure the dialog stays open and is rebuilt to show the error message.
            ok = validateFields();
            if (ok == true) {
                setVisible(false);
                log.info("Input validated, closing dialog.ok = "+ok);
            }
            else buildPanel();
        }
    };
    private JButton okButton = getOkButton();
    private JButton cancelButton = getCancelButton();
    private DeleteNBean bean = new DeleteNBean();
    
    private static final Log log = 
        LogFactory.getLog(DeleteNBeanFrame.class.getName());
    
    /**
     * Constructor for the frame.
     * @param nObs
     */
    public DeleteNBeanFrame(int nObs) {
        this.numObs = nObs;
        // The combos are built here rather than in field initializers because their fill loops
        // read numObs, which is still 0 while field initializers run and would leave both lists
        // empty.
        this.comboFrom = initComboFrom();
        this.comboTo = initComboTo();
        log.debug("Number of observations = "+nObs);
        setTitle("Input required");             // Set window title
        setModal(true);                         // Make modal
        setSize(250,250);                       // Set initial size        
        panel.setLayout(new GridBagLayout());  // set panel layout
        buildPanel();                           // Build panel       
        getContentPane().add(panel);            // Add to window
        // Blocks here until one of the buttons hides the dialog.
        setVisible(true);                       // Display            
    }
    
    /**
     * Build the panel (initially called on the construction of the frame).
     */
 private void buildPanel() {
        // Clearing first lets the method run again after a failed OK without adding every
        // component a second time.
        panel.removeAll();
        
        int margin = 5;
        Insets insets = new Insets(margin,margin,margin,margin);
        // The arguments are gridx 0, gridy 0, gridwidth 2, gridheight 1, both weights 0.5, anchor
        // WEST and fill NONE, so the intro label spans both columns of row 0.
        GridBagConstraints c = new GridBagConstraints(0,0,2,1,0.5,0.5,
                GridBagConstraints.WEST,GridBagConstraints.NONE,
                insets,0,0);
        panel.add(this.introLabel,c);
        c.gridwidth = 1;
        c.gridy++;
        panel.add(fromLabel,c);
        c.gridx=1;
        panel.add(comboFrom,c);
        c.gridy++;
        c.gridx=0;
        panel.add(toLabel,c);
        c.gridx=1;
        panel.add(comboTo,c);
        
        // Rows are intro 0, From 1 and To 2. With an error message, the message takes row 3 and
        // the buttons move to row 4; without one, the buttons sit on row 3.
        if (error != null) {
            JLabel errorLabel=new JLabel("<html><font color=#FF0000>"+
                    error+"</font></html>");
            c.gridx=0;
            c.gridy++;
            c.gridwidth = 2;
            panel.add(errorLabel,c);
        }
        
        
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.gridy++;
        c.gridx = 0;
        panel.add(this.cancelButton,c);
        c.gridx = 1;
        panel.add(this.okButton,c);
        // Needed because components were replaced on a dialog that may already be visible.
        panel.revalidate();
        
    }
 
    /**
     * 
     * @return true if OK was pressed and the data has been entered 
     * as we want it.
     */
    public boolean isOk(){
        return ok;
    }
 
    public JButton getOkButton() {
        JButton button = new JButton("OK");
        button.addActionListener(okListener);
        return button;
    }
 
    public JButton getCancelButton() {
        JButton button = new JButton("Cancel");
        button.addActionListener(clickListener);
        return button;
    }
    
    private JComboBox initComboFrom(){
        JComboBox oCombo = new JComboBox();
        oCombo
        .setMinimumSize(new java.awt.Dimension(60, 24));
        oCombo.setPreferredSize(new java.awt.Dimension(60, 24));
        for (int i=1;i<=this.numObs;i++){
            oCombo.addItem(new Integer(i));
        }
        // Swing fires this for both the deselected and the newly selected item, so the To list is
        // refilled twice per change, each time from the current From selection.
        oCombo.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e){
                Integer i = (Integer)getComboFrom().getSelectedItem();
                String s = i.toString();
                if (log.isDebugEnabled()) {
                    log.debug("Range From changed to "+s);
                }
                changeComboToItems(i);
            }
        });    
        return oCombo;
    }
    
    private JComboBox initComboTo(){
        JComboBox oCombo = new JComboBox();
        oCombo
        .setMinimumSize(new java.awt.Dimension(60, 24));
        oCombo.setPreferredSize(new java.awt.Dimension(60, 24));
        for (int i=1;i<=this.numObs;i++){
            oCombo.addItem(new Integer(i));
        }
        return oCombo;
    }
    
    /**
     * @return the combo box
     */
    public JComboBox getComboFrom() {
        return this.comboFrom;
    }

    /**
     * @return the combo box
     */
    public JComboBox getComboTo() {
        return this.comboTo;
    }
 
    /**
     * Validates the input fields (ensures numbers were entered and the ranges
     * are correct).
     * @return boolean true if all ok, false otherwise.
     */
    private boolean validateFields(){
        // Cleared so that a message from an earlier failed attempt is not shown once this attempt
        // passes.
        this.error = null; 
        try {
            this.bean.fromValue = (Integer)getComboFrom().getSelectedItem();
        }
        // An empty list has no selection, and unboxing null throws.
        catch (NumberFormatException | NullPointerException e) {
            // The BR tag breaks the line because buildPanel wraps the message in an html label.
            error = "Invalid number entered for<BR>From range.";
            return false;
        }        
        
        try {
            this.bean.toValue = (Integer)getComboTo().getSelectedItem();
        }
        catch (NumberFormatException | NullPointerException e) {
            error = "Invalid number entered for to range.";
            return false;
        }          
        return true;
    }
    
    /**
     * Refills To with the values i to numObs. With numObs 5 and i 3 it holds 3, 4 and 5, and the
     * default combo model selects the first item added, so To becomes 3.
     */
    private void changeComboToItems(Integer i) {
        log.info("Changing To range");
        getComboTo().removeAllItems();
        for (int j=i;j<=this.numObs;j++){
            getComboTo().addItem(new Integer(j));
        }
    }   
  
    /**
     * Only validateFields writes the bean, and validateFields runs only when OK is pressed.
     */
    DeleteNBean getBean() {
        return this.bean;
    }
    
    /**
     * To run in stand alone
     */
    public static void main(String[] args) 
        throws InterruptedException {
        // The constructor shows the modal dialog and returns only once it has been hidden.
        DeleteNBeanFrame frame = 
            new DeleteNBeanFrame(5);
        log.info("Starting");
        frame.setVisible(true);
        log.info("Exiting");
        System.exit(0);   
    }
}
