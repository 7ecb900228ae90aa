package UK.co.selvovia.flexinet.cluster;

import UK.co.selvovia.flexinet.cluster.comms.ExportEntry;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * This interface extends the traditional definition of a Bindery to
 * support all the binding and RPC functions required by Name
 * to implement a Cluster approach to the representation and
 * handling of references to mobile objects.
 */
public abstract interface ClusterComms {

    /**
     * Get the current list of exported cluster values and references.
     * This is used while persisting the set of active references so that
     * any mobile references can be populated correctly.
     * @return Returns a snapshot of the exporter entries used to populate
     * this COMMS interface.
     */
	abstract public ExportEntry[] getExports();

    /**
     * Set the current list of exported cluster values and references.
     * This is used when this instance is re-populated.
     * @param exports the set of export entries to apply. It is assumed
     * values in this can be retained if necessary.
     * @return         boolean TRUE on success.
     */
	abstract public boolean setExports(ExportEntry[] exports);

    /**
     * Associates the supplied object with to its name interface
     * returning an identifier or index value which acts as a simple cluster
     * alias for the interface's name.
     * @param obj the object to be associated with an index value. 
     * This may be null if data referencing an interface of this type
     * is subsequently intended to be hydrated.
     * @param iface the interface to be encoded within names by this
     * value.
     * @param client a boolean indicating if iface is to be explicitly
     * included in the name's support list. This should be true if the
     * interface is only implicitly supported by obj.
     * @return         the integer index associated with the obj passed.
     */
	abstract public int nameIface(Object obj, Class iface, boolean client);

    /**
     * Associates the supplied object with to its name interface
     * and replaces any previous name interface association for
     * the specified object.
     * @param obj the object to be associated with an index value. 
     * This may be null if data referencing an interface of this type
     * is subsequently intended to be hydrated.
     * @param iface the interface to be encoded within names by this
     * value.
     * @param token an int token identifying which associated name
     * is to be replaced.
     * @param client a boolean indicating if iface is to be explicitly
     * included in the name's support list. This should be true if the
     * interface is only implicitly supported by obj.
     * @return         boolean result of the association.
     */
	abstract public boolean nameIface(Object obj, Class iface, int token,
			boolean client);

    /**
     * Provide access to the Binder service enabling the appropriate
     * type of name objects to be generated.
     * @return         the Binder instance associated with the ClusterComms
     * instance.
     */
	abstract public UK.co.selvovia.flexinet.core.naming.Binder getBinderTop();

    /**
     * Set up a suitable name handler to generate RPC associated with
     * any remote Cluster based name. This need only be set up if the
     * bindery is using a different cluster from the local one!
     * It's generated Name instances should identify
     * the local cluster as its source - they should be treated
     * as relative to this name instance.
     * @param handler the PartNameHandler instance to be used to generate
     * the local implementation of any name from this Cluster.
     * @see #getBinderTop()
     */
	abstract public void setPartNameHandler(
			UK.co.selvovia.flexinet.core.naming.PartNameHandler handler);

    /**
     * Returns a useable reference to the specified object within the strict
     * set of interfaces supported by the parent ClusterManager.
     * If the local cluster doesn't support it this'll return null!
     * @param object the object associated with.
     * @param iface  the interface to be encoded within names by this
     * value. If null the object's default is assumed.
     * @return         the object suitably encapsulated for use in this cluster.
     */
	abstract public Object getClusterByValueReference(Object object,
			Class iface);

    /**
     * Returns the Serializer to be used to suitably encode
     * references passed between clusters which were not part of the
     * original cluster name. The deSerializer associated
     * with it is handled by getClusterByValueDeSerializer().
     * @param out an instance of one of the Java output streams to be
     * used for encoding.
     * @return the Serializer to be used for the comms in use.
     */
	abstract public UK.co.selvovia.flexinet.basecomms.serialize.Serializer getClusterByValueSerializer(
			DataOutput out);

    /**
     * Returns the DeSerializer to be used to suitably decode
     * references passed between clusters which were not part of the
     * original cluster name. The serializer associated
     * with it is handled by getClusterByValueSerializer().
     * @param in an instance of one of the Java input streams to be
     * used for decoding.
     * @return the DeSerializer to be used for the comms in use.
     */
	abstract public UK.co.selvovia.flexinet.basecomms.serialize.DeSerializer getClusterByValueDeSerializer(
			DataInput in);

    /**
     * Returns the Name of the Cluster represented by the ClusterManager
     * activating the comms instance.
     * @return the Name instance answering requests locally.
     */
	abstract public UK.co.selvovia.flexinet.core.naming.Name getClusterName();

    /**
     * Adjusts an in memory named reference so that its provider is
     * called via a cluster mailbox in the local address space.
     * @param name the Name instance to be adjusted.
     * @return         Boolean TRUE if name adjusted
     */
	abstract public boolean redirectToCluster(
			UK.co.selvovia.flexinet.core.naming.Name name);

    /**
     * Used to indicate that the cluster's comms should be
     * considered as of no further use.
     */
	abstract public void destroy();
}
