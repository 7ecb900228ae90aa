/*
 * Server-side dispatcher for remote calls to a FASTTA object. dispatch checks the caller's
 * interface hash and then uses opnum to pick one of three operations: 0 is configureQueryDialog, 1
 * is contactUser and 2 is setInformationSpace. It reads that operation's single argument, releases
 * the input stream, calls the server and acknowledges a normal void return. The indexes and hash
 * must match FASTTA_Stub, which sends the same numbers.
 */
package DE.zenlara.followme.pilotapplication;

import DE.zenlara.followme.pilotapplication.utilities.ISpace;
import DE.zenlara.followme.useraccess.Connection;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class FASTTA_Skel implements Skeleton {
    private static final Operation[] operations;
    private static final long interfaceHash = 5282187538871447263L;

    static {
        // Index order must match both the switch cases in dispatch and the indexes FASTTA_Stub
        // passes to newCall.
        operations = new Operation[]{
                new Operation("void configureQueryDialog(java.lang.String)"),
                new Operation("void contactUser(DE.zenlara.followme.useraccess.Connection)"),
                new Operation("void setInformationSpace(DE.zenlara.followme.pilotapplication.utilities.ISpace)")};
    }

    public Operation[] getOperations() {
        return operations;
    }

    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash)
            throws RemoteException, Exception {
        // A mismatched hash is rejected before any argument is read, so no server method runs.
        if (hash != 5282187538871447263L) {
            throw new SkeletonMismatchException("Hash mismatch");
        } else {
            // The cast assumes this skeleton serves a FASTTA instance; any other target throws
            // ClassCastException.
            FASTTA server = (FASTTA) remote;
            ISpace space;
            Connection connection;
            String query;
            switch (opnum) {
                case 0:
                    try {
                        // Only IOException is wrapped; a ClassNotFoundException from readObject or
                        // a failed String cast leaves dispatch unchanged.
                        query = (String) call.getInputStream().readObject();
                    } catch (IOException e) {
                        throw new UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        // Runs on success and failure alike, so the argument stream is released
                        // before the server method runs.
                        call.releaseInputStream();
                    }

                    server.configureQueryDialog(query);

                    try {
                        // true marks a normal return; these operations are void, so nothing is
                        // written after it.
                        call.getResultStream(true);
                    } catch (IOException e) {
                        throw new MarshalException(
                                "Error marshaling return", e);
                    }
                    return;

                case 1:
                    try {
                        connection = (Connection) call.getInputStream().readObject();
                    } catch (IOException e) {
                        throw new UnmarshalException("Error unmarshaling arguments", e);
                    } finally {
                        call.releaseInputStream();
                    }

                    server.contactUser(connection);

                    try {
                        call.getResultStream(true);
                    } catch (IOException e) {
                        throw new MarshalException(
                                "Error marshaling return", e);
                    }
                    return;

                case 2:
                    try {
                        // The argument is cast to ISpace, the type FASTTA_Stub writes for
                        // operation 2.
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
                    // Any opnum outside 0 to 2, for example 3, ends here.
                    throw new RemoteException("Method number out of range");
            }
        }
    }
}
