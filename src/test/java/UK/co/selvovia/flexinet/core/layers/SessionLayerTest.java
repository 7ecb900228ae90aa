package UK.co.selvovia.flexinet.core.layers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.basecomms.buffer.BasicOutputBufferPool;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.Continuation;
import UK.co.selvovia.flexinet.core.call.Method;
import UK.co.selvovia.flexinet.core.call.MessageUp;
import UK.co.selvovia.flexinet.core.call.Session;
import UK.co.selvovia.flexinet.core.call.SessionPool;
import UK.co.selvovia.flexinet.core.call.SessionlessMessageDown;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * Two SessionLayers back to back through a fake datagram transport: the
 * 8-byte header (receiver id, sender id), finding the same up session again,
 * learning the peer's id, and never handing a freed session upwards. Then
 * Method as stub and server build it, invoked through CallLayer.
 */
public class SessionLayerTest
{
	static final int[] TEMPLATE = { 8, 2, 4, 1024 };
	static final BasicOutputBufferPool OUT = new BasicOutputBufferPool(TEMPLATE);
	static final BasicInputBufferPool IN = new BasicInputBufferPool(TEMPLATE);

	/** records what reaches the layer above: the session and the int in the data segment */
	static class Upper implements MessageUp
	{
		Vector sessions = new Vector();
		Vector values = new Vector();

		public Continuation
		up(InputBuffer b, Session s)
		{
			try
			{
				b.set_segment(3);
				values.addElement(Integer.valueOf(b.readInt()));
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			sessions.addElement(s);
			b.free();
			return null;
		}
	}

	/** hands the wire bytes to the other layer's up(), as coming from <i>self</i> */
	static class Wire implements SessionlessMessageDown
	{
		SessionLayer other;
		Object self;
		byte[] last;

		Wire(Object self)
		{
			this.self = self;
		}

		public void
		down(OutputBuffer b, Object to)
		{
			last = Arrays.copyOf(b.get_data(), b.get_totalLength());
			other.up(IN.getInputBufferB(last.clone(), 0, last.length), self);
		}

		int[] header() throws Exception
		{
			DataInputStream d = new DataInputStream(new ByteArrayInputStream(last));
			return new int[] { d.readInt(), d.readInt() };
		}
	}

	SessionLayer client = new SessionLayer();
	SessionLayer server = new SessionLayer();
	Upper clientUp = new Upper();
	Upper serverUp = new Upper();
	Wire toServer = new Wire("client");
	Wire toClient = new Wire("server");

	{
		client.init(0, clientUp, toServer, new SessionPool());
		server.init(0, serverUp, toClient, new SessionPool());
		toServer.other = server;
		toClient.other = client;
	}

	static void
	send(SessionLayer layer, Session s, int value) throws Exception
	{
		OutputBuffer b = OUT.getOutputBufferB();
		b.set_segment(3);
		b.writeInt(value);
		layer.down(b, s);
		b.free();
	}

	@Test
	public void
	headerCarriesIdsAndSessionsAreFoundAgain() throws Exception
	{
		Session c = client.acquireSession("server");
		assertTrue(c.id != 0);

		// Before any reply the receiver id is unknown (0); the server makes an up session.
		send(client, c, 1);
		assertArrayEquals(new int[] { 0, c.id }, toServer.header());
		Session s = (Session) serverUp.sessions.lastElement();
		assertNotSame(c, s);
		assertTrue(s.id != 0 && s.id != c.id);
		assertEquals(c.id, s.remoteid);
		assertEquals("client", s.addr);

		// Still unknown: found again by (sender address, sender id).
		send(client, c, 2);
		assertSame(s, serverUp.sessions.lastElement());

		// The reply names the client session; the client learns the server's id.
		send(server, s, 3);
		assertArrayEquals(new int[] { c.id, s.id }, toClient.header());
		assertSame(c, clientUp.sessions.lastElement());
		assertEquals(s.id, c.remoteid);

		// Now addressed by id.
		send(client, c, 4);
		assertArrayEquals(new int[] { s.id, c.id }, toServer.header());
		assertSame(s, serverUp.sessions.lastElement());
		assertEquals(Arrays.asList(1, 2, 4), serverUp.values);

		// A released client session is reused for the same address; a freed one is not.
		client.releaseSession(c);
		assertSame(c, client.acquireSession("server"));
		client.releaseSession(c);
		c.free();
		assertEquals(0, c.id);
		assertNotSame(c, client.acquireSession("server"));
	}

	@Test
	public void
	freedSessionIsNotHandedUp() throws Exception
	{
		Session c = client.acquireSession("server");
		send(client, c, 1);
		final Session s = (Session) serverUp.sessions.lastElement();

		// The message is looked up, then the session is freed before up() gets its monitor.
		final OutputBuffer b = OUT.getOutputBufferB();
		b.set_segment(3);
		b.writeInt(2);
		Thread t;
		synchronized (s)
		{
			t = new Thread()
			{
				public void run()
				{
					try { client.down(b, c); } catch (Exception e) { throw new RuntimeException(e); }
				}
			};
			t.start();
			// wait until up() has looked the session up and blocks on its monitor
			while (!blockedOn(t, s))
				Thread.sleep(1);
			s.free();
		}
		t.join(5000);
		assertEquals(0, s.id);
		assertEquals(1, serverUp.sessions.size());

		// The next message from the same peer gets a new session.
		send(client, c, 3);
		Session s2 = (Session) serverUp.sessions.lastElement();
		assertNotSame(s, s2);
		assertNotEquals(0, s2.id);
		assertEquals(Arrays.asList(1, 3), serverUp.values);
	}

	@Test(timeout = 10000)
	public void
	sessionIsFreedWhileAnotherCallerWaitsForOne() throws Exception
	{
		client.init(0, clientUp, toServer, new SessionPool(new RecyclePoolManager(1)));
		Session c = client.acquireSession("server");
		Thread t = new Thread()
		{
			public void run() { client.acquireSession("other"); }
		};
		t.start();
		while (t.getState() != Thread.State.WAITING)
			Thread.sleep(1);
		c.free();
		t.join();
	}

	static boolean
	blockedOn(Thread t, Object o)
	{
		LockInfo l = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId()).getLockInfo();
		return t.getState() == Thread.State.BLOCKED && l != null && l.getIdentityHashCode() == System.identityHashCode(o);
	}

	public interface Calc
	{
		long add(int a, String[] b) throws java.io.IOException;
	}

	static class CalcImp implements Calc
	{
		public long add(int a, String[] b) throws java.io.IOException
		{
			if (b == null)
				throw new java.io.IOException("no b");
			return a + b.length;
		}
	}

	@Test
	public void
	methodFromReflectionMatchesStubFormAndInvokes() throws Exception
	{
		Method r = new Method(Calc.class.getMethod("add", int.class, String[].class));
		Method stub = new Method(Calc.class, "add", "(I[Ljava/lang/String;)J");
		assertEquals("(I[Ljava/lang/String;)J", r.getSig());
		assertEquals(stub, r);
		assertEquals(stub.hashCode(), r.hashCode());
		assertArrayEquals(new Class[] { int.class, String[].class }, stub.getParameterTypes());
		assertEquals(long.class, stub.getReturnType());
		assertNotEquals(stub, new Method(Calc.class, "add", "(I)J"));
		assertNotEquals(stub, new Method(CalcImp.class, "add", stub.getSig()));

		// As the server builds it: TrivNameLayer sets the class, SerialLayer name and sig.
		Method m = new Method();
		m.setClass(Calc.class);
		m.setName(r.getName());
		m.setSig(r.getSig());
		CallData d = new CallData();
		d.method = m;
		d.address = new CalcImp();
		d.arg = new Object[] { 40, new String[2] };
		new CallLayer().callup(d);
		assertEquals(42L, d.result);
		assertTrue(!d.exceptionResult);

		d.arg = new Object[] { 1, null };
		new CallLayer().callup(d);
		assertTrue(d.exceptionResult);
		assertEquals("no b", ((java.io.IOException) d.result).getMessage());
	}
}
