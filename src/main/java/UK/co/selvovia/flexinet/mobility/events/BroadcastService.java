package UK.co.selvovia.flexinet.mobility.events;

import UK.co.selvovia.flexinet.core.naming.Tagged;

import java.lang.reflect.Method;

/** invoke one method on all instances on a list
  */
public interface BroadcastService {
    /** broadcast given function on given parameters to all members of group
     * @return  number allocated to this call, for errListener to identify
      */
    public int  invoke(Tagged[] mem, Method function, Object[] args,
		       ErrorListener errListener);
}
