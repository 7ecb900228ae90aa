/*
 * Starts a place named "AgentFactory" and registers it with that place's trader under the same
 * name. It then creates an Orcl cluster and a Ran agent in the place, and parks the main thread so
 * the place keeps serving.
 */
import UK.co.selvovia.flexinet.mobility.place.PlaceImp;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;

public class AgentFactory
{
  public static void main(String args[])
  {
    try {
    Object oa[] = new Object[1];
    oa[0] = "Dummy";
    String place_name = "AgentFactory";
    PlaceImp place = new PlaceImp(place_name);
    FNetTrader trader = (FNetTrader) place.getProperty("MOW.trader");
    trader.put(place_name, place);

    // Create Orcl stockvaluecheck-agent
    oa[0] = "Orcl";
    // The class is loaded and cached on first use, and oa carries the single argument "Orcl" for
    // the new cluster.
    place.newCluster(orclClass != null ? orclClass : (orclClass = loadClass("Orcl")), oa);

    Ran.create(place);

    Thread.currentThread().suspend();
    } catch (Exception e) {
      System.out.println("Exception: "+e);
      e.printStackTrace();
    }
  }
  static Class orclClass;
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    } 
    catch (ClassNotFoundException e) 
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
