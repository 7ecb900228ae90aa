package UK.co.selvovia.flexinet.giop.binders.giop;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.call.ConnectionDown;
import UK.co.selvovia.flexinet.core.call.SessionPool;
import UK.co.selvovia.flexinet.core.layers.CallLayer;
import UK.co.selvovia.flexinet.core.layers.ClientCallLayer;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Generator;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.giop.buffer.CDRInputBuffer;
import UK.co.selvovia.flexinet.giop.buffer.CDROutputBuffer;
import UK.co.selvovia.flexinet.giop.buffer.CDROutputBufferPool;
import UK.co.selvovia.flexinet.giop.layers.GIOPmessageLayer;
import UK.co.selvovia.flexinet.giop.layers.GIOPrpcLayer;
import UK.co.selvovia.flexinet.giop.layers.GIOPsessionLayer;
import UK.co.selvovia.flexinet.giop.serialize.CDRDeSerializer;
import UK.co.selvovia.flexinet.giop.serialize.CDRDeSerializerPool;
import UK.co.selvovia.flexinet.giop.serialize.CDRSerializer;
import UK.co.selvovia.flexinet.giop.serialize.CDRSerializerPool;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapper;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapperBasic;
import UK.co.selvovia.flexinet.stub.Stub;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import org.omg.CORBA.TypeCode;
import org.omg.IOP.IOR;

/** 
 *
 *  Basic binder which can generate and resolve names which contain an embedded GIOP key.
 */

public abstract class BinderGIOP implements Binder
{
    
    // Buffer layout used by the binders serialiser. Currently a top header of 12 and data of 1K.
    
    protected static final int headerSegment = 0; 
    protected static final int rpcSegment = 1; 
    /**
     * Indexed by headerSegment and rpcSegment. The 12 bytes match the fixed size of a GIOP message
     * header.
     */
    protected static int bufferTemplate[] = { 12, 1024 };
    

    // The layer composition which gives a simple GIOP client stack. Composed of session, message and RPC layers.
    
    protected
    ClientCallLayer clientCallLayer;
    protected
    GIOPrpcLayer rpcLayer;
    protected
    GIOPmessageLayer messageLayer;
    protected
    GIOPsessionLayer sessionLayer;
    
    // The generator and resolver used for native name handling.
    
    // These get farmed off to the non-IIOP class. These values are as general to avoid requiring casts at invocation time

    protected Generator generator;
    protected Resolver resolver;
    
    // A recursion flag to prevent generator calling itself.
    
    private boolean generatingName;
    
    // Buffers and de-serialisers used to convert between IOR and string forms

    private CDROutputBuffer stringifyBuffer;
    /**
     * There is one buffer and stream pair per binder, reused by every stringifyName and parseName
     * call. reset or set_data starts each use afresh.
     */
    private CDRSerializer stringifyStream;
    private CDRInputBuffer parseBuffer;
    private CDRDeSerializer parseStream;
    
    // Store for a typecode for IOR's. Not accepted through standard mapper methods.
    
    private TypeCode typeCodeIOR;
    /**
     * A single 2048-byte segment, used by both the stringify and the parse buffer.
     */
    private static final int stringifyBufferSize[] = { 2048 };
    
    // A set of QoS properties belonging to this binder. Set by caller of name generator or resolver.

    protected FlexiProps defaultQoS;
    
    // The default IDL mapper class advertised by this binder

    protected IDLmapper defaultIdlMapper;

    // A flag used by the binder to determine whether to go directly to GIOP for calls or use a general proxy constructor.
    
    protected boolean defaultGiopAlways = true;

    // Actual property names used in GIOP binders.  Key is for policy settings within legal generate & resolve instantiations
    
    public final static String iorGenProperty = "iorGen";
    public final static String mapperProperty = "mapper";
    public final static String qosProperty = "qos";

   // Keys for qs entries (need  not be qualified since all are specific to the GIOP binder but style).
         
    public final static String giopAlwaysQoSKey = "giop.always";
    /**
     * Expected value types are a Boolean for giop.always, an IDLmapper for giop.mapper and an
     * Integer for giop.timeout.
     */
    public final static String mapperQoSKey = "giop.mapper";
    public final static String giopTimeoutQoSKey = "giop.timeout";
    
    // This is the constructor which actually instantiates the whole set of layers and all the resources they share.
    
    protected
    BinderGIOP(ConnectionDown towards_client, Generator g, Resolver r, Generator serializers, IDLmapper map, FlexiProps qos_d)
    {
        // Kept unless qos_d holds an Integer under giop.timeout.
        int timeout = 120;

        Debug.trace(this, "initialising binder");
        
        // Save parameter values.
            
        generator = g;
        resolver = r;
        defaultQoS = qos_d;
        defaultIdlMapper = map;
        
        // If we have been given some qos properties to look at, examine them.
        
        if (qos_d != null) {
        
            Object x;
            Object y;
        
            Debug.trace(this,"examining QoS parameters");
            
            x = qos_d.getProperty(giopAlwaysQoSKey);
            y = qos_d.getProperty(giopTimeoutQoSKey);
            
            // Values of the wrong type are ignored here and the defaults are kept.
            if (x != null && (x instanceof Boolean))
        	defaultGiopAlways = ((Boolean)x).booleanValue();
            
     	    if (y != null && (y instanceof Integer))
     		timeout = ((Integer)y).intValue();
        }
                                
        Debug.trace(this,"creating layers");
                
        // Every layer is created before any init call, because each init takes references to its
        // neighbouring layers.
        clientCallLayer = new ClientCallLayer();
        CallLayer callLayer = new CallLayer();
        rpcLayer = new GIOPrpcLayer();
        messageLayer = new GIOPmessageLayer();
        sessionLayer = new GIOPsessionLayer();
        
        // Create some resources for the layers to use.
        
        Debug.trace(this,"creating resources");
        
        RecyclePoolManager bufferPoolManager = new RecyclePoolManager(15);
        CDROutputBufferPool bufferPool = new CDROutputBufferPool(bufferPoolManager, bufferTemplate);
        // Sessions are tied to the message layer.
        SessionPool sessionPool = new SessionPool(messageLayer);
        CDRSerializerPool serializerPool = new CDRSerializerPool(serializers);
        RecyclePoolManager deserializerPoolManager = new RecyclePoolManager(2);
        CDRDeSerializerPool deserializerPool = new CDRDeSerializerPool(resolver, deserializerPoolManager);
        
        // Initialise the layers.
        
        Debug.trace(this,"initialising layers");
                
        sessionLayer.init(headerSegment, messageLayer, towards_client, sessionPool);
        messageLayer.init(headerSegment, rpcSegment, rpcLayer, sessionLayer, bufferPool, timeout);
        rpcLayer.init(rpcSegment, callLayer, messageLayer, defaultIdlMapper, bufferPool, serializerPool, deserializerPool);
        clientCallLayer.init(rpcLayer, sessionLayer);
        callLayer.init();

        // Initialise the seializer for stringifying names.  Not really a part of getting the name from a server,
        // but a useful thing for the binder to provide.
        
        stringifyBuffer = new CDROutputBuffer(stringifyBufferSize);
        stringifyStream = new CDRSerializer(stringifyBuffer, serializers);
        parseBuffer = new CDRInputBuffer(stringifyBufferSize);
        // Built with the same serializer generator and resolver as the call path's serializer and
        // deserializer pools.
        parseStream = new CDRDeSerializer(parseBuffer, resolver);
        
        // Create a type code for the IOR serialisation in the binder.
        
        typeCodeIOR = IDLmapperBasic.mapper.determineType(null, org.omg.IOP.IOR.class);
        Debug.trace(this,"initialisation done");
    }
    
    public void
    associateName(Object o, Class c, Name n)
        throws BadName
    {
        // Always fails with BadName. Names are only granted or generated by this binder.
        Debug.bug("BinderIIOP.associateName should never be called");
        throw new BadName();
    }
    
    public void
    dropNames(Object o, Class c)
    {
        rpcLayer.dropKeys(o, c);
    }
    
    public boolean
    grantName(Object o, Class c, Name n)
    {
        // Non-GIOP names are refused with false rather than an exception.
        if (!(n instanceof GIOPname)) return false;
        GIOPname nn = (GIOPname)n;
        // check to see if name contains mapper
        if( nn.getMapper() == null )
        {
            // The default mapper is set on the name passed in.
            nn.setMapper(defaultIdlMapper);
        }
        return rpcLayer.grantKey(o, c, nn.getObjectKey());
    }
    
    public Name
    generateName(Object o, Class c)
    {
        // defaultQoS may be null, in which case defaultGiopAlways decides.
        return generateName(o, c, defaultQoS);
    }
    
    /**
     * Java monitors are reentrant, so a nested call from the native generator on this thread gets
     * past synchronized. The generatingName flag is what stops it, by returning null. Other
     * threads wait for the monitor.
     */
    public synchronized Name
    generateName(Object o, Class c, FlexiProps qos)
    {
        // If this binder is presently generating a name (and therefor at the same time deciding which of one of
        // its bases to use), don't do it again for fear of a recursive loop!
    	
        if (generatingName) return null;
        generatingName = true;
        // The finally clears the flag even when key or name generation throws; otherwise every
        // later call would return null.
        try 
        {
                // Stays null when giopAlways holds, so newName gets no native part.
                Name nativeName = null;
                boolean giopAlways = defaultGiopAlways;
                
                // If there is a qos parameter given which contains the giopAlways key, take it' s value
                
                if (qos != null) {
                    // Here a non-Boolean value throws ClassCastException, unlike in the
                    // constructor, which ignores it.
                    Boolean b = (Boolean)qos.getProperty(giopAlwaysQoSKey);
                    if (b != null) giopAlways = b.booleanValue();
                }
                
                // If not always generating IIOP, create some native form.
                
                if (!giopAlways) nativeName = generator.generateName(o, c, qos);
                
                // Having created the name, server, and key, get the name to apply to the object.
             	
                return newName(c, rpcLayer.generateKey(o, c), defaultIdlMapper, nativeName);
        }
        finally
        {
                // Clear the recursion marker to facilitate any further name generation.
                
                generatingName = false;
        }
    }
    
    /**
     * nativeName is null whenever the name is GIOP only.
     */
    protected abstract Name
    newName(Class c, byte[] objectKey, IDLmapper idlMapper, Name nativeName);
    
    public Object
    resolveName(Name nameIn, Class proxyClass) 
            throws BadName
    {
        return resolveName(nameIn, proxyClass, defaultQoS);
    }
    
    public Object
    resolveName(Name nameIn, Class proxyClass, FlexiProps qos)
        throws BadName
    {	
        GIOPname name;
        Object d = null;
        Name nativeName = null;
        // Same precedence as generateName: a Boolean in qos overrides defaultGiopAlways.
        boolean giopAlways = defaultGiopAlways;
        
        // If this name can't be converted to a GIOP one, can't be resolved.
        
        if (!(nameIn instanceof GIOPname)) throw new BadName();
        
        // We know it is safe to convert
        
        name = (GIOPname)nameIn;
        
        // If the name doesn't contain an idl mapper then give it the default one
        
        if (name.getMapper() == null) {
            name.setMapper(defaultIdlMapper);
        }
        
        // If the name passed was generated without the extra GIOP section (after the sirection out of the hands of the local binder,
        //then use the direct form.
        
        // A default value if the properties don't specify one.
        
        // Scan the properties for a value, if there are any.
    	
        if (qos != null) {
            Boolean b = (Boolean)qos.getProperty(giopAlwaysQoSKey);
            if (b != null) giopAlways = b.booleanValue();
        }
         
        // If we aren't going IIOP for sure, got out sure there' s a non-iiop part of qos to use.
        
        if (!giopAlways) {
            // May still be null if the name was generated GIOP only, in which case the GIOP route
            // is taken.
            nativeName = name.getNativeName();
        }
        
        // We take the direct route if the qos shows it: either the default qos is presented or anything with the blocking qos key.
        
        if (nativeName != null) {
            Debug.trace(this,"Using native name instead of IIOP name");
            // A null result from the native resolver also falls through to the GIOP stub.
            d = resolver.resolveName(nativeName, proxyClass, qos);
        }
        
        // Otherwise, do the long IIOP route and pass the stringified the local clientCall layer.
    	
        if (d == null) {
            
            try {
                // The stub is given this same name object, on which the qos mapper is set below.
                d = Stub.stub( proxyClass, clientCallLayer, (Name)name);
                
                // check if an idl mapper has been specified
                
                if( qos != null )
                {
                    // A value of another type under giop.mapper throws ClassCastException, which
                    // the catch below does not cover.
                    IDLmapper qos_mapper = (IDLmapper)qos.getProperty(mapperQoSKey);
                    
                    // check that one was found i.e. a mapper pair specified and use the output one only as the IIOP name is locked to the
                    // GIOP topology.
                    
                    if( qos_mapper != null )
                    {
                        name.setMapper(qos_mapper);
                    }
                }
            } catch (ClassNotFoundException x) {
                Debug.trace(this,"Caught exception during stub generation");
                if (Debug.tracing(this)) x.printStackTrace();
                // The signature only allows BadName, so stub failure leaves as an unchecked
                // exception.
                throw new FlexiNetRuntimeException("Stub creation failed"+x);
            }
        }
    	
        return d;
    }
    
    /**
     * Lower case only. stringifyName writes these digits, and parseName looks characters up in
     * this same string.
     */
    protected static final String hex = "0123456789abcdef";
    
    // Given a string form, return the GIOP name as permitted by the IOR.
    
    public synchronized Name
    parseName(String name_s)
            throws BadName
    {
        
        // P1: Rarely done, so done on demand not cached by layer.
 		
        if (!name_s.startsWith("IOR:"))
    	throw new BadName();
    	// Two hex digits per byte after the four-character prefix, so "IOR:0001" gives 2 bytes. A
    	// trailing odd digit is dropped.
    	byte[] name_bs = new byte[(name_s.length()-4)/2];
    	
 	for (int i = 0; i < name_bs.length; i++)
 	    name_bs[i] = (byte)((hex.indexOf(name_s.charAt(i*2+4)) << 4) |
 				hex.indexOf(name_s.charAt(i*2+5)));
        parseBuffer.set_data(name_bs);
        // The first byte is the CDR byte-order flag, written by writeEndianFlag in stringifyName.
        parseBuffer.readAndSetEndianFlag();
    	IOR ior = null;
        try {
            ior = (IOR)parseStream.readParam(null, org.omg.IOP.IOR.class, typeCodeIOR);
        }
        catch (Exception x) {
    		// Any decoding failure becomes BadName, and the cause is dropped.
    		throw new BadName();
        }
 	// The IOR is wrapped in the binder's own kind of name.
 	return newName(ior, defaultIdlMapper);
    }
    
    /**
     * Wraps an IOR read by parseName as a name of this binder's kind.
     */
    protected abstract Name
    newName(IOR ior, IDLmapper idlMapper);
    
    public synchronized String
    stringifyName(Name nameIn) 
            throws BadName
    {
        GIOPname name;
    	// May be called by user, not proxies, to put name in any form.
    	
        // Check the name can be converted.
        
        if (nameIn instanceof GIOPname) name = (GIOPname)nameIn;
        else
            throw new BadName();
        
        // check to see if name contains mapper
        
        if( name.getMapper() == null )
        {
            // Set on the name passed in before getIOR reads it.
            name.setMapper(defaultIdlMapper);
        }
        
        // Convert the internal form to the IOR form stored internallly in the name (not strictly necessary, as the internal form
        // is also a valid IOR).
        
        IOR iorp = name.getIOR();
        
        // Reset text send stream
        
        stringifyBuffer.reset();
        // The byte-order flag goes first so parseName can read it back before the IOR.
        stringifyBuffer.writeEndianFlag();
        try {
 	    
            // Serialise the IOR in the buffer.
            
            stringifyStream.writeParam(iorp, org.omg.IOP.IOR.class, typeCodeIOR);
        }
        catch (Exception x) {
            throw new BadName();
        }
        
        // Get the buffer, extract return its contents
        
        byte[] hexBytes = stringifyBuffer.get_data();
	// Use the written length, not the array size, because the 2048-byte buffer may be only partly
	// filled.
	int hex_len = stringifyBuffer.get_totalLength();
        // Two characters per byte plus the prefix, so 100 bytes gives 204 characters.
        StringBuffer hex_sb = new StringBuffer(hex_len*2+4);
	hex_sb.append("IOR:");
    	
        for (int i = 0; i < hex_len; i++) {
                // &0xff maps the signed byte to 0..255, so byte -1 becomes 255 and is written
                // "ff".
                hex_sb.append(hex.charAt((hexBytes[i]&0xff)/16));
                hex_sb.append(hex.charAt((hexBytes[i]&0xff)%16));
        }
    	
        return hex_sb.toString();
    }
}
