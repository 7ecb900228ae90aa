/*
 * Defines a mobile agent that keeps a name and attaches HTML event handlers to user connections.
 * init stores the name and returns the agent as its interface. contactUser wraps a given
 * connection in a MyEvH for "HTML" and initialises it. send first looks up the local user access
 * in the trader and opens a connection to the given description. Both methods trace and swallow
 * exceptions.
 */
package DE.zenlara.followme.tests;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.UserAccess;

import UK.co.selvovia.flexinet.core.FlexiException;
import UK.co.selvovia.flexinet.mobility.MobileObject;
import UK.co.selvovia.flexinet.test.FNetTest;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class
Orcl
extends MobileObject
implements OrclIface

{
  /**
   * Shared by all instances; each construction replaces it with the system property Orcl.DocDir
   * when that property is set.
   */
  public static String DocDir="W:\\followme\\fast\\TestStarts\\OrclDir\\";
  public String name;
  public String registryHost="registry-host.example";

  public OrclIface
  init(String n)
    {
       name=n;
       Debug.trace(this, "Agent "+name+" is starting");
       Debug.trace(this, "Agent "+name+" is ready");
       return (OrclIface)this;
     }

   public void
   restart(Exception e)
     {
       Debug.trace(this, "Agent "+name+" restarting after "+e);
     }

  public void contactUser(Connection conn)
    {
      try {

	  MyEvH h = new MyEvH("HTML", conn);
	  h.init("HTML");
	  Debug.trace(this,"Eventhandler created");
        }
      catch (Exception e) {
	Debug.trace(this, "Exception: "+e.getMessage());	
	e.printStackTrace();
        }
    }

  public void send(ConnectivityDescription rconn)
  {
    Debug.trace(this,"This is Orcl");

    try {
      UserAccess ua = (UserAccess)FNetTest.getTrader().get("UA@"+(InetAddress.getLocalHost()).getHostAddress());
      Connection conn = ua.openConnection(rconn);

      // Now it comes the new Eventhandler
      MyEvH h = new MyEvH("HTML", conn);

     }
   catch (FlexiException e) {
	Debug.trace(this, "Error FlexiException "+e);
	e.printStackTrace();}
   catch (UnknownHostException e) {
        Debug.trace(this, "Error UnknownHostException "+e);
        e.printStackTrace();}
   catch (Exception e) {
        Debug.trace(this, "Error Exception "+e);
        e.printStackTrace();}

}
 public Orcl()
    {
      DocDir = System.getProperty("Orcl.DocDir",DocDir);
      }
}
