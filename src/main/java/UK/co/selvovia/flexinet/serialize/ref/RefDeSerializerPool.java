package UK.co.selvovia.flexinet.serialize.ref;

import UK.co.selvovia.flexinet.basecomms.serialize.DeSerializer;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.core.resource.NoResource;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.serialize.engine.BasicDeSerializerPool;
import UK.co.selvovia.flexinet.util.properties.FlexiProps;

import java.io.DataInput;

/**
* Extend the basic DeSerializer pool to handle references using
* RefDeSerializer instances
*/

public class RefDeSerializerPool
    extends BasicDeSerializerPool {

	/** The Resolver of Names */
    protected Resolver namer;

    /**
    * A Blocking interface
    */
    public DeSerializer getDeSerializerB(DataInput in) {
	RefDeSerializer ser = (RefDeSerializer)mngr.getB();
	if (ser == null) {
	    ser = new RefDeSerializer(in, namer);
	    ser.setPool(this);
	}else{
	    ser.init(in, namer);
	}
	return ser;
    }
    
    /**
    * A Non-Blocking interface
    */
    public DeSerializer getDeSerializerNB(DataInput in) {
	RefDeSerializer ser = null;
	try{
	    ser = (RefDeSerializer)mngr.getNB();
	}
	catch(NoResource nr){
	     return null;
	}
	if (ser == null) {
	    ser = new RefDeSerializer(in, namer);
  	    ser.setPool(this);
	}else{
	    ser.init(in, namer);
	}
	return ser;
    }
    
    /** Set the Resolver of Names */
    public void init(Resolver resolve) {
	namer = resolve;
    }
    
    /** Build using the PoolManager */
    public RefDeSerializerPool(Resolver resolve, PoolManager mng) {
	super(mng);
	namer = resolve;
    }	
    /** Build making our own PoolManager */
    public RefDeSerializerPool(Resolver resolve) {
	super();
	namer = resolve;
    }
    /** Build using the PoolManager */
    public RefDeSerializerPool(PoolManager mng) {
	super(mng);
    }
    /** Build using the Properties FlexiProps */
    public RefDeSerializerPool(FlexiProps props) throws InstantiationException {
	super(props);
	Object gen = props.getProperty("resolver");
	if (gen instanceof Resolver) {
	    namer = (Resolver)gen;
	} else {
	    throw new InstantiationException("RefSerializer:'generator' not found");
	}
    }
    
    public RefDeSerializerPool() {
	super();
    }
}
