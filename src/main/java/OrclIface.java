/*
 * Interface under which the Orcl agent is registered; clients start it with or without an output
 * stream, or move it.
 */
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;

import UK.co.selvovia.flexinet.mobility.Place;

public interface OrclIface
{
  public void start(ConnectivityDescription cd, FollowMeOutputStreamIface fos);
  public void start(ConnectivityDescription cd);
  public void move(Place p);
}
