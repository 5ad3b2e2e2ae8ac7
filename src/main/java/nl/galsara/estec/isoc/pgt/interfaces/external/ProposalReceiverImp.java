package nl.galsara.estec.isoc.pgt.interfaces.external;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.DecimalFormat;
import java.util.Properties;

import nl.galsara.estec.isoc.pgt.proposals.Proposal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PRV = Proposal Receiver
 */
public class ProposalReceiverImp extends UnicastRemoteObject implements ProposalReceiver {
    private int currentId;
    private String base;
    private final static String FILES = "/files/";
    private final static String MSG = "/msg/";
    private String idFile;
    private final static String PULL = "pull";
    private int port;
    private int maxArraySize = 10000000;
    private static final DecimalFormat decFormat = new DecimalFormat("0000");
    
    private final static Log log = LogFactory.getLog(ProposalReceiverImp.class.getName());
    
    /**
     * Initiate the receiving of a proposal file.
     * @param proposal the proposal emulation object to be received.
     * @throws RemoteException in case of wrong PRV version
     */
    @Override
    public synchronized void receive(Proposal proposal) throws RemoteException {

        try {
            log.info("Received Proposal from " + proposal.getTitlePI() + " "
                    + proposal.getFirstNamesPI() + " " + proposal.getSurnamePI());
            receive(new ProposalWriter(proposal));
        } catch (Exception e) {
            if (e.getMessage().contains("InvalidClassException")) {
                String text = "About to throw a nex Remote Exception for: " + e.getMessage();
                log.error(text, e);
                throw new RemoteException("You are using an earlier version of PGT.\nPlease download the current version at http://downloads.example and re-try.");
            } else {
                log.error(e.getMessage(), e);
                // note that exit() doesn't throw an exception...
                exit();
            }
        }
    }
    
    /**
     * Initiate the reception of a justification file
     * @param origin description of the incoming data, used for logging
     * @param justData the proposal data as a byte array
     * @throws RemoteException if there is a problem
     */
    @Override
    public synchronized void receive(String origin, byte[] justData) throws RemoteException {
        if ((origin != null) && (origin.length() > 80)) {
            origin = origin.substring(0, 80) + "...";
        }
        log.info("Receiving data: " + origin);
        if (justData == null) {
            throw new RemoteException("Data missing");
        }
        if (justData.length > maxArraySize) {
            throw new RemoteException("Data too long (" + justData.length + ") - Check justification file size");
        }
        
        receive(new ByteArrayWriter(justData));
    }
    
    private synchronized void receive(DataWriter datawriter) throws RemoteException {
        File file = null;
        String filename;
        
        log.info("Writing received proposal data");
        
        try {
            /** Store the proposal file with the new id */
            filename = "proposal." + port +
                    "." + 20 + decFormat.format(currentId);
            file = new File(base + FILES + filename);
            try {
                datawriter.writeData(file);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
                datawriter.doEmergencySave();
                // note that exit() doesn't throw an exception...
                exit();
            }
            
            currentId = currentId + 1;
            writeCurrentId();
            
            log.info("Proposal stored as " + file.getAbsolutePath());
            
            /** Create an empty message file with the same name */
            file = new File(base + MSG + filename);
            file.createNewFile();
            
        } catch(FileNotFoundException e) {
            log.error("Couldn't find file " + idFile);
            // note that exit() doesn't throw an exception...
            exit();
        } catch(NumberFormatException e) {
            log.error("Couldn't parse number in " + idFile);
            // note that exit() doesn't throw an exception...
            exit();
        } catch(IOException e) {
            log.error("IOException on file: " + file.getAbsolutePath() + "\n" + e.getMessage(), e);
            // note that exit() doesn't throw an exception...
            exit();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            exit();
        }
    }
    
    /**
     * Constructor of this class
     * @param port the port the proposals are received on
     * @throws RemoteException - communication error or missing properties file.
     */
    public ProposalReceiverImp(int port) throws RemoteException {
        try {
            this.port = port;
            Properties props = new Properties();
            try {
                String fileName = "/prv.properties";
                InputStream propsStream = getClass().getResourceAsStream(fileName);
                if (propsStream == null) {
                    log.debug("Class path:");
                    log.debug(System.getProperty("java.class.path"));
                    log.debug("The file should be in a directory on the class path. If it is, check the prv.policy file that you have access.");
                    throw new IOException("Can't find resource with name: " + fileName);
                }
                props.load(propsStream);
            } catch (IOException e) {
                log.error("Unable to load properties file: " + e.getMessage());
                throw new RemoteException("Unable to load properties file: " + e.getMessage());
            }

            String value = props.getProperty("PrvMaxArraySize");
            if (value != null) {
                try {
                    maxArraySize = Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    log.error("Could not parse number in PrvMaxArraySize");
                    // note that exit() doesn't throw an exception...
                    exit();
                }
            }
            
            log.info("Accepting incoming proposals upto " + maxArraySize + " bytes in size");
            
            base = props.getProperty("ProposalDirectory");
            if (base == null) {
                log.error("ProposalDirectory not defined in properties file");
                log.info("Class path: " + System.getProperty("java.class.path"));
                // note that exit() doesn't throw an exception...
                exit();
            }
            
            File file = new File(base + FILES);
            if (!file.exists()) {
                log.error(file.getAbsolutePath() + " does not exist");
                // note that exit() doesn't throw an exception...
                exit();
            }
            
            file = new File(base + MSG);
            
            if (!file.exists()) {
                log.error(file.getAbsolutePath() + " does not exist");
                // note that exit() doesn't throw an exception...
                exit();
            }
            
            idFile = props.getProperty("PrvCounterFile");
            
            if (idFile == null) {
                log.error("PrvCounterFile not defined in property file");
                // note that exit() doesn't throw an exception...
                exit();
            }
            
            try {
                currentId = readCurrentId();
            } catch(FileNotFoundException e) {
                log.error("Couldn't find file " + idFile);
                // note that exit() doesn't throw an exception...
                exit();
            } catch(NumberFormatException e) {
                log.error("Couldn't parse number in " + idFile);
                // note that exit() doesn't throw an exception...
                exit();
            } catch(IOException e) {
                log.error(e.getMessage(),  e);
                // note that exit() doesn't throw an exception...
                exit();
            }
            
            file = new File(idFile);
            try {
                if (!file.canWrite()) {
                    log.error(idFile + " not writable in filesystem");
                    // note that exit() doesn't throw an exception...
                    exit();
                }
            } catch(SecurityException e) {
                log.error("Write permission denied to " + idFile + " (see policy file)");
                exit();
            }
        } catch (Exception e) {
            if (e.getMessage().indexOf("InvalidClassException") != -1) {
                String text = "About to throw a new RemoteException beacause an InvalidCast: " + e.getMessage();
                log.error(text);
                throw new RemoteException("You are using an earlier version of PGT.\nPlease download the current version at http://downloads.example and re-try.");
            } else if (e.getMessage().indexOf("unmarshaling") != -1) {
                String text = "About to throw a new RemoteException beacause an Unmarshalling error: " + e.getMessage();
                log.error(text);
                throw new RemoteException("You are using an earlier version of PGT.\nPlease download the current version at http://downloads.example and re-try.");
            } else {
                log.error(e.getMessage());
                // note that exit() doesn't throw an exception...
                exit();
            }
        }
    }

    private synchronized int readCurrentId() throws IOException,
    NumberFormatException {
        int id = -1;
        
        File file = new File(idFile);

        if (file.exists()) {
            BufferedReader in = new BufferedReader(new FileReader(file));
            String tmp = in.readLine();
            in.close();
            id = Integer.parseInt(tmp);
        } else {
            throw new FileNotFoundException(idFile);
        }
        
        return id;
    }

    private synchronized void writeCurrentId() throws IOException {
        File file = new File(idFile);

        if (file.exists()) {
            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            String tmp = Integer.toString(currentId);
            out.write(tmp, 0, tmp.length());
            out.flush();
            out.close();
        } else {
            throw new FileNotFoundException(idFile);
        }
    }
    
    
    
    /** Abstract class for writing incoming data */
    abstract static class DataWriter {
        
        /**
         * Implementations of this method will write the actual data.
         * @param destination the file to create and write to
         */
        abstract void writeData(File destination) throws IOException;
        
        /**
         * Implementations of this method must write all data to something like
         * a temporary file. Called when writing the data failed.
         */
        abstract void doEmergencySave();
    }
    
    
    public static class ByteArrayWriter extends DataWriter {
        byte[] data;
        
        public ByteArrayWriter(byte[] data) {
            this.data = data;
        }
        
        /**
         * Write the input data to a file
         */
        @Override
        void writeData(File destination) throws IOException {
            FileOutputStream fos = new FileOutputStream(destination);
            fos.write(data);
            fos.close();
        }
        
        @Override
        void doEmergencySave() {
            try {
                File file = File.createTempFile("proposal_saved_by_PRV-", ".xml");
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
                log.info("Proposal data saved to " + file.getAbsolutePath());
            } catch (Exception m) {
                log.error("Emergency data save failed ", m);
            }
        }
    }
    
    
    public class ProposalWriter extends DataWriter {
        Proposal data;
        
        public ProposalWriter(Proposal proposal) {
            this.data = proposal;
        }

        /**
         * Write the input data to a file
         */
        @Override
        void writeData(File destination) throws IOException {
            data.writeToFile(destination);
        }
        
        
        @Override
        void doEmergencySave() {
            try {
                File file = File.createTempFile("proposal_saved_by_PRV-", "", new File(base));
                data.writeToFile(file);
                log.info("Proposal saved to " + file.getAbsolutePath());
            } catch (Exception m) {
                log.error("Emergency Proposal save failed ", m);
            }
        }
    }
    
    private void exit() {
        log.info("Stopped");
        System.exit(1);
    }
}
