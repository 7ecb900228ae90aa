package UK.co.selvovia.flexinet.serialize.ref;

import UK.co.selvovia.flexinet.basecomms.serialize.Serializer;
import UK.co.selvovia.flexinet.core.naming.Generator;
import UK.co.selvovia.flexinet.core.resource.Resource;
import UK.co.selvovia.flexinet.serialize.engine.BasicSerializerPool;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.io.DataOutput;

/**
* Extend the basic Serializer pool to handle references using
* RefSerializer instances
*/

public class RefSerializerPool
    extends BasicSerializerPool {

	/** The Generator of Names */
    protected Generator namer;

    /**
    * A Blocking interface
    */
    public Serializer getSerializerB(DataOutput out) {
	return new RefSerializer(namer, out);
    }
    
    /**
    * A Non-Blocking interface
    */
    public Serializer getSerializerNB(DataOutput out) {
	return new RefSerializer(namer, out);
    }
    
    /** Serializers are created fresh each time, so nothing is kept */
    public void put(Resource ser){}

    /** Build with a given Generator */
    public RefSerializerPool(Generator generator) {
	super();
	namer = generator;
    }	
    
    /** Build using the Properties FlexiProps */
    public RefSerializerPool(FlexiProps props) throws InstantiationException {
	super(props);
	Object gen = props.getProperty("generator");
	if (gen instanceof Generator) {
	    namer = (Generator)gen;
	} else {
	    throw new InstantiationException("RefSerializer:'generator' not found");
	}
    }
}
