package UK.co.selvovia.flexinet.cluster.binders;

/**
 * The capsule transport used with a green resolver (BlueGreen): the same
 * as MagentaCapsuleBinder.
 */
public class BlueCapsuleBinder extends MagentaCapsuleBinder
{
	public static BlueCapsuleBinder newUninited()
	{
		return new BlueCapsuleBinder();
	}

	protected BlueCapsuleBinder()
	{
	}

	public boolean init(String bootstrapSpec, int[] bufferTemplate, int bufferSize)
	{
		return init(bootstrapSpec, bufferTemplate, bufferSize, null);
	}
}
