package UK.co.selvovia.ispace.storable;

import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.ispace.ISException;

/**
 * Interface to provide indirect access from directory members.
 * <p>
 * Used as a callback through
 * {@link UK.co.selvovia.ispace.storable.DirectoryEntry DirectoryEntry}s.
 *
 * @see UK.co.selvovia.ispace.storable.XStore
 * @see UK.co.selvovia.ispace.storable.DirectoryEntry
 */
public interface XDirectory
{
    /**
     * Copy a serialised Storable into the directory.
     *
     * @param thinName Name of the member of the directory.
     * @param outBuffer holding the serialised Storable.
     *
     * @exception ISException if the Storable could not be copied.
     */
    public void copyStorableInto(String thinName,OutputBuffer outBuffer)
        throws ISException;
}
