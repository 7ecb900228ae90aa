package UK.co.selvovia.ispace.storable.manager;

import UK.co.selvovia.ispace.util.Strapper;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Meta information about the Store.
 * <p>
 * Holds following hashes.<br>
 * absNameToIfaceId: absname -> Interface ID of (operations) interface
 *   of directory member.<br>
 * ifaceIdToAbsDirName: Interface ID -> absolute path of directory name.<br>
 * absNameToClusterName: absname -> cluster name of storable member.<br>
 * clusterNameToAbsStorableName: cluster name -> absolute path of Storable
 *   name.
 *
 * @see UK.co.selvovia.ispace.storable.DirectoryEntry
 */
public class MetaStore
{
    /**
     * Hash mapping absolute Directory names to interface Ids.
     * <P>
     * Directory names (Strappers) mapping to interface Ids (Integer).
     */
    public Hashtable absNameToIfaceId;
    /**
     * Hash mapping interface Ids to absolute Directory names.
     * <p>
     * Interface Ids (Integer) mapping to absolute Directory names which are arrays
     * of Strings.
     */
    public Hashtable ifaceIdToAbsDirName;
    /**
     * Hash mapping absolute Storable names to cluster names.
     * <p>
     * Storable names (Strappers) mapping to cluster names (Name).
     */
    public Hashtable absNameToClusterName;
    /**
     * Hash mapping cluster names to absolute Storable names.
     * <p>
     * Cluster names mapping to absolute Storable names which are arrays
     * of Strings.
     */
    public Hashtable clusterNameToAbsStorableName;

    /**
     * Each mapping is kept in both directions. StoreImpl updates each pair together and copies the
     * whole object into the meta-directory after a change.
     */
    public MetaStore()
    {
        absNameToIfaceId = new Hashtable();
        ifaceIdToAbsDirName = new Hashtable();
        absNameToClusterName = new Hashtable();
        clusterNameToAbsStorableName = new Hashtable();
    }

    /**
     * Only the two absname-keyed tables are printed; the other two hold the same pairs reversed.
     */
    public String toString()
    {
        return "\nabsNameToIfaceId: "+absNameKeysToString(absNameToIfaceId)+
            "\nabsNameToClusterName: "+absNameKeysToString(absNameToClusterName);
    }

    /**
     * Every key is cast to Strapper, so a table keyed by anything else throws ClassCastException.
     * Two entries print as {<k1,v1>,<k2,v2>}, and an empty table prints as {}.
     */
    private String absNameKeysToString(Hashtable table)
    {
        Enumeration keys = table.keys();
        StringBuffer buffer = new StringBuffer();
        boolean first = true;

        buffer.append('{');
        while(keys.hasMoreElements())
        {
            if (!first)
            buffer.append(',');
            first = false;
            Strapper name = (Strapper)keys.nextElement();
            buffer.append('<'+name.toString()+','+table.get(name)+'>');
        }
        buffer.append('}');
        return buffer.toString();
    }
}
