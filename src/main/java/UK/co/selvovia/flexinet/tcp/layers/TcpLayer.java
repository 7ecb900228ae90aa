package UK.co.selvovia.flexinet.tcp.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.InputBufferPool;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.call.ConnectionDown;
import UK.co.selvovia.flexinet.core.call.ConnectionId;
import UK.co.selvovia.flexinet.core.call.ConnectionUp;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.core.resource.PoolManager;
import UK.co.selvovia.flexinet.util.pool.RecyclePoolManager;
import UK.co.selvovia.flexinet.util.thread.ThreadResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * A TCP-based implementation of the ConnectionDown interface.
 * This is a transport-level layer, not a general layer. There is no
 * header information added to the messages that pass through it.
 * <p>
 * Received messages are delivered by upcalls to the <code>ConnectionUp</code>,
 * using a pool of threads so that several requests can be handled concurrently.
 * <p>
 * <h4>Servers and Clients</h4>
 * A layer initialised with a listening port (0 for a system-allocated one)
 * has a thread listening on that port for incoming connections.
 * <p>
 * A layer initialised with <code>NO_SERVER_SOCKET</code> only makes
 * outgoing connections via <code>establishConnection()</code>;
 * <code>getAddr()</code> returns <i>null</i> in this case.
 * <pre>
 * TcpLayer myLayer = new TcpLayer();
 * myLayer.init(userlayer, pool, TcpLayer.NO_SERVER_SOCKET);
 * </pre>
 */

public final class TcpLayer implements ConnectionDown
{

    /**
     * Maximum number of connections by default.
     */
    public static final int DEFAULT_MAXCONNECTIONS = 5;

    /**
     * Maximum number of threads by default.
     */
    public static final int DEFAULT_MAXTHREADS = 15;

    /**
     * Constant to use when no Server
     * socket is required for in-coming connections.
     */
    public static final int NO_SERVER_SOCKET = -1;


    /**
     * Supplies input buffers both for socket reads and for local loopback delivery.
     */
    protected InputBufferPool bufferPool;

    /**
     * Listener socket for this layer.
     */
    protected ServerSocket serverSock;

    /**
     * Listening address for this layer.
     * <p>
     * It is null if this layer is an outgoing-connections-only
     * layer, else it is the TCPEndpoint that this layer
     * listens on for incoming requests.
     */

    protected TCPEndpoint myAddr;

    /**
     * <code>ConectionUp</code> to whom we should deliver messages
     * and events.
     */
    protected ConnectionUp up;

    /**
     * List of current connections.
     * It is keyed by endpoint and yields a TcpConnection object which
     * is the head of a linked-list of connections - referring to the
     * most recently made connection with the given endpoint.
     */
    protected Hashtable connections;

    /**
     * Maximum number of concurrent connections.
     */
    protected int maxConnections;

    /**
     * Current connections.
     */
    protected int currentConnections;


    /**
     * Supplies listener and reader threads for this layer.
     */
    protected TcpThreadPool threadPool;

    /**
     * Filled in on first use by parseName.
     */
    static Class tcpLayerClass;


    /**
     * @param up        the <code>ConnectionUp</code> to be the target for messages
     * coming in the layer.
     * @param bufferPool pool of input buffers to use
     */
    public boolean init(ConnectionUp up,
                        InputBufferPool bufferPool)
    {
        return init(up, bufferPool, 0);
    }


    /**
     * @param up        the <code>ConnectionUp</code> to be the target for messages
     * coming in the layer.
     * @param bufferPool pool of input buffers to use
     * @param port      listening port
     */
    public boolean init(ConnectionUp up,
                        InputBufferPool bufferPool,
                        int port)
    {
        return init(up, bufferPool, port, DEFAULT_MAXCONNECTIONS, new RecyclePoolManager(DEFAULT_MAXTHREADS));
    }

    /**
     * @param up     the <code>ConnectionUp</code> to be the target for messages
     * coming in the layer.
     *
     * @param bufferPool pool of input buffers to use
     *
     * @param port       The listening port - a value of 0 indicates a system-allocated
     * port. A value of <code>NO_SERVER_SOCKET</code> indicates
     * that a request may be made out via this layer but that it is
     * not acting as a server.
     *
     * @param maxConnections maximum number of connections, 0 means unlimited
     * @param mgr <code>PoolManager</code> whose <code>getNB()</code> method will give threads.
     */
    public boolean init(
        ConnectionUp up,
        InputBufferPool bufferPool,
        int port,
        int maxConnections,
        PoolManager mgr)
    {
        boolean success = false;
        try
        {
            this.up = up;
            this.bufferPool = bufferPool;
            this.connections = new Hashtable();
            // A limit of 0 is stored as Integer.MAX_VALUE, so the count check never refuses.
            if(maxConnections == 0)
            {
                this.maxConnections =  Integer.MAX_VALUE; // In practice this will soak up all available resources
            }
            else
            {
                this.maxConnections =  maxConnections;
            }
            threadPool = new TcpThreadPool(mgr);

            // If this layer is a server, then create a listener thread at this point:
            if(port != NO_SERVER_SOCKET)
            {
                // Port 0 lets the system choose; getLocalPort() reports the chosen port.
                serverSock = new ServerSocket(port);
                Debug.traceX(this, "ServerSocket Made by "+serverSock.getLocalPort());
                // Start listener thread:
                ThreadResource next = threadPool.getTcpThreadNB(this, null);
                // init still returns true here, although no listener is running.
                if(next == null)
                {
                    Debug.trace(this, "Failed to start server listen thread  - no thread available");
                }
                else
                {
                    next.start();
                }
            }
            success = true;
        }
        catch(Exception e)
        {
            // Any failure, such as a port already in use, makes init return false. Fields assigned
            // before the failure keep their values.
            Debug.trace(this, "Caught exception in init: " + e);
        }
        return success;
    }


    /**
     * Return the <code>TCPEndpoint</code>
     * for this <code>ConnectionDown</code>, if it listens
     * for incoming-connections.
     * <p>
     * If this is simply a <i>call-down</i> only layer then it
     * does not have an endpoint so this will return <code>null</code>.
     *
     * @return endpoint
     */
    public TCPEndpoint getAddr()
    {
        // Built lazily. If the local host cannot be resolved, null is returned and the lookup is
        // tried again on the next call.
        if(serverSock != null && myAddr == null)
        {
            try
            {
                myAddr = new TCPEndpoint(InetAddress.getLocalHost(), serverSock.getLocalPort());
            }
            catch(Exception e)
            {
                Debug.trace(this, "Problem getting local host: " + e);
            }
        }
        return myAddr;
    }

    /**
     * Return a connection handle that can be used for sending messages
     * to the given endpoint.
     * <p>
     * Once finished with the connection the <code>closeConnection()</code>
     * method should be called; otherwise this layer eventually runs out
     * of threads, or hits the connection limit.
     *
     * @param ep        Destination endpoint to connect to.
     *
     * @param usePrev if true then an existing connection to the given
     * endpoint is returned if there is one, rather than a new one.
     *
     * @return          the connection, or <code>null</code> if it is impossible
     * to establish a connection - e.g. out of resources.
     */
    public ConnectionId establishConnection(Object ep, boolean usePrev)
        throws IOException
    {
        TcpConnection out = null;
        TcpConnection prev;
        boolean made = false;
        synchronized(connections)
        {
            // New connections are pushed onto the head of a per-endpoint list, and `next` keeps
            // older ones reachable. With usePrev, the most recent connection is reused and no new
            // thread or count is used.
            prev = (TcpConnection) connections.get(ep);
            if(usePrev == true)	out = prev;
            if(out == null && currentConnections < maxConnections)
            {
                out = new TcpConnection((TCPEndpoint) ep);
                out.next = prev;
                connections.put(ep, out);
                currentConnections++;
                made = true;
                Debug.trace(this, "Made new port: " + out.sock.getLocalPort());
            }
        }
        if(made)
        {
            // A thread is needed for the connection as messages
            // will be received over it:
            threadPool.getTcpThreadB(this, out).start();
        }
        if(out == null) Debug.trace(this, "Failed to establish connection - no resources");
        // Null when the connection limit has been reached and no existing connection was reused.
        return (ConnectionId) out;
    }

    /**
     * Close this connection - this will tidy up all
     * data structures.
     *
     * @param aConnection A <code>ConnectionId</code> of this layer.
     */
    public void closeConnection(ConnectionId aConnection)
    {
        TcpConnection c = (TcpConnection) aConnection;
        boolean closing = false;
        synchronized(connections)
        {
            // A null ep marks a connection that is already closed. Both the table update and the
            // socket close are skipped.
            if(c.ep != null)
            {

                // Remove reference to this connection object from the connections Hashtable:
                TcpConnection prev = (TcpConnection) connections.get(c.ep);
                // The head of the list is replaced by its successor, or the entry is removed when
                // it was the only one. The count is lowered only when the connection was found.
                if(prev == c)
                {
                    // Immediate head of linked-list - update the entry in the connections cache for it:
                    if(c.next == null)
                    {
                        connections.remove(c.ep);
                    }
                    else
                    {
                        connections.put(c.ep, c.next);
                        c.next = null;
                    }
                    currentConnections--;
                    closing = true;
                }
                else
                {
                    // Further down the linked list.. where is it?
                    while(prev != null && prev.next != c) prev = prev.next;
                    if(prev == null)
                    {
                        Debug.trace(this, "no record of connection to close: " + c);
                    }
                    else
                    {
                        prev.next = c.next;
                        c.next = null;
                        currentConnections--;
                        closing = true;
                    }

                }
            }
        }
        // Only the thread that removed the connection above closes it;
        // another thread may have closed it already
        if(closing)
        {
            try
            {

                // This may fail as the connection may already be closed by the other end
                // or due to network problems below us etc.
                c.sock.close();
                c.instream.close();
                c.outstream.close();

            }
            catch(IOException e)
            {
                Debug.trace(this, "IO error closing socket: " + e);
            }
            // And say we did... (may cause ConnectionUp to forget state)
            up.connectionClosed(c);
            // Set last, after the upcall, so that later closes of this connection do nothing.
            c.ep = null;
        }
    }



    /**
     * Put a message down the stack.
     *
     * @param aConnection A <code>ConnectionId</code> returned from
     * a previous establishConnection()
     *
     */
    public void down(OutputBuffer aMessage, ConnectionId aConnection)
    throws IOException
    {
        TcpConnection c = (TcpConnection) aConnection;
        // A connection to this layer's own listening address skips the socket: the bytes are
        // copied into an input buffer and passed up on the calling thread. For a client-only layer
        // getAddr() is null, so this never matches. A closed connection has no ep, and its closed
        // socket gives the IOException below.
        if(c.ep != null && c.ep.equals(getAddr()))
        {
            // We want to send TO OURSELVES !!!!
            Debug.trace(this, "This call should be local!");
            InputBuffer msg = bufferPool.getInputBufferB(aMessage.get_data(), 0, aMessage.get_totalLength());
            up.up((InputBuffer) msg, (ConnectionId) aConnection);
            return;
        }
        aMessage.writeToStream(c.outstream);
        // Flushed so the whole message is sent now rather than held in a stream buffer.
        c.outstream.flush();
        Debug.trace(this, "Port " + c.sock.getLocalPort() + " sent a "+aMessage.get_totalLength()+" byte message to " + c.sock.getInetAddress() + " port " + c.sock.getPort());
    }



    /**
     * This method is called by threads to handle a connection
     *
     * @param conn the connection that this method need to handle,
     * null if it's a new connection, in which case it needs to
     * be accepted!
     */

    void handleConnection(TcpConnection conn)
    {
        boolean onlyThread;

        // A null connection marks a listener thread. acceptConnection() starts the replacement
        // listener before it returns, so this thread then becomes the reader for the accepted
        // connection.
        if(conn == null) conn = acceptConnection();
        try
        {
            onlyThread = true;

            // Each received message is followed by an attempt to pass the connection to a fresh
            // thread, which reads the next message while this thread makes the upcall. If no
            // thread is free, this thread loops and reads again after the upcall, so messages on
            // this connection are then handled one at a time.
            do
            {
                InputBuffer msg = bufferPool.getInputBufferB(conn.instream);
                Debug.trace(this, "Port " + conn.sock.getLocalPort() + " received a "+msg.get_totalLength()+" byte message from "+conn.sock.getInetAddress() + " port " +conn.sock.getPort());
                // Message received - hand the connection on to a new thread if one
                // is available, so it can read the next message:
                ThreadResource next = threadPool.getTcpThreadNB(this, conn);
                if(next != null)
                {
                    next.start();
                    onlyThread = false;
                }


                // Upcall failures are caught so they never close the connection. Only an
                // IOException while reading ends the loop and closes it.
                try
                {
                    up.up(msg, conn);
                }
                catch(Throwable e)
                {
                    Debug.trace(this, "Problem in upcall: " + e);
                    if(Debug.tracing(this))
                    {
                        e.printStackTrace();
                    }
                }

                // We need to stay in this loop if we did not have another thread
                // to pass this connection on to:
            }
            while(onlyThread);
        }
        catch(IOException e)
        {
            Debug.trace(this, "Socket error on port " + conn.sock.getLocalPort() + " " + e);

            // We assume the other end of the socket has gone away:
            Debug.trace(this, "Closing connection " + conn);
            // Removes the connection from the table, closes its streams and tells the ConnectionUp
            // it has closed.
            closeConnection(conn);
        }
    }

    /**
     * Accept an incoming connection on this port, blocking
     * until one has been accepted.
     * <p>
     *
     * The port number/address of the client is recorded in the
     * <code>TCPConnection</code> entry.
     */

    protected TcpConnection acceptConnection()
    {
        TcpConnection conn = null;
        // Loops until a connection is accepted and registered, so this method never returns null.
        do
        {
            Socket sock = null;
            try
            {
                Debug.trace(this, "Server socket waiting for connection on port: " + serverSock.getLocalPort());
                sock = serverSock.accept();
                synchronized(connections)
                {
                    // At the connection limit the accepted socket is closed at once, and the loop
                    // waits for the next client.
                    if(currentConnections < maxConnections)
                    {
                        conn = new TcpConnection(sock);
                        // The new connection becomes the head of this endpoint's list, ahead of
                        // any older ones. It is stored in the table only once a listener thread
                        // has been obtained.
                        conn.next = (TcpConnection) connections.get(conn.ep);
                    }
                    if(conn == null)
                    {
                        // Too many connections - abort this connection attempt
                        sock.close();
                    }
                    else
                    {
                        // Need a thread to listen for the next connection:
                        ThreadResource next = threadPool.getTcpThreadNB(this, null);
                        if(next == null)
                        {
                            // Help! All out of threads!!
                            Debug.trace(this, "Rejecting connection; no threads available");
                            conn.sock.close();	// Empty socket and abort connection attempt
                            conn = null;		// Continue listening for connections...
                        }
                        else
                        {
                            next.start();
                            // Finally - enter connection into the cache:
                            connections.put(conn.ep, conn);
                            currentConnections++;
                        }
                    }
                }
                if(conn != null)
                {
                    Debug.trace(this, "Accepted new connection: " + conn.sock.getInetAddress() + "/" + conn.sock.getPort() + " -> port:" + conn.sock.getLocalPort());
                    // Tell rest of code that connection is open:
                    up.connectionOpened(conn);
                }
            }
            catch(Exception e)
            {
                Debug.trace(this, "Accept failed: " + e);
                if(conn != null)
                {
                    try
                    {
                        conn.sock.close();
                    }
                    catch(Throwable e2)
                    {
                        // Nothing we can do about it!
                    }
                    conn = null;
                }
            }
        }
        while(conn == null);

        return conn;
    }


/**
 * Create a text string (the "stringified name") from a TCP/IP address.
 *
 *@exception  BadName  thrown if the address is not a TCP/IP address
 */

    public static String stringifyName(Address ep)
        throws BadName
    {
        // Only TCPEndpoint addresses can be turned into text.
        if(ep instanceof TCPEndpoint)
        {
            return ep.toString();
        }
        else throw new BadName();
    }


/**
 * Parse a text string and return a TCP/IP address
 *
 * @param  textName  the string to be parsed
 *
 * @exception  BadName  thrown if the string does not contain
 * a valid network-address

 */
    public static Address parseName(String textName)
        throws BadName
    {
        Object retval;
        // The Class object is looked up once and cached in tcpLayerClass for these static trace
        // calls.
        Debug.trace(tcpLayerClass != null ? tcpLayerClass : (tcpLayerClass = TcpLayer.classForName("UK.co.selvovia.flexinet.tcp.layers.TcpLayer")), "parse: " + textName);
        // The host name ends at the first ":"
        int separate = textName.indexOf(':');
        if(separate == -1)
        {
            Debug.trace(tcpLayerClass != null ? tcpLayerClass : (tcpLayerClass = TcpLayer.classForName("UK.co.selvovia.flexinet.tcp.layers.TcpLayer")), "parse failed");

            throw new BadName();
        }
        int separate2 = textName.indexOf('/', separate + 1);
        String hostname = textName.substring(0, separate);
        Integer port;

        try
        {
        if(separate2 != -1)
        {
            // Port ends at the '/'; the rest is ignored
            port = new Integer(textName.substring(separate + 1, separate2));
        }
        else
        {
            // Port runs to the end
            port = new Integer(textName.substring(separate + 1));
        }
        }
        catch(NumberFormatException e)
        {
            throw new BadName();
        }

        Debug.trace(tcpLayerClass != null ? tcpLayerClass : (tcpLayerClass = TcpLayer.classForName("UK.co.selvovia.flexinet.tcp.layers.TcpLayer")), "parse. Split as " + hostname + " .... " + port);

        try
        {
            retval = new TCPEndpoint(hostname, (port).intValue());
        }
        catch(UnknownHostException e)
        {
            // An unresolvable host is reported as BadName.
            throw new BadName();
        }

        Debug.trace(tcpLayerClass != null ? tcpLayerClass : (tcpLayerClass = TcpLayer.classForName("UK.co.selvovia.flexinet.tcp.layers.TcpLayer")), "parse returns " + retval);

        return (Address) retval;
    }

///////////////////////////////////////////////////////////////////////////////////////
// Utility routines:////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////

    private void writeint(OutputStream out, int num) throws IOException
    {
        byte[] bytes = new byte[4];
        // Big-endian: 258 is written as the bytes 00 00 01 02.
        bytes[0] = (byte) ((num >>> 24) & 0xff);
        bytes[1] = (byte) ((num >>> 16) & 0xff);
        bytes[2] = (byte) ((num >>> 8) & 0xff);
        bytes[3] = (byte) (num & 0xff);
        out.write(bytes);
    }

    private int readint(InputStream in) throws IOException
    {
        int ret = -1;

        int needed = 4;
        byte[] bytes = new byte[needed];
        int got = in.read(bytes);
        while(got != -1 && needed > 0)
        {
            got = in.read(bytes, 4 - needed, needed);
            needed -= got;
        }
        if(got != -1)
        {
            // Reassembles the big-endian order written by writeint.
            ret =
                ((bytes[0] & 0xff) << 24)
                | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8)
                | (bytes[3] & 0xff);
        }
        return ret;
    }

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            // A missing class is rethrown as an Error, so callers need no checked-exception
            // handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
