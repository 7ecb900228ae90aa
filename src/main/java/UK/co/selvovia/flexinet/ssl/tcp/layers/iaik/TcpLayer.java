package UK.co.selvovia.flexinet.ssl.tcp.layers.iaik;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.tcp.layers.DatagramTcpLayer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.Certificate;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * DatagramTcpLayer over SSL sockets once sslStatus(true) was set, plain
 * sockets otherwise. Keys and trusted certificates come from the
 * javax.net.ssl system properties. The endpoints it makes are
 * TCPEndpoints that carry the peer's certificate chain.
 */

public class TcpLayer extends DatagramTcpLayer
{
	static boolean ssl = false;

	/**
	 * Sets whether layers use SSL sockets.
	 *
	 * @param on true for SSL
	 */
	public static void sslStatus(boolean on)
	{
		ssl = on;
	}

	protected ServerSocket listen(int portNum) throws IOException
	{
		if (!ssl)
		{
			return super.listen(portNum);
		}

		SSLServerSocket s = (SSLServerSocket)SSLServerSocketFactory.getDefault().createServerSocket(portNum);

		// ask the client for its chain as well
		s.setWantClientAuth(true);

		return s;
	}

	protected Socket connect(UK.co.selvovia.flexinet.tcp.layers.TCPEndpoint addr) throws IOException
	{
		if (!ssl)
		{
			return super.connect(addr);
		}

		SSLSocket s = (SSLSocket)SSLSocketFactory.getDefault().createSocket(addr.remoteIP,addr.remotePort);

		((TCPEndpoint)addr).bytecerts = certs(s);

		return s;
	}

	protected UK.co.selvovia.flexinet.tcp.layers.TCPEndpoint endpoint(InetAddress ip,int port,Socket s)
	{
		TCPEndpoint addr = new TCPEndpoint(ip,port);

		if (s instanceof SSLSocket)
		{
			addr.bytecerts = certs((SSLSocket)s);
		}

		return addr;
	}

	/**
	 * Gets the peer's certificate chain, shaking hands first if not yet done.
	 *
	 * @return The encoded certificates, or null if the peer showed none
	 */
	static byte[][] certs(SSLSocket s)
	{
		try
		{
			Certificate[] chain = s.getSession().getPeerCertificates();
			byte[][] bytes = new byte[chain.length][];

			for (int i = 0; i < chain.length; i++)
			{
				bytes[i] = chain[i].getEncoded();
			}

			return bytes;
		}
		catch (Exception e)
		{
			Debug.trace(TcpLayer.class,"No peer certificates: " + e);
			return null;
		}
	}

	/**
	 * Construct a TcpLayer
	 */
	public TcpLayer()
	{
	}

	/**
	 * Construct a TcpLayer
	 *
	 * @param b	If true an applet compatible version is instantiated.
	 */
	public TcpLayer(boolean b)
	{
		super(b);
	}

	/**
	 * Parses a string that should represent an address
	 *
	 * @param s String to be parsed
	 *
	 * @return The corresponding TCPEndpoint
	 */
	public static Address parseName(String s) throws BadName
	{
		UK.co.selvovia.flexinet.tcp.layers.TCPEndpoint addr = (UK.co.selvovia.flexinet.tcp.layers.TCPEndpoint)DatagramTcpLayer.parseName(s);

		return new TCPEndpoint(addr.remoteIP,addr.remotePort);
	}
}
