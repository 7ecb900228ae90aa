package DE.zenlara.followme.agentstuff;

import DE.zenlara.followme.useraccess.Connection;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An agent that the user reaches from a device: it talks to the user over the given connection.
 */
public interface AgentIface extends Remote {
	void contactUser(Connection c) throws RemoteException;
}
