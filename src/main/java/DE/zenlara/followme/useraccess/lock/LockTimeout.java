package DE.zenlara.followme.useraccess.lock;

/**
 * The lifetime of the lock has expired.
 */
public class LockTimeout extends LockException {
}
