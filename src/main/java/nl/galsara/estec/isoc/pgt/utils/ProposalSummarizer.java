/*
 * Builds a list of text lines that summarise a proposal. createSummary picks one of two layouts.
 * For a subscription, it gives the checklist text read from the property
 * KPAO.justification.checklist, followed by the sources of the data rights. Otherwise it gives the
 * total and per-observation durations in ks and each observation's source, type and dither
 * pattern, then any data-right sources. Both layouts use createSourceSummary for the target name
 * and J2000 position lines, and both end with a warning line.
 */
package nl.galsara.estec.isoc.pgt.utils;

import esa.isoc.util.sky.Position;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import nl.galsara.estec.isoc.pgt.observations.Dataright;
import nl.galsara.estec.isoc.pgt.observations.Observation;
import nl.galsara.estec.isoc.pgt.observations.Source;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;

/**
 * This class creates a textual summary of a proposal.
 */

public class ProposalSummarizer {
    /**
     * This value is read once, in the constructor. PropertyKeys.getProperty returns the literal
     * [undefined] instead of null when the key is missing, so the tokenizer in
     * createSubscriptionSummary always receives a string.
     */
    private String subscriptionChecklistText;

    public ProposalSummarizer() {
        subscriptionChecklistText = PropertyKeys.getProperty
                ("KPAO.justification.checklist");
    }

    public List<String> createSummary(Proposal proposal) {
        List<String> summary = new LinkedList<String>();

        if (proposal.isSubscription()) {
            createSubscriptionSummary(proposal, summary);
        } else {
            createProposalSummary(proposal, summary);
        }

        return summary;
    }

    /**
     * Adds up getReqDuration()[aoIndex] over every observation, so aoIndex must be a valid index
     * in each observation's array. The int sum stays whole until the caller divides it by 1000.
     */
    private int getTotalIntegrationTime(Proposal proposal, int aoIndex) {
        int total = 0;

        for(Iterator iter = proposal.getObservations().iterator();
            iter.hasNext();) {
            Observation obs = (Observation)iter.next();
            total = total + obs.getReqDuration()[aoIndex];
        }

        return total;
    }

    void createProposalSummary(Proposal proposal, List<String> summary) {
        summary.add(" ");
        summary.add("Summary of observations:");
        summary.add(" ");

        // The total, like each observation below, is divided by 1000 and shown in ks, e.g. 2500 is
        // shown as 2.5 ks.
        summary.add("Total Observation Duration: " + getTotalIntegrationTime(proposal, 0)/1000. + " ks");

        summary.add("Total Number of Observations:  "
                    + proposal.getObservationCount());

        Observation[] obsList = proposal.getObservationsArray();

        for (int i = 0; i < obsList.length; i++) {
            summary.add("Observation #" + (i + 1) + " : ");
            // The value is widened to double before the division, so 1500 becomes 1.5 instead of
            // being truncated to 1.
            double duration = obsList[i].getReqDuration()[0];
            duration = duration/1000.;
            summary.add("   Observation Duration:  " + duration + " ks");
            Source s = obsList[i].getSource();
            createSourceSummary(s, summary);
            summary.add("   Observation Type:        " +
                        obsList[i].getObsType().getGuiText());
            summary.add("   Dither Pattern:               " +
                        obsList[i].getDitherPattern().getGuiText());
        }

        // The data-rights block appears only when there is at least one data right, while the
        // closing warning is added either way.
        if(proposal.getDatarights().size() > 0) {
            summary.add(" ");
            summary.add("Summary of data rights:");
            summary.add(" ");

            for(Dataright dr : proposal.getDatarights()) {
                createSourceSummary(dr.getSource(), summary);
            }
        }

        summary.add(" ");
        summary.add("Warning: Only the above observations and data rights " +
                    "will be considered for approval.");
    }

    void createSourceSummary(Source s, List<String> summary) {
        Position position = s.getPosition();

        summary.add("   Target Name:                 " + s.getName());

        if (position != null) {
            // An empty RA string gives the RA/Dec label with no coordinates. A null position gives
            // no RA/Dec line at all, only the target name.
            if(position.getRaHrsStr().length() == 0) {
                summary.add("   RA/Dec (J2000):");
            } else {
                summary.add("   RA/Dec (J2000):           " +
                            position.getRaHrs() + "h " +
                            position.getRaMins() + "m " +
                            position.getRaSecs() +
                            "s  / " +
                            position.getDecDegsStr() + "d " +
                            position.getDecMins() + "m " +
                            position.getDecSecs() + "s");
            }
        }
    }

    void createSubscriptionSummary(Proposal proposal, List<String> summary) {

        // This check repeats the one in createSummary. If this package-private method is called
        // for a non-subscription proposal, the checklist is skipped but the sources are still
        // listed.
        if (proposal.isSubscription()) {
            // add the checklist line by line
            StringTokenizer tokenizer =
                    new StringTokenizer(subscriptionChecklistText, "\n");
            // StringTokenizer skips empty tokens, so blank lines in the checklist text are not
            // added. When the property is missing, the single line [undefined] is added.
            while (tokenizer.hasMoreTokens())
                summary.add(tokenizer.nextToken());
        }

        summary.add(" ");
        summary.add("Summary of sources:");
        summary.add(" ");
        for(Dataright dr : proposal.getDatarights()) {
            createSourceSummary(dr.getSource(), summary);
        }

        summary.add(" ");
        summary.add("Warning: Only the above sources will be considered for approval.");
    }
}
