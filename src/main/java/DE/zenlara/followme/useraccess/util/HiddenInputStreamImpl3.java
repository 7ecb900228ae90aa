/*
 * Passes every HiddenInputStream3 call on to the HiddenInputStreamImpl built in the constructor;
 * only read(int) differs, returning the block as an InputStreamShuttle and tracing the asked and
 * sent sizes. mark and reset lock this object, so they never run at the same time.
 */
package DE.zenlara.followme.useraccess.util;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.IOException;
import java.io.InputStream;

/**
 * A HiddenInputStreamImpl that hands out its blocks (at most 512 bytes) as InputStreamShuttles.
 */
public class HiddenInputStreamImpl3 implements HiddenInputStream3 {

	HiddenInputStreamImpl hidden;

	public int available() {
		return hidden.available();
	}

	public void close() {
		hidden.close();
	}

	public boolean markSupported() {
		return hidden.markSupported();
	}

	public int read() {
		return hidden.read();
	}

	public int read(byte[] b) {
		return hidden.read(b);
	}

	public InputStreamShuttle read(int len) {
		// The shuttle takes the block's buffer and len as they are, so len stays -1 at the end of
		// the stream and the reader sees the end the same way.
		InputStreamReadObject r= hidden.read(len);
		InputStreamShuttle o= new InputStreamShuttle();
		o.buffer= r.buffer;
		o.len= r.len;
		Debug.trace(this, " HiddenInputStreamImpl3.read: requested "+len+", sent "+o.len+" Bytes");
		return o;
	}

	public synchronized void mark(int readlimit) {
		hidden.mark(readlimit);
	}

	public synchronized void reset() {
		hidden.reset();
	}

	public long skip(long n) {
		return hidden.skip(n);
	}

	// reads the whole stream into the local buffer
	public HiddenInputStreamImpl3(InputStream in) throws IOException {
		hidden= new HiddenInputStreamImpl(in);
	}
}
