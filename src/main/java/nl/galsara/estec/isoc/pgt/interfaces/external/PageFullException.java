package nl.galsara.estec.isoc.pgt.interfaces.external;

import java.awt.print.PrinterException;

public class PageFullException extends PrinterException {
  public int lineCount;  // the line  that did not fit 
  public int textIndex;  // the index in lines of the line that did not fit (used to fill a page from these lines )
  public String text;    // the text that did not fit 
  
  /**
   * A lineCount or textIndex of -1 and a null text mean the position was not given.
   */
  public PageFullException(){
    this("", -1, null, -1);
  }
  public PageFullException(String msg){
    this(msg, -1, null, -1);
  }
  public PageFullException(int lineCount){
    this("", lineCount, null, -1);
  }
  public PageFullException(int lineCount, String text, int textIndex){
    this("", lineCount, text, textIndex);
  }
  /**
   * All other constructors end here, passing an empty message when none is given.
   */
  public PageFullException(String msg, int lineCount, String text, int textIndex){
    super(msg);
    this.lineCount= lineCount;
    this.text = text;
    this.textIndex = textIndex;
  }
}
