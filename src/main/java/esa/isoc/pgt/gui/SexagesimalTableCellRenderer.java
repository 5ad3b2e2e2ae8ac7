package esa.isoc.pgt.gui;

import esa.isoc.gui.IsocTableCellRenderer;

/**
 * Renders the RA (HMS) or DEC (DMS) column of the source list with the table's usual look; the
 * text is the value's toString, "hh:mm:ss.s" or "+dd:mm:ss.s".
 */
public class SexagesimalTableCellRenderer extends IsocTableCellRenderer {

  private static final long serialVersionUID = 1L;

  /**
   * @param isRa true for the RA column, false for DEC
   * @param flag accepted but unused: both callers pass true, and its meaning cannot be derived
   *     from them
   */
  public SexagesimalTableCellRenderer(boolean isRa, boolean flag) {
    setToolTipText(isRa ? "RA (J2000) hh:mm:ss.ss" : "DEC (J2000) [+-]dd:mm:ss.ss");
  }
}
