/*
 * Sends and receives UDP datagrams on one socket for a sessionless message layer above. init opens
 * the socket, stores the upward receiver and buffer pool, and starts the first receive thread;
 * down sends a buffer to a UDPEndpoint. Receive threads resize themselves: when the last waiting
 * thread gets a packet a new one is spawned, up to a maximum, and a thread exits when enough are
 * already waiting. The static methods convert between UDPEndpoint and "host:port" text.
 */
package UK.co.selvovia.flexinet.udp.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.InputBufferPool;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.call.SessionlessMessageDown;
import UK.co.selvovia.flexinet.core.call.SessionlessMessageUp;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.util.applet.JVMAccess;
import UK.co.selvovia.flexinet.util.applet.SecurityHack;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public final class UdpLayer implements SessionlessMessageDown, Runnable
{
	public static final int DEFAULT_MAXWAITERS = 5;
	public static final int DEFAULT_MAXTHREADS = 15;
	public static final int MAX_DATAGRAM_SIZE = 8192; // determines max size of
													  // a buffer to give to
													  // up()

	protected DatagramSocket sock;
	protected UDPEndpoint myaddr;
	protected InputBufferPool pool;
	protected SessionlessMessageUp up;

	// thread vars.
	protected int thread_waiting;
	/**
	 * Receive threads change thread_waiting and thread_total only while holding thread_lock.
	 */
	protected int thread_total;
	protected Object thread_lock;
	int thread_maxwaiters;
	int thread_max;

	public UDPEndpoint getAddr()
	{
		// Built lazily; if the lookup fails, myaddr stays null, null is returned and the next call
		// tries again.
		if (myaddr == null)
		{
			try
			{
				InetAddress h;

				if (JVMAccess.getlocalhost)
				{
					h = InetAddress.getLocalHost();
				}
				else
				{
					h = SecurityHack.getLocalHost();
				}

				// Before a successful init sock is null; the exception this raises is caught and
				// null is returned.
				myaddr = new UDPEndpoint(h, sock.getLocalPort());
			}
			catch (Exception e)
			{
				Debug.bug("Warning! unknown local host!");
			}
		}

		return myaddr;
	}

	public void down(OutputBuffer o, Object addr)
	{
		// assume it's a UDPEndpoint. Security gates will
		// have checked already

		UDPEndpoint ud = (UDPEndpoint) addr;
		byte d[] = o.get_data();
		int len = o.get_totalLength();
		DatagramPacket p = new DatagramPacket(d, len, ud.remoteIP, ud.remotePort);

		try
		{
			if (JVMAccess.applet == false)
			{
				Debug.trace(this, "Port(" + sock.getLocalPort() + ") " + "send " + len + " bytes to " + ud.remoteIP
								+ " port " + ud.remotePort);
				Debug.traceX(this, "sent buffer " + o);
			}

			if (JVMAccess.udpsend)
			{
				sock.send(p);
			}
			else
			{
				// When JVMAccess disallows a direct send, the send goes through SecurityHack's
				// worker thread.
				SecurityHack.send(sock, p);
			}
		}
		catch (IOException ioe)
		{
			// send errors are ignored
		}
	}

	public void init(SessionlessMessageUp up, InputBufferPool pool)
	{
		init(up, pool, 0, DEFAULT_MAXTHREADS, DEFAULT_MAXWAITERS);
	}

	public boolean init(SessionlessMessageUp up, InputBufferPool pool, int localport)
	{
		return init(up, pool, localport, DEFAULT_MAXTHREADS, DEFAULT_MAXWAITERS);
	}

	/**
	 * Returns false and starts no thread if the socket cannot be opened; port 0 lets the system
	 * choose a free port.
	 */
	public boolean init(SessionlessMessageUp up, InputBufferPool pool, int localport, int maxthreads, int maxwaiters)
	{
		try
		{
			if (localport == 0)
			{
				sock = new DatagramSocket();
			}
			else
			{
				sock = new DatagramSocket(localport);
			}
		}
		catch (SocketException e)
		{
			return false;
		}

		this.up = up;
		this.pool = pool;

		// init vars
		thread_total = 1;
		thread_waiting = 0;
		thread_lock = new Object();
		thread_max = maxthreads;
		thread_maxwaiters = maxwaiters;

		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
		return true;
	}

	public void run()
	{
		do
		{
			synchronized (thread_lock)
			{
				// check if we should terminate
				if (thread_waiting == thread_maxwaiters)
				{
					// enough threads are already waiting: this one exits
					thread_total--;

					Debug.trace(this, "Thread Exit: waiting=" + thread_waiting + " total= " + thread_total);
					return;
				}

				// suspend for a while and spawn new thread if necessary
				thread_waiting++;
				Debug.trace(this, "Thread wait (1 of " + thread_waiting + ")");
			}

			byte d[];
			DatagramPacket p;
			InputBuffer b;
			UDPEndpoint addr;

			// read a packet
			synchronized (this)
			{

				// fresh receive buffer
				d = new byte[MAX_DATAGRAM_SIZE];
				p = new DatagramPacket(d, d.length);

				do
				{
					try
					{
						Debug.trace(this, "receive - wait");
						// A failed receive is traced and retried; the loop is left only once a
						// datagram arrives.
						sock.receive(p);

						break;
					}
					catch (IOException ioe)
					{

						// try again
						Debug.trace(this, "bad receive");
					}
				}
				while (true);

				// build it
				b = pool.getInputBufferB(d, 0, p.getLength());

				Debug.trace(this, "Port(" + sock.getLocalPort() + ") " + "received " + p.getLength() + " bytes from "
								+ p.getAddress() + " port " + p.getPort());

				// get sender endpoint
				addr = new UDPEndpoint(p.getAddress(), p.getPort());
			}

			// spawn
			synchronized (thread_lock)
			{
				// If this was the last waiter, a new thread is spawned so a receive stays pending,
				// unless thread_max threads already exist (15 at the defaults).
				thread_waiting--;

				// spawn new thread if needed
				if (thread_waiting == 0 && thread_total < thread_max)
				{
					thread_total++;
					Debug.trace(this, "Spawn Thread: waiting=0 total= " + thread_total);

					Thread t = new Thread(this);

					t.setDaemon(true);
					t.start();
				}
			}

			// do callback - now without critical sections
			Debug.traceX(this, "read buffer " + b);
			// Called outside both locks so a slow handler does not stop other threads from
			// receiving.
			up.up(b, addr);
		}
		while (true);
	}

	/* static methods */

	public static String stringifyName(Address addr) throws BadName
	{
		// Any Address other than a UDPEndpoint, including null, gives BadName.
		if (addr instanceof UDPEndpoint)
		{
			return addr.toString();
		}
		else
		{
			throw new BadName();
		}
	}

	/**
	 * Trace source for the static methods, looked up on first use.
	 */
	static Class udpLayerClass;

	/**
	 * Accepts "host:port" or "host:port/rest", and ignores rest. For example, "node:4000/x" gives
	 * host "node" and port 4000. No colon, a non-numeric port or an unknown host gives BadName.
	 */
	public static Address parseName(String addr) throws BadName
	{
		Debug.trace(udpLayerClass != null ? udpLayerClass : (udpLayerClass = classForName("UK.co.selvovia.flexinet.udp.layers.UdpLayer")),
			"parse called");

		int i = addr.indexOf(':');
		
		if (i == -1)
		{
			Debug.trace(udpLayerClass != null ? udpLayerClass : (udpLayerClass = classForName("UK.co.selvovia.flexinet.udp.layers.UdpLayer")),
				"parse failed");
			throw new BadName();
		}

		// The slash is searched for only after the colon, so "a/b:4000" keeps "a/b" as host.
		int j = addr.indexOf('/', i + 1);

		String s = addr.substring(0, i);
		Integer port;

		try
		{
			if (j != -1)
			{
				port = new Integer(addr.substring(i + 1, j));
			}
			else
			{
				port = new Integer(addr.substring(i + 1));
			}
		}
		catch (NumberFormatException e)
		{
			throw new BadName();
		}

		Debug.trace(udpLayerClass != null ? udpLayerClass : (udpLayerClass = classForName("UK.co.selvovia.flexinet.udp.layers.UdpLayer")),
			"parse. Split as " + s + " .... " + port);

		UDPEndpoint ude = null;

		try
		{
			// The host is resolved here, so an unresolvable name becomes BadName.
			ude = new UDPEndpoint(s, port.intValue());
		}
		catch (UnknownHostException e)
		{
			throw new BadName();
		}

		Debug.trace(udpLayerClass != null ? udpLayerClass : (udpLayerClass = classForName("UK.co.selvovia.flexinet.udp.layers.UdpLayer")),
			"parse returns " + ude);

		return ude;
	}

	static Class classForName(String s)
	{
	
		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
