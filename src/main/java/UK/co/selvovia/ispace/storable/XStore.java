package UK.co.selvovia.ispace.storable;

import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.ispace.ISException;

/**
 * Interface to provide indirect access to a {@link UK.co.selvovia.ispace.Store Store}
 * for its directories.
 * 
 * @see UK.co.selvovia.ispace.Store
 * @see UK.co.selvovia.ispace.storable.XDirectory
 * @see UK.co.selvovia.ispace.storable.DirectoryEntry
 */
public interface XStore
{
    /**
     * Register a new directory.
     */
    public void newDirectory(DirectoryEntry entry) throws ISException;
    /**
     * Register and store a new Storable.
     */
    public void newStorable(DirectoryEntry entry) throws ISException;
    /**
     * Restore a Storable from a buffer.
     */
    public void restoreStorable(String tag,InputBuffer store,DirectoryEntry entry) throws ISException;
    /**
     * Forget a directory.
     */
    public void removeDirectory(DirectoryEntry entry) throws IllegalArgumentException,ISException;
    /**
     * Forget and destroy a Storable.
     */
    public void removeStorable(DirectoryEntry entry) throws IllegalArgumentException,ISException;
}
