package DE.zenlara.followme.tempStuff;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Properties;

/**
 * FMProperties is an extension of Properties that can be externalized.
 */
public class FMProperties extends Properties implements Externalizable
{
    /** Constructs a new Properties object. */
    public FMProperties()
    {
	super();
	Debug.trace(this, "FMProperties created");
    }
    
    private static Class stringClass;

    private static Class classForName(String name)
    {
	try 
	{
	    return Class.forName(name);
	}
	catch (java.lang.ClassNotFoundException e)
	{
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }
    
    //----------------------------------------------------------------//
    // methods implementing the Externalizable interface 
    //----------------------------------------------------------------//

    /** 
     * Externalizes this FMProperties to the specified stream <i>out</i>.
     */
    public void writeExternal(ObjectOutput out)
	throws IOException
    {
	out.writeInt(size());
	for( Enumeration keys = keys() ; keys.hasMoreElements() ;  )
	{
	    Object key = keys.nextElement();
	    Object val = get(key);
	    out.writeObject( key );
	    if ( val.getClass() == (stringClass!=null?stringClass:(stringClass = classForName("java.lang.String"))) ) 
	    {
		// String values are written with a leading 'X', which readExternal(...) removes again.
		out.writeObject( new StringBuffer().append("X").append(val).toString() );  
	    }
	    else
		out.writeObject( val );	
	    Debug.trace( this, "   wrote " + key +  " : " + val);       
	}
    }
    
    /** Deserializes a FMProperties from the stream <i>in</i>. */
    public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException
    {
	int count = in.readInt();
	for(int i=0; i<count; i++) 
	{
	    Object key = in.readObject();
	    Object val = in.readObject();
	    if ( val.getClass() == (stringClass!=null?stringClass:(stringClass = classForName("java.lang.String"))) ) 
		put(key, ((String) val).substring(1));  // Remove the 'X', see writeExternal(...)
	    else
		put(key, val);
	    Debug.trace(this, "   read " + key + " : " + this.get(key) + "(" + val +")" );
	}
    }
}
