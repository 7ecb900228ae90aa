/*
 * Byte buffer stream contract where writes append bytes and reset empties the buffer, while the
 * content can be copied out, decoded to text or written to another stream.
 */
package DE.zenlara.followme.useraccess;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public interface FollowMeOutputStreamIface {

    public void write(int b);
    public void write(byte b[], int off, int len);
    public void writeTo(OutputStream out) throws IOException;
    public void reset();
    public byte  toByteArray()[];
    public int size(); 
    public String toString();
    public  String toString(String enc)
	throws UnsupportedEncodingException;
    /**
     * hibyte becomes the high byte of every character, as with the String constructor that takes
     * one.
     */
    public  String toString(int hibyte);

    public void println(String s);
    
}
