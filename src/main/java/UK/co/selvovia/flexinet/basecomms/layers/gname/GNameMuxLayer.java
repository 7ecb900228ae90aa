package UK.co.selvovia.flexinet.basecomms.layers.gname;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.CallUp;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.UnknownNameException;

import java.io.IOException;
import java.util.Hashtable;

/** Marshals and demarshals an objectname consisting of a GlobalID and
 * an address.  */

public class GNameMuxLayer implements CallUp, CallDown {

    //attributes
    private CallUp up;
    private CallDown down;
    private int name_segment;
    private OutputBufferPool outbufpool;
    public static final int SEGMENTSIZE = 16;
    private Hashtable registry;

    /* Parse a partname, i.e. a name local to a given endpoint.
     *
     * @param s the string form of the name.
     */
    public static GlobalID parsePartName(String s) throws BadName {
	Debug.trace(GNameMuxLayer.class,"parse called");
	GlobalID n = new GlobalID(s);
	Debug.trace(GNameMuxLayer.class,"return GID = "+n);
	return n;
    }

    /** Convert a part name into its string form. */
    public static String stringifyPartName(GlobalID gid) {
	return gid.toString();
    }

    /**
     *Assign a new part name, i.e. name local to this endpoint.
     *
     *@param o an object to assign to this name.
     */
    public GlobalID generatePartName(Object o) {
        GlobalID gid = new GlobalID();
        // Hashtable rejects null values, so o must not be null. A duplicate id would silently
        // replace the earlier binding.
        registry.put(gid, o);
        return gid;
    }

    /** Grant a name which has been produced as a literal.  Works
     * if the name hasn't already been allocted.
     * Returns if successful.
     */
    public boolean grantPartName(Object o, GlobalID gid) {
        // Only an unused id is granted. An existing binding is never overwritten, and false is
        // returned instead.
        if (registry.get(gid) == null) {
            registry.put(gid, o);
            return true;
        } else
            return false;
    }

    /** Drop a name.
     *
     *@param gid the name to drop.  */
    public void forgetPartName(GlobalID gid) {
        registry.remove(gid);
    }

    /** Lookup a name in the registry */
    public Object lookupPartName(GlobalID gid) {
        return registry.get(gid);
    }

    /** Initialise this muxer layer.  Need to know what segment to mux
     * to, etc.  */
    public void init(int name_segment,CallUp up, CallDown down,OutputBufferPool up_pool) {
        this.down = down;
        this.up = up;
        this.outbufpool = up_pool;
        // Every init starts with an empty registry, dropping all names registered before.
        registry = new Hashtable();
        this.name_segment = name_segment;
    }

    /** Handle the upcall - demarshal the name into the callData
     * and lookup the object.  */
    public void callup(CallData callData) throws BadCallException {
        Debug.trace(this,"Call: new call up");
        // Reads from this layer's own segment, the same one calldown writes the id into.
        callData.inputBuffer.set_segment(name_segment);
        GlobalID oid;
        try {
            // GlobalID.read may raise the base counter when the id shares this process's first
            // half.
            oid = GlobalID.read(callData.inputBuffer);
        } catch(IOException e) {
            Debug.help("Unexpected IOException when reading buffer");
            throw new BadCallException("Unexpected IO error in buffer");
        }
Debug.trace(this,"Call: oid = "+oid);
        // A name that was never registered, or was removed by forgetPartName, fails here rather
        // than passing a null address upward.
        callData.address = registry.get(oid);
        if (callData.address == null) {
            throw new UnknownNameException();
        }
Debug.trace(this,"Call: object = "+callData.address);
        up.callup(callData);
    }

    /** Handle the downcall - unpack the name and marshal it.  */
    public void calldown(CallData callData) throws BadCallException {
Debug.trace(this,"call down");
        // The address must be a GName; any other type fails with ClassCastException.
        GName a = (GName) callData.address;
 Debug.trace(this,"Address = "+a);
        // marshall name information into buffer.
        if (callData.outputBuffer == null) {
Debug.trace(this,"get output buffer");
            // Only the first marshalling layer on the way down takes a buffer from the pool. Later
            // layers write their own segments into it.
            callData.outputBuffer = outbufpool.getOutputBufferB();
        }
	callData.outputBuffer.set_segment(name_segment);

        try {
            // Writes two longs, the 16 bytes given by SEGMENTSIZE.
            a.id.write(callData.outputBuffer);
        } catch(IOException e) {
            throw new BadCallException("Unexpected IO Error in Buffer");
        }
Debug.trace(this,"do call");
        // Strips the name, so the layer below sees only the underlying address.
        callData.address = a.ref;
        down.calldown(callData);
    }
}
