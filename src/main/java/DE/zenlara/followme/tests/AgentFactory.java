/*
 * Boots a place named "AgentFactory", wraps it, and registers it with the place's trader under
 * that name. It then creates a cluster in the place, builds an Orcl object there with the single
 * argument "Orcl", and registers the returned interface under "Orcl". A FlexiException during
 * setup is only traced, so the thread still reaches the final suspend; any other exception is
 * traced and ends main.
 */
package DE.zenlara.followme.tests;

import DE.zenlara.followme.tempStuff.Debug;

import UK.co.selvovia.flexinet.cluster.Cluster;
import UK.co.selvovia.flexinet.cluster.Nucleus;
import UK.co.selvovia.flexinet.core.FlexiException;
import UK.co.selvovia.flexinet.mobility.PlaceImp;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;

public class AgentFactory
{
  final static String OrclName = "Orcl";
  static public void main(String args[])
    {
      try {
	String _args[] = new String[1];

	String Myname = "AgentFactory";
	try {
	  PlaceImp mptr = (PlaceImp)PlaceImp.newUnwrapped(Myname);
	  Nucleus.wrapCapsule(mptr);
	  FNetTrader ti = (FNetTrader)mptr.getProperty("MOW.trader");
	  Debug.trace(new AgentFactory(), "Trader: "+ti);

	  ti.put(Myname,mptr);
	  
	  Debug.trace(new AgentFactory(), "Starting new Orcl");
	  Cluster c = mptr.createCluster();
	  _args[0] = "Orcl";
	  OrclIface orcl =
	    (OrclIface)c.createObject(((orclClass!=null)?orclClass:(orclClass=classForName("DE.zenlara.followme.tests.Orcl"))),_args).iface;
	  ti.put("Orcl",orcl);

	  }
	catch (FlexiException e) {
	  Debug.trace(new AgentFactory(), "Error FlexiException "+e);
	  e.printStackTrace();}
	Debug.trace(new AgentFactory(),"Now waiting");
	  Thread.currentThread().suspend();
	}
       catch (Exception e) {
	Debug.trace(new AgentFactory(), "Exception: "+e);
	e.printStackTrace();
	}
    }
  private static Class orclClass;
  static Class classForName(String name)
    {try{return Class.forName(name);}
     catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
     }
}
