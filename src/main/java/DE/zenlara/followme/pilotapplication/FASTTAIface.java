/*
 * Remote agent interface that adds to AgentIface a way to set an information space and to
 * configure a query dialog; each call may fail with RemoteException.
 */
package DE.zenlara.followme.pilotapplication;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.pilotapplication.utilities.FMInformationSpace;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface FASTTAIface extends AgentIface, Remote {
   void setInformationSpace(FMInformationSpace space)  throws RemoteException;

   void configureQueryDialog(String query)  throws RemoteException;
}
