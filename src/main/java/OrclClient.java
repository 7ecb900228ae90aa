/*
 * Command-line client that builds a connectivity description from exactly three arguments and
 * looks up the "Orcl" agent through the trader. It starts the agent with a local stream and then
 * writes that stream to standard output.
 */
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.FollowMeOutputStream;

import UK.co.selvovia.flexinet.mobility.MOWClient;

public class OrclClient
{
  public static void main(String args[])
  {
    ConnectivityDescription cd = null;
    FollowMeOutputStream   fos = new FollowMeOutputStream();
    // With any other argument count only the usage is printed.
    if(args.length==3){
      cd = new ConnectivityDescription(args[0],args[1],args[2]);
    } else {
      System.out.println("Use: OrclClient <fax|mail> <faxno|emailaddr.> <IP of UA-Server>");
      return;
    }
    try {
      OrclIface oi = (OrclIface) MOWClient.getTrader().get("Orcl");
      oi.start(cd, fos);
      // Runs only after start returns.
      fos.writeTo(System.out);
    }
    catch(Exception e) {
      System.out.println("Exception: "+e);
      e.printStackTrace();
    }

  }
}
