package UK.co.selvovia.flexinet.stub;

/**
 * Starts the calls of generated stubs. It keeps no state, so all stubs
 * share one.
 */

public class StandardStub
{
	/** a new call from stub, with room for nargs arguments */
	public StubCallData
	start(FlexiStub stub, int nargs)
	{
		StubCallData d = new StubCallData();
		d.address = stub.getAddr();
		d.body = stub.getBody();
		d.arg = new Object[nargs];
		return d;
	}
}
