package UK.co.selvovia.flexinet.cluster.comms;

import UK.co.selvovia.flexinet.basecomms.ExplicitBinding;
import UK.co.selvovia.flexinet.basecomms.binders.bicache.BiCache;
import UK.co.selvovia.flexinet.basecomms.binders.bicache.NameRecord;
import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializer;
import UK.co.selvovia.flexinet.basecomms.serialize.Serializer;
import UK.co.selvovia.flexinet.cluster.ClusterComms;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.PartNameHandler;
import UK.co.selvovia.flexinet.serialize.ref.RefDeSerializerPool;
import UK.co.selvovia.flexinet.serialize.stub.StubSerializerPool;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Hashtable;

/**
 * The implementation of the binder based raw cluster
 * requirements. This implementation is based on a partial
 * binder stack and a NameMap to map exports
 * to integer ids
 *
 * @see UK.co.selvovia.flexinet.cluster.ClusterComms 
 *
 */
public class ClusterCommsImp implements ClusterComms, PartNameHandler
{
	/** 
	 * binder stack
	 */
	protected BiCache binderTop;
	
	/**
	 * Name map for this cluster, mapping names to integer ids.
	 */
	protected NameMap nameMap;
	
	/** 
	 * Hashtable to hold names of exports whose exports is to be suppressed
	 */
	protected Hashtable exportExceptions;
	
	/** 
	 * Pool to use to obtain by-value stub serializers
	 */
	protected StubSerializerPool ssPool;
	
	/**
	 * Pool to use to obtain by reference remote serializer
	 */
	protected RefDeSerializerPool rdsPool;
	
	/** 
	 * constructor with binder stack and name map
	 * @param bottom - top of binder stack
	 * @param nameMap
	 */
	public ClusterCommsImp(BiCache bottom, NameMap nameMap)
	{
		// Unlike the choice variant, names are used exactly as the binder stack returns them, with
		// no choice wrapper.
		this.binderTop = bottom;
		this.nameMap = nameMap;
		exportExceptions = new Hashtable(4); // minimal set expected
		
		// initialise stub & ref serializer pools			
		ssPool = new StubSerializerPool();
		// Ref deserializers work against this cluster's binder stack; the stub serializer pool is
		// independent of it.
		rdsPool = new RefDeSerializerPool(bottom);		
	}
	/**
	 *	Get name of cluster, obtained from name map
	 * 
	 *  @return name of cluster
	 */
	public Name getClusterName() { return nameMap.getClusterName(); }

	/**
	 * get exports, leaving out the export exceptions
	 * 
	 * @return list of exports as obj, cls, id triplets
	 */
	public ExportEntry[] getExports()
	{
		NameRecord nameRec[] = binderTop.getExports();
		// The size assumes every exception is among the records. failed counts skipped entries so
		// the rest are packed: 4 records with index 1 excluded give 3 slots, and record 2 lands in
		// slot 1.
		ExportEntry entry[] = new ExportEntry[nameRec.length-exportExceptions.size()];
		int failed=0;
		// copy over to portable list removing exceptions
		for (int i=0; i<nameRec.length; i++)
		{
			// ignored?
			if (exportExceptions.get(nameRec[i].name)!=null) 
			{
				failed++;
				continue;
			}
			// The stored name is mapped as it is, since exceptions and the name map use the same
			// plain form.
			Name n = nameRec[i].name;
			int id = nameMap.nameToId(n);
			entry[i-failed] = new ExportEntry(nameRec[i].obj, nameRec[i].cls, id); 
		}
		return entry;
	}
	
	/**
	 * set exports in the binder stack
	 * @param entry exports to set
	 * @return result of the binder stack's setExports
	 */
	public boolean setExports(ExportEntry[] entry)
	{
		NameRecord nameRec[] = new NameRecord[entry.length];

		for (int i=0; i<nameRec.length; i++)
			{
				// Ids are turned back into names through the same name map, the reverse of
				// getExports.
				nameRec[i] = 
					new NameRecord(
						entry[i].obj,
						entry[i].cls,
						nameMap.idToName(entry[i].id));
			}
		
		return binderTop.setExports(nameRec);
	}
	
	/**
	 * part name handler passed the passback
	 */
	PartNameHandler handler;
	
	/**
	 * Set objects part name handler. With a nested comms hierarchy,
	 * the handler passed up is the top comms
	 * @param handler to set
	 */
	public void setPartNameHandler(PartNameHandler handler)
	{
		this.handler = handler;
		// Registers this object, so name map failures reach fixPartName, which passes them on to
		// the stored handler.
		nameMap.setPartNameHandler(this);
	}
	
	/**
	 * @param commsObj passed object
	 * @param name part name passed.
	 * @return result of the top handler
	 */
	public boolean fixPartName(Object commsObj, Object name)
	{
		// give blame to top comms
		return handler.fixPartName(this, name);
	}
	
	/**
	 * Naming interface, grants the name mapped from the given id
	 * @param obj
	 * @param cls
	 * @param id
	 * @param export - false to keep the object out of the exports
	 * @return true if the name was granted
	 */
	public boolean nameIface(Object obj, Class cls, int id, boolean export)
	{
		Name n = nameMap.idToName(id);
		boolean res = binderTop.grantName(obj, cls, n);
		// A refused grant adds no export exception.
		if (res && !export) exportExceptions.put(n, n);
		return res;
	}
	
	/**
	 * Naming interface, generates a name and maps it to an id
	 * @param obj
	 * @param cls
	 * @param export - false to keep the object out of the exports
	 * @return id mapped from the generated name
	 */
	public int nameIface(Object obj, Class cls, boolean export)
	{
		Name n = binderTop.generateName(obj, cls);
		// The exception key is the generated name itself, the same form getExports checks.
		if (!export) exportExceptions.put(n, n);		
		return nameMap.nameToId(n);
	}
	
	public Binder getBinderTop()
	{
		return binderTop;
		
	}

	public void destroy()
	{
		// Only the name map is destroyed; the binder stack is left as it is.
		nameMap.destroy();
	}

	public Object getClusterByValueReference(Object obj, Class cls)
	{
		FlexiProps props = new FlexiProps();
		props.put("serialize.interfacesAsObjects", new Boolean(true));
		// A client binding to obj over this cluster's whole binder stack, with interfacesAsObjects
		// set.
		return ExplicitBinding.createClientBinding(binderTop, obj, cls, props);
	}

	public Serializer getClusterByValueSerializer(DataOutput out)
	{
		return ssPool.getSerializerB(out);
	}

	public DeSerializer getClusterByValueDeSerializer(DataInput in)
	{
		return rdsPool.getDeSerializerB(in);
	}

	public boolean redirectToCluster(Name name)
	{
		return nameMap.redirectToCluster(name);
	}
}
