package UK.co.selvovia.flexinet.core.buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.basecomms.buffer.BasicOutputBuffer;

import java.io.EOFException;
import java.util.Arrays;

import org.junit.Test;

/**
 * The segment layout the transports rely on: template {8,2,4,1024}
 * (session, rex, name, data), segments written in any order, the data
 * segment grown past its size, and the wire bytes read back.
 */
public class BasicBufferTest
{
	static final int[] TEMPLATE = { 8, 2, 4, 1024 };

	@Test
	public void
	outOfOrderSegmentsRoundTrip() throws Exception
	{
		byte[] payload = new byte[1500];
		for (int i = 0; i < payload.length; i++)
			payload[i] = (byte) (i * 7);

		BasicOutputBuffer out = new BasicOutputBuffer(TEMPLATE);
		out.set_segment(3);				// SerialLayer first
		out.writeInt(0x12345678);
		out.write(payload);				// past the 1024 bytes of the segment
		out.writeByte(0x7f);
		out.set_segment(2);				// TrivNameLayer
		out.writeInt(42);
		out.set_segment(1);				// Rex
		out.writeByte(3);
		out.writeByte(9);
		out.set_segment(0);				// SessionLayer, written twice as on a resend
		out.writeLong(-1L);
		out.set_segment(0);
		out.writeLong(0x0102030405060708L);

		int total = out.get_totalLength();
		assertEquals(14 + 4 + 1500 + 1, total);
		byte[] wire = Arrays.copyOf(out.get_data(), total);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 3, 9, 0, 0, 0, 42, 0x12, 0x34, 0x56, 0x78 },
						  Arrays.copyOf(wire, 18));

		InputBuffer in = new BasicInputBufferPool(TEMPLATE).getInputBufferB(wire, 0, wire.length);
		in.set_segment(3);
		assertEquals(0x12345678, in.readInt());
		byte[] back = new byte[1500];
		in.readFully(back);
		assertArrayEquals(payload, back);
		assertEquals(0x7f, in.readByte());
		assertEof(in);
		in.set_segment(2);
		assertEquals(42, in.readInt());
		in.set_segment(1);
		assertEquals(3, in.readByte());
		assertEquals(9, in.readByte());
		assertEof(in);
		in.set_segment(0);
		assertEquals(0x0102030405060708L, in.readLong());
	}

	/** A reply skips the name segment: its gap stays, the data is still at 14. */
	@Test
	public void
	unwrittenHeaderKeepsItsPlace() throws Exception
	{
		BasicOutputBuffer out = new BasicOutputBuffer(TEMPLATE);
		out.set_segment(3);
		out.writeUTF("result");
		out.set_segment(1);
		out.writeByte(2);
		out.writeByte(5);

		int total = out.get_totalLength();
		assertEquals(14 + 2 + 6, total);
		InputBuffer in = new BasicInputBufferPool(TEMPLATE).getInputBufferB(out.get_data(), 0, total);
		in.set_segment(3);
		assertEquals("result", in.readUTF());
		assertEof(in);
	}

	static void
	assertEof(InputBuffer in) throws Exception
	{
		try
		{
			in.readByte();
			fail("read past the end of segment");
		}
		catch (EOFException e)
		{
		}
	}
}
