/*
 * Serves continuation proposals for multi-year proposals from XML resources on the classpath. A
 * fixed map from proposal number to resource name, filled in the constructor, answers whether a
 * continuation exists. getContinuationForMultiYearProposal resolves the mapped name relative to
 * this class and parses it with XMLLoader into a Proposal.
 */
package esa.isoc.pgt.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLLoader;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLLoaderMessageHandler;

public class ClasspathXMLContinuationsDataSource implements ContinuationsDataSource
{
   /**
    * Keys are proposal numbers and values are resource names, resolved relative to this class's
    * package by Class.getResource.
    */
   private final Map<String,String> proposalResources = new HashMap<String,String>();

   public ClasspathXMLContinuationsDataSource(){
      proposalResources.put("1920008","ProposerA_1920008.xml");
      proposalResources.put("1920011","ProposerB_1920011.xml");
      proposalResources.put("1920018","ProposerC_1920018.xml");
   }

   public boolean canContinueMultiYearProposal( String proposalnumber )
   {
      return proposalResources.containsKey(proposalnumber);
   }

   public Proposal getContinuationForMultiYearProposal( String proposalnumber )
   {
      String resource = proposalResources.get(proposalnumber);
      if( resource == null ){
         throw new IllegalArgumentException( "No resource for " + proposalnumber );
      }

      XMLLoader xmlLoader = new XMLLoader( new XMLLoaderMessageHandler(){
         public void handleInformationMessage( String message )
         {
         }

         // Turns any loader error into an unchecked exception, so a parse error ends the call
         // instead of returning a partial Proposal; information messages are dropped.
         public void handleErrorMessage( String message )
         {
            throw new RuntimeException( message );
         }
      } );

      try
      {
         return xmlLoader.loadXMLToProposal( ClasspathXMLContinuationsDataSource.class.getResource( resource )
               .toString() );
      }
      catch( IOException e )
      {
         // An IOException is only printed, and the method then returns null, so callers must
         // handle a null result as well as exceptions.
         e.printStackTrace();
      }
      return null;
   }

   public boolean haveContinuations()
   {
      return( proposalResources != null && proposalResources.size() > 0 );
   }


}
