/*
 * Device error that also carries a retry hint, read with NextTry and written with SetNextTry.
 */
package DE.zenlara.followme.useraccess;

public class DeviceTemporaryNotAvailable extends DeviceError {
	/**
	 * Zero unless SetNextTry has been called.
	 */
	private int guessWhenMaybeAvailable;
	public DeviceTemporaryNotAvailable(String msg) {
		super(msg);
	}
	public DeviceTemporaryNotAvailable() {
		super();
	}
	public int NextTry(){
		return this.guessWhenMaybeAvailable;
	}
	public void SetNextTry(int next){
		this.guessWhenMaybeAvailable=next;
	}
	
}
