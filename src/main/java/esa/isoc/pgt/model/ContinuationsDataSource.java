/*
 * Source of continuation Proposals for multi-year proposals, looked up by proposal number.
 */
package esa.isoc.pgt.model;

import nl.galsara.estec.isoc.pgt.proposals.Proposal;

public interface ContinuationsDataSource
{
   public boolean canContinueMultiYearProposal(String proposalnumber);

   public Proposal getContinuationForMultiYearProposal(String proposalnumber);

   public boolean haveContinuations();
}
