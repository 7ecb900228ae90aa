/*
 * Reflects each downcall back up the stack: an outgoing output buffer becomes the call's input
 * buffer and is freed, the call goes to the layer given to init, and any reply buffer written
 * above is converted the same way.
 */
package UK.co.selvovia.flexinet.basecomms.layers.echo;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.CallUp;

/**
 * Echo layer for testing call up an down the stack.  */
public class EchoLayer implements CallDown {

    CallUp up;

    public void init(CallUp up) {
        this.up = up;
    }

    /** Handle a downcall up the stack. */
    public void calldown(CallData cd) throws BadCallException {
	Debug.trace(this,"Start Call");
        if (cd.outputBuffer != null) {
            cd.inputBuffer = cd.outputBuffer.getInputBuffer(false);
            cd.outputBuffer.free();
            cd.outputBuffer = null;
        }
        try {
	Debug.trace(this,"call up");
            up.callup(cd);
        } finally {
	Debug.trace(this,"done call up");
            // This runs in the finally block, so a reply buffer is still converted and freed when
            // callup throws.
            if (cd.outputBuffer != null) {
                cd.inputBuffer = cd.outputBuffer.getInputBuffer(false);
                cd.outputBuffer.free();
                cd.outputBuffer = null;
            }
	Debug.trace(this,"ending call");
        }
    }
}
