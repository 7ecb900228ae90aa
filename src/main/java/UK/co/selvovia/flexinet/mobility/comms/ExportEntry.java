package UK.co.selvovia.flexinet.mobility.comms;

/**
 * Disclose the information on the exportable objects
 *
 */

public class ExportEntry
{
	public Object obj; /* object referenced */
	public Class cls; /* class of object referenced */
	/**
	 * This id becomes the interface id of the MobileName rebuilt on Import.
	 */
	public int id; /* interface ID offered */

	/**
	 * Leaves obj and cls null and id 0.
	 */
	public ExportEntry()
	{
	}

	public ExportEntry(final Object o, final Class c, final int i)
	{
		obj= o;
		cls= c;
		id= i;
	}
}
