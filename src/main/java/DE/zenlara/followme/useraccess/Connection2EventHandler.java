package DE.zenlara.followme.useraccess;

import DE.zenlara.followme.tempStuff.FMProperties;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * What a connection calls on its event handler when the user follows a link or posts a form:
 * the name asked for and the form's fields.
 */
public interface Connection2EventHandler extends Remote {
	void request(String request, FMProperties properties) throws DeviceError, RemoteException;
}
