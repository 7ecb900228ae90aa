/*
 * Contract for a device gateway that is built by class name, configured through init (which
 * returns the gateway to use), then opens connections alone or paired with a remote gateway.
 */
package DE.zenlara.followme.useraccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface DeviceGateway{
	Connection open(ConnectivityDescription connectivity);
	/**
	 * remoteDev is a gateway obtained from another host's user access.
	 */
	Connection open(ConnectivityDescription connectivity,DeviceGateway remoteDev);
	void process(InputStream devin,InputStream pnutsScript, OutputStream devout);
	/**
	 * args holds alternating key and value strings, or null when no parameters are configured.
	 */
	DeviceGateway init(String[] args)
		throws IOException;
	void AddConnection();
	void RemoveConnection();
	void destroy();
	String getType();
}
