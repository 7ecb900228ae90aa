package UK.co.selvovia.flexinet.serialize.engine;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;

import org.junit.Test;

/** What BasicSerializer writes, BasicDeSerializer reads back, and no byte more or less. */
public class BasicSerializerRoundTripTest
{
	public static class Node
	{
		public int i;
		public long l;
		public double d;
		public boolean b;
		public char c;
		public String s;
		public int[] ints;
		public Object[] objs;
		public Node other;
		public Node self;
		public Object nothing;
	}

	/** Writes o, then a marker int; reads o back and checks the marker follows it. */
	static Object roundTrip(Object o) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BasicSerializer ser = new BasicSerializer(new DataOutputStream(bytes));
		ser.writeObject(o);
		ser.writeInt(4242);
		BasicDeSerializer des = new BasicDeSerializer(
			new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		Object back = des.readObject();
		assertEquals(4242, des.readInt());
		return back;
	}

	@Test
	public void graphWithCyclesComesBackShared() throws Exception
	{
		Node a = new Node(), b = new Node();
		a.i = -7; a.l = 1L << 40; a.d = 2.5; a.b = true; a.c = 'x'; a.s = "h\u00e9llo";
		a.ints = new int[] { 1, -2, 3 };
		a.other = b; a.self = a; b.other = a; b.s = "b";
		// ints again through Object (a second declared class), and a back to itself
		a.objs = new Object[] { "o", b, null, a.ints, a };

		Node r = (Node) roundTrip(a);
		assertEquals(-7, r.i);
		assertEquals(1L << 40, r.l);
		assertEquals(2.5, r.d, 0);
		assertTrue(r.b);
		assertEquals('x', r.c);
		assertEquals("h\u00e9llo", r.s);
		assertArrayEquals(new int[] { 1, -2, 3 }, r.ints);
		assertNull(r.nothing);
		assertSame(r, r.self);
		assertSame(r, r.other.other);
		assertEquals("b", r.other.s);
		assertEquals("o", r.objs[0]);
		assertSame(r.other, r.objs[1]);
		assertNull(r.objs[2]);
		assertSame(r.ints, r.objs[3]);
		assertSame(r, r.objs[4]);
	}

	/** b, written through its own class and then through Object, keeps one id; the next new object gets another. */
	@Test
	public void objectSeenThroughTwoClassesKeepsItsId() throws Exception
	{
		Node a = new Node(), b = new Node(), c = new Node();
		c.other = b;
		a.objs = new Object[] { c, b, new Node(), b };
		Node r = (Node) roundTrip(a);
		assertSame(((Node) r.objs[0]).other, r.objs[1]);
		assertSame(r.objs[1], r.objs[3]);
	}

	/** Class and Method values (sent by the remote-call layer; primitive classes by name) and an address. */
	@Test
	public void classMethodAndAddressValues() throws Exception
	{
		Object[] sent = { Node.class, int.class,
			String.class.getMethod("indexOf", String.class, int.class),
			InetAddress.getByAddress(new byte[] { 10, 1, 2, 3 }) };
		assertArrayEquals(sent, (Object[]) roundTrip(sent));
	}
}
