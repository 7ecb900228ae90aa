package UK.co.selvovia.flexinet.mobility;

import UK.co.selvovia.flexinet.cluster.awt.AWTEventSource;
import UK.co.selvovia.flexinet.core.naming.Tagged;

/**
 * Provides an interface between MobileCluster objects
 * and the underlying system proper.
 *
 */

public interface MOManager {
    /**
     * Lock the cluster processing lock
     */
    public void lock();

    /**
     * Unlock the cluster processing lock
     */
    public void unlock();

    /**
     * Destroy the cluster comms
     */
    public void destroy();

    /**
     * Is a move or copy process in progress
     */
    public boolean copyOrMovePending();

    /**
     * Pend move or copy process on new stack
     */
    public void pendMove(Place place) throws MoveFailedException;

    /**
     * Perform move or copy process on current stack
     */
    public void syncMove(Place place) throws MoveFailedException;

    /**
     * Perform copy process (common code part)
     */

    public Tagged copy(Place place) throws MoveFailedException;

    /**
     * Find the current place
     */

    public Place getPlace();

    /**
     * Get a source for AWT events
     */

    public AWTEventSource getAWTEventSource();
}
