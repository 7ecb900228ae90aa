/*
 * Copies every byte from an input stream to an output stream through a 1024-byte buffer, tracing
 * progress. Both streams are closed afterwards, even when reading or writing fails.
 */
package DE.zenlara.followme.useraccess.util;

import DE.zenlara.followme.tempStuff.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtilities {
  
  public static void copy(InputStream in, OutputStream out)
	throws IOException 
  {
	Debug.trace(null,"Now copying in to out");
	byte[] buffer = new byte[1024];
	try {
	for (int count = in.read(buffer, 0, buffer.length); count > 0;
		 count = in.read(buffer, 0, buffer.length))
		{
		  Debug.trace(null,"Have read " + count + " Bytes");
		  out.write(buffer, 0, count);
		}
	Debug.trace(null,"Now finished copying");
	} finally {
	
	  // The nested finally still closes out if closing in throws.
	  try {
		in.close();
	  } finally {
		out.close();
	  }
	}
	Debug.trace(null,"Now closed all");
  }  
}
