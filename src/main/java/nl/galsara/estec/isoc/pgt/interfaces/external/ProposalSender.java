package nl.galsara.estec.isoc.pgt.interfaces.external;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.registry.LocateRegistry;

import nl.galsara.estec.isoc.pgt.interfaces.gui.widgets.ComponentFactory;
import nl.galsara.estec.isoc.pgt.proposals.Proposal;
import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;
import nl.galsara.estec.isoc.pgt.utils.xmlUtils.XMLGenerator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client side of the RMI {@link ProposalReceiver} (PRV). It looks the service named by the
 * PRVService setting up in the registry on the host Server, at each of the comma-separated Ports
 * in turn, hands it the proposal as XML with the justification inlined (the form the loader reads
 * first) and tells the user the outcome.
 */
public final class ProposalSender {

  private static final Log log = LogFactory.getLog(ProposalSender.class);

  private static final String TITLE = "Submit Proposal";

  private static ProposalSender instance;

  public static synchronized ProposalSender getProposalSender() {
    if (instance == null) {
      instance = new ProposalSender();
    }
    return instance;
  }

  /** Sends the proposal and shows the outcome over parent; true when the receiver took it. */
  public boolean send(Proposal proposal, Component parent) {
    byte[] xml;
    try {
      File file = File.createTempFile("proposal-", ".xml");
      XMLGenerator.saveXMLtoFile(proposal, file, true);
      xml = Files.readAllBytes(file.toPath());
      file.delete();
    } catch (IOException e) {
      log.error("Writing the proposal as XML failed", e);
      ComponentFactory.showErrorMessageDialog(parent,
          "The proposal could not be sent:\n" + e.getMessage(), TITLE);
      return false;
    }
    String host = PropertyKeys.getStringProperty(PropertyKeys.server);
    String service = PropertyKeys.getStringProperty(PropertyKeys.PRV_SERVICE);
    String problem = "no port in the setting " + PropertyKeys.ports;
    for (String port : PropertyKeys.getStringProperty(PropertyKeys.ports).split(",")) {
      ProposalReceiver receiver;
      try {
        receiver = (ProposalReceiver) LocateRegistry.getRegistry(host, Integer.parseInt(port.trim()))
            .lookup(service);
      } catch (RemoteException | NotBoundException | NumberFormatException e) {
        // the proposal has not left the PGT: the next port may do
        log.warn("No " + service + " at " + host + ":" + port, e);
        problem = e.toString();
        continue;
      }
      try {
        receiver.receive(proposal.getIdentifier(), xml);
        log.info("Proposal sent to " + service + " at " + host + ":" + port);
        ComponentFactory.showInformationMessageDialog(parent,
            "Your proposal has been sent to ISOC.", TITLE);
        return true;
      } catch (RemoteException e) {
        // the receiver's own exception arrives wrapped; its message is meant for the user
        log.error("Sending the proposal failed", e);
        Throwable shown = e instanceof ServerException && e.detail != null ? e.detail : e;
        ComponentFactory.showErrorMessageDialog(parent,
            "The proposal could not be sent:\n" + shown.getMessage(), TITLE);
        return false;
      }
    }
    ComponentFactory.showErrorMessageDialog(parent, "The proposal could not be sent: the receiver "
        + service + " on " + host + " cannot be reached:\n" + problem
        + "\nPlease save your proposal and try again later.", TITLE);
    return false;
  }
}
