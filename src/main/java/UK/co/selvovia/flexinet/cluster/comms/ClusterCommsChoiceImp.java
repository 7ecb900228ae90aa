package UK.co.selvovia.flexinet.cluster.comms;

import UK.co.selvovia.flexinet.basecomms.ExplicitBinding;
import UK.co.selvovia.flexinet.basecomms.binders.bicache.BiCache;
import UK.co.selvovia.flexinet.basecomms.binders.bicache.NameRecord;
import UK.co.selvovia.flexinet.basecomms.binders.choice.CName;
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
 * implementation for a cluster which has a choice of
 * generators and resolvers; names are held as "blue" choice names
 * @see UK.co.selvovia.flexinet.cluster.ClusterComms 
 *
 */
public class ClusterCommsChoiceImp implements ClusterComms, PartNameHandler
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
	 * Hashtable to hold names of exports whose exports is to be suppressed.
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
		// Records hold blue choice names, and exception keys are stored in the same form, so the
		// lookup matches.
		NameRecord nameRec[] = binderTop.getExports();
		// The size assumes every exception is among the records. failed counts skipped entries so
		// the rest are packed: 5 records with index 2 excluded fill slots 0..3, and record 3 lands
		// in slot 2.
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
			// The name map works on plain names, so the choice wrapper is stripped before mapping.
			Name n = ((CName)nameRec[i].name).name;	// remove cname part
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
				// Each id's name is rewrapped as a blue choice name, the reverse of getExports.
				nameRec[i] = 
					new NameRecord(
						entry[i].obj,
						entry[i].cls,
						new CName("blue", nameMap.idToName(entry[i].id)));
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
		// Registers this object, not the given handler, so name map failures come back through
		// fixPartName.
		nameMap.setPartNameHandler(this);
	}
	
	/**
	 * Needs setPartNameHandler first, since handler is null until then. This object is reported,
	 * not commsObj.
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
		CName chosen = new CName("blue", n);
		// The exception key is the choice name, matching what getExports looks up. A refused grant
		// records nothing.
		boolean res = binderTop.grantName(obj, cls, chosen);
		if (res && !export) exportExceptions.put(chosen, chosen);
		return res;
	}
	
	/**
	 * Naming interface, generates a name and maps it to an id
	 * @param obj
	 * @param cls
	 * @param export - false to keep the object out of the exports
	 * @return id mapped from the generated name
	 */public int nameIface(Object obj, Class cls, boolean export)
	{
		Name n = binderTop.generateName(obj, cls);
		// The exception is stored under the generated choice name before the wrapper is stripped
		// for the name map.
		if (!export) exportExceptions.put(n, n);		
		n = ((CName)n).name;	// remove cname part

		return nameMap.nameToId(n);
	}
	
	public Binder getBinderTop()
	{
		return binderTop;
		
	}

	public void destroy()
	{
		// Only the name map is destroyed; the binder stack and pools are left as they are.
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

	
	/** 
	 * constructor with binder stack and name map
	 * @param bottom - top of binder stack
	 * @param nameMap
	 */
	public ClusterCommsChoiceImp(BiCache bottom, NameMap nameMap)
	{
		this.binderTop = bottom;
		this.nameMap = nameMap;
		exportExceptions = new Hashtable(4); // minimal set expected
		// initialise stub & ref serializer pools			
		ssPool = new StubSerializerPool();
		// Ref deserializers work against this cluster's binder stack; the stub pool has no such
		// tie.
		rdsPool = new RefDeSerializerPool(bottom);
	}
	
}
