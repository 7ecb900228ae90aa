package DE.zenlara.followme.useraccess.lock;

/**
 * The lock was not held, or could not be had.
 */
public class LockException extends Exception {
}
