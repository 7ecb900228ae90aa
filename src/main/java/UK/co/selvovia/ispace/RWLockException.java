package UK.co.selvovia.ispace;

import UK.co.selvovia.flexinet.core.FlexiNetException;

/**
 * An exception thrown by RWLock, most probably
 * by releaseLock in an attempt to release the
 * lock when the current thread is not a current holder.
 */
public class RWLockException extends FlexiNetException
{

    /**
     * Creates an exception with a message.
     * @param msg The message associated with the exception.
     */
    public RWLockException(String msg)
    {
        // releaseLock builds the exception with this constructor and a message naming the cause.
        super(msg);
    }

    /**
     * Creates an exception with no message associated with it.
     */
    public RWLockException()
    {
        super();
    }

}
