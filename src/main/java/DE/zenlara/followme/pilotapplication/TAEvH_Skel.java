/*
 * Server-side dispatcher for remote calls to a TAEvH handler. dispatch checks the interface hash
 * and then maps opnum to one of four operations: 0 is request, 1 setAgent, 2 setConnection and 3
 * setInformationSpace. It reads that operation's arguments from the call, releases the input
 * stream, invokes the handler and acknowledges a normal void return. Operation indexes and hash
 * must match TAEvH_Stub, which writes the arguments in the same order these cases read them.
 */
package DE.zenlara.followme.pilotapplication;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.pilotapplication.utilities.ISpace;
import DE.zenlara.followme.tempStuff.FMProperties;
import DE.zenlara.followme.useraccess.Connection;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class TAEvH_Skel implements Skeleton {
    private static final Operation[] operations;
    private static final long interfaceHash = 4306691009534623998L;

    static {
        // The order here must match the switch cases in dispatch and the indexes TAEvH_Stub passes
        // to newCall.
        operations = new Operation[]{
                new Operation("void request(java.lang.String, DE.zenlara.followme.tempStuff.FMProperties)"),
                new Operation("void setAgent(DE.zenlara.followme.agentstuff.AgentIface)"),
                new Operation("void setConnection(DE.zenlara.followme.useraccess.Connection)"),
                new Operation("void setInformationSpace(DE.zenlara.followme.pilotapplication.utilities.ISpace)")};
    }

    public Operation[] getOperations() {
        return operations;
    }

    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash)
            throws RemoteException, Exception {
        // A hash other than this value, as from a stub built for a different interface, is
        // rejected before any argument is read.
        if (hash != 4306691009534623998L) {
            throw new SkeletonMismatchException("Hash mismatch");
        } else {
            // Throws ClassCastException if this skeleton is asked to serve an object that is not a
            // TAEvH.
            TAEvH server = (TAEvH) remote;
            ISpace space;
            AgentIface agent;
            switch (opnum) {
                case 0:
                    // Declared inside the case, since only operation 0 reads two arguments.
                    FMProperties properties;
                    String request;
                    try {
                        ObjectInput in = call.getInputStream();
                        // Reads must follow the stub's write order: the request string first, then
                        // the properties. If the order were swapped, the String cast would fail.
                        request = (String) in.readObject();
                        properties = (FMProperties) in.readObject();
                    } catch (IOException e) {
                        throw new UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        // Runs on success and failure alike, so the stream is released before the
                        // handler runs. A ClassNotFoundException from readObject is not wrapped
                        // and leaves dispatch unchanged.
                        call.releaseInputStream();
                    }

                    // Any exception the handler throws here propagates out of dispatch, and the
                    // result stream below is then never opened.
                    server.request(request, properties);

                    try {
                        // true marks a normal return; all four operations are void, so nothing
                        // follows it.
                        call.getResultStream(true);
                    } catch (IOException e) {
                        throw new MarshalException(
                                "Error marshaling return", e);
                    }
                    return;

                case 1:
                    try {
                        // Cast to AgentIface, the declared parameter type of setAgent.
                        agent = (AgentIface) call.getInputStream().readObject();
                    } catch (IOException e) {
                        throw new UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        call.releaseInputStream();
                    }

                    server.setAgent(agent);

                    try {
                        call.getResultStream(true);
                    } catch (IOException e) {
                        throw new MarshalException(
                                "Error marshaling return", e);
                    }
                    return;

                case 2:
                    Connection connection;
                    try {
                        connection = (Connection) call.getInputStream().readObject();
                    } catch (IOException e) {
                        throw new UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        // Released even when reading the Connection fails, as in the other cases.
                        call.releaseInputStream();
                    }

                    server.setConnection(connection);

                    try {
                        call.getResultStream(true);
                    } catch (IOException e) {
                        throw new MarshalException(
                                "Error marshaling return", e);
                    }
                    return;
                case 3:
                    try {
                        // Cast to ISpace, the type TAEvH_Stub writes for operation 3.
                        space = (ISpace) call.getInputStream().readObject();
                    } catch (IOException e) {
                        throw new UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        call.releaseInputStream();
                    }

                    server.setInformationSpace(space);

                    try {
                        call.getResultStream(true);
                    } catch (IOException e) {
                        throw new MarshalException(
                                "Error marshaling return", e);
                    }
                    return;
                default:
                    // Any opnum outside 0 to 3 ends here.
                    throw new RemoteException("Method number out of range");
            }
        }
    }
}
