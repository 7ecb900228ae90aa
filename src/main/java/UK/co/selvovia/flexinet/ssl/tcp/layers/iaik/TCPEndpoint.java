package UK.co.selvovia.flexinet.ssl.tcp.layers.iaik;

import java.net.InetAddress;

/**
 * An endpoint is a machine and port pair; over SSL it also carries the
 * certificate chain the peer showed.
 */

public class TCPEndpoint extends UK.co.selvovia.flexinet.tcp.layers.TCPEndpoint
{
	/** The peer's certificate chain, each certificate encoded; null if none was shown */
	public byte[][] bytecerts;

	public TCPEndpoint(InetAddress remoteIP,int remotePort)
	{
		super(remoteIP,remotePort);
	}
}
