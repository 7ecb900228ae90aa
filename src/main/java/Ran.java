/*
 * Mobile agent registered under "Ran" with its place's trader. Each start looks up the local
 * user-access service by "UA@" plus this host's IP, opens a connection for the given description
 * and sends a request through a ranEvH handler. The one- and two-argument starts use "tabelle.xml"
 * with doctype "proxy". The four-argument start takes doctype and URL from the caller, and the
 * stream variants bind the connection to the caller's stream first.
 */
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.EventHandler;
import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;
import DE.zenlara.followme.useraccess.UserAccess;

import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.mobility.MOWClient;
import UK.co.selvovia.flexinet.mobility.MobileObject;
import UK.co.selvovia.flexinet.mobility.Place;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;

import java.net.InetAddress;

public class Ran extends MobileObject implements RanIface
{
  public String name;

  /**
   * Creates a Ran cluster in the given place, passing the place wrapped as a Tagged of type Place.
   * It registers the cluster's interface as "Ran" and returns that same interface.
   */
  public static RanIface create(Place initial) throws InstantiationException
  {
	System.out.println("create");
    Object[] oa = new Object[1];
    oa[0] = new Tagged(initial, placeClass != null ? placeClass : (placeClass = loadClass("UK.co.selvovia.flexinet.mobility.Place")));

    Tagged t = initial.newCluster(ranClass != null ? ranClass : (ranClass = loadClass("Ran")), oa);
    RanIface ri = (RanIface) t.iface;
	((FNetTrader)initial.getProperty("MOW.trader")).
		put("Ran", ri,
				ranIfaceClass != null ? ranIfaceClass : (ranIfaceClass = loadClass("RanIface")));

	return (RanIface) t.iface;
  }
  
  /**
   * Returns this without storing p.
   */
  public RanIface init(Place p)
  {
    System.out.println("init");
    return this;
  }

  /**
   * Casts this to RanIface so the trader entry is typed by that interface.
   */
  public void init(String name)
  {
    this.name = name;
    System.out.println("Agent "+this.name+" is starting");
        ((FNetTrader)getPlace().getProperty("MOW.trader")).
	put("Ran", (RanIface)this, ranIfaceClass != null ? ranIfaceClass : (ranIfaceClass = loadClass("RanIface")));
    System.out.println("Agent "+this.name+" is ready");
  }

  public void start(ConnectivityDescription cd)
  {
    System.out.println("This is Ran");
    try {
      UserAccess ua = (UserAccess) MOWClient.getTrader().
        get("UA@"+InetAddress.getLocalHost().getHostAddress());

      EventHandler eventHandl = (EventHandler) new ranEvH();
      eventHandl.init("proxy");

      ua.openConnection(cd).send("tabelle.xml",eventHandl,null);

    }
    catch(Exception e) {
      System.out.println("Exception: "+e);
      e.printStackTrace();
    }

  }
  public void start(ConnectivityDescription cd, FollowMeOutputStreamIface fos)
  {
    System.out.println("This is Ran");
    try {
      UserAccess ua = (UserAccess) MOWClient.getTrader().
        get("UA@"+InetAddress.getLocalHost().getHostAddress());

      EventHandler eventHandl = (EventHandler) new ranEvH();
      eventHandl.init("proxy");

      Connection c = ua.openConnection(cd);
      c.setFMOS(fos);
	  c.send("tabelle.xml",eventHandl,null);
    }
    catch(Exception e) {
      System.out.println("Exception: "+e);
      e.printStackTrace();
    }

  }

  public void start(ConnectivityDescription cd, FollowMeOutputStreamIface fos, String doctype, String url)
  {
    System.out.println("This is Ran");
    try {
      UserAccess ua = (UserAccess) MOWClient.getTrader().
        get("UA@"+InetAddress.getLocalHost().getHostAddress());

      EventHandler eventHandl = (EventHandler) new ranEvH();
      // doctype is handed straight to the ran constructor through ranEvH.init.
      eventHandl.init(doctype);

      // Same flow as the two-argument start, except that url replaces "tabelle.xml".
      Connection c = ua.openConnection(cd);
      c.setFMOS(fos);
	  c.send(url,eventHandl,null);
    }
    catch(Exception e) {
      System.out.println("Exception: "+e);
      e.printStackTrace();
    }

  }

/**
 * Class caches filled lazily by loadClass; a missing class becomes NoClassDefFoundError.
 */
static Class ranClass; static Class ranIfaceClass; static Class placeClass;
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
