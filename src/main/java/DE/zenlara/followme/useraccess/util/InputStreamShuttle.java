/*
 * Carries one chunk of stream data across FlexiNet as an Externalizable value: a byte buffer plus
 * len, the count of valid bytes or a negative value for end of stream.
 */
package DE.zenlara.followme.useraccess.util;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class InputStreamShuttle  implements Externalizable {

	static final int SIZE=512;

	public byte[] buffer= new byte[SIZE];
	public int len;

	// Interface Externalizable Implementation


        public void readExternal(ObjectInput in)
             throws IOException, ClassNotFoundException {

		Debug.trace(this, "Now reading length");
		// Fields are read in the order writeExternal writes them: buffer length, the bytes, then
		// len.
		int l=in.readInt();
		Debug.trace(this, "Now reading buffer of size "+l);

		// The buffer is reallocated to the size sent rather than SIZE.
		buffer = new byte[l];
		for( int i=0; i<l;  i++ ) {
			buffer[i] = in.readByte();
		}
		Debug.trace(this, "Now reading len");
		len = in.readInt();
		Debug.trace(this, "Finished");
	}

	public void writeExternal(ObjectOutput out)
	     throws IOException {
		out.writeInt(buffer.length);
		for( int i=0; i<buffer.length;  i++ )
       out.writeByte(buffer[i]);
		out.writeInt(len);
  }







}
