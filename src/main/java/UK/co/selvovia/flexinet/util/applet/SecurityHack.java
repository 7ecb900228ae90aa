package UK.co.selvovia.flexinet.util.applet;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.stub.generator.StubCreator;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Runs selected calls on one daemon thread, started when the class loads. Each caller queues a
 * Request and blocks until it is done.
 */
public class SecurityHack implements Runnable
{
	/**
	 * The single instance; its monitor guards list.
	 */
	private static SecurityHack sh = new SecurityHack();
	private Request list;

	static
	{
		Thread t = new Thread(sh);
		t.setDaemon(true);				 // don't bother us when shutting down
		t.start();
	}

	public void run()
	{
		Debug.trace(this, "thread starting");

		Request r;

		synchronized (this)
		{
			// Requests are handled one at a time under this monitor. wait releases the monitor so
			// that callers can queue work.
			do
			{
				// wait for a request
				do
				{
					if (list == null)
					{
						Debug.trace(this, "wait");

						try
						{
							wait();
						}
						catch (InterruptedException e)
						{
							continue;
						}
					}
					else
					{
						Debug.trace(this, "service request");
						break;
					}
				}
				while (true);

				// remove from list
				r = list;
				list = list.next;

				// process
				try
				{
					// At most one branch matches. A request of any other type is still marked
					// done, with no result.
					if (r instanceof SendRequest)
					{
						do_send((SendRequest) r);
					}

					if (r instanceof GetLocalHostRequest)
					{
						do_getLocalHost((GetLocalHostRequest) r);
					}

					if (r instanceof StubRequest)
					{
						do_stub((StubRequest) r);
					}

					if (r instanceof InetAddressToStringRequest)
					{
						do_InetAddress_toString((InetAddressToStringRequest) r);
					}
				}
				catch (Throwable e)
				{
					Debug.trace(this, "caught Exception", e);
					r.exception = e;
				}

				// signal done.
				Debug.trace(this, "done request");

				// done is set under r's lock, and callers test it under the same lock. So a
				// request finished before its caller waits does not block that caller.
				synchronized (r)
				{
					r.done = true;
					r.notify();
				}
			}
			while (true);
		}
	}

	/**
	 * Blocks until r is done. An interrupt does not end the wait; it is kept for the caller.
	 */
	private static void await(Request r)
	{
		boolean interrupted = false;
		synchronized (r)
		{
			while (!r.done)
			{
				try
				{
					r.wait();
				}
				catch (InterruptedException e)
				{
					interrupted = true;
				}
			}
		}
		if (interrupted)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** sock.send with same sig */
	public static void send(DatagramSocket sock, DatagramPacket p) throws IOException
	{
		// construct request
		SendRequest r = new SendRequest();

		r.socket = sock;
		r.packet = p;

		// add to list
		synchronized (sh)
		{
			r.next = sh.list;
			sh.list = r;
			sh.notify();				 // wakeup
		}

		// wait until done
		await(r);

		// return result
		if (r.exception != null && r.exception instanceof IOException)
		{
			throw (IOException) r.exception;
		}
		if (r.exception instanceof RuntimeException)
		{
			throw (RuntimeException) r.exception;
		}
		if (r.exception instanceof Error)
		{
			throw (Error) r.exception;
		}
	}

	private static void do_send(SendRequest r) throws IOException
	{
		r.socket.send(r.packet);
	}

	public static InetAddress getLocalHost() throws Exception
	{
		// construct request
		GetLocalHostRequest r = new GetLocalHostRequest();

		// add to list
		synchronized (sh)
		{
			r.next = sh.list;
			sh.list = r;
			sh.notify();				 // wakeup
		}

		// wait until done
		await(r);

		// return result
		if (r.exception != null)
		{
			throw (Exception) r.exception;
		}

		return r.addr;
	}

	private static void do_getLocalHost(GetLocalHostRequest r) throws Exception
	{
		r.addr = InetAddress.getLocalHost();
	}

	public static String InetAddress_toString(InetAddress i)
	{
		// construct request
		InetAddressToStringRequest r = new InetAddressToStringRequest();

		r.ip = i;

		// add to list
		synchronized (sh)
		{
			r.next = sh.list;
			sh.list = r;
			sh.notify();				 // wakeup
		}

		// wait until done
		await(r);

		// return result
		if (r.exception != null)
		{
			// A failure gives this fixed text instead of an exception.
			return "<HOST>";					 // placeholder when the address can't be rendered
		}

		return r.string;
	}

	private static void do_InetAddress_toString(InetAddressToStringRequest r) throws Exception
	{
		r.string = r.ip.toString();
	}

	public static Class getStubClass(Class skeleton) throws ClassNotFoundException
	{
		StubRequest r = new StubRequest();

		r.cls = skeleton;

		// add to list
		synchronized (sh)
		{
			r.next = sh.list;
			sh.list = r;
			sh.notify();				 // wakeup
		}

		// wait until done
		await(r);

		// return result
		if (r.exception != null)
		{
			if (r.exception instanceof ClassNotFoundException)
			{
				throw (ClassNotFoundException) r.exception;
			}
			else
			{
				// Other failures are rethrown unchecked, and only their message text is kept.
				throw new RuntimeException(r.exception.toString());
			}
		}

		return r.stub;
	}

	private static void do_stub(StubRequest r) throws Exception
	{
		r.stub = StubCreator.getStubClass(r.cls);
	}
}
