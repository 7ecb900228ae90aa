package DE.zenlara.followme.useraccess.util;

/**
 * The side of a FlexiNetInputStream2 that stays where the data is; reached as a remote reference.
 */
public interface HiddenInputStream {
	int available();
	void close();
	boolean markSupported();
	int read();
	int read(byte[] b);
	InputStreamReadObject read(int len);
	void mark(int readlimit);
	void reset();
	long skip(long n);
}
