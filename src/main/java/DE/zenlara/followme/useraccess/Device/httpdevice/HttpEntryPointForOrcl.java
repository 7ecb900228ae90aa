/*
 * Dispatches each servlet request on the first segment of its path info. No segment or an
 * unrecognised one goes to the inherited file server, and _NEW hands the request to a fresh
 * HttpConnection. _SEARCH looks an agent up through a FlexiNet trader and opens a connection to
 * its user, and _Conn followed by a key forwards to a connection already held in the inherited
 * connections table. Helper methods report failure by throwing EntryPointException, which service
 * turns into an error page.
 */
package DE.zenlara.followme.useraccess.device.httpdevice;

import DE.zenlara.followme.agentstuff.AgentIface;
import DE.zenlara.followme.tempStuff.Debug;

import UK.co.selvovia.flexinet.core.FlexiException;
import UK.co.selvovia.flexinet.test.FNetTest;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpEntryPointForOrcl extends HttpEntryPoint {

	static final String NewTag				= "_NEW";							// Tag to create a new agent
	static final String SearchTag			= "_SEARCH";						// Tag to search for an existing agent
	static final String AgentNameTag	= "AGENTNAME";				// Tag for the Name of the Agent to be searched
  static final String TraderNameTag = "TRADER";						// Tag for the Trader to be used


	public void init(ServletConfig conf) throws ServletException {

		super.init(conf);
	}



  /**
   * Falls back to Unknown.Host when the local name cannot be resolved, so an info string is
   * returned either way.
   */
  public String getServletInfo() {

		String hostname;

		try {
      hostname = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      hostname = "Unknown.Host";
    }

		return "http-Entry point running on host " + hostname;
	}

  public void service(HttpServletRequest req, HttpServletResponse res)
    throws IOException, ServletException {

		try {

			// A missing path info is treated as empty, which gives zero tokens and sends the
			// request to the file server; later segments are never examined.
			StringTokenizer paths		= new StringTokenizer(((req.getPathInfo()!=null)?req.getPathInfo():""),"/");

			if( paths.countTokens() == 0 ) {
				fileServer(req, res);
			} else {

				String nextpath				= paths.nextToken();

				Debug.trace(this, "URL contains: -->" + nextpath + "<--");

				if( nextpath.equals(NewTag) ) {
					createNewAgent(req, res);
				} else if ( nextpath.equals(SearchTag) ) {
					SearchAgent(req, res);
				} else if ( nextpath.startsWith("_Conn") ) {
					// The key is everything after the _Conn prefix, so a path /_Conn42/x looks up
					// key 42; an unknown key ends as an error page, not an exception to the
					// container.
					String key							= nextpath.substring("_Conn".length(), nextpath.length());
					HttpConnection conn			= (HttpConnection) connections.get(key);
					if( conn != null ) {
						conn.service(req, res);
					} else {
						throw new EntryPointException( "Connection with Key "+ key+" not found");
					}
				} else {
					fileServer(req, res);
				}
			}
		} catch (EntryPointException e) {
			ErrorPage(req, res, "EntryPointException", e.getMessage());
		}
	}

  private void createNewAgent(HttpServletRequest req, HttpServletResponse res)
    throws IOException, EntryPointException {

		// The agent name is used here only for tracing; the new connection handles the request
		// itself.
		String AgentName = (String)req.getParameter(AgentNameTag);

		Debug.trace(this, "Now the personal assistant "+AgentName+" should be created.");


		HttpConnection conn		= new HttpConnection(this);

		conn.service(req, res);

	}


  private void SearchAgent(HttpServletRequest req, HttpServletResponse res)
    throws EntryPointException, IOException {

		Debug.trace(this, "Searching for an Agent");

		String AgentName = (String)req.getParameter(AgentNameTag);
		String Trader		 = (String)req.getParameter(TraderNameTag);

    Debug.trace(this, "Trying to find Agent "+AgentName+" using trader at "+Trader);

		Object mem=null;
		// The trader parameter is checked before any FlexiNet call, so a missing one yields an
		// error page.
		if( Trader == null ) {
			throw new EntryPointException("No trader given");
		}
		FNetTrader tr;
		// The property write and the trader fetch happen under one class-wide lock, so two
		// concurrent searches cannot swap trader addresses between the put and the lookup.
		synchronized (HttpEntryPointForOrcl.class) {
    System.getProperties().put("flexinet.trader", Trader);
		tr = FNetTest.getTrader();
		}


		AgentIface a;
    try {
			a = (AgentIface)tr.get(AgentName);
		} catch (FlexiException e) {
			throw new EntryPointException( "FlexiNetExceptions: Problems with Flexinet: "+ e.getMessage());
		}

		// A lookup that returns null becomes an error page rather than a connection attempt.
		if( a == null ) {
			throw new EntryPointException("Agent not found");
		} else {
      Debug.trace(this, "Agent "+AgentName+" found!");
    }

		// contact the user of the agent through a new connection

		HttpConnection conn	= new HttpConnection(this);
		try {
			conn.contactUser(a, req, res);
		} catch (FlexiException e) {
			throw new EntryPointException( "Cannot open connection for " + AgentName +"\n"+e.getMessage());
		}

		Debug.trace(this, "Connection created");

	}




}
