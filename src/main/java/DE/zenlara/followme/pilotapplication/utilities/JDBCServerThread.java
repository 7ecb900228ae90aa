/*
 * Runs one accepted client connection on its own thread through JDBCServer.handleRequest.
 */
package DE.zenlara.followme.pilotapplication.utilities;

import java.net.Socket;

class JDBCServerThread extends Thread {
    Socket socket;
    JDBCServerThread(Socket s) {
	socket = s;
    }
    public void run() {
	(new JDBCServer()).handleRequest(socket);
    }
}
