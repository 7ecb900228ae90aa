/*
 * Serializable InputStream front for a HiddenInputStream3, the only state that is written and read
 * back. Calls are forwarded one to one. FlexiException becomes IOException for read, reset and
 * skip, while available, close, markSupported and mark swallow it and fall back to 0, nothing or
 * false. Bulk reads are broken into requests of at most 512 bytes, each answered by an
 * InputStreamShuttle carrying the bytes and their count.
 */
package DE.zenlara.followme.useraccess.util;

import DE.zenlara.followme.tempStuff.Debug;

import UK.co.selvovia.flexinet.core.FlexiException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FlexiNetInputStream3 extends InputStream implements Serializable {
	
	public HiddenInputStream3 hidden;
	
	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		Debug.trace(this, "  Now reading FlexiNetInputStream3");
		hidden = (HiddenInputStream3) in.readObject();
		Debug.trace(this, "  Now finished FlexiNetInputStream3");
	}

	public void WriteObject(ObjectOutputStream out) throws IOException {
		Debug.trace(this, "  Now writing FlexiNetInputStream3");
		out.writeObject(hidden);
		Debug.trace(this, "  Now finished writing FlexiNetInputStream3");	
	}
	
	//
	// Interface InputStream
	//
	
	public int available() throws java.io.IOException {
		 // A failed remote call yields 0 here, so callers cannot tell an error from an empty
		 // stream.
		 try {
		    return hidden.available();
		 } catch (FlexiException e) {
		 }
		return 0;
	}
	
	
	public void close() throws java.io.IOException {
	    // Remote failures on close are dropped.
	    try { 
	        hidden.close();
	    } catch (FlexiException e) {
	    }
	}
	
	/**
	 * If the remote side fails, the stream reports that marking is not supported.
	 */
	public boolean markSupported() {
		 try {
		     return hidden.markSupported();
		 } catch (FlexiException e) {
		 }
		return false;
	}
	
	public int read() throws java.io.IOException {
	    try {
		    return hidden.read();
	    } catch (FlexiException e) {
			throw new IOException("Problems with remote Access");
	    }
	}
	
	public int read(byte b[]) throws java.io.IOException {
		try {
			return read(b,0,b.length);
		} catch (FlexiException e) {
			throw new IOException("Problems with remote Access");
		}
	}
	
	public int read(byte b[],  int off,  int len) throws java.io.IOException {
		try {
		int b_off = off;		// offest of b[]
    int read_so_far = 0;// number of bytes already read;
    InputStreamShuttle o;
    int bytes_to_read;  // bytes to read
  
    // Loops until len bytes are collected; a request of 1200 bytes asks for 512, 512 and then 176.
    while ( read_so_far < len ) {
    	// The cap of 512 matches the SIZE of an InputStreamShuttle buffer.
    	bytes_to_read= Math.min(len - read_so_far, 512);
    	o= hidden.read(bytes_to_read);
    	
      // A negative shuttle length means end of stream: the partial count is returned, or -1 when
      // nothing was read in this call.
      if( o.len < 0 ) return (read_so_far==0)?-1:read_so_far;
      
      // Only the first o.len bytes of the shuttle are copied, each after the last byte already
      // placed in b.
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
	
	public synchronized void reset() throws java.io.IOException {
		 try {
		     hidden.reset();
		 } catch (FlexiException e) {
			throw new IOException("Problems with remote Access");
		 }
	}
	
	public long skip(long n) throws java.io.IOException {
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
	public FlexiNetInputStream3(InputStream o) throws IOException {
		try {
			// The source stream is fully consumed and buffered by HiddenInputStreamImpl3 during
			// construction.
			hidden= new HiddenInputStreamImpl3(o);
		} catch (FlexiException e) {
				throw new IOException("Problems with remote Access");
		}
		
	}

        // constructor
        public FlexiNetInputStream3() {
        }
}
