package DE.zenlara.followme.useraccess.lock;

/**
 * Waiting for the lock took longer than the given timeout.
 */
public class LockWaitTimeout extends LockException {
}
