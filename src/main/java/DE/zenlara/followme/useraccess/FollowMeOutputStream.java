package DE.zenlara.followme.useraccess;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FollowMeOutputStream extends OutputStream implements FollowMeOutputStreamIface {

    public byte buf[];
    public int count;
    public  int tst;

    /**
     * Creates a new byte out put stream. The buffer size is set to 1024 bytes.
     * The buffer size will increase if necessary
     *
     */
    public FollowMeOutputStream() {
	this(1024); 
    }

    /**
     * Creates a new byte array out put stream backed by the passed-in array
     *
     */
	public FollowMeOutputStream(byte[] buf){
	this.buf = buf; 
    }
	
	public FollowMeOutputStream(String hibyte){
	    this(1024);
	    tst++;
	}


  
    /**
     * Creates a new byte out put stream.
     * The buffer size will increase if necessary
     *
     */
    public FollowMeOutputStream(int size) {
	buf = new byte[size];
    }

    /**
     * Writes one byte to the out stream
     *
     */
    public synchronized void write(int b) {
	int newcount = count + 1;
	if (newcount > buf.length) {
	    byte newbuf[] = new byte[Math.max(buf.length << 1, newcount)];
	    System.arraycopy(buf, 0, newbuf, 0, count);
	    buf = newbuf;
	}
	buf[count] = (byte)b;
	count = newcount;
    }

    /**
     * Writes a bytes to the out stream
     *
     */
    public synchronized void write(byte b[], int off, int len) {
	int newcount = count + len;
	if (b == null) {
	    throw new NullPointerException();
	} else if ((off < 0) || (len < 0) ||
		   ((off + len) > b.length)) {
	    throw new IndexOutOfBoundsException();
	} else if (len == 0) {
	    return;
	}
	if (newcount > buf.length) {
	    byte newbuf[] = new byte[Math.max(buf.length << 1, newcount)];
	    System.arraycopy(buf, 0, newbuf, 0, count);
	    buf = newbuf;
	}
	System.arraycopy(b, off, buf, count, len);
	count = newcount;
    }

    /**
     * Writes the out stream to another out stream.
     *
     */
    public synchronized void writeTo(OutputStream out) throws IOException {
	out.write(buf, 0, count);
    }

    /**
     * Resets the buffer to 0
     *
     */
    public synchronized void reset() {
	count = 0;
    }

    /**
     * Returns the content of the out stream as a byte array
     *
     */
    public synchronized byte toByteArray()[] {
	byte newbuf[] = new byte[count];
	System.arraycopy(buf, 0, newbuf, 0, count);
	return newbuf;
    }

    /**
     * Returns the number of bytes written
     *
     */
    public int size() {
	return count;
    }

    /**
     * Converts the buffer's content  to string
     *
     */
    public String toString() {
	return new String(buf, 0, count);
    }

    /**
     * Converts input data to string
     * @param enc is the name of a supported character encoding
     *
     */
    public String toString(String enc) throws UnsupportedEncodingException {
	return new String(buf, 0,count, enc);
    }
    

    /** 
     * Converts input data to a string
     * @param hibyte the hibyte of the Unicode characters
     * Deprecated.
     */
    public String toString(int hibyte) {
	return new String(buf, hibyte, 0, count);
    }

    // Writes the string's bytes, without a line terminator
	public synchronized void println(String s){
	    byte[] bytes = s.getBytes();
	    write(bytes,0,bytes.length);
	}
}
