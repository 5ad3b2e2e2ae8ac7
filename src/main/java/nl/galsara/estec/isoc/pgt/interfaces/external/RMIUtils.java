/*
 * Returns an RMI registry on the given local port, reusing one that already answers there and
 * creating one only when that probe fails.
 */
package nl.galsara.estec.isoc.pgt.interfaces.external;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RMIUtils {
    private static Log log = LogFactory.getLog(RMIUtils.class.getName());
    
    public static Registry getRegistry(int port) throws RemoteException {
        Registry registry = null;
        try {
            /** First see if we already have an rmi registry here */
            registry = LocateRegistry.getRegistry(port);
            // LocateRegistry.getRegistry does not contact anything, so list() is the call that
            // throws when no registry is running.
            registry.list();
            log.info("Existing RMI registry found on local host port " + port); 
        } catch (Exception e) {
            /** If not, try to create one */
            log.info("No RMI registry yet on port " + port + ", create one.");
            // A failure here propagates to the caller as a RemoteException.
            registry = LocateRegistry.createRegistry(port);
            log.info("Created RMI registry on local host port " + port); 
        }
        
        return registry;
    }
}
