/*
 * Event handler that passes each request's "Name" parameter and the response stream to a ran
 * instance. init builds that instance with the given doctype, so init must run before service.
 */
import DE.zenlara.followme.useraccess.EventHandler;
import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;
import DE.zenlara.followme.useraccess.FollowMeServletRequest;
import DE.zenlara.followme.useraccess.FollowMeServletResponse;

import sop.ran;

public class ranEvH implements EventHandler {
  private ran local;

public EventHandler MyEvH() {
return this;
}

public void init(String doctype) {

  local = new ran("local", "NoAWT", doctype);
}

public void service(FollowMeServletRequest req, FollowMeServletResponse resp) {


System.out.println("Start EvH");
FollowMeOutputStreamIface out;

out=resp.getOutputStream();
System.out.println("Request:" + req.getParameter("Name"));

local.get(out,req.getParameter("Name"));
}
public void eventReceiver(String event) {}
public void ConnectionClose() {}
public void TransmissionError() {}

}
