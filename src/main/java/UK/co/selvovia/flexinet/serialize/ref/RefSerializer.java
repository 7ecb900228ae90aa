package UK.co.selvovia.flexinet.serialize.ref;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.naming.Generator;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.serialize.sun.SCSerializer;

import java.io.DataOutput;
import java.io.IOException;

/**
* Extension to SCSerializer writing Tagged and interface references as Names.
*/
public class RefSerializer
    extends  SCSerializer {

    Generator namer;

    /** Identify first free tag available for use */
    public static int noSpecialCases() {
	return SCSerializer.noSpecialCases() + 2;
    }

    static Class nameClass;
    static Class addressClass;

    /** Tag in enum for the special case types identified */
    public final static int caseTagged = SCSerializer.noSpecialCases();
    public final static int caseIface = SCSerializer.noSpecialCases() + 1;
    
    /**
     * Serialize Tagged instances and interface references by declaring
     * them as a special case and writing out the information needed.
     */
    public boolean special(Object aObject, Class cls)
	throws IOException, IllegalAccessException {
	if (cls == Tagged.TYPE) {
            // If it is Tagged
	    Tagged tagged = (Tagged)aObject;
 	    Name rf = namer.generateName(tagged.iface,
                                         tagged.cls());
	    
	    Debug.trace(this, "Tagged named as " + rf);

            // Deem it a special case
	    markSpecial(caseTagged);

            // write out its info
	    writeUTF(tagged.classname);
	    writeClass(rf.getClass());
	    writePartObject(rf, rf.getClass());

	    return true;
	}
	else if (cls!= null &&
		 cls.isInterface() &&
		 !(cls.equals(nameClass!=null?nameClass
		              :(nameClass=classForName("UK.co.selvovia.flexinet.core.naming.Name")) ))&
                 !(cls.equals(addressClass!=null?addressClass
                              :(addressClass=classForName("UK.co.selvovia.flexinet.core.naming.Address")) ))) {
	    // Interfaces other than Name and Address are encoded here as Names
	    Name nm = namer.generateName(aObject, cls);
	    markSpecial(caseIface);
	    writeClass(nm.getClass());
	    writePartObject(nm, nm.getClass());
	    return true;
	}
	return super.special(aObject, cls);
    }

    /**
     * The Generator turns referenced objects into Names.
     */
    public RefSerializer(Generator generator, DataOutput out) {
	super(out);
	namer = generator;
    }

    static Class classForName(String aString)  
    { 
	try { 
	    return Class.forName(aString) ; 
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	} 
    }

}
