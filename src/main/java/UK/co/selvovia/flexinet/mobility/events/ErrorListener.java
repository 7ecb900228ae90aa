package UK.co.selvovia.flexinet.mobility.events;

import UK.co.selvovia.flexinet.core.naming.Tagged;

/** callback to report errors resulting from a broadcast
 */
public interface ErrorListener {
    /** receive details of function that failed on a particular invocation
      */
    public void  invokeFailed(int id, Tagged dest);

    /** report broadcast finished */
    public void  invokeComplete(int id);
}
