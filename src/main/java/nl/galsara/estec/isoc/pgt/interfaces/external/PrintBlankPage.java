package nl.galsara.estec.isoc.pgt.interfaces.external;

/**
 * Both methods do nothing, so the page it stands for stays blank.
 */
public class PrintBlankPage implements ISOCPrintable {
  public void print(Printer printer) {
    //empty object to skip a page
  }

  public void checkPageLength(Printer printer) {
    //empty object to skip a page
  }
}
