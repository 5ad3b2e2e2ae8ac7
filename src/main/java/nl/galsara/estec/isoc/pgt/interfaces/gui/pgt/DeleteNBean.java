/*
 * Carries the from and to bounds of a bulk delete of data rights.
 */
package nl.galsara.estec.isoc.pgt.interfaces.gui.pgt;

public class DeleteNBean {
    public int fromValue;
    public int toValue;
}
