package UK.co.selvovia.flexinet.giop.layers;

import UK.co.selvovia.flexinet.basecomms.ProxyObject;
import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializerPool;
import UK.co.selvovia.flexinet.basecomms.serialize.SerializerPool;
import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.CallUp;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.UnknownNameException;
import UK.co.selvovia.flexinet.giop.binders.giop.GIOPname;
import UK.co.selvovia.flexinet.giop.buffer.CDRInputBuffer;
import UK.co.selvovia.flexinet.giop.buffer.CDROutputBuffer;
import UK.co.selvovia.flexinet.giop.corba.BasicPrincipal;
import UK.co.selvovia.flexinet.giop.serialize.CDRDeSerializer;
import UK.co.selvovia.flexinet.giop.serialize.CDRSerializer;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapper;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapperBasic;
import UK.co.selvovia.flexinet.giop.util.GIOP;
import UK.co.selvovia.flexinet.util.registry.Registry;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ExceptionDescription;
import org.omg.CORBA.OperationDescription;
import org.omg.CORBA.OperationMode;
import org.omg.CORBA.ParameterMode;
import org.omg.CORBA.TCKind;
import org.omg.IOP.IOR;
import org.omg.IOP.ServiceContext;

/**
 * This is the GIOP RPC layer. It handles down calls from the client
 * GIOP stub and up calls from the server GIOP skeleton. It provisions
 * for servant object key associations.
 *
 */
public final class GIOPrpcLayer implements CallUp, CallDown {

    // The current segment where we work.

    private int	 	  contentSegment;

    // Layers up and down.

    private CallUp	  up;
    private CallDown	  down;

    // Other objects passed in.

    private IDLmapper	  mapper;
    private OutputBufferPool  outBuffPool;
    private SerializerPool 	 serializerPool;
    private DeSerializerPool deserializerPool;

    // The ID of the last locally allocated object. Incremented for
    // each newly granted object.

    private int		  lastObjectId;

    // The map of local objects to object keys and back.

    private Registry	  registry;

    /*
    ** Lazily loaded class objects used when marshalling.
    */

    static Class iorClass;
    static Class completionStatusClass;
    static Class serviceContextArrayClass;

    // GRANTKEY / GENKEY / DROPKEYS / INIT

    /**
     * Allocate an object key for a given local object. The client
     * must generate the key value.
     *
     * @param key The key to allocate to the object.
     * @param obj The object itself.
     *
     * @return True if granted, else false.
     */
    public boolean grantKey(Object obj, Class repClass, byte[] key) {

        // Check if the key is valid.

        boolean ret = false;

        int keyInt = keyToId(key);

        // A key is granted only if its ID is above every ID issued so far. keyToId yields 0 for a
        // null, wrong-length or negative key, and lastObjectId never drops below 0, so such keys
        // are never granted. For example, with lastObjectId 10, the key 00 00 01 00 (256) is
        // granted, and the next generateKey returns 257.
        if (keyInt > lastObjectId) {

            lastObjectId = keyInt;

            registry.register(keyInt, obj, repClass);

            ret = true;
        }

        return(ret);
    }

    /**
     * Generate an object key for a given local object and return it
     * to the caller.
     *
     * @param obj The object itself.
     *
     * @return The newly allocated key.
     */
    public byte[] generateKey(Object obj, Class repClass) {

        // Pre-increment makes the first generated ID 1, so no generated key ever decodes to the
        // invalid value 0.
        int keyInt = ++lastObjectId;

        // The key is four bytes, most significant first, the same layout keyToId decodes. For
        // example, 258 becomes 00 00 01 02.
        byte[] key = new byte[4];

        registry.register(keyInt, obj, repClass);

        // Convert and return the key to bye array form.

        key[0] = (byte)((keyInt >>> 24) & 0xff);
        key[1] = (byte)((keyInt >>> 16) & 0xff);
        key[2] = (byte)((keyInt >>>  8) & 0xff);
        key[3] = (byte)((keyInt       ) & 0xff);

        return(key);
    }

    /**
     * Drop all the object keys associated with an object.
     *
     * @param obj The object itself.
     */
    public void dropKeys(Object obj, Class repClass) {

        registry.dropNames(obj, repClass);
    }

    /**
     * Converts a byte array object key to an integer ID.
     */
    protected int keyToId(byte[] key) {

        // 0 is the result for a null key, a key that is not exactly four bytes long, or one whose
        // top bit is set.
        int keyInt = 0;

        if (key != null) {

            if (key.length == 4) {

                keyInt = ((key[0] & 0xff) << 24) |
                         ((key[1] & 0xff) << 16) |
                         ((key[2] & 0xff) <<  8) |
                         ((key[3] & 0xff)      );

                // Data is signed, but we want to stop negative keys.

                if (keyInt < 0) {

                    // Zero gor an invalid key value.

                    keyInt = 0;
                }
            }
        }
        return(keyInt);
    }

    /**
     * The basic initializer.
     */
    public void init(int			  contentSegment,
		     CallUp			  up,
		     CallDown			  down,
                     IDLmapper			  mapper,
		     OutputBufferPool		  outBuffPool,
		     SerializerPool		  serializerPool,
		     DeSerializerPool		  deserializerPool) {

    	// Note our arguments for later use.

    	this.contentSegment   = contentSegment;
        this.up               = up;
        this.down             = down;
        this.mapper           = mapper;
        this.outBuffPool      = outBuffPool;
        this.serializerPool   = serializerPool;
        this.deserializerPool = deserializerPool;

        // Initialize various other internal data.

        lastObjectId = 0;
        // Calling init again forgets every key granted so far and restarts generated IDs at 1.
        registry     = new Registry();
    }

    // CALLDOWN

    /**
     * Handles a call from upstream with the given data structure.
     * This comes from the client stub.
     *
     * @param data The call data.
     *
     * @exception BadCallException If anything goes wrong.
     */
    public void calldown(CallData data)  throws BadCallException{

        Debug.trace(this, "calldown");

        // Allocate local objects required.

        CDROutputBuffer 	 outputBuffer;
        CDRSerializer		 serializer = null;
        OperationDescription description;

        // Get the address of the remote end.

        GIOPname address = (GIOPname)data.address;

        // Marshalling uses the mapper attached to the remote address, not the mapper given to
        // init.
        IDLmapper mapper = address.getMapper();

        Debug.trace(this, "Address = " + address);

        // If we don't already have an outbound buffer, make one
        // otherwise, get a reference to it.

        if (data.outputBuffer == null) {
            Debug.trace(this, "get output buffer");
            outputBuffer     = (CDROutputBuffer)outBuffPool.getOutputBufferB();
            data.outputBuffer = outputBuffer;
        } else {
            outputBuffer = (CDROutputBuffer)data.outputBuffer;
        }

        // The segment must be selected before the first write into the buffer.
        outputBuffer.set_segment(contentSegment);

        // Get a CDR serializer.

        serializer = (CDRSerializer)serializerPool.getSerializerB(outputBuffer);
        serializer.setMapper(mapper);

        // The fields are written in GIOP request header order: service contexts, request ID,
        // response_expected, object key, operation, principal. Arguments and contexts follow.
        // callup reads them back in the same order.
        try {

            // Obtain an IDL description for the called method.

            description = mapper.methodToIDL(data.method, data.arg);

            // Use the IIOP service context.

            writeServiceContextData(serializer);

            // Get 'response_expected' from the IDL method description.

            boolean responseExpected
                = (description.mode == OperationMode.OP_NORMAL);

            // Write out our preamble.

            outputBuffer.write_long(data.session.id);
            // A response is expected only for OP_NORMAL operations. Otherwise the call is oneway
            // and the session is marked so.
            outputBuffer.write_boolean(responseExpected);

            if (responseExpected) {

                // Ensure 'giop.oneway' session property is clear.

                data.session.remove("giop.oneway");
            }
            else {

                // Set 'giop.oneway' session property.  Clients should
                // ignore the return value of a oneway call.

                data.session.put("giop.oneway", new Boolean(true));
            }

            // Lower layers receive only the endpoint. The object key is still taken from the
            // original address held locally.
            data.address = address.getEndpoint();

            byte[] key = address.getObjectKey();

            // write object key into output buffer

            outputBuffer.write_ulong(key.length);
            outputBuffer.write_octet_array(key,
                                          0,
                                          key.length);

            // Marshall the body of the call.

    	    outputBuffer.write_string(description.name);
    	    outputBuffer.write_Principal(BasicPrincipal.dummy);

            Class[] paramClasses = data.method.getParameterTypes();

            // description.parameters must have at least as many entries as data.arg.
            for (int i = 0; i < data.arg.length; i++) {

                if (description.parameters[i].mode == ParameterMode.PARAM_OUT) {

                    // Don't marshall OUT parameters.

                    Debug.trace(this, "skip arg "+(i+1)+" of "+data.arg.length); 
                } else {

                    Debug.trace(this, "write arg "+(i+1)+" of "+data.arg.length); 

                    // All other parameters are marshalled.

                    serializer.writeParam(data.arg[i],
                                          paramClasses[i],
                                          description.parameters[i].type);
                }
            }

            // When the description has no contexts, no count is written at all.
            if (description.contexts != null) {

                outputBuffer.write_ulong(description.contexts.length);

                for (int i = 0 ; i < description.contexts.length ; i++) {
                    outputBuffer.write_string(description.contexts[i]);
                }
            }
        }
        catch (Exception e) {

            Debug.trace(this, "Failed to marshall call. Exception "+e);
            if (Debug.tracing(this)) {
                e.printStackTrace();
            }
            throw new BadCallException("Failed to marshall call" + e);
        }
        finally {

            // The serializer is returned to its pool whether or not marshalling succeeded. If
            // marshalling fails, the exception leaves this method, so description is always set by
            // the time it is used below.
            serializer.free();
        }

        Debug.trace(this, "marshalled call");

        // Send the request downstream.

        down.calldown(data);

        // If we are waiting for a response, read reply from downstream.

        if (description.mode == OperationMode.OP_NORMAL) {
            readReply(data, description, mapper);
        } else {
            // For a oneway call, any input buffer is freed and cleared, and no result is read.
            if (data.inputBuffer != null) {
                data.inputBuffer.free();
                data.inputBuffer = null;
            }
            data.exceptionResult = false;
        }
    }

    private void readReply(CallData data, OperationDescription description, IDLmapper replyMapper)  throws BadCallException{

        Debug.trace(this, "readReply");

        // Get references to the input buffer; connect a deserializer.

  	CDRInputBuffer inputBuffer = (CDRInputBuffer)data.inputBuffer;
    	CDRDeSerializer deSerializer
    	    = (CDRDeSerializer)deserializerPool.getDeSerializerB(inputBuffer);
        deSerializer.setMapper(replyMapper);
        inputBuffer.set_segment(contentSegment);

        try {

            // Read the service contexts out of the message.

            readServiceContextData(deSerializer);

            // Read out the message ID.

            inputBuffer.read_long();

            // Read out the message status.

            int status = inputBuffer.read_ulong();

            // These are the GIOP reply status values: 0 no exception, 1 user exception, 2 system
            // exception, 3 location forward.
            switch (status) {

                case 0: { // No exception.

                    data.exceptionResult = false;

                    // Read the return value.

                    if (description.result.kind() != TCKind.tk_void) {
                        data.result =
                            deSerializer.readParam(null,
                                                   data.method.getReturnType(),
                                                   description.result);
                    }

                    // Read any OUT args.

                    Class[] paramClasses = data.method.getParameterTypes();
        	    // The value returned by readParam is not stored here. The existing data.arg[i] is
        	    // passed in as the target for OUT and INOUT values.
        	    for (int i = 0; i < data.arg.length; i++) {

                        if(description.parameters[i].mode ==ParameterMode.PARAM_IN) {

                            // Don't unmarshall IN parameters.

                            Debug.trace(this, "skip arg "+(i+1)+" of "+data.arg.length); 
                        } else {

                            Debug.trace(this, "read arg "+(i+1)+" of "+data.arg.length); 

                            // All other parameters are unmarshalled.

                            deSerializer.readParam(data.arg[i],
                                                   paramClasses[i],
                                                   description.parameters[i].type);
                        }
        	    }

    	            break;
                }
                case 1: { // User exception.

                    data.exceptionResult = true;
                    // The result is cleared so that the check below can tell whether any declared
                    // exception matched the repository ID.
                    data.result = null;

                    // Obtain the repository ID of this exception.

        	    String repoId = inputBuffer.read_string();

                    // Convert repository ID to class.

                    Class excepClass = replyMapper.classFromRepositoryId(repoId);


                    // Find the appropriate TypeCode.

        	    for (int i = 0; i < description.exceptions.length; i++) {

            	        if (description.exceptions[i].id.equals(repoId)) {

                            data.result
                                = deSerializer.readParam(null, 
                                                         excepClass, 
                                                         description.exceptions[i].type);
                            break;
                        }
        	    }

                    // No declared exception has this repository ID. The catch below wraps this in
                    // another BadCallException.
                    if (data.result == null) {

                        // Invalid repository ID.

                        throw new BadCallException("Unknown exception"
                                                        + " returned: " + repoId);
                    }

                    break;
                }
                case 2: { // System exception.

                    data.exceptionResult = true;

                    String repoId = inputBuffer.read_string();
                    int    minor  = inputBuffer.read_ulong();
                    int    completion = inputBuffer.read_ulong();
                    
                    Class excepClass = replyMapper.classFromRepositoryId(repoId);

                    // The system exception class must have a constructor taking (int,
                    // CompletionStatus). The CompletionStatus class is looked up once and cached.
                    data.result =
                        excepClass.getDeclaredConstructor(new Class[] {int.class,
                                                                       
                         completionStatusClass != null
                          ? completionStatusClass
                          : (completionStatusClass
                          = classForName("org.omg.CORBA.CompletionStatus"))
                                                                       })
                                  .newInstance(new Object[] {new Integer(minor),
							     CompletionStatus.from_int(completion)});

                    break;
                }
                case 3: { // Forwarded object.

                    data.exceptionResult = true;

                    Class iorType = iorClass != null
                                      ? iorClass
                                      : (iorClass = classForName("org.omg.IOP.IOR"));

                    // The forwarding IOR is read from the buffer, and then the call fails with
                    // UnknownNameException. The catch below turns that into a BadCallException.
                    IOR destination
                        = (IOR)deSerializer
                               .readParam(null,
                                          iorType,
                                          IDLmapperBasic.mapper.determineType(null,
                                                                              iorType));

                    throw new UnknownNameException();
                }
                default: {

                    // An ilegal return status.

                    throw new BadCallException("Invalid GIOP reply status: " + status);
                }
            }
            Debug.trace(this, "done unmarshall");
        }
        catch (Exception e) {

            Debug.trace(this, "Failed to unmarshall result. Exception "+e);
            if (Debug.tracing(this)) {
                e.printStackTrace();
            }
            // Every failure in this method, including the BadCallExceptions thrown above, reaches
            // the caller wrapped in a new BadCallException.
            throw new BadCallException("Failed to unmarshall reply" + e);
        }
        finally {
            // The deserializer and the reply's input buffer are returned to their pools on both
            // success and failure.
            if (deSerializer != null) {
                deSerializer.free();
            }
            inputBuffer.free();
            data.inputBuffer = null;
        }
    }

    // CALLUP

    /**
     * Handles a call from downstream with the given data structure.
     * This is passed on to the server skeleton.
     *
     * @param data The call data.
     *
     * @exception BadCallException If anything goes wrong.
     */
    public void callup(CallData data) throws BadCallException{

        Debug.trace(this, "callup");

        // Allocate local objects required.

        OperationDescription description;

        // Create a deserializer for the contents of the call.

  	CDRInputBuffer inputBuffer = (CDRInputBuffer)data.inputBuffer;
    	CDRDeSerializer deSerializer
	    = (CDRDeSerializer)deserializerPool.getDeSerializerB(inputBuffer);
        deSerializer.setMapper(mapper);
        // The segment is selected before anything is read, as in calldown.
        inputBuffer.set_segment(contentSegment);

        // Now we unmarshall the incoming call from the buffer.

        int callId;
        boolean responseExpected;

        try {

            // Get service context data.  Used by the IIOP service
            // dispatcher to enable CODEBASE.

            readServiceContextData(deSerializer);

            // Get the call ID.

            callId = inputBuffer.read_long();

            // Get response expected.

            responseExpected = inputBuffer.read_boolean();

            // Read the object key.

            // Keys granted by this layer are always four bytes long.

            int keyLength = inputBuffer.read_ulong();

            // Lengths above four are rejected before the array is allocated, so a peer cannot
            // force a large allocation. read_ulong returns an int, so wire values above 2^31-1
            // arrive negative and are caught by the first test. Shorter keys are read, but keyToId
            // turns them into 0.
            if (keyLength < 0 || keyLength > 4) {
                throw new UnknownNameException();
            }

            byte[] key = new byte[keyLength];
            inputBuffer.read_octet_array(key, 0, key.length);

            // Lookup the object key.

            Class[] repClass = new Class[1];

            try {
                // lookup fills repClass[0] with the class registered for the key. Method lookup
                // below depends on it.
                data.address = registry.lookup(keyToId(key), repClass);
            }

            catch (BadName badName) {
                throw new UnknownNameException();
            }

            // Reject if remote object.  This should not happen.  The
            // remote IIOP/GIOP stub should always forward immediately.

            if (data.address instanceof ProxyObject) {
                throw new BadCallException();
            }

            // Read method name and find matching IDL description.

            String methodName = inputBuffer.read_string();
            
            data.method = mapper.methodFromName(repClass[0], methodName);
            
            description = mapper.methodToIDL(data.method, null);
            
            // Read and discard principal.

            inputBuffer.read_Principal();

            // Unmarshall the call arguments.

        	   Class[] paramClasses = data.method.getParameterTypes();
            // The argument array is sized from the IDL description, not from anything on the wire.
            int numParams = description.parameters.length;
            int numOutParams = 0;
            data.arg = new Object[numParams];
        	   
            for (int i = 0; i < numParams; i++) {

                if(description.parameters[i].mode ==ParameterMode.PARAM_OUT) {

                    // Don't unmarshall OUT parameters.
                    // Create a new instance of this WriteHolder.

                    Debug.trace(this, "skip arg "+(i+1)+" of "+data.arg.length); 
                    numOutParams++;
                    // An OUT parameter has nothing on the wire, so its holder is created through
                    // its class's no-argument constructor.
                    data.arg[i] = paramClasses[i].newInstance();
                } else {

                    Debug.trace(this, "read arg "+(i+1)+" of "+data.arg.length);
                    try {
                        data.arg[i] = deSerializer.readParam(data.arg[i],
                                                             paramClasses[i],
                                                             description.parameters[i].type);
                    }
                    catch(Exception e) {
                        //if it fails try and catch the fact that
                        // the implementation doesn't use the 
                        // correct modifiers.
                        if(numOutParams==0 && description.parameters[i].mode==ParameterMode.PARAM_INOUT) {
                            boolean fail=false;
                            for(int j=i+1;j<numParams;j++) {
                                if(description.parameters[j].mode != ParameterMode.PARAM_INOUT) {
                                    fail=true;
                                    break;
                                }
                            }
                            if(!fail) {
                                //assume the last (numParams-i) are OUT
                                Debug.trace(this,
                                        "Guessing that last "+(numParams-i)+
                                        " args of "+methodName+
                                        " are OUT parameters");
                                // The argument that failed to read gets a fresh instance instead,
                                // just as a declared OUT parameter would.
                                data.arg[i] = paramClasses[i].newInstance();
                                for(int j=i;j<numParams;j++) {
                                    description.parameters[j].mode =ParameterMode.PARAM_OUT;
                                }
                            } else {
                                throw e;
                            }
                        } else {
                            throw e;
                        }
                    }
        	    }
        	}
        }
        catch (Exception e) {

            // Failed to unmarshall call data.

          Debug.trace(this, "Failed to unmarshall call. Exception "+e);
            if (Debug.tracing(this)) {
                e.printStackTrace();
            }
            throw new BadCallException("Failed to unmarshall call" + e);
        }
        finally {

            deSerializer.free();
        }

        Debug.trace(this, "unmarshalled call");

        // Send the unmarshalled request to the layer upstairs.

        Exception reflectException = null;

        // An exception from the upper layer is kept rather than thrown, so that a reply reporting
        // it can still be sent to the client.
        try {
            up.callup(data);
        } catch (Exception e) {
            reflectException = e;
        }

        // A oneway request gets no reply, and any output buffer is released.
        if (responseExpected) {
            writeReply(data, description, callId, reflectException);
        } else {

            if (data.outputBuffer != null) {
                data.outputBuffer.free();
                data.outputBuffer = null;
            }
        }
        
    }

    private void writeReply(CallData data, OperationDescription description, int callId, Exception reflectException) throws BadCallException {

        Debug.trace(this, "sendReply");

        // If we don't already have an outbound buffer, make one
        // otherwise, get a reference to it.

        if (data.outputBuffer == null) {
            data.outputBuffer = outBuffPool.getOutputBufferB();
        }
        CDROutputBuffer outputBuffer = (CDROutputBuffer)data.outputBuffer;

        // Get a CDR serializer.

        CDRSerializer serializer 
            = (CDRSerializer)serializerPool.getSerializerB(outputBuffer);
        serializer.setMapper(mapper);

        // Make sure we are writing to the right segment.

        outputBuffer.set_segment(contentSegment);

        try {

            // Use the IIOP service context.

            writeServiceContextData(serializer);


            // Write the call ID back out.

            outputBuffer.write_long(callId);

            // Write status.

            int status = 0;
            ExceptionDescription exceptionDescription = null;

            // A declared IDL exception gives status 1. Any other exceptional result, or an
            // exception from the upper layer, gives status 2. Otherwise status is 0.
            // exceptionResult is tested first, and data.result must be non-null when it is set.
            if (data.exceptionResult) {

                // The data.result class should be an IDL exception class.

                String id = mapper.classToRepositoryId(data.result.getClass());

                for (int i = 0; i < description.exceptions.length; i++) {

                    if (description.exceptions[i].id.equals(id)) {
                        exceptionDescription = description.exceptions[i];
                        break;
                    }
                }
                if (exceptionDescription != null) {

                    // Return status 1.

                    status = 1;
                }
                else {

                    // The data.result class was not an IDL exception
                    // class.  Throw a system exception to reflect
                    // information back to IIOP client.

                    Exception e = (Exception)data.result;

                    // Return status 2.

                    status = 2;
                }
            }
            else if (reflectException != null) {

                // Throw a system exception to reflect
                // information back to IIOP client.

                // Return status 2.

                status = 2;
            }

            outputBuffer.write_ulong(status);

            // Write the result value.

            switch (status) {
                case 0: {
                              // The value is marshalled only if the return type is not void. Then
                              // OUT and INOUT arguments follow in declaration order, matching what
                              // readReply reads.
                              if (description.result.kind() != TCKind.tk_void) {
            
                                  serializer.writeParam(data.result,
                                                        data.method.getReturnType(),
                                                        description.result);
                              }

                              // Marshall any OUT args.

                              Class[] paramClasses = data.method.getParameterTypes();
                              for (int i = 0 ; i < data.arg.length ; i++) {
                                  if (description.parameters[i].mode == ParameterMode.PARAM_IN) {

                                      // Don't marshall IN parameters.

                                      Debug.trace(this, "skip arg "+(i+1)+" of "+data.arg.length); 
                                  } else {

                                      Debug.trace(this, "write arg "+(i+1)+" of "+data.arg.length); 

                                      // All other parameters are marshalled.

                                      serializer.writeParam(data.arg[i],
                                                            paramClasses[i],
                                                            description.parameters[i].type);
                                  }
                              }

                              break;
                          }

                          case 1: {

                                      // Marshall the exception id.

                                      outputBuffer.write_string(exceptionDescription.id);

                                      // Marshall the exception data.

                                      Class excepClass = mapper.classFromRepositoryId(exceptionDescription.id);

                                      serializer.writeParam(data.result,
                                                            excepClass,
                                                            exceptionDescription.type);
                                      break;
                                  }

                                  // Every status 2 reply carries UNKNOWN with minor code 0 and
                                  // COMPLETED_MAYBE. None of the local exception's details are
                                  // sent.
                                  case 2: {

                                              // Marshall default system exception.

                                              outputBuffer.write_string("IDL:omg.org/CORBA/" + "UNKNOWN" + ":1.0"); // exception id
                                              outputBuffer.write_ulong(0); // minor exception code
                                              outputBuffer.write_ulong(2); // completed == COMPLETED_MAYBE;
                                              break;
                                          }
            }
            Debug.trace(this, "done marshall");
        }

        catch (Exception e) {

            Debug.trace(this, "Failed to marshall reply. Exception "+e);
            if (Debug.tracing(this)) {
                e.printStackTrace();
            }
            // Every failure here, including one while writing service contexts, reaches the caller
            // as a BadCallException.
            throw new BadCallException(e);
        }
        finally {
            if (serializer != null) {
                serializer.free();
            }
        }
    }

    /**
     * Write service context data.  The IIOP service dispatcher
     * will use this to dynamically enable CODEBASE.
     */
    protected void writeServiceContextData(CDRSerializer serializer)
        throws BadCallException {

        try {
            // Every request and reply carries the same GIOP.serviceContextList. The array class is
            // looked up on first use and then reused.
            serializer.writeParam(GIOP.serviceContextList,
                                  serviceContextArrayClass != null
                                      ? serviceContextArrayClass
                                      : (serviceContextArrayClass
                                      = classForName("[Lorg.omg.IOP.ServiceContext;"))
                               ,
                                  IDLmapperBasic.mapper.determineType(null,
                                                                      serviceContextArrayClass != null
                                                                       ? serviceContextArrayClass
                                                                       : (serviceContextArrayClass
                                                                       = classForName("[Lorg.omg.IOP.ServiceContext;"))
                                                                      )
                              );
        }
        catch (Exception e) {
            Debug.trace(this,
                        "Failed to write service context");
            if (Debug.tracing(this)) {
                e.printStackTrace();
            }
            throw new BadCallException("Failed to write service context" + e);
        }
    }


    /**
     * Read service context data.  The IIOP service dispatch layer
     * uses this to dynamically enable CODEBASE.
     */
    protected void readServiceContextData(CDRDeSerializer deSerializer)
        throws BadCallException {

        try {
            // The list is read only to advance the buffer to the request ID. Its contents are not
            // kept here.
            ServiceContext[] data
                = (ServiceContext[])
                        deSerializer.readParam(null,
                                               serviceContextArrayClass != null
                                                ? serviceContextArrayClass
                                                : (serviceContextArrayClass
                                                = classForName("[Lorg.omg.IOP.ServiceContext;"))
                                              ,
                                               IDLmapperBasic.mapper.determineType(null,
                                                                                   serviceContextArrayClass != null
                                                                                    ? serviceContextArrayClass
                                                                                    : (serviceContextArrayClass
                                                                                    = classForName("[Lorg.omg.IOP.ServiceContext;"))
                                                                                 )
                                              );
        }
        catch (Exception e) {
            Debug.trace(this,
                        "Failed to read service context");
            if (Debug.tracing(this)) {
                e.printStackTrace();
            }
            throw new BadCallException("Failed to read service context" + e);
        }
    }


    /**
     * A utility wrapper around the {@link Class#forName(String)}
     * method which maps the {@link ClassNotFoundException}, if thrown,
     * to a {@link NoClassDefFoundError}.
     *
     * @param className the name of the class to return.
     *
     * @return the Class object for the named class.
     */
    static Class classForName(String className) {

        try {
            // The checked ClassNotFoundException becomes an error, so this can be called inside
            // field-caching expressions without declaring it.
            return(Class.forName(className));
        }
        catch (ClassNotFoundException cnfx) {
            throw(new NoClassDefFoundError(cnfx.getMessage()));
        }
    }
}
