/*
 * Dispatches incoming remote calls to a ProposalReceiverImp. dispatch first settles which
 * operation is meant, then reads its arguments from the call's input stream, releases the stream,
 * calls the matching receive method and opens the result stream to mark a normal void return.
 * Operation numbers and method hashes must agree with those the stub sends.
 */
package nl.galsara.estec.isoc.pgt.interfaces.external;

// RMI skeleton dispatching remote calls to ProposalReceiverImp.

public final class ProposalReceiverImp_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * The array index is the operation number, so this order must stay the same as the stub's
     * operations array.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void receive(java.lang.String, byte[])"),
	new java.rmi.server.Operation("void receive(nl.galsara.estec.isoc.pgt.proposals.Proposal)")
    };
    
    private static final long interfaceHash = -5922289132283370362L;
    
    public java.rmi.server.Operation[] getOperations() {
	return (java.rmi.server.Operation[]) operations.clone();
    }
    
    public void dispatch(java.rmi.Remote remote, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
        // A negative opnum means the caller identified the method by hash; these two values are
        // the ones the stub passes to ref.invoke for receive(String, byte[]) and
        // receive(Proposal).
        if (opnum < 0) {
            if (hash == 2784409203264429853L) {
                opnum = 0;
            } else if (hash == -7077396810828103695L) {
                opnum = 1;
            } else {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            // A caller that sent an index is accepted only if it was built against the same
            // interface hash.
            if (hash != interfaceHash)
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }
	
	nl.galsara.estec.isoc.pgt.interfaces.external.ProposalReceiverImp server = (nl.galsara.estec.isoc.pgt.interfaces.external.ProposalReceiverImp) remote;
	switch (opnum) {
	case 0:
	    {
		
		String $param_String_1;
		byte[] $param_arrayOf_byte_2;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    $param_arrayOf_byte_2 = (byte[]) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // Released in finally, whether unmarshalling succeeded or failed, and always before
		    // the server method runs.
		    call.releaseInputStream();
		}
		server.receive($param_String_1, $param_arrayOf_byte_2);
		try {
		    // Exceptions from receive leave dispatch before this point, so reaching it means a
		    // normal return, signalled with true and no value written.
		    call.getResultStream(true);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	case 1:
	    {
		
		nl.galsara.estec.isoc.pgt.proposals.Proposal $param_Proposal_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_Proposal_1 = (nl.galsara.estec.isoc.pgt.proposals.Proposal) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.receive($param_Proposal_1);
		try {
		    call.getResultStream(true);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
