package DE.zenlara.followme.useraccess.util;

/**
 * The side of a FlexiNetInputStream3 that stays where the data is; reached as a remote reference.
 */
public interface HiddenInputStream3 {
	int available();
	void close();
	boolean markSupported();
	int read();
	int read(byte[] b);
	InputStreamShuttle read(int len);
	void mark(int readlimit);
	void reset();
	long skip(long n);
}
