/*
 * Checks a confirmation code supplied for a proposal identifier and returns true on a match.
 */
package esa.isoc.pgt.model;

public interface ConfirmationCodeService
{
   public boolean verifyCode( String propno, String code );
}
