/*
 * Wraps a HiddenInputStream as a serializable java.io.InputStream. Writing the object sends only
 * the hidden stream, and reading restores it. Each InputStream call is forwarded to the hidden
 * stream: FlexiException is turned into IOException for reads, reset and skip, and swallowed with
 * a neutral result for available, close, markSupported and mark. Bulk reads are split into
 * requests of at most 256 bytes.
 */
package DE.zenlara.followme.useraccess.util;

import DE.zenlara.followme.tempStuff.Debug;

import UK.co.selvovia.flexinet.core.FlexiException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FlexiNetInputStream2 extends InputStream implements Serializable {

	public HiddenInputStream hidden;

	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		hidden = (HiddenInputStream) in.readObject();
	}

	public void WriteObject(ObjectOutputStream out) throws IOException {

		out.writeObject(hidden);
	}

	//
	// Interface InputStream
	//

	public int available() {
		// If the remote call fails, the stream reports 0 bytes available instead of throwing.
		try {
			 return hidden.available();
		} catch (FlexiException e) {
		}
		return 0;
	}

	/**
	 * Failures while closing are ignored.
	 */
	public void close() {
		try {
			 hidden.close();
		} catch (FlexiException e) {
		}
	}

	public boolean markSupported() {
		try {
			 return hidden.markSupported();
		} catch (FlexiException e) {
		}
		return false;
	}

	public int read() throws IOException {
		try {
			 return hidden.read();
		} catch (FlexiException e) {
			throw new IOException("Problems with remote Access");
		}
	}

	public int read(byte[] b) throws IOException {
		try {
			 return read(b,0,b.length);
		} catch (FlexiException e) {
			throw new IOException("Problems with remote Access");
		}
	}

	public int read(byte b[], int off, int len) throws IOException {
		try {
		int b_off = off;		// offest of b[]
		int read_so_far = 0;// number of bytes already read;
		InputStreamReadObject o;

		Debug.trace(this, "Trying to read "+len+"Bytes into a buffer of size "+b.length);

		// Keeps asking until len bytes arrive, at most 256 per call; for len 600 the requests are
		// 256, 256 and 88.
		while(  read_so_far<len ) {
			o= hidden.read(Math.min(len-read_so_far, 256));
			Debug.trace(this, "  Bytes read from buffer: "+o.len);

			// A negative count marks end of stream: the bytes already copied are returned, or -1
			// if none were copied yet.
			if( o.len < 0 ) return (read_so_far==0)?-1:read_so_far;

			// b_off advances across iterations, so each chunk lands right after the previous one
			// in b.
			for( int i=0; i< o.len; i++)
				b[b_off++] = o.buffer[i];

			read_so_far += o.len;

		}

		return read_so_far;

		} catch (FlexiException e) {
			e.printStackTrace();
			throw new IOException("Problems with remote Access");
	}
	}

	public synchronized void mark(int readlimit) {
		try {
			  hidden.mark(readlimit);
		} catch (FlexiException e) {
		}
	}

	public synchronized void reset() throws IOException {
		try {
			 hidden.reset();
		} catch (FlexiException e) {
			throw new IOException("Problems with remote Access");
		}
	}

	public long skip(long n) throws IOException {
		try {
			 return hidden.skip(n);
		} catch (FlexiException e) {
			throw new IOException("Problems with remote Access");
		}
	}

	//
	// Constructor
	//

	// constructor
	public FlexiNetInputStream2(InputStream o) throws IOException {
		try {
			// The whole source stream is handed to HiddenInputStreamImpl, which buffers it
			// completely before this constructor returns.
			hidden= new HiddenInputStreamImpl(o);
		} catch (FlexiException e) {
			throw new IOException("Problems with remote Access");
		}

	}

        // constructor
        public FlexiNetInputStream2() {
        }







}
