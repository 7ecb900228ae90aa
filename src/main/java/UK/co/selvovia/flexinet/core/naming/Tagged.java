package UK.co.selvovia.flexinet.core.naming;

import UK.co.selvovia.flexinet.util.classes.ClassRepository;

/**
 * A class which  pairs a server object with some info describing the class it appears to present. Instances of this kind are used
 * to describe objects for late binding.
 */

public class Tagged
{
    /* The interface class of the server which is to use the binding. */
	
    /*! Need to make a short form name to save on wire size. */
    
    public String classname;
    
    /* The instance of that interface selected for this apparent servive. */
    
    public Object iface;
   
    /**
     * Static fields initialise in textual order, so taggedClass is still null here. The lookup
     * therefore always runs, and its result is also stored in taggedClass.
     */
    public static final Class TYPE = Tagged.taggedClass != null ? Tagged.taggedClass :
        (Tagged.taggedClass = classForName("UK.co.selvovia.flexinet.core.naming.Tagged"));

	
    /* Convert the class string name to a class object. */
	
    public Class
    cls()
    {
        try {
            // An unknown class name gives Void.TYPE to the caller rather than a
            // ClassNotFoundException.
            return ClassRepository.forName(classname);
        }
        catch (ClassNotFoundException x) {
            return Void.TYPE;
        }
    }
    
    /* Constructors for Serialisation */
    
    public
    Tagged()
    {
    }
    
    /* Constructor for recipients. */
    
    public
    Tagged(Object obj, Class cls)
    {
        iface = obj;
        classname = cls.getName();
    }
    
    public
    Tagged(Object obj, String clsname)
    {
        iface = obj;
        classname = clsname;
    }

    /**
     * Only interfaces a class declares directly count. The nearest class in the chain that
     * declares any wins, and its first listed interface is used.
     */
    private Class
    firstIface(Class C)
    {
        // search superclasses for interfaces
        Class I[] = C.getInterfaces();
        if (I.length == 0) {
            Class S = C.getSuperclass();
            if (S == null)
                return C;
            return firstIface(S);
        }
        else
            return I[0];
    }
    
    public String
    toString()
    {
        return "Tagged(class="+classname+",iface="+iface.toString()+")";
    }
    
    /* Constructor for servers; the class is the first interface found on the object or its superclasses. */
    
    public
    Tagged(Object obj)
    {
        // obj must be non-null.
        Class C = firstIface(obj.getClass());
        iface = obj;
        classname = C.getName();
    }
    
	
	/* Loads a class by name, converting ClassNotFoundException to NoClassDefFoundError. */
	
	static Class
	classForName(String s)
	{
		try {
			return Class.forName(s);
		}
		catch (ClassNotFoundException x)
		{
			// This runs from a static initialiser, where checked exceptions can't escape, so it
			// becomes an unchecked error.
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
	
	static Class taggedClass;
}
