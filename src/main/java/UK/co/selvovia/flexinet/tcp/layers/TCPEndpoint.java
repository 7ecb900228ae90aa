package UK.co.selvovia.flexinet.tcp.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.Address;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An endpoint is a machine and port pair.
 */

public class TCPEndpoint implements Address
{
	public Object getSessionEndpointIdentifier()
	{
		return this;
	}
	
	public TCPEndpoint(InetAddress remoteIP,int remotePort)
	{
		this();
		this.remoteIP = remoteIP;
		this.remotePort = remotePort;
		Debug.trace(this,"RemoteIP = " + this.remoteIP + " remotePort = " + this.remotePort);
	}

	public TCPEndpoint(String remHostName,int remotePort) throws UnknownHostException
	{
		this();
		this.remoteIP = InetAddress.getByName(remHostName);
		this.remotePort = remotePort;
		Debug.trace(this,"RemoteIP = " + this.remoteIP + " remotePort = " + this.remotePort);
	}

	public TCPEndpoint()
	{
	}

	/** The remote machine address */
	public InetAddress remoteIP;
	/** The remote machine hostname */
	public String host;
	/** The remote machine port number */
	public int remotePort;

	public String toString()
	{
		// get the IP address

		return "" + getHost() + ":" + remotePort;
	}

	/**
	 * Get a String containing the host IP address.
	 *
	 * @return The host IP address. Format "nn.nn.nn.nn"
	 */
	public String getHost()
	{
		if (host == null)
		{
			host = remoteIP.toString();
			host = host.substring(host.indexOf('/') + 1);
		}

		return host; 
	}

	/**
	 * Get the host port
	 *
	 * @return The port
	 */
	public int getPort()
	{
		return remotePort; 
	}

	/**
	 * Calculate the hash code for this TCPEndpoint
	 *
	 * @return The hash code for this TCPEndpoint. The XOR of the hashcode of the InetAddress and the remote port number
	 */
	public int hashCode()
	{
		if (remoteIP == null)
		{
			return remotePort;
		}

		return remoteIP.hashCode() ^ remotePort;
	}

	/**
	 * Honest equality test.
	 * @return true if the addresses are identical
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof TCPEndpoint)
		{
			TCPEndpoint other = (TCPEndpoint)obj;

			if ((remotePort == other.remotePort) && (remoteIP == null ? other.remoteIP == null : remoteIP.equals(other.remoteIP)))
				return true;
			else
				return false;
		}
		else
			return false;
	}
}
