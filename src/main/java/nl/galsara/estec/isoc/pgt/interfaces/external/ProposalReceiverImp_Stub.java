/*
 * Client-side proxy for a remote ProposalReceiver: each receive call forwards its arguments
 * through the RemoteRef. The static initializer probes once whether RemoteRef offers
 * invoke(Remote, Method, Object[], long). If it does, calls pass a reflected Method and a
 * per-method hash. Otherwise they take the older newCall path, which writes each argument by hand
 * and sends an operation index with the interface hash.
 */
package nl.galsara.estec.isoc.pgt.interfaces.external;

import nl.galsara.estec.isoc.pgt.proposals.Proposal;

// RMI stub forwarding ProposalReceiver calls to the remote ProposalReceiverImp.

public final class ProposalReceiverImp_Stub
    extends java.rmi.server.RemoteStub
    implements nl.galsara.estec.isoc.pgt.interfaces.external.ProposalReceiver, java.rmi.Remote
{
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void receive(java.lang.String, byte[])"),
	new java.rmi.server.Operation("void receive(nl.galsara.estec.isoc.pgt.proposals.Proposal)")
    };
    
    private static final long interfaceHash = -5922289132283370362L;
    
    private static final long serialVersionUID = 2;
    
    /**
     * Set once at class load. When the probe fails it stays false and the two Method fields stay
     * null, which does no harm because they are read only on the new path.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_receive_0;
    private static java.lang.reflect.Method $method_receive_1;
    
    static {
	try {
	    // Use the method based invoke only if the RemoteRef supports it
	    java.rmi.server.RemoteRef.class.getMethod("invoke", new Class[] {java.rmi.Remote.class, java.lang.reflect.Method.class, java.lang.Object[].class, long.class });
	    useNewInvoke = true;
	    $method_receive_0 = ProposalReceiver.class.getMethod("receive", new Class[] {java.lang.String.class, byte[].class });
	    $method_receive_1 = ProposalReceiver.class.getMethod("receive", new Class[] {Proposal.class });
	}
	catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }
    
    /** Constructor for serialization */
    public ProposalReceiverImp_Stub() 
    { 
	super(); 
    }
    
    /** Constructor for normal use */
    public ProposalReceiverImp_Stub(java.rmi.server.RemoteRef ref) 
    { 
	super(ref); 
    }
    
    public void receive(java.lang.String $param_String_1, byte[] $param_arrayOf_byte_2)
	throws java.rmi.RemoteException
    { 
	try {
	    if (useNewInvoke) {
		// The hash lets the skeleton pick the method through its negative-opnum branch.
		ref.invoke(this, $method_receive_0, new java.lang.Object[] {$param_String_1, $param_arrayOf_byte_2}, 2784409203264429853L);
	    } else {
		// Index 0 selects receive(String, byte[]) in operations; the arguments are written in the
		// order the skeleton's case 0 reads them.
		java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 0, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_String_1);
		    out.writeObject($param_arrayOf_byte_2);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		
		ref.invoke(call);
		// done lets the reference clean up or reuse the connection; it is skipped if invoke
		// throws.
		ref.done(call);
		
	    }
	} catch (RuntimeException e) {
	    // RuntimeException and RemoteException pass through unchanged; any other checked exception
	    // is wrapped, since receive declares only RemoteException.
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public void receive(nl.galsara.estec.isoc.pgt.proposals.Proposal $param_Proposal_1)
	throws java.rmi.RemoteException
    { 
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_receive_1, new java.lang.Object[] {$param_Proposal_1}, -7077396810828103695L);
	    } else {
		// Index 1 matches the skeleton's case 1, which reads the single Proposal argument.
		java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 1, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_Proposal_1);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		
		ref.invoke(call);
		ref.done(call);
		
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
