package UK.co.selvovia.flexinet.tcp.layers;

import UK.co.selvovia.flexinet.core.call.ConnectionId;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
* TCP CONNECTION local data and operations
*/

public class TcpConnection implements ConnectionId
{
	/** A linked list */
	public TcpConnection next;

	public TCPEndpoint ep;
	public Socket sock;	
	public InputStream instream;
	public OutputStream outstream;
	
	/**
	 * Empty constructor
	 */
	public TcpConnection()
	{
	}
	
	/**
	 * Construct a TcpConnection for an incoming from accept
	 *
	 * @param incoming The socket returned from the accept operation
	 * @return The created TcpConnection
	 */
	public TcpConnection(Socket incoming) throws IOException
	{
		sock = incoming;
		sock.setTcpNoDelay(true);
		instream = sock.getInputStream();
		outstream = sock.getOutputStream();
		ep = new TCPEndpoint(sock.getInetAddress(),sock.getPort());
		next = null;
	}
	
	/**
	 * Construct a TcpConnection from a TCPEndpoint
	 *
	 * @param where A TCPEndpoint
	 * @return The created TcpConnection
	 */
	public TcpConnection(TCPEndpoint where) throws IOException
	{
		ep = where;
		sock = new Socket(ep.remoteIP,ep.remotePort);
		sock.setTcpNoDelay(true);
		instream = sock.getInputStream();
		outstream = sock.getOutputStream();
		next = null;
	}
	
	/**
	 * Get the address of the the TcpConnection
	 *
	 * @return The address
	 */
	public Object getAddr()
	{
		return ep;
	}
}
