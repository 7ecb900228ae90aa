package UK.co.selvovia.flexinet.util.debug;

import UK.co.selvovia.flexinet.core.Debug;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A wrapper class for <code>DataOutputStream</code>.
 * Performs an identical function to <code>DataOutputStream</code> but 
 * adds trace statements to aid debugging.
 * 
 *  
 */

public class DBDataOutputStream {

	/**
	 * The actual data output stream
	 */

	DataOutputStream s;

	/**
	 * Constructs the new output stream.
	 * @param out the stream to write to.
	 */

	public DBDataOutputStream(OutputStream out) {
		s = new DataOutputStream(out);
	}

	/**
	 * Writes a single byte to the output stream.
	 * @param b the byte to write.
	 */

	public synchronized void write(int b) throws IOException {
		// The trace comes before the write, so a trace line appears even if the write then fails.
		Debug.trace(this, "W: Byte  " + b);
		s.write(b);
	}

	/**
	 * Writes a section of an array to the stream.
	 * @param b the byte array to write from.
	 * @param off the offset to start writing from.
	 * @param len the number of bytes to write.
	 */

	public synchronized void write(byte[] b, int off, int len)
			throws IOException {
		Debug.trace(this, "W: Byte[] off=" + off + " len=" + len);
		s.write(b, off, len);
	}

	/**
	 * Writes a byte array to the stream.
	 * @param b the byte array to write.
	 */

	public synchronized void write(byte[] b) throws IOException {
		// Only the three write overloads lock this object. The typed writers below do not.
		Debug.trace(this, "W: Byte[]");
		s.write(b);
	}

	/**
	 * Writes a boolean to the stream.
	 * @param v the boolean to write.
	 */

	public final void writeBoolean(boolean v) throws IOException {
		Debug.trace(this, "W: Boolean " + v);
		s.writeBoolean(v);
	}

	/**
	 * Writes a byte to the stream.
	 * @param v the byte to write.
	 */

	public final void writeByte(int v) throws IOException {
		// Only the low 8 bits are written, while the trace shows the full int. For example, 300 is
		// written as 44.
		Debug.trace(this, "W: Byte " + v);
		s.writeByte(v);
	}

	/**
	 * Writes a short to the stream.
	 * @param v the short to write.
	 */

	public final void writeShort(int v) throws IOException {
		Debug.trace(this, "W: Short " + v);
		// Only the low 16 bits are written. For example, 70000 is traced as 70000 but written as
		// 4464.
		s.writeShort(v);
	}

	/**
	 * Writes a character to the stream.
	 * @param v the character to be written.
	 */

	public final void writeChar(int v) throws IOException {
		Debug.trace(this, "W: Char " + v);
		// The char is traced as its int code, not as a character.
		s.writeChar(v);
	}

	/**
	 * Writes an int to the stream.
	 * @param v the int to write.
	 */

	public final void writeInt(int v) throws IOException {
		Debug.trace(this, "W: Int " + v);
		s.writeInt(v);
	}

	/**
	 * Writes a long to the stream.
	 * @param v the long to write.
	 */

	public final void writeLong(long v) throws IOException {
		Debug.trace(this, "W: Long " + v);
		s.writeLong(v);
	}

	/**
	 * Writes a float to the stream.
	 * @param v the float to write.
	 */

	public final void writeFloat(float v) throws IOException {
		Debug.trace(this, "W: Float " + v);
		s.writeFloat(v);
	}

	/**
	 * Writes a double to the stream.
	 * @param v the double to write.
	 */

	public final void writeDouble(double v) throws IOException {
		Debug.trace(this, "W: Double" + v);
		s.writeDouble(v);
	}

	/**
	 * Writes a string byte bu byte to the stream.
	 * @param s the string to write.
	 */

	public final void writeBytes(String s) throws IOException {
		Debug.trace(this, "W: Bytes " + s);
		// Each char loses its high byte, so anything outside 0 to 255 is written altered.
		this.s.writeBytes(s);
	}

	/**
	 * Writes a string a char at a time to the stream.
	 * @param s the string to write.
	 */

	public final void writeChars(String s) throws IOException {
		Debug.trace(this, "W: Chars " + s);
		this.s.writeChars(s);
	}

	/**
	 * Writes a string as a UTF encoded set of characters to the stream.
	 * @param s the string to write.
	 */
	public final void writeUTF(String s) throws IOException {
		Debug.trace(this, "W: UTF " + s);
		// The string is written with a 2-byte length prefix. If the encoded form exceeds 65535
		// bytes, UTFDataFormatException is thrown.
		this.s.writeUTF(s);
	}

	/**
	 * Flushes all buffered data to the stream.
	 */

	public final void flush() throws IOException {
		s.flush();
	}

	/**
	 * Closes the stream and prevents further reading or writing to the stream.
	 */
	public final void close() throws IOException {
		s.close();
	}

	/**
	 * Returns the size of the data in the stream, useful for
	 * resetting objects after writing them.
	 * @return the size of the data in the stream.
	 */

	public final int size() {
		// This counts bytes written through s since construction, and it stops at
		// Integer.MAX_VALUE instead of wrapping.
		return s.size();
	}
}
