package UK.co.selvovia.flexinet.serialize.ref;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Resolver;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.serialize.sun.SCDeSerializer;

import java.io.DataInput;
import java.io.IOException;

    /**
     * A DeSerializer class for References.
     * This class derives from SCDeSerializer and extends it by resolving
     * the Names written for Tagged and interface references into objects.
     */

public class RefDeSerializer
    extends SCDeSerializer {

    Resolver namer;

    /** Identify first free tag available for use */
    public static int noSpecialCases() {
	return SCDeSerializer.noSpecialCases() + 2;
    }

    /**
    * @param cls The class we are expecting to read
    * @param cas the tag that identified the next object to read in
    */

    protected Object special(Class cls, int cas) throws IOException,
	IllegalAccessException, ClassNotFoundException, InstantiationException {
	if (cas == RefSerializer.caseTagged) {
	    String tgg = readUTF();

            // Get the Name
	    Name nm = (Name)readPartObject(readClass(), null);
	    Tagged tg = new Tagged();
	    tg.classname = tgg;
	    Debug.trace(this, "Tagged name is " + nm);
	    Debug.trace(this, "convert Tagged to stub for " + tgg);

            // resolve it into the actual Tagged instance
	    try{
		tg.iface = namer.resolveName(nm, tg.cls());
	    }catch(BadName badname){
		throw new InstantiationException("Failed to resolve Tagged Name");
	    }
	    return tg;
	}
	else if (cas == RefSerializer.caseIface) {
            // Get the Name
	    Name nm = (Name)readPartObject(readClass(cls), null);
            // resolve it into the actual object
	    Debug.trace(this, "convert name to stub");
	    try{
		return namer.resolveName(nm, cls);
	    }catch(BadName bb){
		throw new InstantiationException("Failed to resolve Name");
	    }
	}
	return super.special(cls, cas);
    }


   /**
   * Constructor - read from in, resolving Names with resolver.
   */
    public RefDeSerializer(DataInput in, Resolver resolver) {
	super(in);
	namer = resolver;
    }

    /**
    * Prepare instance for use the next serialzation
    */
    public void init(DataInput in, Resolver resolver) {
	super.init(in);
	namer = resolver;
    }
}
