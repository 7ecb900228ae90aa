/*
 * Holds a whole input stream in memory and serves reads, mark, reset and skip from that buffer.
 * The constructor drains the source into buffer, which grows in BLOCKSIZE steps. position is the
 * next byte to return, and streamlength is the count of valid bytes.
 */
package DE.zenlara.followme.useraccess.util;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.IOException;
import java.io.InputStream;

public class HiddenInputStreamImpl implements HiddenInputStream {
	
	public static final int BLOCKSIZE=512;
	
	public byte[] buffer= new byte[BLOCKSIZE];
	public int marker=0;
	public int position=0;
	public int streamlength=0;
	
	private void addbuffer(byte[] b, int len) {
		// Grows in 512-byte steps until the new data fits: with capacity 512, length 500 and 512
		// incoming bytes, one step to 1024 suffices.
		while ( buffer.length<streamlength+len ){
			byte[] newbuffer= new byte[buffer.length+BLOCKSIZE];
		    for (int i=0; i<streamlength; i++)
		    	newbuffer[i]= buffer[i];
		    buffer= newbuffer;
		}
		
		for (int i=0; i<len; i++){
			buffer[streamlength+i]= b[i];
		}
		
		streamlength +=len;
		Debug.trace(this,"New buffer added: length now: "+streamlength);
	}
	
	public int available() {
		return streamlength-position;
	}
	
	public void close(){
	}
	
	public boolean markSupported() {
		return true;
	}
	
	public int read() {
		if ( position >= streamlength ) return -1;
		// Masking to 0 to 255 keeps a byte value from being mistaken for the -1 end marker.
		return buffer[position++] & 0xff;
	}
	
	public int read(byte[] b){
		int num = Math.min(streamlength - position, b.length);
		if ( num <= 0 ) return -1;
		for (int i=0; i<num; i++) {
			b[i] = buffer[position+i];
		}
		position += num;
	    return num;
	}
	
    public InputStreamReadObject read( int len) {
    	InputStreamReadObject o=new InputStreamReadObject();
    	int num = Math.min(streamlength - position, len);
		// With no bytes left, len -1 signals end of stream to the caller.
		if ( num <= 0 ) { 
		    o.len=-1;
		} else {
			for (int i=0; i<num; i++) {
			    o.buffer[i] = buffer[position+i];
			}
			position += num;
			o.len=num;
		}
    	Debug.trace(this, " HiddenInputStreamImpl.read: requested "+len+", sent "+o.len+" Bytes");
		return o;
    }

    public synchronized void mark(int readlimit) {
    	// readlimit is not needed because the whole stream stays buffered.
    	marker=position;
    }
    
    public synchronized void reset() {
    	position=marker;
    }
    
    public long skip(long n) {
    	// A skip past the end stops at the end: at position 90 of 100, skipping 20 moves 10 and
    	// returns 10.
    	if ( position+n > streamlength ) {
    		int skipped_len=streamlength-position;
    		position = streamlength;
    	    return skipped_len;
    	} else {
    		position += n;
    		return n;
    	}
    }
    
	
    public HiddenInputStreamImpl(InputStream in) throws java.io.IOException {
        // reads the whole stream into the local buffer
    	byte[] b= new byte[BLOCKSIZE];
    	int l;
    	try {
    		// Reads until the source returns no bytes; the source is closed even if reading fails.
    		while ( (l=in.read(b))>0)
    			addbuffer(b,l);
    	} finally {
    		in.close();
    	}
    }

    // constructor
    public HiddenInputStreamImpl() {
    }


}
