/*
 * Looks up the "Ran" agent through the trader and starts it with a connectivity description and a
 * local stream, then prints the stream's string form.
 */
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.FollowMeOutputStream;
import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;

import UK.co.selvovia.flexinet.mobility.MOWClient;

public class RanClient
{
  public static void main(String args[])
  {
    FollowMeOutputStreamIface fos_stream = new FollowMeOutputStream();
      ConnectivityDescription cd;

    if(args.length==3){
      cd = new ConnectivityDescription(args[0],args[1],args[2]);
    } else {
      // Any argument count other than three falls back to a fixed fax description.
      cd = new ConnectivityDescription("fax","55501234","203.0.113.67");
    }

    try {

      RanIface ranI = (RanIface) MOWClient.getTrader().get("Ran");
      System.out.println("Call Ran("+cd.toString()+")");
      ranI.start(cd, fos_stream);
      System.out.println( fos_stream.toString());
    
    }
    catch(Exception e) {
      System.out.println("Exception: "+e);
      e.printStackTrace();
    }

  }

}
