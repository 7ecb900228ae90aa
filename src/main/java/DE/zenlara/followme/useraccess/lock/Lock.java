package DE.zenlara.followme.useraccess.lock;

/**
 * A mutual-exclusion lock that lives lifetime milliseconds from its creation (unlimited when
 * lifetime is zero or negative).
 */
public class Lock {
	protected long lifetime;
	private long created = System.currentTimeMillis();
	private boolean locked = false;

	/**
	 * Waits at most timeout ms (zero or less: no limit) until the lock is free, then holds it.
	 */
	public synchronized void acquire(long timeout) throws LockWaitTimeout, LockTimeout {
		long end = System.currentTimeMillis() + timeout;
		while (locked) {
			long left = end - System.currentTimeMillis();
			if (timeout > 0 && left <= 0)
				throw new LockWaitTimeout();
			try {
				wait(timeout > 0 ? left : 0);
			} catch (InterruptedException e) {
				throw new LockWaitTimeout();
			}
		}
		if (lifetime > 0 && System.currentTimeMillis() - created > lifetime)
			throw new LockTimeout();
		locked = true;
	}

	public synchronized void release() throws LockException {
		if (!locked)
			throw new LockException();
		locked = false;
		// All waiters are woken: one that finds the lifetime over throws and takes no lock
		notifyAll();
	}

	public Lock(long lifetime) {
		this.lifetime = lifetime;
	}
}
