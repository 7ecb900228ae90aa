package UK.co.selvovia.flexinet.basecomms.layers.trivname;

import UK.co.selvovia.flexinet.basecomms.ProxyObject;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.CallUp;
import UK.co.selvovia.flexinet.core.call.Method;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.UnknownNameException;
import UK.co.selvovia.flexinet.util.registry.Registry;

import java.io.IOException;

/** Marshals and demarshals an objectname consisting of a int and
 * a Class value.  */

public class TrivNameLayer implements CallUp, CallDown {

	/**
	 * Next number to hand out. Both grantName and generatePartName keep it above every number they
	 * register.
	 */
	private int local_latestid = 0;
    
    /**Grant a name which has been produced as a literal.  Works for
     * anonymous (null) endpoints and if the name hasn't already been allocated.
     * Works if the name is above the latest name generated so far locally.
     * Returns if successful.
     * 
     *@param o an object to assign to this name. This value can be null.
     */
    public boolean grantName(Object o,Class iface, int nm) {
    	// Only numbers at or above the counter are granted, so a literal name never collides with
    	// a generated one. For example, with the counter at 5, granting 9 moves the counter to 10
    	// and 3 is refused.
    	if (nm >= local_latestid){
    		local_latestid = nm + 1;
    		registry.register(nm, o, iface);
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     *Assign a new name and register it.
     *
     *@param o an object to assign to this name. This value can be null.
     */
    public int generatePartName(Object o, Class iface) {
        // Post-increment returns the current counter and then advances it.
        int nameVal = local_latestid++;
        registry.register(nameVal, o, iface);
        return nameVal;
    }

    public void dropNames(Object o,Class c) {
    	registry.dropNames(o,c);
    }

	/** Convert a name produced by generate partname into an external
	 * string representation for storage outside this JVM.   */
	public static String stringifyPartName(int id) {
		// Uses the decimal form, so 42 becomes "42".
		return (new Integer(id)).toString();
	}

	/** Convert a string produced by stringifyPartName back into a (local)
	 * partname.  */
	 public static int parsePartName(String id) {
	 	// A string that is not a decimal int throws NumberFormatException.
	 	return (new Integer(id)).intValue();
	 }
   

    public static final int SEGMENTSIZE = 4;

    //attributes
    private CallUp up;
    private CallDown down;
    private int name_segment;
    private OutputBufferPool outbufpool;
    private Registry registry;

    public void init(int name_segment,CallUp up, CallDown down,OutputBufferPool up_pool) {
        this.down = down;
        this.up = up;
        this.outbufpool = up_pool;
        registry = new Registry();
        this.name_segment = name_segment;
    }

    /** Handle the upcall - demarshal the name into the callData,
     * lookup the object and supply a knowledge object.  */
    public void callup(CallData callData) throws BadCallException {
        Debug.trace(this,"Call: new call up");
        // Reads from this layer's segment, the one calldown writes into.
        callData.inputBuffer.set_segment(name_segment);
        try {
            int oid = callData.inputBuffer.readInt();
            Debug.trace(this,"Call: oid = "+oid);
            // One-slot array that lookup fills with the interface the name was registered with.
            Class kls[] = new Class[1];
            try {
    	        callData.address = registry.lookup(oid,kls);
            } catch (BadName e){
            	throw new UnknownNameException();
            }
            // A proxy is refused as a call target.
            if (callData.address instanceof ProxyObject){
                throw new BadCallException();
            }
            // Creates a Method if none exists, so the registered interface can be recorded on it.
            if (callData.method == null) {
                callData.method = new Method();
            }
            callData.method.setClass(kls[0]);
            Debug.trace(this,"Call: object = "+callData.address+"iface = "+kls[0]);
        } catch (IOException e){
        	Debug.bug("Unexpeced IO Exception in TrivNamer");
        	throw new BadCallException();
        }
        up.callup(callData);
    }

    /** Handle the downcall - unpack the name and marshal it.  */
    public void calldown(CallData callData) throws BadCallException {
        Debug.trace(this,"call down");
        TrivName a = (TrivName) callData.address;
        Debug.trace(this,"Address = "+a);
        // marshall name information into buffer.
        if (callData.outputBuffer == null) {
            Debug.trace(this,"get output buffer");
            callData.outputBuffer = outbufpool.getOutputBufferB();
        }
        callData.outputBuffer.set_segment(name_segment);
        try {
            // Writes the four bytes given by SEGMENTSIZE.
            callData.outputBuffer.writeInt(a.id);
        } catch (IOException e){
        	//never happens
        }
        Debug.trace(this,"do call");
        // Strips the name, so the layer below sees only the underlying address.
        callData.address = a.ref;
        down.calldown(callData);
    }
}
