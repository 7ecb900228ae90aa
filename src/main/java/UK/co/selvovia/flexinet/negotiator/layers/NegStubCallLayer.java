package UK.co.selvovia.flexinet.negotiator.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.negotiator.binders.NegBinder;
import UK.co.selvovia.flexinet.stub.FlexiStub;

/**
 * call layer that handles delayed binding of stubs.  
 *
 */
public class NegStubCallLayer implements CallDown {

	NegBinder myCreator;
	FlexiStub myStub;
	Class myInterfaceClass;


	/**
	 * initializes this layer.  This layer is special in that extra
	 * information has to be provided to help with the delayed binding
	 * @param naming the negotiator component
	 * @param stub the stub
	 * @param interfaceClass the wanted class
	 */
	public void init(NegBinder naming, FlexiStub stub,Class interfaceClass)
	{
		myCreator = naming;
		myStub = stub;
		myInterfaceClass = interfaceClass;
	}

	/**
	 * handles a call.  If necessary, it will trigger the delayed bind.
	 * @param calldata the data of the call.
	 */
	public void calldown(CallData calldata) throws BadCallException
	{
		Debug.trace(this,"start call");
		try{
			myCreator.stubFirstUse(myStub,myInterfaceClass);
			calldata.address = myStub.getAddr();
			myStub.getBody().calldown(calldata);
		}
		catch(Exception e)
		{
			throw new BadCallException(e);
		}
	}
}
