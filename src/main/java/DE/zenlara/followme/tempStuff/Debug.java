package DE.zenlara.followme.tempStuff;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Through this class, you can do debugging printout, keyed by package-names.
 * The names of packages to debug must be listed in the property file that is 
 * bound to the java-property "Fast.Debug". That file is then read by this class
 * and the debug-printouts are controlled.<br>
 *
 * Example:<br>
 * Start the program with -DFast.Debug=/path/to/my.debug
 * and call
 * Debug.trace(this, "This is a debugmessage").
 * Then, in the file my.debug add
 * DE.zenlara.mypackage = yes
 * This will print the debugmessage to the console.
<br> */
public class Debug 
{
    /** switches the rmi-classes on */
    public static boolean rmi = false;
    /** Indicates, if there is anything to printout */
    public static boolean masterswitch = false;
    private static Hashtable packages = new Hashtable(10);

    static 
    {
	Properties prop = new Properties();
	
	String propFile = System.getProperty("Fast.Debug");
	
	if( propFile != null)
	{
	    System.out.println("Tracing, using Debugging File: " + propFile);
	    
	    masterswitch = true;
	    try 
	    {
		FileInputStream inp = new FileInputStream(propFile);
		prop.load( inp );
		inp.close();
	    } 
	    catch (FileNotFoundException ex) 
	    {
		System.out.println("Debug: PropertyFile not found: " + propFile);
	    } 
	    catch (IOException ex) 
	    {
		System.out.println("Debug: Problems while reading PropertyFile: "  + propFile);
	    }
	    
	    for( Enumeration packn = prop.propertyNames(); packn.hasMoreElements(); ) 
	    {
		String name = (String) packn.nextElement();
		packages.put( name, "xxx");
		System.out.println("Debugging package: " + name);
	    }
	}
	
    }

    private static String packageName(Object source) 
    {
	String className = source.getClass().getName();
	int index = className.lastIndexOf('.');
	if (index < 0) return "";
	return className.substring(0, index);
    }
    
    private static String className(Object source) 
    {
	String className = source.getClass().getName();
	int index = className.lastIndexOf('.');
	if (index < 0) return className;
	return className.substring(index + 1, className.length());
    }

    /** 
     * show a debugging message via stdout. 
     * A message will be printed, if the package, that <i>source</i> 
     * belongs to, is mentioned in the file, thats defined via the java-property "Fast.Debug"
     * Messages sent by <i>source</i> with its package unknown to this method are ignored.
     */
    public static void trace(Object source, String msg) 
    {
	if (!masterswitch)					 
	    return;
	if (source == null)
	    System.out.println("unknown source: " + msg); 
	else if (packages.containsKey(packageName(source))) 
	    System.out.println(className(source) + ": " + msg);
    }

}
