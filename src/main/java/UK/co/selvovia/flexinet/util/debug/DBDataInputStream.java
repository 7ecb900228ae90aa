package UK.co.selvovia.flexinet.util.debug;

import UK.co.selvovia.flexinet.core.Debug;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A debugging version of the <code>DataInputStream</code> class.
 * Performs an identical function to <code>DataInputStream</code> but 
 * adds trace statements to aid debugging.
 * 
 * 
 */

public class DBDataInputStream {

	/**
	 * The actual input stream.
	 */

	private DataInputStream s;

	/**
	 * Constructs a new input stream using a <code>DataInputStream</code>.
	 * Contructs underlying <code>DataInputStream</code>.
	 * 
	 * @param in the input stream to read from.
	 */

	public DBDataInputStream(InputStream in) {
		// Every read goes through this one DataInputStream, so the values are decoded in its
		// big-endian DataInput format.
		s = new DataInputStream(in);
	}

	/**
	 * Reads a number of bytes from the stream.
	 * 
	 * @param b the byte array to read into.
	 */

	public final int read(byte[] b) throws IOException {
		int v;

		// This may fill fewer than b.length bytes, or return -1 at end of stream. The trace does
		// not show the count.
		v = s.read(b);
		Debug.trace(this, "read");

		return v;
	}

	/**
	 * Reads a number of bytes from the stream.
	 * 
	 * @param b the byte array to read into.
	 * @param off the offset to being writing into the byte array.
	 * @param len the number of bytes to read.
	 */

	public final int read(byte[] b, int off, int len) throws IOException {
		int v;

		v = s.read(b, off, len);
		Debug.trace(this, "R: read([]," + off + "," + len + ")");

		return v;
	}

	/**
	 * Reads the exact number of bytes requested.
	 * 
	 * @param b the byte array to read the data into.
	 */

	public final void readFully(byte[] b) throws IOException {
		// This blocks until b is full or throws EOFException. Each trace in this class runs only
		// after its read succeeds, so a failed read leaves no trace.
		s.readFully(b);
		Debug.trace(this, "R: readFully");
	}

	/**
	 * Reads the exact number of bytes requested.
	 * 
	 * @param b the byte array to read the data into.
	 * @param off the offset to begin writing into the byte array.
	 * @param len the number of bytes to read.
	 */

	public final void readFully(byte[] b, int off, int len) throws IOException {
		s.readFully(b, off, len);
		Debug.trace(this, "R: readFully ..");
	}

	/**
	 * Skips a number of bytes but returns the number skipped.
	 * 
	 * @param n the number of bytes to skip.
	 */

	public final int skipBytes(int n) throws IOException {
		// The skip may fall short of n, for example at end of stream. r is the number actually
		// skipped.
		int r = s.skipBytes(n);
		Debug.trace(this, "R: skip(" + n + ") =" + r);
		return r;
	}

	/**
	 * Reads a boolean from the stream.
	 */

	public final boolean readBoolean() throws IOException {
		boolean b;

		b = s.readBoolean();
		Debug.trace(this, "R: boolean " + b);

		return b;
	}

	/**
	 * Reads a byte from the stream.
	 */

	public final byte readByte() throws IOException {
		byte b;

		b = s.readByte();
		Debug.trace(this, "R: byte " + b);

		return b;
	}

	/**
	 * Reads and returns an unsigned byte from the stream.
	 * @return the next unsigned byte from the stream.
	 */

	public final int readUnsignedByte() throws IOException {
		int v;

		// The value is in the range 0 to 255.
		v = s.readUnsignedByte();
		Debug.trace(this, "R: Ubyte " + v);

		return v;
	}

	/**
	 * Reads and returns a short from the stream.
	 * @return the next short from the stream.
	 */

	public final short readShort() throws IOException {
		short v;

		v = s.readShort();
		Debug.trace(this, "R: Short " + v);

		return v;
	}

	/**
	 * Reads and returns an unsigned short from the stream.
	 * @return the next unsigned short from the stream.
	 */

	public final int readUnsignedShort() throws IOException {
		int v;

		// The value is in the range 0 to 65535.
		v = s.readUnsignedShort();
		Debug.trace(this, "R: ushort " + v);

		return v;
	}

	/**
	 * Reads and returns a character from the stream.
	 * @return the character from the stream.
	 */

	public final char readChar() throws IOException {
		char c;

		c = s.readChar();
		Debug.trace(this, "R: char " + c);

		return c;
	}

	/**
	 * Reads a single byte from the stream.
	 * @return the next byte from the stream.
	 */

	public final int read() throws IOException {
		int c;

		// Returns -1 at end of stream rather than throwing.
		c = s.read();
		Debug.trace(this, "R: read " + c);

		return c;
	}

	/**
	 * Reads and returns an int from the stream.
	 * @return the next int from the stream. 
	 */

	public final int readInt() throws IOException {
		int i = 0;

		// readInt is the only method that traces a failure. It traces EOFException and rethrows it
		// unchanged, while other IOExceptions pass through without a trace.
		try {
			i = s.readInt();

			Debug.trace(this, "R: int " + i);
		} catch (EOFException e) {
			Debug.trace(this, "R: int -- exception " + e);
			throw e;
		}

		return i;
	}

	/**
	 * Reads and returns a long from the stream.
	 * @return the next long from the stream.
	 */

	public final long readLong() throws IOException {
		long l;

		l = s.readLong();
		Debug.trace(this, "R: long " + l);

		return l;
	}

	/**
	 * Reads and returns a float from the stream.
	 * @return the next float from the stream.
	 */

	public final float readFloat() throws IOException {
		float f;

		f = s.readFloat();
		Debug.trace(this, "R: float " + f);

		return f;
	}

	/**
	 * Reads and returns a double from the stream.
	 * @return the next double from the stream.
	 */

	public final double readDouble() throws IOException {
		double d;

		d = s.readDouble();
		Debug.trace(this, "R: double " + d);

		return d;
	}

	/**
	 * Reads a line from the input file.
	 * @return the next line from the stream.
	 */

	public final String readLine() throws IOException {
		String l;

		// Returns null at end of stream, which is traced as "null".
		l = s.readLine();
		Debug.trace(this, "R: line " + l);

		return l;
	}

	/**
	 * Reads a UTF Encoded string from the stream.
	 * @return the next UTF encoded string from the stream.
	 */

	public final String readUTF() throws IOException {
		String l;

		l = s.readUTF();
		Debug.trace(this, "R: UTF " + l);

		return l;
	}

	/**
	 * Reads a UTF Encoded string from the given strem.
	 * @param in the input stream to read the string from.
	 * @return the next UTF encoded sting from the stream.
	 */

	public final String readUTF(DataInput in) throws IOException {
		String l;

		// Reads from in, not from s, so the position of this stream is unchanged.
		l = DataInputStream.readUTF(in);
		Debug.trace(this, "R: static UTF " + l);

		return l;
	}

	/**
	 * Closes the stream to any further reading or writing.
	 */

	public final void close() throws IOException {
		// close, available and skip pass straight through without any trace.
		s.close();
	}

	/**
	 * Returns the number of bytes available to be read.
	 * @return the number of bytes that can be read.
	 */

	public final int available() throws IOException {
		return s.available();
	}

	/**
	 * Skips a number of bytes and returns that number.
	 * @param n the number of bytes to skip.
	 * @return the number of bytes skipped.
	 */

	public final long skip(long n) throws IOException {
		return s.skip(n);
	}
}
