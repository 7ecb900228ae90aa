/*
 * Mobile agent that registers itself with its place's trader under "Orcl". When started, it looks
 * up the local user-access service as "UA@" plus this host's IP address and asks it to open a
 * connection for a connectivity description. It then sends a request through a MyEvH handler. It
 * can also be told to move to another place.
 */
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.EventHandler;
import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;
import DE.zenlara.followme.useraccess.UserAccess;

import UK.co.selvovia.flexinet.mobility.MOWClient;
import UK.co.selvovia.flexinet.mobility.MobileObject;
import UK.co.selvovia.flexinet.mobility.MoveFailedException;
import UK.co.selvovia.flexinet.mobility.Place;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;

import java.net.InetAddress;

public class Orcl extends MobileObject implements OrclIface
{
  public String name;

  /**
   * Registers this object under the OrclIface interface, so clients can look it up by the name
   * "Orcl".
   */
  public void init(String name)
  {
    this.name = name;
    System.out.println("Agent "+this.name+" is starting");
    ((FNetTrader)getPlace().getProperty("MOW.trader")).
      put("Orcl", this, orclIfaceClass != null ? orclIfaceClass : (orclIfaceClass = loadClass("OrclIface")));
    System.out.println("Agent "+this.name+" is ready");
  }

  public void restart(Exception excep)
  {
    System.out.println("Agent "+name+" restarting after "+excep);
  }

  public void start(ConnectivityDescription cd, FollowMeOutputStreamIface fout)
  {
    System.out.println("This is Orcl(fout)");
    try {
      UserAccess ua = (UserAccess) MOWClient.getTrader().
        get("UA@"+InetAddress.getLocalHost().getHostAddress());
      System.out.println("UA@"+InetAddress.getLocalHost().getHostAddress());
      System.out.println(cd);

      EventHandler eventHandl = new MyEvH();
      // Fax and http connections get the HTML stylesheet form; every other type gets plain text.
      if(cd.getType().equals("fax") || cd.getType().equals("http"))
        eventHandl.init("HTML");
      else
        eventHandl.init("ASCII");

      Connection c = ua.openConnection(cd);
      // Only http connections are bound to the caller's stream. The number "0815" requests the
      // photo, and any other number requests the quote XML.
      if (cd.getType().equals("http")) c.setFMOS(fout);
        if(cd.getNumber().equals("0815"))
          c.send("photo",eventHandl,null);
        else
        c.send("orcl.xml",eventHandl,null);

    }
    catch(Exception e) {
      System.out.println("Exception: "+e);
      e.printStackTrace();
    }

  }
  public void start(ConnectivityDescription cd)
  {
    System.out.println("This is Orcl");
    try {
      UserAccess ua = (UserAccess) MOWClient.getTrader().
        get("UA@"+InetAddress.getLocalHost().getHostAddress());

      EventHandler eventHandl = new MyEvH();
      // Unlike the two-argument start, only fax selects HTML here, and no stream is attached.
      if(cd.getType().equals("fax"))
        eventHandl.init("HTML");
      else
        eventHandl.init("ASCII");

      ua.openConnection(cd).send("orcl.xml",eventHandl,null);

    }
    catch(Exception e) {
      System.out.println("Exception: "+e);
      e.printStackTrace();
    }

  }
  
  // Move this agent to another place
  public void move(Place p)
  {
    try {
      System.out.println("Moving away from "+getPlace());
      pendMove(p);
      System.out.println("Moved to "+getPlace());
    } catch (MoveFailedException me) {
      System.out.println("Move failed");
    }
  }
   /**
    * Filled by loadClass on first use; a missing class becomes NoClassDefFoundError.
    */
   static Class orclIfaceClass;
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
