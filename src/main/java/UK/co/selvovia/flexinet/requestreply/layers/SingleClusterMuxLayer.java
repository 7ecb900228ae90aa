package UK.co.selvovia.flexinet.requestreply.layers;

import UK.co.selvovia.flexinet.basecomms.layers.gname.GName;
import UK.co.selvovia.flexinet.basecomms.layers.gname.GlobalID;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.CallUp;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.UnknownNameException;

import java.io.IOException;

/**
*  Provides the ability to make the down side of the address space part of 
*  the cluster which this layer serves, and to shield the up side of the
*  address space from those addresses which are not part of the cluster 
*  served by this layer.
*/
public class SingleClusterMuxLayer implements CallUp, CallDown
{
    private CallUp up;
    private CallDown down;
    public static final int SEGMENTSIZE=16;
    private int nameSegment;
    private OutputBufferPool outbufpool;
    // This server's global ID
    private GlobalID clusterID;
    
    public static GlobalID parsePartName(String s) throws BadName
    {
        return new GlobalID(s);
    }

	public static String stringifyPartName(GlobalID g)
	{
	    return g.toString();
	}

	public GlobalID generatePartName() {
        // Can only generate a single ClusterID
        if(clusterID == null)
            clusterID = new GlobalID();
        return clusterID;
	}

	public boolean grantPartName(GlobalID addr) {
        if(clusterID == null) {
            clusterID = addr;
            return true;
        }
        return clusterID.equals(addr);
	}
	
	public void init(int nameSegment, CallUp u, CallDown d, OutputBufferPool obuffPool) {
        down = d;
        up = u;
        this.outbufpool = obuffPool;
        this.nameSegment = nameSegment;
    }

    public void callup(CallData callData) throws BadCallException
    {
        // If a cluster ID is set, reject calls addressed to any other cluster,
        // then pass the call up
        if(!(clusterID == null)) {
            callData.inputBuffer.set_segment(nameSegment);
            GlobalID inComingID;
            try {
                inComingID = GlobalID.read(callData.inputBuffer);
            } catch (IOException e1) {
                Debug.help("Unexpected IOException when reading buffer");
                throw new BadCallException("Unexpected IO error in buffer");   
            }
            if(!inComingID.equals(clusterID))
                throw new UnknownNameException();
        }
        up.callup(callData);
    }

    public void calldown(CallData callData) throws BadCallException
    {
        // For a GName, write its cluster ID into the name segment and
        // pass the call down to the underlying reference
        if(callData.address instanceof GName) {
            GName gname = (GName)callData.address;
            if(callData.outputBuffer == null)
                callData.outputBuffer = outbufpool.getOutputBufferB();
            callData.outputBuffer.set_segment(nameSegment);
            try { gname.id.write(callData.outputBuffer); }
            catch(IOException e) { throw new BadCallException("Unexpected IO Error in Buffer"); }
            callData.address = gname.ref;
        }
        down.calldown(callData);
    }

}
