package nl.galsara.estec.isoc.pgt.interfaces.external;

import java.rmi.registry.Registry;

import nl.galsara.estec.isoc.pgt.utils.PropertyKeys;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts the proposal receiver (PRV): a {@link ProposalReceiverImp} bound under the PGT's
 * PRVService name in the RMI registry on the first of the PGT's Ports (settings read as the PGT
 * reads them). The receiver's own settings come from /prv.properties.
 */
public class PRV {

  private static final Log log = LogFactory.getLog(PRV.class);

  public static void main(String[] args) throws Exception {
    int port = Integer.parseInt(PropertyKeys.getStringProperty(PropertyKeys.ports).split(",")[0].trim());
    String name = PropertyKeys.getStringProperty(PropertyKeys.PRV_SERVICE);
    Registry registry = RMIUtils.getRegistry(port);
    registry.rebind(name, new ProposalReceiverImp(port));
    log.info(name + " bound in the RMI registry on port " + port);
  }
}
