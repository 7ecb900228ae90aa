package UK.co.selvovia.flexinet.trivtrader;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.FlexiNetRuntimeException;
import UK.co.selvovia.flexinet.core.naming.Binder;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.trivtrader.service.Trader;

/**
 * This class provides a non remote interface to the service trader.
 * An instance of this class can be constructed giving a binder object and
 * an environment string, normally the property value from flexinet.trader.
 * If the trader is available it will be located - either at the address
 * provided or the address in the flexinet.trader property.<p>
 * The trader object can then be used through the put(), get(), delete() methods.<p>
 */
public class FNetTrader 
{
    /**
     * The actual trader object.
     */
    public Trader trader;

    /**
     * Sets the binding of the given name to the given Object in the trader.
     * If the trader object is null, a warning is output.
     */
    public void put(String name, Object value,Class iface)
    {
	// Only a warning is printed; the call still goes on to use trader.
	if (trader == null) Debug.help("Warning - attempting to use null trader reference");
	Tagged tagged = new Tagged(value,iface);
	trader.put(name,tagged);
    }
    
    /**
     * Sets the binding of the given name to the given Object in the trader.
     * If the trader object is null, a warning is output.
     */
    public void put(String name, Object value,String classname)
    {
	if (trader == null) Debug.help("Warning - attempting to use null trader reference");
	Tagged tagged = new Tagged(value,classname);
	trader.put(name,tagged);
    }
   
    /**
     * Sets the binding of the given name to the given Object in the trader
     * without giving a class name.
     * If the trader object is null, a warning is output.
     */
    public void put(String name, Object value)
    {
	if (trader == null) Debug.help("Warning - attempting to use null trader reference");
	Tagged tagged = new Tagged(value);
	trader.put(name,tagged);
    }
    
    /**
     * Gets the Object bound to the given name in the trader.
     * If the trader object is null, a warning is output.
     */
    public Object get(String name)
    {
	if (trader == null) Debug.help("Warning - attempting to use null trader reference");
	Tagged tagged = trader.get(name);
	// The reference held in the Tagged is returned, not the Tagged itself. An unbound name gives
	// null.
	if (tagged != null)
	    return tagged.iface;
	else
	    return null;
    }

     /**
     * Deletes the binding of the given name in the trader.
     * If the trader object is null, a warning is output.
     */
    public void delete(String name)
    {
	if (trader == null) Debug.help("Warning - attempting to use null trader reference");
	trader.delete(name);
    }

     /**
     * This constructor simply leaves the trader variable null.
     */
    public FNetTrader()
    {
    }
    
     /**
     * This constuctor will attempt to open the given trader and
     * set the trader variable on success.
     * @param address, String the address of the trader. If this has not been
     * given the property "flexinet.trader" will be used as a last resort. If 
     * this is not set a warning message is output and the trader not opened.
     * @param binderTop the binder used to resolve the trader
     */
    public FNetTrader(String address,Binder binderTop)
    {
	String traderName = address;
	Debug.trace(this,"Non static startup");

	try
	{
	    //try the traderName first
	    if(traderName==null || traderName.equals(""))
		traderName=System.getProperty("flexinet.trader");
	    Debug.trace(this,"got property = "+traderName);
	    // If neither the address nor the property is given, construction succeeds with trader left
	    // null.
	    if (traderName != null)
	    {
		// The Trader interface class is looked up once and kept in traderClass.
		Class iface = traderClass!=null ? traderClass : (traderClass=classForName("UK.co.selvovia.flexinet.trivtrader.service.Trader"));
		
           // A missing prefix is added, e.g. "host:1234" becomes "green:host:1234".
           if (!traderName.startsWith("green:")) traderName = "green:"+traderName;
		Name name=binderTop.parseName(traderName);
		trader=(Trader)binderTop.resolveName(name,iface);
		Debug.trace(this,"Resolved trader");
		// A null result from the binder counts as failure.
		if (trader == null) 
		    throw new FlexiNetRuntimeException("Trader init failed");
	    }
	    else
		Debug.help("Warning: 'flexinet.trader' not set - trader unavailable");
	}
	catch (Exception e)
	{
	    // Every failure, including the null check above, is rethrown as the same generic
	    // exception. The cause appears only in this message.
	    Debug.help("Failed to located trader "+e);
	    throw new FlexiNetRuntimeException("Trader init failed");
	}
    }


    /**
     * Provided for use with the new FlexiSystem
     * @param binderTop, a global variable from FNetTest
     */
    public FNetTrader(Binder binderTop)
    {
        // Passing "" forces the flexinet.trader property to be used.
        this("",binderTop);
    }
    
    //the Trader interface class, loaded lazily
    private static  Class traderClass;
    
    static Class classForName(String name)
    {
        try { return Class.forName(name); } catch (ClassNotFoundException e){throw new NoClassDefFoundError(e.getMessage());}
    }

}
