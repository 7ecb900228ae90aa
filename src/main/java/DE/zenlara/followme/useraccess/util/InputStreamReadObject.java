package DE.zenlara.followme.useraccess.util;

/**
 * One block read from a HiddenInputStream; copied to the reader. len is -1 at the end of the stream.
 */
public class InputStreamReadObject {

	static final int SIZE=512;

	public byte[] buffer= new byte[SIZE];
	public int len;
}
