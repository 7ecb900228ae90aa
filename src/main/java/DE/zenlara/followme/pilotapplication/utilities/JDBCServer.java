/*
 * Listens on a TCP port and serves line-based SQL requests, handing each accepted socket to its
 * own JDBCServerThread, which calls handleRequest. handleRequest reads newline-terminated lines
 * until one starts with CLOSE or the stream ends. Lines beginning with select run through a new
 * JDBCPort, and every other line is answered with CLOSE.
 */
package DE.zenlara.followme.pilotapplication.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class JDBCServer {
    public void handleRequest(Socket socket) {
	String inputLine="";
	int eof=0;
	try {
	    System.out.println("Connection got");
	    PrintWriter oos = new PrintWriter(socket.getOutputStream(), true);
	    InputStream is = socket.getInputStream();

	    while (!inputLine.startsWith("CLOSE") && !(eof==1)) {
		int c = -1;
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		// Read one line (up to and including the newline character)
		while (((c = is.read()) != -1) && (c!=10)) {
                    buff.write(c);
		}
		// The newline is appended only when it ended the read, so inputLine keeps it; at end of
		// stream the partial line is still processed.
		if (c==-1) eof=1;
		else buff.write(c);
                inputLine = new String(buff.toByteArray());
		System.out.println("Input:" + inputLine);
		if (inputLine.trim().regionMatches(true, 0, "select", 0, 6)){
		    JDBCPort jp = new JDBCPort();
		    Vector[] result = jp.query(inputLine);
		    if (result!=null) {
			// Reply format: the column count, then for each index j (0 for labels) the number j
			// followed by one value per column. For example, two columns and one row give 2, 0,
			// label, label, 1, value, value, then CLOSE.
			oos.println(result.length);
			for(int j=0;j<result[0].size(); j++) {
			    oos.println(j);
			    for(int i=0; i<result.length; i++) {
				oos.println((String)result[i].elementAt(j));
			    }
			}
		    }
		    oos.println("CLOSE");
                    oos.flush();
		} else if (eof==0 && !inputLine.startsWith("CLOSE")) {
		    // No select: the client waits for an answer, so it gets CLOSE alone, as for a failed select
		    oos.println("CLOSE");
		}
	    }
	    System.out.println("Closing Socket");
	    is.close();
	    oos.close();
	}
	catch (IOException ex) {
	    System.out.println("Exception:" + ex);
	}
	finally {
	    try {
		socket.close();
	    } catch (IOException ex) {
		System.out.println("Exception:" + ex);
	    }
	}
    }

    public void start(String[] args) {
	// Default port, kept when no argument is given or args[0] is not a number.
	int pnr = 8880;
	ServerSocket serverSocket = null;
	Socket socket = null;
	if (args.length>0) {
	    try {
		pnr = (new Integer(args[0])).intValue();
	    }
	    catch (Exception e) {
		System.out.println("A portnumber is the only supported parameter");
	    }
	}
	System.out.println("Starting at port:" +pnr);
	try {
	    serverSocket = new ServerSocket(pnr);

	    while (true) {
		System.out.println("Waiting for connection");
		socket = serverSocket.accept();
		(new JDBCServerThread(socket)).start();
	    }
	} catch (IOException ex) {
	    System.out.println("Exception:" + ex);
	}
    }

    public static void main(String[] args) {
	(new JDBCServer()).start(args);
    }
}
