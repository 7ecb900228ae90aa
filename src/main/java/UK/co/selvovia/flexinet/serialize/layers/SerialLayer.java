package UK.co.selvovia.flexinet.serialize.layers;

import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializer;
import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializerPool;
import UK.co.selvovia.flexinet.basecomms.serialize.Serializer;
import UK.co.selvovia.flexinet.basecomms.serialize.SerializerPool;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.CallUp;
import UK.co.selvovia.flexinet.core.call.Method;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 *
 * Layer of a comms stack that converts a Method and Argument list
 * to and from a stream of bytes.
 * Method name and signature are written as UTF strings, followed
 * by the arguments; results are written behind a flag telling
 * whether the result is an exception, which is sent using Java
 * object serialization.
 */
public class SerialLayer implements CallUp, CallDown {

    private OutputBufferPool outbuffpool;

    private CallDown down;

    private int datasegment;

    private CallUp up;

    private SerializerPool serializerpool;

    private DeSerializerPool deserializerpool;

    /**
     *
     * @param segment Segment of outputbuffer to put data into
     * @param up What to pass call back up to
     * @param down What to pass call down to
     * @param outbuffpool where to get output buffers
     * @param serializerpool Pool to get serializers from
     * @param deserializerpool Pool to get deserializers from
     */
    public void init(int segment,
                     CallUp up,
                     CallDown down,
                     OutputBufferPool outbuffpool,
                     SerializerPool serializerpool,
                     DeSerializerPool deserializerpool
    ) {
        this.down = down;
        this.up = up;
        this.outbuffpool = outbuffpool;
        this.datasegment = segment;
        this.serializerpool = serializerpool;
        this.deserializerpool = deserializerpool;
    }

    /**
     * Perform a call down to the next level of a protocol used to implement flexinet.
     * This method will remotely call a method identified by a Method instance,
     * passing the arguments and return the result.
     * The return value is unmarshalled as well as exceptions.
     *
     * @exception BadCallException if the call or its result can't be marshalled.
     */
    public void calldown(CallData data)
            throws BadCallException {
        Debug.trace(this, "calldown() start");
        if (data.outputBuffer == null) {
            data.outputBuffer = outbuffpool.getOutputBufferB();
        }
        data.outputBuffer.set_segment(datasegment);
        Serializer wr = serializerpool.getSerializerB(data.outputBuffer);
        Debug.trace(this, "calldown() write method : " + data.method.getName());
        try {

            // Serialize the Method
            wr.writeUTF(data.method.getName());
            wr.writeUTF(data.method.getSig());
            Class[] args = data.method.getParameterTypes();
            // Serialize the Arguments

            for (int i = 0; i < data.arg.length; i++) {
                Debug.trace(this, "calldown() serialize arg " + i + " of "
                            + data.arg.length);
                wr.writeObject(data.arg[i], args[i]);
            }
        } catch (Exception e) {
            Debug.trace(this, "calldown() Failed to marshall call. Exception "
                        + e, e);
            Debug.help("Failed to marshall call");
            wr.free();
            throw new BadCallException("calldown() Failed to Marshall Call"
                                       +
                e);
        }

        wr.free();
        Debug.trace(this, "calldown() Marshalled Call ...");
        // Now perform the call on the server
        down.calldown(data);
        Debug.trace(this, "calldown() ....got reply, unmarshall");

        data.inputBuffer.set_segment(datasegment);
        DataInput inputreader = data.inputBuffer;
        DeSerializer rd = null;

        try {
            // Method has completed
            // Extract result and return value
            data.exceptionResult = inputreader.readBoolean();
            Debug.trace(this, "calldown() exception = " + data.exceptionResult);
            if (!data.exceptionResult) {
                rd = deserializerpool.getDeSerializerB(inputreader);
                data.result = rd.readObject(data.method.getReturnType());
            } else { // No RPC serialzation
                DataInputStream din = new DataInputStream(data.inputBuffer.
                        getInputStream());
                ObjectInputStream ois = new ObjectInputStream(
                        din);
                Debug.trace(this, "calldown() read result");
                data.result = ois.readObject();
                // NB Should really throw any exceptions here
                // ie if result is in exception
            }
            Debug.trace(this, "calldown() done unmarshall, return");

        } catch (Exception e) {

            Debug.trace(this,
                        "calldown() Failed to unmarshall result. Exception "
                        + e, e);
            Debug.help("Failed to unmarshall return value");
            data.inputBuffer.free();
            data.inputBuffer = null;
            if (rd != null) {
                rd.free();
            }
            throw new BadCallException("Failed to unmarshall result" +
                                       e);
        }

        data.inputBuffer.free();
        data.inputBuffer = null;
        if (rd != null) {
            rd.free();
        }
    }

    /**
     * Handle a call coming up from the next level: unmarshall the method
     * and arguments, pass the call up and marshall the result back.
     *
     * @exception BadCallException if the call or its result can't be marshalled.
     */
    public void callup(CallData data)
            throws BadCallException {
        Debug.trace(this, "callup() start");
        data.inputBuffer.set_segment(datasegment);
        InputBuffer inputreader = data.inputBuffer;
        DeSerializer rd = deserializerpool.getDeSerializerB(inputreader);
        try {
            Debug.trace(this, "read method");
            // Reuse the Method instance if there is one
            if (data.method == null) {
                String name = rd.readUTF();
                String sig = rd.readUTF();
                data.method = new Method(name, sig);
            } else {
                data.method.setName(rd.readUTF());
                data.method.setSig(rd.readUTF());
            }
            Class[] args = data.method.getParameterTypes();
            int nargs = args.length;
            data.arg = new Object[nargs];
            for (int i = 0; i < nargs; i++) {
                Debug.trace(this, "callup() Unmarshall arg " + i + " of "
                            + nargs);
                data.arg[i] = rd.readObject(args[i]);
            }
            Debug.trace(this, "callup() Unmarshalled all args");
        } catch (Exception e) {
            Debug.trace(this, "callup() Failed to unmarshall call. Exception "
                        + e, e);
            Debug.help("Failed to unmarshall call");
            rd.free();
            throw new BadCallException(e);
        }

        rd.free();
        Debug.trace(this, "callup() call up....");
        up.callup(data);
        Debug.trace(this, "callup() .... call returned");

        if (data.outputBuffer == null) {
            data.outputBuffer = outbuffpool.getOutputBufferB();
        }
        data.outputBuffer.set_segment(datasegment);
        Class resultClass;
        try {
            resultClass = data.method.getReturnType();
        } catch (ClassNotFoundException e) {
            Debug.trace(this,
                        "callup() failed to identify resultcalss. Exception "
                        + e, e);
            Debug.help("Failed to marshall return value");
            throw new BadCallException(e.toString());
        }

        Serializer wr = null;
        Debug.trace(this, "callup() "
                    + (data.result == null ? "null result"
                       : "Result of class " + data.result.getClass()));
        if (data.result instanceof Throwable) {
            Debug.trace(this, "callup() Result is exception:");
            ((Throwable) data.result).printStackTrace();
        }

        try {
            if (!data.exceptionResult) {
                data.outputBuffer.writeBoolean(false);
                wr = serializerpool.getSerializerB(data.outputBuffer);
                Debug.trace(this, "callup() write result");
                wr.writeObject(data.result, resultClass);
                Debug.trace(this, "callup() done.");
            } else { // Exceptions go by Java object serialization
                data.outputBuffer.writeBoolean(true);
                DataOutputStream dout = new DataOutputStream(data.outputBuffer.
                        getOutputStream());
                ObjectOutputStream oos = new ObjectOutputStream(
                        dout);
                oos.writeObject(data.result);
                oos.flush();
            }
        } catch (Exception e) {
            Debug.trace(this,
                        "callup() Failed to marshall result. Exception "
                        + e, e);
            if (wr != null) {
                wr.free();
            }
            throw new BadCallException(e);
        }

        if (wr != null) {
            wr.free();
        }
    }
}
