/*
 * Verifies per-proposal confirmation codes against a fixed table. The proposal identifier's
 * sequence number selects one entry, and the first four characters of the supplied code must match
 * that entry, ignoring case. Every lookup is serialized across all instances and held for 700 ms.
 * generateCode is a separate helper that prints random code literals in the same form as the table
 * entries.
 */
package esa.isoc.pgt.model;

import esa.isoc.util.ProposalIdentifierEncoding;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ConfirmationCodeServiceImpl implements ConfirmationCodeService
{
   /**
    * The table has 43 entries, and the index is taken modulo its size. Adding or removing entries
    * therefore needs no other change, but it reassigns the codes of existing proposals.
    */
   private List<String> codes = Arrays.asList( new String[]{"8ZTD","C7KM","FCTK","X5WN","MJK5","CKRN","X4DH","HMV9",
         "9G7V","KQTJ","H67Q","4KS3","R93S","XZQP","5ZM3","93JV","TM49","S2YG","973T","Y523","JS4T","GX9H",
         "KH95","KP2C","CD7Y","GDYQ","VDG6","FCHS","Z8PF","R23C","JQSW","KS98","F5C8","WM9H","8T2C","4QCR",
         "DH7V","CT7R","CRH3","53WN","GPYD","6CQD","9RQM"} );
   

   private int indexForProposal( String proposalid )
   {
      // make thread safe and take time to obfuscate code selection
      synchronized( ConfirmationCodeServiceImpl.class )
      {
         try
         {
            // The lock is held during the sleep, so concurrent verifications queue up and each
            // waits at least 700 ms; an interrupt only shortens the wait.
            Thread.sleep( 700 );
         }
         catch( InterruptedException e )
         {
         }
         final int seqno = ProposalIdentifierEncoding.getSequenceNumberAsInt( proposalid );
         // Example: sequence number 5 gives (112 + 5) % 43 = 31.
         final int index = ( 7 * 16 + seqno ) % codes.size();
         return index;
      }
   }
         
      private boolean match( String supplied, String correct, int mustMatchMinimum )
      {
         if( supplied == null || supplied.length() < mustMatchMinimum )
         {
            return false;
         }
         // Characters beyond the first mustMatchMinimum are ignored, so a supplied "abcdXYZ"
         // matches an expected code starting "ABCD".
         supplied = supplied.substring( 0, mustMatchMinimum );
         correct = correct.substring( 0, mustMatchMinimum );
         return supplied.equalsIgnoreCase( correct );
      }
   
   
   /**
    * Each code is seed characters long, drawn without repeats until all 27 letters are used, after
    * which the alphabet refills. Codes are printed one per line as a quoted string followed by a
    * comma.
    */
   public String generateCode(int seed, int nrcodes) {
      String keys = "23456789CDFGHJKMNPQRSTVWXYZ"; // we ignore the ABEIOLU
      Random rnd = new SecureRandom();
      StringWriter out_ = new StringWriter();
      PrintWriter out = new PrintWriter(out_);
      for (int i=0; i<nrcodes; i++) {
         String k = keys;
         String r = "";
         while (r.length()!=seed) {
            int idx = rnd.nextInt(k.length());
            r += k.charAt(idx);
            k = k.replaceAll(""+k.charAt(idx),"");
            if (k.length()==0)
               k = keys;
         }
         out.println("\""+r+"\",");
      }
      return out_.toString();
   }
   
   public String proposalCode(String proposalid) {
      return codes.get(indexForProposal(proposalid));
   }
   
   
   public boolean verifyCode( String propid, String suppliedCode )
   {
      if (codes.size()==0)
         return false;
      
         try
         {
            return match( suppliedCode, proposalCode(propid), 4 );
         }
         catch( IllegalArgumentException iae )
         {
            // An IllegalArgumentException raised while deriving the expected code counts as a
            // mismatch instead of propagating.
            return false;
         }
   }
}
