package UK.co.selvovia.flexinet.tcp.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.InputBufferPool;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.call.SessionlessMessageDown;
import UK.co.selvovia.flexinet.core.call.SessionlessMessageUp;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.util.applet.SecurityHack;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Stack;

/**
 * TCP layer that sends each Buffer passed to down as a separate TCP message.
 * Connections to each remote endpoint are cached and reused.
 */

public class DatagramTcpLayer extends Object implements SessionlessMessageDown,Runnable
{
	static boolean applet = false;
	protected ServerSocket sock;
	protected TCPEndpoint myaddr;
	protected InputBufferPool pool;
	protected SessionlessMessageUp up;

	Object watchon;
	Stack watch = new Stack();

	Stack inputbufferstack = new Stack();

	static Hashtable sockboxes = new Hashtable();

	public static final int DEFAULT_MAXWAITERS = 5;
	public static final int DEFAULT_MAXTHREADS = 15;
	static final int DEFAULT_TIMEOUT = 1;

	/**
	 * Get the Address associated with this layer.
	 *
	 * @return The layer's address
	 */
	public TCPEndpoint getAddr()
	{
		if (myaddr == null)
		{
			try
			{
				InetAddress LH;

				if (applet)
				{
					LH = SecurityHack.getLocalHost();
				}
				else
				{
					LH = InetAddress.getLocalHost();
				}

				myaddr = endpoint(LH,sock.getLocalPort(),null);
			}
			catch (Exception e)
			{
				Debug.bug("Warning! unknown local host!");
			}
		}

		return myaddr;
	}

	/**
	 * Passes an OutputBuffer to be sent to the addressed location.
	 *
	 * The connection to each location is cached and reused.
	 *
	 * @param obuf	The message to be sent
	 * @param where	A TCPEndPoint
	 * @return Nothing
	 */
	public void down(OutputBuffer obuf,Object where)
	{
		TCPEndpoint addr = (TCPEndpoint) where;
		byte[] buffer = obuf.get_data();
		int len = obuf.get_totalLength();

		if (addr.equals(getAddr()))
		{
			InputBuffer newbuf;
			// A local call?

			synchronized (pool)
			{
				newbuf = pool.getInputBufferB(buffer, 0, len);
			}

			Debug.trace(this,"This call should be local call");
			Debug.trace(this,"Pushing the local call");		

			synchronized (watchon)
			{
				inputbufferstack.push(newbuf);
				watch.push(addr);
			}

			Thread processor = new Thread(this);
			processor.setDaemon(true);
			processor.start();

			return;
		}

		Socket outSock = null;
		OutputStream outStream = null;
		SockBox box;
		String str = addr.toString();

		synchronized (sockboxes)
		{
			box = (SockBox)sockboxes.get(str);
		}

		try
		{
			if (box == null)
			{
				// Stream has been clobbered or is new. Make it.

				outSock = connect(addr);

				outSock.setTcpNoDelay (true);

				outStream = outSock.getOutputStream();

				box = new SockBox(outSock,outSock.getInputStream(),outStream);

				synchronized (sockboxes)
				{
					sockboxes.put(str,box);
				}

				synchronized (watchon)
				{
					watch.push(addr);
				}

				Thread processor = new Thread(this);

				processor.setDaemon(true);
				processor.start();

				if (!applet)
				{
					Debug.trace(this,"Made New Port(" + outSock.getLocalPort() + ") send " + len + " bytes to " + addr.remoteIP + " port " + addr.remotePort);
				}
			}
			else
			{
				outSock = box.sock;
				outStream = box.outstream;
			}

			if (!applet)
			{
				Debug.trace(this,"Port(" + outSock.getLocalPort() + ") send " + len + " bytes to " + addr.remoteIP + " port " + addr.remotePort);
				Debug.traceX(this,"sent buffer " + obuf);
			}
			
			writeint(outStream,sock.getLocalPort());
			writeint(outStream,len);
			outStream.write(buffer, 0, len);
			outStream.flush();
		}
		catch (IOException ioe)
		{
			if (!applet)
			{
				Debug.trace(this,"Socket Error Port(" + (outSock != null ? outSock.getLocalPort() : 0) + ") send " + len + " bytes to " + addr.remoteIP + " port " + addr.remotePort);
			}

			try
			{
				if (outStream != null)
				{
					outStream.close();
				}
			}
			catch (IOException iog)
			{
			}

			try
			{
				if (outSock != null)
				{
					outSock.close();
				}
			}
			catch (IOException iog)
			{
			}

			// Close the socket and delete from maps
			 
			synchronized (watchon)
			{
				sockboxes.remove(str);
			}
		}
	}

	/**
	 * Makes the listening socket. Subclasses may make another kind.
	 *
	 * @param portNum The port number, or 0 for any free port
	 * @return The listening socket
	 */
	protected ServerSocket listen(int portNum) throws IOException
	{
		return new ServerSocket(portNum);
	}

	/**
	 * Makes a connection to the addressed location. Subclasses may make another kind.
	 *
	 * @param addr The location
	 * @return The connected socket
	 */
	protected Socket connect(TCPEndpoint addr) throws IOException
	{
		return new Socket(addr.remoteIP,addr.remotePort);
	}

	/**
	 * Makes the endpoint of a sender, or of this layer.
	 *
	 * @param ip The host
	 * @param port The listening port
	 * @param s The accepted socket the sender uses, or null for this layer
	 * @return The endpoint
	 */
	protected TCPEndpoint endpoint(InetAddress ip,int port,Socket s)
	{
		return new TCPEndpoint(ip,port);
	}

	private void writeint(OutputStream outstream,int val) throws IOException
	{
		byte[] quad = new byte[4];

		quad[0] = (byte)( (val >>> 24)&0xFF);
		quad[1] = (byte)( (val >>> 16)&0xFF);
		quad[2] = (byte)( (val >>> 8)&0xFF);
		quad[3] = (byte)(val&0xFF);

		outstream.write(quad);
	}

	/**
	 * This method should be called when the layer is attached to the protocol stack below the application.
	 *
	 * This creates a listening socket and begins watching it.
	 *
	 * @param The SessionlessMessageUp to which received messages should be passed
	 * @param A pool from which to get empty InputBuffers
	 * @return Nothing
	 */
	public void init(SessionlessMessageUp sysEnds,InputBufferPool pool)
	{
		init(sysEnds, pool, 0, DEFAULT_MAXTHREADS,DEFAULT_MAXWAITERS);
	}

	/**
	 * This method should be called when the layer is attached to the protocol stack below the application.
	 *
	 * This creates a listening socket and begins watching it.
	 *
	 * @param The SessionlessMessageUpthrough which received messages should be passed
	 * @param A pool which to get empty InputBuffers
	 * @param The port number on which to listen, or 0 for any free port
	 * @return true if the listening socket was created
	 */
	public boolean init(SessionlessMessageUp sysEnds,InputBufferPool pool,int portNum)
	{
		return init(sysEnds, pool, portNum, DEFAULT_MAXTHREADS,DEFAULT_MAXWAITERS);
	}

	/**
	 * This method should be called when the layer is attached to the protocol stack below the application.
	 *
	 * This creates a listening socket and begins watching it.
	 *
	 * @param The SessionlessMessageUpthrough which received messages should be passed
	 * @param A pool which to get empty InputBuffers
	 * @param The port number on which to listen, or 0 for any free port
	 * @param Do nothing 
	 * @param Do nothing 
	 * @return true if the listening socket was created
	 */
	public boolean init(SessionlessMessageUp sysEnds,InputBufferPool pool,int portNum,int numthreads,int numwaiters)
	{
		/* initialise private data here */

		try
		{
			sock = listen(portNum);

			Debug.traceX(this,"ServerSocket Made by " + sock.getLocalPort());
		}
		catch (SocketException e)
		{
			return false;
		}
		catch (IOException eof)
		{
			return false;
		}

		this.up = sysEnds;
		this.pool = pool;

		watchon = new Object();

		Thread processor = new Thread(this);
		processor.setDaemon(true);
		processor.start();

		return true;
	}
	
	public void run()
	{
		int offset;

		int len;
		boolean cancontinue = false;
		Socket inSock = null;
		InputStream instream = null;
		SockBox box = null;
		int readlen = 0;
		int remport;
		TCPEndpoint addr = null;

		synchronized (watchon)
		{
			cancontinue = (! watch.empty());

			if (cancontinue)
			{
				Debug.trace(this,"watch size before : " + watch.size());
				addr = (TCPEndpoint) watch.pop();
			}
		}
		
		if (cancontinue)
		{
			if (addr.equals(getAddr()))
			{
				InputBuffer newbuf;

				// Going to deliver another local call

				synchronized (watchon)
				{
					newbuf = (InputBuffer)inputbufferstack.pop();
				}

				up.up(newbuf,addr);

				return;
			}

			synchronized (sockboxes)
			{
				box = (SockBox)sockboxes.get(addr.toString());
			}

			if (box == null)
			{
				// The connection was dropped before it could be watched
				return;
			}

			inSock = box.sock;
			instream = box.instream;

			Debug.trace(this,"watch size after : " + watch.size());
			Debug.trace(this,"New Watch(" + inSock.getLocalPort() + ") " + "from " + inSock.getInetAddress() + " port " + inSock.getPort());
		}
		else
		{
			try
			{
				// Permanent server socket

				Debug.trace(this,"receive - wait : " + sock.getLocalPort());

				inSock = sock.accept();
				inSock.setTcpNoDelay (true);
				instream = inSock.getInputStream();

				Thread processor = new Thread(this);
				processor.setDaemon(true);
				processor.start();

				Debug.trace(this,"Made New Server Socket : " + inSock.getLocalPort());
			}
			catch (IOException ioe)
			{
				Debug.trace(this,"Fail Accept Port(" + sock.getLocalPort() + ")");

				if (!sock.isClosed())
				{
					Thread processor = new Thread(this);
					processor.setDaemon(true);
					processor.start();
				}

				return;
			}
		}

		try
		{
			// The header carries the sender's listening port, then the message length
			remport = readint(instream);

			if (remport == -1)
			{
				// gone for good!

				Debug.trace(this,"READ Error Port(" + inSock.getLocalPort() + ") received " + inSock.getInetAddress() + " port " + inSock.getPort());

				instream.close();
				inSock.close();

				if (box != null)
				{
					synchronized (watchon)
					{
						sockboxes.remove(addr.toString());
					}

				}

				return;
			}

			len = readint(instream);

			if (len < 0)
			{
				throw new IOException("Invalid message length " + len);
			}

			// Read the message body and pass it to the higher layer.
	
			byte[] buffer = readbody(instream, len);

			readlen = buffer.length;

			InputBuffer newbuf;

			synchronized (pool)
			{
				newbuf = pool.getInputBufferB(buffer, 0, len);
			}

			Debug.trace(this,"Port(" + inSock.getLocalPort() + ") received " + readlen + " bytes from " + inSock.getInetAddress() + " port " + remport);

			if (box == null)
			{
				// Original connection
				// Make and cache a SockBox with streams

				addr = endpoint(inSock.getInetAddress(),remport,inSock);

				box = new SockBox(inSock,instream,inSock.getOutputStream());

				synchronized (sockboxes)
				{
					sockboxes.put(addr.toString(),box);
				}
			}

			Debug.traceX(this,"read buffer " + newbuf);

			synchronized (watchon)
			{
				watch.push(addr);
			}

			Thread rehire = new Thread(this);
			rehire.setDaemon(true);
			rehire.start();

			up.up(newbuf,addr);

			Thread.yield();

			Debug.trace(this,"Back to Watch " + addr.toString());
		}
		catch (IOException ioe)
		{
			Debug.trace(this,"Socket Error Port(" + inSock.getLocalPort() + ") received " + readlen + " bytes from " + inSock.getInetAddress() + " port " + inSock.getPort());

			try
			{
				inSock.close();
			}
			catch (IOException iog)
			{
			}

			if (box != null)
			{
				synchronized (watchon)
				{
					sockboxes.remove(addr.toString());
				}
			}

			return;
		}
	}

	private int readint(InputStream instream) throws IOException
	{
		int count = 0;
		int total;
		byte[] quad = new byte[4];
		
		count = instream.read(quad);

		if (count == -1)
		{
			return -1;
		}

		total = count;

		while (total < 4)
		{
			count = instream.read(quad,total,4 - total);

			if (count == -1)
			{
				throw new EOFException();
			}

			total += count;
		}

		return (((quad[0] & 0xFF))<<24)+(((quad[1] & 0xFF))<<16)+(((quad[2] & 0xFF))<<8)+((quad[3] & 0xFF));
	}

	private byte[] readbody(InputStream instream,int len) throws IOException
	{
		int chunklen = Math.min(len, 8192);
		ByteArrayOutputStream body = new ByteArrayOutputStream(chunklen);
		byte[] chunk = new byte[chunklen];
		int remaining = len;

		while (remaining > 0)
		{
			int count = instream.read(chunk, 0, Math.min(remaining, chunklen));

			if (count == -1)
			{
				throw new EOFException();
			}

			body.write(chunk, 0, count);
			remaining -= count;
		}

		return body.toByteArray();
	}
	
	/**
	 * Construct a DatagramTcpLayer
	 *
	 * @return The newly created DatagramTcpLayer
	 */
    public DatagramTcpLayer() {
		applet = false;
	}
	
	/**
	 * Construct a DatagramTcpLayer
	 *
	 * @param b	If true an applet compatible version is instantiated. 
	 * @return The newly created DatagramTcpLayer
	 */
    public DatagramTcpLayer(boolean b) {
		applet = b;
	}

    /**
	 * Returns a string representing the address
	 *
	 * @param address
	 *
	 * @return a string representing the address
	 */

    public static String stringifyName(Address address) throws BadName
	{
		if (address instanceof TCPEndpoint)
		{
			return address.toString();
		}
		else
		{
			throw new BadName();
		}
	}


	/**
	 * Parses a string that should represent an address
	 *
	 * @param s String to be parsed
	 *
	 * @return The corresponding Address
	 */

    public static Address parseName(String s) throws BadName
	{
		Debug.trace(DatagramTcpLayer.class,"parse called");

		int splityet = s.indexOf(':');

		if (splityet == -1)
		{
			Debug.trace(DatagramTcpLayer.class,"parse failed");

			throw new BadName();
		}

		int splitend = s.indexOf('/',splityet + 1);
		TCPEndpoint addr;
		String host = s.substring(0,splityet);
		Integer lport;

		try
		{
			if (splitend != -1)
			{
				lport = new Integer(s.substring(splityet + 1,splitend));
			}
			else
			{
				lport = new Integer(s.substring(splityet + 1));
			}
		}
		catch (NumberFormatException nfe)
		{
			throw new BadName();
		}

		Debug.trace(DatagramTcpLayer.class,"parse. Split as " + host + " .... " + lport);

		try
		{
			addr = new TCPEndpoint(host,lport.intValue());
		}
		catch (UnknownHostException uhe)
		{
			throw new BadName();
		}

		Debug.trace(DatagramTcpLayer.class,"parse returns " + addr);

		return addr;
	}

}
