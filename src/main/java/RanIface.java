/*
 * Interface under which Ran is registered: start with a description only, with an output stream,
 * or with stream, doctype and URL.
 */
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;

public interface RanIface
{
  public void start(ConnectivityDescription cd);
  public void start(ConnectivityDescription cd, FollowMeOutputStreamIface fos);
  public void start(ConnectivityDescription cd, FollowMeOutputStreamIface fos, String doctype, String url);
}
