package UK.co.selvovia.flexinet.ssl.call.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.layers.CallLayer;
import UK.co.selvovia.flexinet.ssl.rex.policy.ObjectPolicy;
import UK.co.selvovia.flexinet.ssl.rex.policy.ObjectPolicyTable;
import UK.co.selvovia.flexinet.ssl.tcp.layers.iaik.TCPEndpoint;

import java.lang.reflect.InvocationTargetException;

/**
 * Indirection layer for local calls.
 * Exceptions thrown from this layer are only
 * explicit 'throw' statements concerning a failed call.
 * This should be used instead of basic call layer if you want exceptions thrown
 * to be propagated (in some way) back to your client.
 */

public class RoseCallLayer extends CallLayer
{
  public void callup(CallData call_data)
    throws BadCallException
  {
    Debug.trace("RoseCallLayer","callup() started");
    if(call_data.inputBuffer != null)
    {
      call_data.inputBuffer.free();
      call_data.inputBuffer = null;
    }

    try
    {
      Debug.trace("RoseCallLayer","----------------invoke "+call_data.method.getName());
      Debug.trace("RoseCallLayer",call_data.address.toString());
      Debug.trace("RoseCallLayer",call_data.session.addr.toString());
      Debug.trace("RoseCallLayer",call_data.session.toString());
      ObjectPolicy  policy=ObjectPolicyTable.getPolicy(call_data.address);

      if (policy != null) {
	Object o =call_data.session.addr;
	if(o instanceof TCPEndpoint) {
	  TCPEndpoint got= (TCPEndpoint) o;
	  policy.onReceive(call_data.method.getName(),call_data.arg,call_data.address,got.bytecerts);
	}	  
      }	
      call_data.result = call_data.method.invoke(call_data.address, call_data.arg);
      call_data.exceptionResult = false;
      Debug.trace("RoseCallLayer","----------------invoke done: normal return");
    }
    catch(InvocationTargetException te)
    {
      Debug.trace("RoseCallLayer","----------------invoke done: "+te.getTargetException());
      call_data.result = te.getTargetException();
      call_data.exceptionResult = true;
    }
    catch(Exception e)
    {
      Debug.trace("RoseCallLayer","----------------invoke failed: "+e);
      if(Debug.tracing("RoseCallLayer"))
        e.printStackTrace();
      throw new BadCallException();
    }
  }
}
