package UK.co.selvovia.flexinet.mobility;

import UK.co.selvovia.flexinet.core.naming.Tagged;

/**
 * Managed cluster - move controlled by external process.
 *
 */

public interface ManagedMobileCluster extends MobileCluster {
    /**
     * Is a move or copy process in progress
     */
    public boolean copyOrMovePending();

    /**
     * Pend move or copy process on new stack
     */
    public void pendMove(Place place) throws MoveFailedException;

    /**
     * Perform copy process (common code part)
     */

    public Tagged copy(Place place) throws MoveFailedException;
}
