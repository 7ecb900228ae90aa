/*
 * Remote handler interface that extends Connection2EventHandler with setters for the agent, the
 * user connection and the information space. Each setter may fail with RemoteException, and
 * TAEvH_Stub implements it as a client-side proxy.
 */
package DE.zenlara.followme.pilotapplication;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.pilotapplication.utilities.FMInformationSpace;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.Connection2EventHandler;

import java.rmi.RemoteException;

public interface FMEventHandlerI extends Connection2EventHandler {
   void setAgent(AgentIface agent) throws RemoteException;

   void setConnection(Connection connection)  throws RemoteException;

   void setInformationSpace(FMInformationSpace space)  throws RemoteException;
}
