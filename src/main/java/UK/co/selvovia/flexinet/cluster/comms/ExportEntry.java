package UK.co.selvovia.flexinet.cluster.comms;

/**
 * simple class to hold object, Class, and integer Id
 *
 */
public class ExportEntry
{
	public Object obj;
	public Class cls;
	public int id;
	
	public ExportEntry(Object obj, Class cls, int id) 
	{
		this.obj = obj;
		this.cls = cls;
		this.id = id;
	}
	
	/**
	 * Leaves obj and cls null and id 0 until they are assigned.
	 */
	public ExportEntry()
	{}
}
