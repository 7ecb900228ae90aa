package UK.co.selvovia.ispace.storable;

import UK.co.selvovia.flexinet.cluster.Cluster;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.ispace.util.Lock;

/**
 * A class to maintain useful references in the store for directory members.<br>
 *
 * <tt>DirectoryEntry</tt>s are passed to the methods in
 * <tt>UK.co.selvovia.ispace.storable.XStore</tt>.<br>
 *
 * @see UK.co.selvovia.ispace.storable.XStore
 */
public class DirectoryEntry
{
    /**
     * Values for the type field; the store creates its root entry with CHILD.
     */
    public static final int BLACK = 0;
    public static final int CHILD = 1;
    public static final int WHITE = 2;

    /**
     * Parent directory of this directory entry.
     */
    public XDirectory xdirectory;
    /**
     * <tt>CHILD</tt> if this <tt>DirectoryEntry</tt> is for direct access to a
     * <tt>Directory</tt>.
     */
    public int type;
    /**
     * Absolute name of member.
     */
    public String[] absname;
    /**
     * Member of the store.
     */
    public Object member;
    /**
     * Interface ID of (operations) interface of directory member; -1 if unset.
     */
    public int ifaceId;
    /**
     * Cluster name of storable member.
     */
    public Name name;
    /**
     * Management cluster of storable member.
     */
    public Cluster cluster;
    /**
     * Manager of storable member.
     */
    public StorableManager manager;
    /**
     * Wrapped manager of storable member.
     */
    public StorableManager wrappedManager;
    /**
     * Associated lock.
     */
    public Lock lock;

    /**
     * Cluster name, cluster and managers start null and ifaceId starts at -1; XStore.newDirectory
     * and newStorable fill them in.
     */
    public DirectoryEntry(XDirectory xdirectory, int type, String[] absname, Object member,Lock lock)
    {
        this.xdirectory = xdirectory;
        this.type = type;
        this.absname = absname;
        name = null;
        ifaceId = -1;
        this.member = member;
        cluster = null;
        manager = null;
        wrappedManager = null;
        this.lock = lock;
    }
}
