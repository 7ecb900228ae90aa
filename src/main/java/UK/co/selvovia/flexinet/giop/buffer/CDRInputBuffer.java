package UK.co.selvovia.flexinet.giop.buffer;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.BasicBuffer;
import UK.co.selvovia.flexinet.core.buffer.BufferInputStream;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.resource.Pool;
import UK.co.selvovia.flexinet.core.resource.Resource;
import UK.co.selvovia.flexinet.giop.corba.BasicPrincipal;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeAlias;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeArray;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeBase;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeBasic;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeEnum;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeExcept;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeFixed;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeObjRef;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeSequence;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeString;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeStruct;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeUnion;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeValue;
import UK.co.selvovia.flexinet.giop.corba.TypeCodeValueBox;
import UK.co.selvovia.flexinet.giop.util.IndirectionTable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.Principal;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.portable.InputStream;

/**
 * CORBA CDR unmarshalling of Java types. This buffer is used for
 * unmarshalling data read from the network or from a stream.
 * Instances may be handed back to a pool when freed.
 *
 * For full details of individual operation and invocation
 * details see the OMG specifications for
 * <i>OMG IDL Syntax and Semantics</i> and <i>IDL Language
 * Mapping Specification.</i>
 */
public final class CDRInputBuffer extends InputStream implements InputBuffer
{
	final BasicBuffer buf;

	/**
	 * Used to trace encapsulation nesting.
	 */
	int typeCodeNesting;

	/**
	 * Holds the index of where we 'think' the current encapsulation
	 * started.
	 */
	int encapsulationBase;

	/**
	 * Used to help implement start/end block methods
	 */
	int lastEndOffset = -1;

	long blocksToClose;
	IndirectionTable indTable = new IndirectionTable();
	String charEncoding;
	String wcharEncoding;
	int wcharSize = 2;

	boolean isLittleEndian = false;
	private static final int TYPECODE_INDIRECTION_TAG = -1;

	public Resource link;

	protected Pool pool;

	/**
	 * Constructor used to create an initialised input buffer using a
	 * given array of segments.
	 */
	public CDRInputBuffer(int[] segments)
	{
		buf = new BasicBuffer(segments);
		init();
	}

	/**
	 * Constructor used to create an initialised input buffer using an
	 * InputStream.
	 */
	public CDRInputBuffer(int[] segments, java.io.InputStream stream) throws IOException
	{
		buf = new BasicBuffer(segments);
		init();
		initFromStream(stream);
	}
	/**
	 * Constructor used to create an initialised input buffer using an
	 * existing data byte array.
	 * @param data the byte array of data
	 * @param offset the offset in the data array to use
	 * @param length the length of the data array to be used.
	 */
	public CDRInputBuffer(int[] segments, byte[] data, int offset, int length)
	{
		buf = new BasicBuffer(segments);
		init();
		initFromData(data, offset, length);
	}

	/**
	 * Create a new CDRInputBuffer that uses the same underlying data storage as an existing CDROutputBuffer.
	 * 
	 * @param oBuffer    The CDROutputBuffer to copy.
	 * @param isShared   Whether the input buffer should be shared. If not shared then the CDROutputBuffer should *not* be free()'ed
	 *                   to avoid the same data storage being re-used while this input buffer exists. 
	 */
	public CDRInputBuffer(CDROutputBuffer oBuffer, boolean isShared)
	{
		this.buf = new BasicBuffer(oBuffer.buf, isShared);
		init();
	}

	/**
	 * Used to initialise a buffer in one of the constructors
	 */
	protected void init()
	{

		indTable.clear();
		typeCodeNesting = 0;
		encapsulationBase = 0;
		lastEndOffset = -1;
		blocksToClose = 0;
		isLittleEndian = false;
		Debug.trace(this, "Buffer initialised, seg: " + buf.segment + "seg length: " + buf.limit + " total length: " + buf.data.length);
	}

	/**
	 * Used to reset a buffer before reading new data from a stream.
	 */
	public void reset(java.io.InputStream stream) throws IOException
	{
		reset();
		initFromStream(stream);
	}
	/**
	 * Used to reset a buffer before reading new data from a
	 * data array.
	 * @param data contains the data
	 * @param offset the start point of valid data in the array
	 * @param length the length of valid data in the array
	 */
	public void reset(byte[] data, int offset, int length)
	{
		reset();
		initFromData(data, offset, length);
	}

	/**
	 * Used to initialise a buffer from an InputStream in one
	 * of the constructors.
	 */
	protected void initFromStream(java.io.InputStream stream) throws IOException
	{

		// at this point the stream should contain a GIOP message

		// make sure noone else reads from this InputStream
		// while we are reading;
		synchronized (stream)
		{
			DataInputStream ds = new DataInputStream(stream);

			int GIOP_HEADER_LENGTH = 12;
			// read the data from the stream, assumed to be
			// a GIOP message
			ds.readFully(buf.data, 0, GIOP_HEADER_LENGTH);
			buf.set_filled_length(GIOP_HEADER_LENGTH);

			try
			{
				// first the "magic" bytes
				char magic[] = new char[4];
				read_char_array(magic, 0, magic.length);

				if (!(magic[0] == 'G' && magic[1] == 'I' && magic[2] == 'O' && magic[3] == 'P'))
				{
					throw new IOException("Bad magic for GIOP message: \"" + magic[0] + magic[1] + magic[2] + magic[3] + "\"");
				}
				// read Version
				byte[] version = new byte[2];
				read_octet_array(version, 0, version.length);

				// read ByteOrder
				byte byteOrder;
				byteOrder = read_octet();
				// update byteOrder in Buffer
				setLittleEndian((byteOrder & 0x1) == 1);

				// read Message Type
				read_octet();

				// read Message size
				int msgSize = read_long();

				buf.rewind_segment();

				if (msgSize < 0 || msgSize > Integer.MAX_VALUE - GIOP_HEADER_LENGTH)
				{
					throw new IOException("Bad GIOP message size: " + msgSize);
				}

				int totalLength = GIOP_HEADER_LENGTH + msgSize;
				int filled = GIOP_HEADER_LENGTH;

				// read the message body into the buffer, growing it only as
				// the data actually arrives
				while (filled < totalLength)
				{
					if (filled >= buf.data.length)
					{
						int newLength = (int)Math.min((long)totalLength, (long)filled * 2);
						byte[] newData = new byte[newLength];
						System.arraycopy(buf.data, 0, newData, 0, filled);
						buf.data = newData;
					}
					int chunk = Math.min(totalLength, buf.data.length) - filled;
					ds.readFully(buf.data, filled, chunk);
					filled += chunk;
				}

				buf.dataLength = totalLength;
				buf.set_filled_length(buf.dataLength);

			}
			catch (MARSHAL e1)
			{
				Debug.trace(this, "Failed to parse GIOP header: " + e1);
				throw new IOException("Failed to parse GIOP header");
			}
		}
	}

	/**
	 * Used to initialise a buffer from a data array in one
	 * of the constructors.
	 */
	protected void initFromData(byte[] data, int offset, int length)
	{
		if (offset == 0)
			buf.data = data;
		else
		{
			if (buf.data.length < length)
				buf.data = new byte[length];
			System.arraycopy(data, offset, buf.data, 0, length);
		}
		buf.dataLength = length;
		buf.set_filled_length(buf.dataLength);
	}

	/**
	 * Allows the ReceiverThread to set the endian flag
	 * so Buffers can be used for demarshalling.
	 * @param isLittleEndian true to set LittleEndian
	 */
	public void setLittleEndian(boolean isLittleEndian)
	{
		this.isLittleEndian = isLittleEndian;
	}

	/**
	 * Used to read the endian flag from an encapsulation.
	 */
	public void readAndSetEndianFlag()
	{
		isLittleEndian = read_boolean();
	}

	public void free()
	{
		buf.free();
		if (pool != null) // Release if we really were allocated by a pool.
			pool.put(this);
		else
			Debug.trace(this, "Buffer free - pool=null");
	}

	/**
	 * Allows the original pool to be specified.
	 */
	public void setPool(Pool pool)
	{
		this.pool = pool;
	}

	/**
	 * Allows the ReceiverThread to determine for which
	 * Resource this Buffer is actually going to be used.
	 * This is required to ensure that any Buffer used
	 * to bind a particular Resource is associated to that
	 * Resource.
	 * @param resource Resource which is to be used for binding
	 */
	public void setLink(Resource resource)
	{
		link = resource;
	}

	/**
	 * Allows the ReceiverThread to determine which
	 * Resource this Buffer is going to be used for.
	 * This is required to support binding of Implementations
	 * as Resources using Buffers.
	 */
	public Resource getLink()
	{
		return link;
	}

	public String toString()
	{
		return buf.toString();
	}

	/**
	 * Used to dump the contents of the buffer from the current index
	 * for a given number of bytes.
	 * @param length the number of bytes to dump
	 * @return a string containing the buffer dump.
	 */
	public String dump(int length)
	{
		return buf.dump(length);
	}

	public void reset()
	{
		buf.reset();
		init();
	}

	public void reset(int[] segments)
	{
		buf.reset(segments);
		init();
	}

	public int set_segment(int segment)
	{
		return buf.set_segment(segment);
	}

	public int next_segment()
	{
		return buf.next_segment();
	}

	public byte[] get_data()
	{
		return buf.get_data();
	}

	public void set_data(byte[] data)
	{
		buf.set_data(data);
		init();
	}

	public int get_offset()
	{
		return buf.get_offset();
	}

	public int get_totalLength()
	{
		return buf.get_totalLength();
	}

	public int get_segmentStart()
	{
		return buf.get_segmentStart();
	}

	public int get_segmentLength()
	{
		return buf.get_segmentLength();
	}

	public java.io.InputStream getInputStream()
	{
		return (java.io.InputStream)(new BufferInputStream(this));
	}

	/**
	 * Used to read a byte value from the input stream.
	 */
	public byte readByte() throws java.io.EOFException
	{
		try
		{
			return read_octet();
		}
		catch (MARSHAL cf)
		{
			throw new java.io.EOFException("end of Buffer segment " + buf.segment);
		}
	}

	/**
	 * Used to read a long from the input stream.
	 */
	public long readLong() throws java.io.EOFException
	{
		try
		{
			return read_longlong();
		}
		catch (MARSHAL cf)
		{
			throw new java.io.EOFException("end of Buffer segment " + buf.segment);
		}
	}

	/**
	 * Used to read an int from the input stream.
	 */
	public int readInt() throws java.io.EOFException
	{
		try
		{
			return read_long();
		}
		catch (MARSHAL cf)
		{
			throw new java.io.EOFException("end of Buffer segment " + buf.segment);
		}
	}

	/**
	 * Used to read a short from the input stream.
	 */
	public short readShort() throws java.io.EOFException
	{
		try
		{
			return read_short();
		}
		catch (MARSHAL cf)
		{
			throw new java.io.EOFException("end of Buffer segment " + buf.segment);
		}
	}

	/**
	 * Used to read a char from the input stream.
	 */
	public char readChar() throws java.io.EOFException
	{
		try
		{
			return (char)read_wchar();
		}
		catch (MARSHAL cf)
		{
			throw new java.io.EOFException("end of Buffer segment " + buf.segment);
		}
	}

	/**
	 * Used to read an unsigned short from the input stream.
	 */
	public int readUnsignedShort() throws java.io.EOFException
	{
		try
		{
			return (int)(0xffff & (int)read_short());
		}
		catch (MARSHAL cf)
		{
			throw new java.io.EOFException("end of Buffer segment " + buf.segment);
		}
	}

	/**
	 * Used to read a boolean from the input stream.
	 */
	public boolean readBoolean() throws java.io.EOFException
	{
		try
		{
			return read_boolean();
		}
		catch (MARSHAL cf)
		{
			throw new java.io.EOFException("end of Buffer segment " + buf.segment);
		}
	}

	/**
	 * Used to read an unsigned byte from the input stream.
	 */
	public int readUnsignedByte() throws java.io.EOFException
	{
		try
		{
			return (int)(0xff & (int)read_octet());
		}
		catch (MARSHAL cf)
		{
			throw new java.io.EOFException("end of Buffer segment " + buf.segment);
		}
	}

	/**
	 * Used to read a float from the input stream.
	 */
	public float readFloat() throws java.io.EOFException
	{
		try
		{
			return read_float();
		}
		catch (MARSHAL cf)
		{
			throw new java.io.EOFException("end of Buffer segment " + buf.segment);
		}
	}

	/**
	 * Used to read a double from the input stream.
	 */
	public double readDouble() throws java.io.EOFException
	{
		try
		{
			return read_double();
		}
		catch (MARSHAL cf)
		{
			throw new java.io.EOFException("end of Buffer segment " + buf.segment);
		}
	}

	/**
	 * Used to read a line from the input stream. This type of
	 * buffer does not suport this operation.
	 */
	public String readLine() throws java.io.EOFException, IOException
	{
		throw new IOException("readLine called on non-line buffer");
	}

	/**
	 * Used to read a string from the input stream.
	 */
	public String readUTF() throws java.io.EOFException, IOException
	{
		try
		{
			return read_wstring();
		}
		catch (MARSHAL cf)
		{
			throw new java.io.EOFException("end of Buffer segment " + buf.segment);
		}
	}

	/**
	 * Used to skip bytes in the stream. If end of Buffer
	 * is encountered and exception is thrown.
	 */
	public int skipBytes(int n) throws java.io.EOFException
	{
		// if we can skip this many, increment the index and return number skipped.
		if (buf.index + n <= buf.limit)
		{
			buf.index += n;
			return n;
		}
		// we would skip past the end of a segment - throw an EOFException.
		throw new java.io.EOFException("end of Buffer segment " + buf.segment);
	}

	/**
	 * Used to read a byte array from the input stream.
	 * If not enough bytes are available and exception is thrown.
	 */
	public void readFully(byte[] b) throws java.io.EOFException
	{
		readFully(b, 0, b.length);
	}

	/**
	 * Used to read part of a byte array from the input stream.
	 * If not enough bytes are available and exception is thrown.
	 */
	public void readFully(byte[] b, int off, int len) throws java.io.EOFException
	{
		// fill the array, catching stream Exceptions.
		try
		{
			read_octet_array(b, off, len);
		}
		catch (MARSHAL e)
		{
			throw new java.io.EOFException("end of Buffer segment " + buf.segment);
		}
	}

	/**
	 * Unmarshals a single Java boolean.
	 */
	public boolean read_boolean()
	{
		Debug.traceX(this, "read_boolean");

		ensureAvailable(1);

		if (this.buf.data[this.buf.index++] != 1)
			return false;
		else
			return true;
	}
	/**
	 * Unmarshals a single Java char.
	 */
	public char read_char()
	{
		char c[] = new char[1];
		read_char_array(c, 0, 1);
		return c[0];
	}

	/**
	 * Unmarshals a single corba wchar.
	 */
	public char read_wchar()
	{
		char c[] = new char[1];
		read_wchar_array(c, 0, 1);
		return c[0];
	}

	/**
	 * Unmarshals a single Java byte.
	 */
	public byte read_octet()
	{
		Debug.traceX(this, "read_octet");

		ensureAvailable(1);

		return this.buf.data[this.buf.index++];
	}

	/**
	 * Unmarshals a single Java short.
	 */
	public short read_short()
	{
		Debug.traceX(this, "read_short");

		alignTo(2);

		ensureAvailable(2);

		if (this.isLittleEndian)
			return read_LE_short();
		else
			return read_BE_short();
	}

	private final short read_BE_short()
	{
		return (short)(((short)(this.buf.data[this.buf.index++] & 0xff)) << 8 | ((short)(this.buf.data[this.buf.index++] & 0xff)));
	}

	private final short read_LE_short()
	{
		return (short)((this.buf.data[this.buf.index++] & 0xff) | ((short)(this.buf.data[this.buf.index++] & 0xff)) << 8);
	}

	/**
	 * Unsigned short not supported so same as read_short.
	 */
	public short read_ushort()
	{
		return read_short();
	}

	/**
	 * Unmarshals a single Java int.
	 */
	public int read_long()
	{
		Debug.traceX(this, "read_long");

		alignTo(4);

		ensureAvailable(4);

		if (this.isLittleEndian)
			return read_LE_long();
		else
			return read_BE_long();
	}

	private final int read_BE_long()
	{
		return ((this.buf.data[this.buf.index++] & 0xff) << 24)
			| ((this.buf.data[this.buf.index++] & 0xff) << 16)
			| ((this.buf.data[this.buf.index++] & 0xff) << 8)
			| ((this.buf.data[this.buf.index++] & 0xff));
	}

	private final int read_LE_long()
	{
		return ((this.buf.data[this.buf.index++] & 0xff))
			| ((this.buf.data[this.buf.index++] & 0xff) << 8)
			| ((this.buf.data[this.buf.index++] & 0xff) << 16)
			| ((this.buf.data[this.buf.index++] & 0xff) << 24);
	}

	/**
	 * Unsigned int not supported so same as read_long.
	 */
	public int read_ulong()
	{
		return read_long();
	}

	/**
	 * Unmarshals a single Java long.
	 */
	public long read_longlong()
	{
		Debug.traceX(this, "read_longlong");
		alignTo(8);

		ensureAvailable(8);

		if (this.isLittleEndian)
			return read_LE_longlong();
		else
			return read_BE_longlong();
	}

	private final long read_BE_longlong()
	{
		return (((long)this.buf.data[this.buf.index++] & 0xff) << 56)
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 48)
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 40)
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 32)
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 24)
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 16)
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 8)
			| (((long)this.buf.data[this.buf.index++] & 0xff));
	}

	private final long read_LE_longlong()
	{
		return ((long)(this.buf.data[this.buf.index++] & 0xff))
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 8)
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 16)
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 24)
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 32)
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 40)
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 48)
			| (((long)this.buf.data[this.buf.index++] & 0xff) << 56);
	}

	/**
	 * Unsigned long not supported so same as read_longlong.
	 */
	public long read_ulonglong()
	{
		return read_longlong();
	}

	/**
	 * Unmarshals a single fixed type.
	 * Returns a BigDecimal, as the OMG stream declares.
	 */
	public BigDecimal read_fixed()
	{
		Debug.traceX(this, "read_fixed");

		StringBuffer s = new StringBuffer(32);

		byte lastNibble;

		do
		{
			if (this.buf.index >= this.buf.limit)
				throw new org.omg.CORBA.MARSHAL("End of buffer in read_fixed");

			s.append((this.buf.data[this.buf.index] >> 4) & 0xf);
			lastNibble = (byte)(this.buf.data[this.buf.index] & 0xf);
			if (lastNibble < 10)
				s.append(lastNibble);
			else if (lastNibble % 2 == 1)
				s.insert(0, "-");

			this.buf.index++;
		}
		while (lastNibble < 10);
		return new BigDecimal(s.toString());
	}

	/**
	 * Unmarshals a single Java float.
	 */
	public float read_float()
	{
		return Float.intBitsToFloat(read_long());
	}

	/**
	 * Unmarshals a single Java double.
	 */
	public double read_double()
	{
		return Double.longBitsToDouble(read_longlong());
	}

	/**
	 * Unmarshals a single Java String.
	 * The String will be terminated by a 0 (zero)
	 * character which is added on marshalling.
	 */
	public String read_string()
	{
		int length = read_long();

		if (length < 0)
			throw new org.omg.CORBA.MARSHAL("Negative length string");

		ensureAvailable(length);

		char[] chars = new char[length];
		int charsRead = readAndConvertCharArray(chars, 0, length, length);

		// chop the last char (null char terminator, added on marshalling)
		return new String(chars, 0, charsRead - 1);
	}

	/**
	 * Unmarshals a Java wstring.
	 * The String will be terminated by a 0 (zero)
	 * character which is added on marshalling.
	 */
	public String read_wstring()
	{
		int length = read_long();

		if (length < 0)
			throw new org.omg.CORBA.MARSHAL("Negative length wstring");

		ensureAvailable(length);

		char[] chars = new char[length];
		int charsRead = readAndConvertWCharArray(chars, 0, length, length * wcharSize);

		// chop the last char (null char terminator, added on marshalling)
		return new String(chars, 0, Math.max(charsRead - 1, 0));
	}

	/// Array Based Methods ///

	/**
	 * Unmarshals a Java boolean array.
	 * Note that each array element
	 * occupies a full byte in the Buffer.
	 */
	public void read_boolean_array(boolean[] value, int offset, int length)
	{
		Debug.traceX(this, "read_boolean_array[" + length + "]");
		ensureAvailable(length);

		for (int x = offset; x < offset + length; x++)
			value[x] = (this.buf.data[this.buf.index++] == 1);
	}

	/**
	 * Unmarshals a Java char array.
	 */
	public void read_char_array(char[] value, int offset, int length)
	{
		if (readAndConvertCharArray(value, offset, length, this.buf.limit - this.buf.index) != length)
			throw new org.omg.CORBA.MARSHAL("EOF in char array read");
	}

	/**
	 * Unmarshals a CORBA wchar array.
	 */
	public void read_wchar_array(char[] value, int offset, int length)
	{
		if (readAndConvertWCharArray(value, offset, length, this.buf.limit - this.buf.index) != length)
			throw new org.omg.CORBA.MARSHAL("EOF in wchar array read");
	}

	/**
	 * Unmarshals a Java byte array.
	 */
	public void read_octet_array(byte[] value, int offset, int length)
	{
		Debug.traceX(this, "read_octet_array[" + length + "]");
		ensureAvailable(length);
		System.arraycopy(this.buf.data, this.buf.index, value, offset, length);
		this.buf.index += length;
	}

	/**
	 * Unmarshals a Java short array.
	 */
	public void read_short_array(short[] value, int offset, int length)
	{
		Debug.traceX(this, "read_short_array[" + length + "]");
		alignTo(2);
		ensureAvailable(2 * length);

		if (this.isLittleEndian)
			read_LE_short_array(value, offset, length);
		else
			read_BE_short_array(value, offset, length);
	}

	private final void read_BE_short_array(short[] value, int offset, int length)
	{
		for (int i = offset; i < offset + length; i++)
		{
			value[i] = (short)(((short)(this.buf.data[this.buf.index++] & 0xff)) << 8 | ((short)(this.buf.data[this.buf.index++] & 0xff)));
		}
	}

	private final void read_LE_short_array(short[] value, int offset, int length)
	{
		for (int i = offset; i < offset + length; i++)
		{
			value[i] = (short)((this.buf.data[this.buf.index++] & 0xff) | ((short)(this.buf.data[this.buf.index++] & 0xff)) << 8);
		}
	}

	/**
	 * Unmarshals a CORBA ushort array.
	 */
	public void read_ushort_array(short[] value, int offset, int length)
	{
		read_short_array(value, offset, length);
	}

	/**
	 * Unmarshals a Java int array.
	 */
	public void read_long_array(int[] value, int offset, int length)
	{
		Debug.traceX(this, "read_long_array[" + length + "]");
		alignTo(4);
		ensureAvailable(4 * length);

		if (this.isLittleEndian)
			read_LE_long_array(value, offset, length);
		else
			read_BE_long_array(value, offset, length);
	}

	private final void read_BE_long_array(int[] value, int offset, int length)
	{
		for (int i = offset; i < offset + length; i++)
		{
			value[i] = ((this.buf.data[this.buf.index++] & 0xff) << 24)
				| ((this.buf.data[this.buf.index++] & 0xff) << 16)
				| ((this.buf.data[this.buf.index++] & 0xff) << 8)
				| ((this.buf.data[this.buf.index++] & 0xff));
		}
	}

	private final void read_LE_long_array(int[] value, int offset, int length)
	{
		for (int i = offset; i < offset + length; i++)
		{
			value[i] = ((this.buf.data[this.buf.index++] & 0xff))
				| ((this.buf.data[this.buf.index++] & 0xff) << 8)
				| ((this.buf.data[this.buf.index++] & 0xff) << 16)
				| ((this.buf.data[this.buf.index++] & 0xff) << 24);
		}
	}

	/**
	 * Unmarshals a CORBA ulong array.
	 */
	public void read_ulong_array(int[] value, int offset, int length)
	{
		read_long_array(value, offset, length);
	}

	/**
	 * Unmarshals a Java long array.
	 */
	public void read_longlong_array(long[] value, int offset, int length)
	{
		Debug.traceX(this, "read_longlong_array[" + length + "]");
		alignTo(8);
		ensureAvailable(8 * length);

		if (this.isLittleEndian)
			read_LE_longlong_array(value, offset, length);
		else
			read_BE_longlong_array(value, offset, length);
	}

	private final void read_BE_longlong_array(long[] value, int offset, int length)
	{
		for (int i = offset; i < offset + length; i++)
		{
			value[i] = (((long)this.buf.data[this.buf.index++] & 0xff) << 56)
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 48)
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 40)
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 32)
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 24)
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 16)
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 8)
				| (((long)this.buf.data[this.buf.index++] & 0xff));
		}
	}

	private final void read_LE_longlong_array(long[] value, int offset, int length)
	{
		for (int i = offset; i < offset + length; i++)
		{
			value[i] = ((long)(this.buf.data[this.buf.index++] & 0xff))
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 8)
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 16)
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 24)
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 32)
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 40)
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 48)
				| (((long)this.buf.data[this.buf.index++] & 0xff) << 56);
		}
	}

	/**
	 * Unmarshals a CORBA ulonglong array.
	 */
	public void read_ulonglong_array(long[] value, int offset, int length)
	{
		read_longlong_array(value, offset, length);
	}

	/**
	 * Unmarshals a Number array.
	 */
	public void read_fixed_array(Number[] value, int offset, int length)
	{
		for (int i = offset; i < offset + length; i++)
			value[i] = read_fixed();
	}

	/**
	 * Unmarshals a Java float array.
	 */
	public void read_float_array(float[] value, int offset, int length)
	{
		int[] f = new int[length];
		read_long_array(f, 0, length);
		for (int src = 0, dst = offset; dst < offset + length; dst++, src++)
			value[dst] = Float.intBitsToFloat(f[src]);
	}

	/**
	 * Unmarshals a Java double array.
	 */
	public void read_double_array(double[] value, int offset, int length)
	{
		long[] f = new long[length];
		read_longlong_array(f, 0, length);
		for (int src = 0, dst = offset; dst < offset + length; dst++, src++)
			value[dst] = Double.longBitsToDouble(f[src]);

	}

	/*
	 * read_Object is not implemented.
	 * @throws should always throw <I>NO_IMPLEMENT</I> exception
	 * @return does not return anything
	 */
	public org.omg.CORBA.Object read_Object()
	{
		Debug.trace("CDRInputBuffer", "read_Object called!");
		throw new org.omg.CORBA.NO_IMPLEMENT("Should never be called");
	}

	public org.omg.CORBA.TypeCode read_TypeCode()
	{
		Debug.traceX(this, "read_TypeCode");
		TypeCodeBase tc = null;

		// The kind-tag is read first so that the matching subclass can be
		// constructed; the start position of this TypeCode is remembered
		// so that indirections to it can be resolved via the IndirectionTable.

		int mark = buf.index;

		// Read the kind-tag field of the TypeCode.

		int kind = read_long(); // From start of TYPECODE. NB. NOT the START OF ENCAPSULATION!!!

		switch (kind)
		{
		case 14 : // tk_objref
			tc = new TypeCodeObjRef();
			break;

		case 15 : // tk_struct
			tc = new TypeCodeStruct();
			break;

		case 16 : // tk_union
			tc = new TypeCodeUnion();
			break;

		case 17 : // tk_enum
			tc = new TypeCodeEnum();
			break;

		case 18 : // tk_string
		case 27 : // tk_wstring
			tc = new TypeCodeString(TCKind.from_int(kind), read_long());
			break;

		case 19 : // tk_sequence
			tc = new TypeCodeSequence();
			break;

		case 20 : // tk_array
			tc = new TypeCodeArray();
			break;

		case 21 : // tk_alias
			tc = new TypeCodeAlias();
			break;

		case 22 : // tk_except
			tc = new TypeCodeExcept();
			break;

		case 28 : // tk_fixed
			tc = new TypeCodeFixed(read_ushort(), read_short());
			break;
		case 29 : // tk_value
			tc = new TypeCodeValue();
			break;
		case 30 : // tk_valuebox
			tc = new TypeCodeValueBox();
			break;

		case TYPECODE_INDIRECTION_TAG :
			// Map the indirection target (which by definition has
			// to be available in the indirection table) to
			// ourselves.
			tc = (TypeCodeBase)indTable.getObject(read_long(), mark);
			break;

		default :
			// All other kinds carry no parameters.
			tc = new TypeCodeBasic(TCKind.from_int(kind));
			break;
		}

		// Remember the enclosing encapsulation state so it can be restored.

		int enclosingBase = encapsulationBase;
		boolean enclosingEndian = isLittleEndian;

		// The state is restored in finally so that exceptions propagating
		// out of nested calls leave this buffer consistent.

		try
		{
			++typeCodeNesting; // Encapsulation nesting level.

			// Put our address in the indirection table if required.

			if (kind != TYPECODE_INDIRECTION_TAG)
				indTable.addObject(tc, mark);

			// Complex TypeCodes carry their parameters in an encapsulation:
			// a length followed by the parameter list, which has its own
			// byte order flag and alignment base.

			if (kind == 21 // tk_alias
				|| kind == 20 // tk_array
				|| kind == 17 // tk_enum
				|| kind == 22 // tk_except
				|| kind == 14 // tk_objref
				|| kind == 19 // tk_sequence
				|| kind == 15 // tk_struct
				|| kind == 16 // tk_union
				|| kind == 29 // tk_value
				|| kind == 30 // tk_valuebox
			)
			{
				int length = 0;
				int realLength = 0;

				length = read_long(); // length of encapsulation

				int newBase = buf.index;

				// Set the new base offset for any Alignment requests,
				// set the new endianness for subsequent reads.

				encapsulationBase = newBase;
				readAndSetEndianFlag(); // get the endian flag within our encapsulation

				tc.read_parameters(this);

				realLength = buf.index - newBase;

				if (realLength != length)
				{
					throw new MARSHAL("Incorrect encapsulation length; expecting: " + length + " but read: " + realLength);
				}
			}
		}
		catch (BadKind ex)
		{
			// ignored; the TypeCode is returned as read so far
		}
		finally
		{
			// Restore the previous state. This must occur on success and on failure.

			encapsulationBase = enclosingBase;
			isLittleEndian = enclosingEndian;
			--typeCodeNesting;

			// When the level of nesting reaches zero the topmost TypeCode has been read.
			
			if(typeCodeNesting == 0)
				indTable.clear(); // Reset IndirectionTable.
		}

		return tc;
	}

	/*
	 * read_any is not implemented.
	 * @throws should always throw <I>NO_IMPLEMENT</I> exception
	 * @return does not return anything
	 */
	public org.omg.CORBA.Any read_any()
	{
		Debug.trace("CDRInputBuffer", "read_any called!");
		throw new org.omg.CORBA.NO_IMPLEMENT("Should never be called");
	}

	/**
	 * read_Principal is implemented as read_long and a
	 * read_octet_array.
	 * @throws MARSHAL if not enough data is available
	 */
	public org.omg.CORBA.Principal read_Principal()
	{
		int length = read_long();

		if (length < 0)
			throw new MARSHAL("Negative length principal");

		ensureAvailable(length);

		byte[] id = new byte[length];
		read_octet_array(id, 0, length);

		return (Principal)new BasicPrincipal(id);
	}

	/// CDR Specific Operations ///

	/**
	 * Called at the start of a block; reads the block
	 * start marker.
	 */
	public void start_block()
	{
		read_long();
	}

	/**
	 * Called at the end of a block. Unless positioned directly
	 * after the previous end marker, reads the number of blocks
	 * to close, throwing MARSHAL if earlier blocks were left open.
	 */
	public void end_block()
	{

		if (lastEndOffset != buf.index)
		{
			if (blocksToClose != 0)
			{
				throw new MARSHAL("Expecting " + (-blocksToClose) + " more calls to end_block");
			}

			int blocksLeft = read_long();

			blocksToClose = 0;

			while (blocksLeft == 0)
			{
				blocksToClose -= (long)2 << 31;
				blocksLeft = read_long();
			}

			blocksToClose += blocksLeft;
		}

		lastEndOffset = buf.index;
		blocksToClose++;

	}

	// Utility Functions //

	protected int readAndConvertCharArray(char[] data, int offset, int length, int remainingBufferSize)
	{
		Debug.traceX(this, "readAndConvertCharArray(" + length + ")");

		if (this.charEncoding == null)
		{
			ensureAvailable(length);

			for (int x = 0; x < length; x++)
				data[offset + x] = (char)((short)(this.buf.data[this.buf.index + x]) & 0xff);
			this.buf.index += length;
			return length;
		}
		else
		{

			try
			{
				// set up stream to convert within the remainder of the data buffer.
				ByteArrayInputStream is = new ByteArrayInputStream(buf.data, this.buf.index, remainingBufferSize);
				InputStreamReader isr = new InputStreamReader(is, charEncoding);
				int nRead = isr.read(data, offset, length);
				// update buffer pointer based on number of bytes left in buffer stream.
				this.buf.index = buf.limit - is.available();
				return nRead;
			}
			catch (UnsupportedEncodingException e)
			{
				throw new org.omg.CORBA.DATA_CONVERSION("Bogus char encoding specified: " + charEncoding);
			}
			catch (IOException e)
			{
				throw new org.omg.CORBA.MARSHAL("IO problem reading chars");
			}

		}
	}

	protected int readAndConvertWCharArray(char[] data, int offset, int length, int remainingBufferSize)
	{
		Debug.traceX(this, "readAndConvertWCharArray(" + length + ")");

		if (this.wcharEncoding == null)
		{
			alignTo(wcharSize);

			ensureAvailable(length * wcharSize);

			char c;
			for (int x = 0; x < length; x++)
			{
				// This assumes big endian order regardless of the buffer's endianness.
				c = (char)(((this.buf.data[this.buf.index + x * wcharSize] & 0xff) << 8) | (this.buf.data[this.buf.index + x * wcharSize + 1] & 0xff));
				data[offset + x] = c;
			}

			this.buf.index += (length * wcharSize);
			return length;
		}
		else
		{

			try
			{

				// set up stream to convert within the remainder of the data buffer.
				ByteArrayInputStream is = new ByteArrayInputStream(buf.data, this.buf.index, remainingBufferSize);
				InputStreamReader isr = new InputStreamReader(is, wcharEncoding);
				int nRead = isr.read(data, offset, length);
				// update buffer pointer based on number of bytes left in buffer stream.
				this.buf.index = buf.limit - is.available();
				return nRead;
			}
			catch (UnsupportedEncodingException e)
			{
				throw new org.omg.CORBA.DATA_CONVERSION("Bogus wchar encoding specified: " + wcharEncoding);
			}
			catch (IOException e)
			{
				throw new org.omg.CORBA.MARSHAL("IO problem reading wchars");
			}

		}
	}

	/**
	 * Aligns the index to the given boundary, relative to the start of the
	 * current encapsulation (encapsulationBase), which is 0 when not inside
	 * an encapsulation.
	 * 
	 * @param boundary desired boundary to align to 
	 */
	protected void alignTo(int boundary)
	{
		// integer arithmetics rounds down, so round up to the next multiple of boundary:
		int offset = this.buf.index - encapsulationBase;
		this.buf.index = encapsulationBase + (offset + (boundary - 1)) - ((offset + (boundary - 1)) % boundary);
	}

	/**
	 * Used to check if there is enough data in the buffer to read
	 * a particular item; throws MARSHAL if not.
	 */
	public void ensureAvailable(int bytesRequired)
	{
		if (bytesRequired <= this.buf.limit - this.buf.index)
			return;

		Debug.trace(this, "EOF trying to read " + bytesRequired + " bytes at offset " + this.buf.index + " in a buffer of length " + this.buf.limit);
		throw new MARSHAL("EOF reached during read");
	}

}
