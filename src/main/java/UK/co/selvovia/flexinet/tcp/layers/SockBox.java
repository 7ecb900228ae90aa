package UK.co.selvovia.flexinet.tcp.layers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A place to store a socket and its I/O streams
 */

public class SockBox
{
	/** The socket */
	public Socket sock;
	/** The Sockets input stream */
	public InputStream instream;
	/** The Sockets output stream */
	public OutputStream outstream;
	
	public SockBox()
	{
	}
	
	public SockBox(Socket sock,InputStream is,OutputStream os)
	{
		this.sock = sock;
		this.instream = is;
		this.outstream = os;
	}
}
