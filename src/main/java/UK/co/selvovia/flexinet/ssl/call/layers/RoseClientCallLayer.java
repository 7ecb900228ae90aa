/*
 * Sends each call over a session taken from the session layer for the target address's endpoint.
 * It first copies the shared static key onto the session. When a client-side policy factory has
 * been set, the factory checks the call against the peer's certificate bytes before the call is
 * passed down. init must run before calldown. Once a session has passed the id check, it is
 * released after the downward call, whether that call returns or throws.
 */
package UK.co.selvovia.flexinet.ssl.call.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiException;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.Session;
import UK.co.selvovia.flexinet.core.layers.ClientCallLayer;
import UK.co.selvovia.flexinet.core.layers.SessionLayer;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.ssl.rex.policy.ClientSideFactory;
import UK.co.selvovia.flexinet.ssl.rex.policy.HostPolicy;
import UK.co.selvovia.flexinet.ssl.rex.policy.PolicyException;
import UK.co.selvovia.flexinet.ssl.tcp.layers.iaik.TCPEndpoint;

import java.security.Key;

public class RoseClientCallLayer extends ClientCallLayer
{

  private CallDown down;
  private SessionLayer seslayer;
  private static int counter=0;

  private static ClientSideFactory csFactory = null;

  private static  byte[] cert=null;
  private static  byte[] key=null;

  /**
   * Stores the encoded bytes in a static field shared by every instance; calldown copies them onto
   * each session it uses.
   */
  public static void setKey(Key nkey){
    key=nkey.getEncoded();
  }

  /**
   * The factory comes from HostPolicy's static getter; once it is non-null, every later call on
   * any instance is checked.
   */
  public static void setPolicy(HostPolicy chp){
    csFactory=HostPolicy.getClientSideFactory();
  }

  public void init(int ign1, Object ign2, CallDown down, SessionLayer seslayer)
  {
    // Only the zero-and-null form is accepted; any other arguments throw FlexiException.
    if((ign1 == 0) && (ign2 == null))
      init(down, seslayer);
    else
      throw new FlexiException("Bad call");
  }

  public void init(CallDown down, SessionLayer seslayer)
  {
    this.down = down;
    this.seslayer = seslayer;
  }

  public void calldown(CallData call_data)
    throws BadCallException
  {
    Debug.trace("RoseClientCallLayer", "start call");
    Object index = ((Address) call_data.address).getSessionEndpointIdentifier();

    for(;;)
    {
      // If the session's id is 0 once its lock is held, the loop skips it and acquires again.
      Session ses = seslayer.acquireSession(index);
      ses.key=key;
      synchronized(ses)
      {
	// ensure session still has valid id - avoid reallocation 
	// race bug
	if(ses.id == 0)
	  continue;

	call_data.session = ses;

        if(call_data.method!=null) Debug.trace("RoseClientCallLayer", "----calldown method="+call_data.method.getName());
        else Debug.trace("RoseClientCallLayer", "----calldown method=???");

	try
	{
	  if(csFactory!=null) {
	    Object o =call_data.session.addr;
	    if(o instanceof TCPEndpoint) {
	      TCPEndpoint got= (TCPEndpoint) o;
	      // A PolicyException from onSend becomes a FlexiException and the call never goes down;
	      // finally still releases the session.
	      csFactory.onSend(call_data.method.getName(),call_data.arg,got.bytecerts);
	    }
	  }
	  down.calldown(call_data);
	} catch(PolicyException x) {x.printStackTrace(); throw new FlexiException("Policy rejected call: " + x.getMessage());}
        finally {
  	  Debug.trace("RoseClientCallLayer", "----calldown returned");
	  seslayer.releaseSession(ses);
	}

      }
      // One successful pass completes the call, so the loop exits.
      break;
    }
  }
}
