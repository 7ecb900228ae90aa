/*
 * Client-side proxy for a remote TAEvH handler, implementing FMEventHandlerI over RMI. Each method
 * opens a call through the inherited RemoteRef with its own operation index: request uses 0,
 * setAgent 1, setConnection 2 and setInformationSpace 3. It sends the shared interface hash,
 * serializes its arguments in declaration order, invokes the call and releases it with done.
 * Exceptions are mapped so that callers see only the types each method declares.
 */
package DE.zenlara.followme.pilotapplication;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.pilotapplication.utilities.ISpace;
import DE.zenlara.followme.tempStuff.FMProperties;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.DeviceError;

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

public final class TAEvH_Stub extends RemoteStub implements FMEventHandlerI, Remote {
   private static final long interfaceHash = 4306691009534623998L;
   private static final Operation[] operations;

   static {
      operations = new Operation[]{new Operation("void request(java.lang.String, DE.zenlara.followme.tempStuff.FMProperties)"), new Operation("void setAgent(DE.zenlara.followme.agentstuff.AgentIface)"), new Operation("void setConnection(DE.zenlara.followme.useraccess.Connection)"), new Operation("void setInformationSpace(DE.zenlara.followme.pilotapplication.utilities.ISpace)")};
   }

   /**
    * Leaves the inherited ref unset; RMI restores it when a serialized stub is read back.
    */
   public TAEvH_Stub() {
   }

   /**
    * Every method uses this RemoteRef through this.ref.
    */
   public TAEvH_Stub(RemoteRef ref) {
      super(ref);
   }

   public void request(String request, FMProperties properties) throws DeviceError, RemoteException {
      RemoteRef remoteRef = this.ref;
      // Index 0 routes to case 0 of TAEvH_Skel, which reads the two arguments back in the order
      // written below.
      RemoteCall call = remoteRef.newCall(this, operations, 0, 4306691009534623998L);

      try {
         ObjectOutput out = call.getOutputStream();
         out.writeObject(request);
         // Written after the request string, because the skeleton casts the second object it reads
         // to FMProperties.
         out.writeObject(properties);
      } catch (IOException e) {
         throw new MarshalException("Error marshaling arguments", e);
      }

      try {
         // DeviceError is rethrown as is because request declares it, and RemoteException
         // likewise; anything else the server throws becomes UnexpectedException.
         remoteRef.invoke(call);
      } catch (DeviceError e) {
         throw e;
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("Unexpected exception", e);
      }

      // Reached only when invoke returned normally; it frees the finished call.
      remoteRef.done(call);
   }

   public void setAgent(AgentIface agent) throws RemoteException {
      RemoteRef remoteRef = this.ref;
      // Index 1 must match case 1 of TAEvH_Skel; the other setters use 2 and 3 in the same way.
      RemoteCall call = remoteRef.newCall(this, operations, 1, 4306691009534623998L);

      try {
         ObjectOutput out = call.getOutputStream();
         // An IOException while writing, for example an agent object that cannot be serialized,
         // becomes MarshalException, and invoke is never reached.
         out.writeObject(agent);
      } catch (IOException e) {
         throw new MarshalException("Error marshaling arguments", e);
      }

      try {
         // Unlike request, this setter declares only RemoteException, so every other exception
         // from the server is wrapped.
         remoteRef.invoke(call);
      } catch (RemoteException e) {
         throw e;
      } catch (Exception e) {
         throw new UnexpectedException("Unexpected exception", e);
      }

      remoteRef.done(call);
   }

   public void setConnection(Connection connection) throws RemoteException {
      RemoteRef remoteRef = this.ref;
      // Index 2 routes to case 2 of TAEvH_Skel, which casts the argument back to Connection.
      RemoteCall call = remoteRef.newCall(this, operations, 2, 4306691009534623998L);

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
      // Index 3; the argument is typed ISpace, matching the ISpace cast in case 3 of TAEvH_Skel.
      RemoteCall call = remoteRef.newCall(this, operations, 3, 4306691009534623998L);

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
