package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.Document2;
import DE.zenlara.followme.useraccess.lock.Lock;
import DE.zenlara.followme.useraccess.lock.LockException;
import DE.zenlara.followme.useraccess.lock.LockTimeout;
import DE.zenlara.followme.useraccess.lock.LockWaitTimeout;

class Request extends Lock {
	public Document doc;
	public Document2 doc2;
	public String id;
	private Requests handler;

	protected long creationTime = System.currentTimeMillis();
	public boolean version2 = false;

	/**
	 * try to override the acquire Method to re-synch the handler
	 */	public void acquire(long timeout) throws LockWaitTimeout, LockTimeout {
		super.acquire(timeout);
		handler.refresh();
	}
	/**
	 * try to override the release Method to re-synch the handler
	 */	public void release() throws LockException {
		super.release();
		handler.refresh();
	}
	/**
   *
   * returns true if the lifetime is limited and has expired since creation
   */
	public boolean documentTimedout() {
		return ((lifetime > 0) && (System.currentTimeMillis() - creationTime > lifetime));
	}

  /**
   * Create a Request with the given Lifetime.  The Lifetime is the
   * number of Milliseconds that the Lock should live.
   * If the Lifetime is zero or negative, then the lifetime of the lock is
   * unlimited and the lock should be deleted explicitly.
   */	public Request(long lifetime, Requests handler) {
		super(lifetime);
		this.handler = handler;
	}
}
