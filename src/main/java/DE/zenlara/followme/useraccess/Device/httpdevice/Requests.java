package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.tempStuff.Debug;

import java.util.Enumeration;
import java.util.Hashtable;

class Requests {

	protected Hashtable requests = new Hashtable();

	protected long requestcount = 0;

	public void refresh() {
		Enumeration i = requests.keys();

		while( i.hasMoreElements() ) {
			Object _key = i.nextElement();
			Request _rq = (Request)requests.get(_key);
		}
	}
	/** create a new Lock to arrange the access of the locks to the handler.
   *
   */	public Request newRequest(long lifetime, String id) {
		Debug.trace(this, "new Request created: "+id);

		Request _rq = new Request(lifetime, this);
		_rq.id = id;
		requests.put(_rq.id, _rq);
		sweep();
		refresh();
		return _rq;
	}
	/**
   *
   * Clean out all expired requests.  This method is called
   * whenever a new request is added.
   */	private void sweep() {

		Enumeration someAliases = requests.keys();


		while( someAliases.hasMoreElements() ) {
			Object _key = someAliases.nextElement();
			Request _rq = (Request)requests.get(_key);
			if( _rq.documentTimedout() )
				requests.remove(_rq.id);
		}
	}

	public Request findRequest(String id) {
		return (Request)requests.get(id);
	}

	public void destroyRequest(Request _rq) {
		requests.remove(_rq.id);
		refresh();
	}

	public Requests() {
		refresh();
	}
}
