/*
 * Sends documents by fax. Each document is first delivered through an HTTP connection, then a
 * local fax program and a print command are driven. init looks up the HTTP user access, opens a
 * connection to the configured gateway and builds a print command for that connection's base URL.
 * Most send variants forward to that connection and then call sendfax, which starts the fax
 * program, waits for it, passes subject, recipient and send instructions over DDE, and runs the
 * print command. init must run before any other method, because httpconn is only set there.
 */
package DE.zenlara.followme.useraccess.device.faxdevice;

import DE.zenlara.followme.tempStuff.Debug;
import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.Connection2EventHandler;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.Document;
import DE.zenlara.followme.useraccess.Document2;
import DE.zenlara.followme.useraccess.EventHandler;
import DE.zenlara.followme.useraccess.ExternalRepresentation;
import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;
import DE.zenlara.followme.useraccess.QualityOfService;
import DE.zenlara.followme.useraccess.UserAccess;
import DE.zenlara.followme.useraccess.device.httpdevice.HttpConnection;

import UK.co.selvovia.flexinet.test.FNetTest;

import com.pelririo.Jddeml;

import java.io.IOException;
import java.util.Properties;

public class
FaxConnection2
implements Connection
{

    /**
     * Reads the properties "command", "httpConnectionHost", "UserAccessName" and "faxprog". A
     * failed gateway lookup is traced and then reported as an IllegalStateException.
     */
    public void
    init(String faxNr, Properties p)
    {

	String msoffice;
	String httpGateway;
	String httpUserAccess;
	// A missing property leaves its field null; faxprog is the program sendfax later executes.
	faxnr = faxNr;
	msoffice = p.getProperty("command");
	httpGateway = p.getProperty("httpConnectionHost");
	httpUserAccess = p.getProperty("UserAccessName");
	faxprog = p.getProperty("faxprog");

	Debug.trace(this, "Looking for "+httpUserAccess);
	try
	{
	    UserAccess u = (UserAccess)FNetTest.getTrader().get(httpUserAccess);
	    Debug.trace(this, "Found http-gateway");
	    httpconn = (HttpConnection)u.openConnection(new ConnectivityDescription("http","",httpGateway));
	    Debug.trace(this,"http-connection prepared");
	    tmphtml = httpconn.baseURL();

	}
	catch(Exception e)
	{
	    Debug.trace(this, "Exception: "+e);
	    {e.printStackTrace();}
	    throw new IllegalStateException("http gateway not available: " + e);
	}

	// With command property "C" and base URL "B" this yields C /print("B"); a failed lookup has
	// already thrown, so tmphtml is set here.
	command = msoffice + " /print("+"\""+tmphtml+"\");";
	Debug.trace(this,"The Process "+command+" will be started");


    }

    public void setEventHandler(Connection2EventHandler eventHandler){
	this.eventHandler = eventHandler;
	httpconn.setEventHandler(eventHandler);
    }

    public void sendraw(ExternalRepresentation raw) throws DeviceError{
	httpconn.sendraw(raw);
	sendfax();
    }

    public void send(Document2 doc) throws DeviceError {
	httpconn.send(doc);
	sendfax();
    }

    public void send(Document doc) throws DeviceError {
	httpconn.send(doc);
	sendfax();
    }

    public void send(String event, EventHandler evh, QualityOfService qos) throws DeviceError {
	httpconn.send(event, evh, qos);
	sendfax();
    }

    public void setFMOS(FollowMeOutputStreamIface fmos) {
	httpconn.setFMOS(fmos);
    }

    /**
     * Unlike the other send methods, this one stores the handler and QoS and does not trigger
     * sendfax.
     */
    public void send(Document doc, Connection2EventHandler eventhandler, QualityOfService qos) throws DeviceError{
	this.eventHandler =  eventhandler;
	this.qos = qos;
	httpconn.send(doc,eventHandler,qos);

    }

    public QualityOfService getQualityOfService(){
	return null;
    }

    public void setQualityOfService(QualityOfService qos){

    }

    // close the connection (eventhandler can be set to null)
    public void close(){

    }


    /**
     * A call made while another is still running returns at once because started is then
     * true.
     */
    private void sendfax(){

	if(!started){
	    started = true;
	}else{
	    return;
	}

	synchronized (this){
	    try{

		// The runner thread calls unlock on this reference to wake the wait below.
		myself = this;

		// Start the fax program, then wake up the waiting sender
		Thread runner = new Thread(){
			public void run(){
			    try
			    { Runtime.getRuntime().exec(faxprog);
				// Gives the fax program 5000 ms to start before notifying the waiting sender.
				Thread.sleep(5000);
				myself.unlock();
			    }
			    catch (Exception e)
			    {Debug.trace(this, "Cannot startup sendfax: " + sendfaxcommand + " " + e); }
			}
		    };
		runner.start();
		Debug.trace(this,"Sendfax started");
		try
		{
		    // The synchronized block holds this object's monitor, and wait releases it so unlock
		    // can take the lock. The wait ends on notify or after 5000 ms, whichever comes first,
		    // so a failed start still goes on after five seconds.
		    myself.wait(5000);
		}
		catch (InterruptedException e) {};
		Debug.trace(this,"After wait");
		Jddeml dde = new Jddeml();
		// If the DDE conversation with service FMCLIENT and topic SENDFAX cannot be opened, the
		// print command is not run either.
		if ( ! dde.ddeConnect( "FMCLIENT", "SENDFAX" ) )
		    {	Debug.trace(this,"Nix DDE\n");
		    }
		else
		    {
			if ( ! dde.ddePoke ( "SUBJECT", "Fax from Java", 1000 ) )
			    { Debug.trace(this,"Nix DDEPoke SUBJECT\n"); }
			// Recipient entry: with faxnr 12345 the poked value is Fax from Java|Test|12345.
			if ( ! dde.ddePoke ( "ADD", "Fax from Java|Test|" + faxnr, 1000 ) )
			    {  Debug.trace(this,"Nix DDEPoke ADD\n"); }
			if ( ! dde.ddePoke ( "SEND", "1001", 1000 ) )
			    {  Debug.trace(this,"Nix DDEPoke SEND\n"); }
			dde.ddeDisconnect();

			// The print command runs only after the DDE pokes, and the sender waits for the
			// process to exit.
			Runtime.getRuntime().exec(command).waitFor();
		    }
	    }

	    catch (IOException e){
		Debug.trace(this,"Fehler:"+e);
	    }
	    catch (InterruptedException e){Debug.trace(this,"Exception: "+e.getMessage());}
	}
	// Cleared after the work finishes, so a later send can start a new fax run.
	started = false;
    }


    /**
     * notify needs this object's monitor, hence synchronized; it wakes the sender waiting in
     * sendfax.
     */
    public synchronized void unlock(){
	    notify();
    }


    public String faxnr;
    private String command;
    private String sendfaxcommand;
    private String tmphtml;
    private String faxprog;
    Connection2EventHandler eventHandler;
    QualityOfService qos;

    HttpConnection httpconn;
    private boolean started = false;
    FaxConnection2 myself;
}
