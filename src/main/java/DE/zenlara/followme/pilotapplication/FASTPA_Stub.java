/*
 * Client-side proxy for a remote FASTPA. contactUser serializes the Connection and sends it as
 * operation 0 with the shared interface hash through the inherited RemoteRef, then waits for the
 * void reply. The index and hash must stay identical to FASTPA_Skel's, or the server rejects the
 * call.
 */
package DE.zenlara.followme.pilotapplication;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.useraccess.Connection;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class FASTPA_Stub extends RemoteStub implements AgentIface, Remote {
   private static final long interfaceHash = -2555169885414975473L;
   private static final Operation[] operations;

   static {
      operations = new Operation[]{new Operation("void contactUser(DE.zenlara.followme.useraccess.Connection)")};
   }

   /**
    * Leaves the inherited ref unset; RMI restores it when a serialized stub is read back.
    */
   public FASTPA_Stub() {
   }

   public FASTPA_Stub(RemoteRef ref) {
      super(ref);
   }

   public void contactUser(Connection connection) throws RemoteException {
      RemoteRef remoteRef = this.ref;
      // Operation 0 and this hash select contactUser in FASTPA_Skel.dispatch.
      RemoteCall call = remoteRef.newCall(this, operations, 0, -2555169885414975473L);

      try {
         ObjectOutput out = call.getOutputStream();
         out.writeObject(connection);
      } catch (IOException e) {
         throw new MarshalException("Error marshaling arguments", e);
      }

      // RemoteException passes through unchanged; any other exception is wrapped in
      // UnexpectedException because contactUser declares only RemoteException.
      try {
         remoteRef.invoke(call);
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("Unexpected exception", e);
      }

      // Reached only when invoke returned normally; it releases the finished call.
      remoteRef.done(call);
   }
}
