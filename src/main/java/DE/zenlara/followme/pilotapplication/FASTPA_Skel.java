/*
 * Server-side dispatcher for remote calls to a FASTPA object. RMI hands each incoming call to
 * dispatch, which checks the interface hash, reads the single Connection argument, invokes
 * contactUser on the target and acknowledges a normal void return. Its hash and operation index
 * must match FASTPA_Stub exactly, since the stub sends an operation number and hash with every
 * call.
 */
package DE.zenlara.followme.pilotapplication;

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

public final class FASTPA_Skel implements Skeleton {
   /**
    * Holds a single entry, and dispatch accepts only opnum 0.
    */
   private static final Operation[] operations;
   private static final long interfaceHash = -2555169885414975473L;

   static {
      operations = new Operation[]{new Operation("void contactUser(DE.zenlara.followme.useraccess.Connection)")};
   }

   public Operation[] getOperations() {
      return operations;
   }

   public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws RemoteException, Exception {
      // A caller whose hash differs from this value gets SkeletonMismatchException before any
      // argument is read, so no server method runs.
      if(hash != -2555169885414975473L) {
         throw new SkeletonMismatchException("Hash mismatch");
      } else {
         FASTPA server = (FASTPA)remote;
         Connection connection;
         switch(opnum) {
         case 0:
            try {
               // Only IOException is wrapped; a ClassNotFoundException from readObject or a
               // ClassCastException from the cast leaves dispatch unchanged.
               connection = (Connection)call.getInputStream().readObject();
            } catch (IOException e) {
               throw new UnmarshalException("Error unmarshaling arguments", e);
            } finally {
               // Runs on success and failure alike, so the argument stream is released before the
               // server method runs.
               call.releaseInputStream();
            }

            server.contactUser(connection);

            try {
               // Passing true marks a normal return; contactUser is void, so nothing is written
               // after it.
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("Error marshaling return", e);
            }
            return;

         default:
            throw new RemoteException("Method number out of range");
         }
      }
   }
}
