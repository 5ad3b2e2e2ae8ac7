package nl.galsara.estec.isoc.pgt.interfaces.external;

import java.rmi.Remote;
import java.rmi.RemoteException;

import nl.galsara.estec.isoc.pgt.proposals.Proposal;

/**
 * This remote interface defines the methods which can be called over the Java
 * RMI communication layer. The sender can either use an object which represents
 * a proposal or send a byte stream. How this stream is interpreted depends on
 * the sender and the receiver.
 */
public interface ProposalReceiver extends Remote {

	/**
	 * Receives a proposal from a sender.
	 */
	public void receive(Proposal proposal) throws RemoteException;

	/**
	 * Receives a proposal from a sender as a byte array together with its
	 * proposal ID.
	 */
	public void receive(String proposalID, byte[] proposalAsBytes) throws RemoteException;
}
