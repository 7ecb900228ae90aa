/*
 * Client-side proxy for a remote FASTTA. Each method opens a call through the inherited RemoteRef
 * with its own operation index: configureQueryDialog uses 0, contactUser 1 and setInformationSpace
 * 2. It sends the shared interface hash, serializes its one argument, invokes the call and then
 * releases it with done. Indexes and hash must stay identical to FASTTA_Skel, or the server
 * rejects or misroutes the call.
 */
package DE.zenlara.followme.pilotapplication;

import DE.zenlara.followme.pilotapplication.utilities.ISpace;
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

public final class FASTTA_Stub extends RemoteStub implements FASTTAIface, Remote {
   private static final long interfaceHash = 5282187538871447263L;
   private static final Operation[] operations;

   static {
      operations = new Operation[]{new Operation("void configureQueryDialog(java.lang.String)"), new Operation("void contactUser(DE.zenlara.followme.useraccess.Connection)"), new Operation("void setInformationSpace(DE.zenlara.followme.pilotapplication.utilities.ISpace)")};
   }

   /**
    * Leaves the inherited ref unset; RMI restores it when a serialized stub is read back.
    */
   public FASTTA_Stub() {
   }

   /**
    * Every method reads this RemoteRef back through this.ref.
    */
   public FASTTA_Stub(RemoteRef ref) {
      super(ref);
   }

   public void configureQueryDialog(String query)  throws RemoteException {
      RemoteRef remoteRef = this.ref;
      // Index 0 in operations, matched by case 0 in FASTTA_Skel.
      RemoteCall call = remoteRef.newCall(this, operations, 0, 5282187538871447263L);

      try {
         ObjectOutput out = call.getOutputStream();
         // An IOException while writing, for example a NotSerializableException, becomes
         // MarshalException, and invoke is never reached.
         out.writeObject(query);
      } catch (IOException e) {
         throw new MarshalException("Error marshaling arguments", e);
      }

      try {
         // RemoteException passes through unchanged; any other exception from the remote side is
         // wrapped in UnexpectedException because the method declares only RemoteException.
         remoteRef.invoke(call);
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("Unexpected exception", e);
      }

      // Reached only after invoke returned normally; it frees the finished call.
      remoteRef.done(call);
   }

   public void contactUser(Connection connection)  throws RemoteException {
      RemoteRef remoteRef = this.ref;
      // Index 1 routes to case 1 of FASTTA_Skel.
      RemoteCall call = remoteRef.newCall(this, operations, 1, 5282187538871447263L);

      try {
         ObjectOutput out = call.getOutputStream();
         out.writeObject(connection);
      } catch (IOException e) {
         throw new MarshalException("Error marshaling arguments", e);
      }

      try {
         remoteRef.invoke(call);
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("Unexpected exception", e);
      }

      remoteRef.done(call);
   }

   public void setInformationSpace(ISpace space) throws RemoteException {
      RemoteRef remoteRef = this.ref;
      // Index 2; the argument is written as an ISpace, which FASTTA_Skel casts back to ISpace.
      RemoteCall call = remoteRef.newCall(this, operations, 2, 5282187538871447263L);

      try {
         ObjectOutput out = call.getOutputStream();
         out.writeObject(space);
      } catch (IOException e) {
         throw new MarshalException("Error marshaling arguments", e);
      }

      try {
         remoteRef.invoke(call);
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("Unexpected exception", e);
      }

      remoteRef.done(call);
   }

}
