package UK.co.selvovia.flexinet.mobility;

/**
 * This a subclass of Thread used in a 'pend move'.  This thread
 * performs the move in the background.
 */

class MoveThread extends Thread{
	/**
	 * The local object being moved.
	 */
	private MobileObject obj;
	/**
	 * The destination place.
	 */
	private Place dest;

	/**
	 * The constructor, setting up local variables.
	 */
	MoveThread(MobileObject o,Place d){
		super();
		obj = o;
		dest = d;
	}
	/**
	 * The run() method, inherited from Thread.  
	 * 'performMove' is called, and then restart if move
	 * failed (after resetting move flag and unlocking
	 * object), else the thread ends.
	 */
	public void run(){
		try{
		  // On success the local object is destroyed and the thread simply ends.
		  obj.performMove(dest);
		}catch(MoveFailedException p){
			// Cleared before unlock, which would otherwise throw; this releases the lock taken in
			// pendMove.
			obj.moving = false;
			obj.unlock();
 			obj.restart(p);
		}
	}
}
