package UK.co.selvovia.flexinet.requestreply.layers;

import UK.co.selvovia.flexinet.core.Debug;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.buffer.InputBufferPool;
import UK.co.selvovia.flexinet.core.buffer.OutputBuffer;
import UK.co.selvovia.flexinet.core.buffer.OutputBufferPool;
import UK.co.selvovia.flexinet.core.call.BadCallException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.call.CallUp;
import UK.co.selvovia.flexinet.core.call.SessionManager;
import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.core.naming.BadName;
import UK.co.selvovia.flexinet.requestreply.RRPSession;
import UK.co.selvovia.flexinet.requestreply.Timeouts;
import UK.co.selvovia.flexinet.tcp.layers.TCPEndpoint;
import UK.co.selvovia.flexinet.util.applet.JVMAccess;
import UK.co.selvovia.flexinet.util.applet.SecurityHack;
import UK.co.selvovia.flexinet.util.queue.Queue;
import UK.co.selvovia.flexinet.util.queue.TimerQueue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
* Request Reply Protocol is an RPC-like protocol over TCP. At its most simple, it 
* reads and writes between TCP streams and packet information, and deals with byte
* order issues.
* <P>
* It can also reconnect to peers whose connection was temporarily discontinued.
* <br>
* Within the protocol, each side consists of timers, sessions and connections.
* Sessions contain pointers to connections, so that if a connection fails, another
* one can be reestablished.  If no connection was established by the session, or the
* connection cannot be established, timers exist which indicate when the session can
* be discarded.
* <P>
* If an error occurs, an exception is thrown by the 
* calldown method (for client side) and serialised into the outbuffer which is
* transmitted to the client (for the server side).
*/
public class RRPLayer implements CallDown, Runnable {
    public static final int DEFAULT_MAXWAITERS = 5;
    public static final int DEFAULT_MAXTHREADS = 15;
    public static final int SEGMENTNO = 0; // Segment 0, length 4 for segment length
    public static final int SEGMENTSIZE = 4;

    private InputBufferPool ibuffPool;
    private OutputBufferPool obuffPool;
    private int exceptionSegment;
    public Queue timerQueue;

    private CallUp up; // Used to indicate where in the stack to proceed to
    protected int thread_waiting;
    protected int thread_total;
    protected Object thread_lock;
    int thread_maxwaiters;
    int thread_max;
    private TCPEndpoint myAddr;
    private ServerSocket listenerSocket;
    public Timeouts timeouts;
    
    private SessionManager sessionManager;

    private static final int statusNull = 0x0;
    private static final int statusSuccess = 0x0;
    private static final int statusErrorReply = 0x4000_0000;
    private static final int statusExtendedErrorReply = 0x8000_0000;
    private static final int statusMask = 0xC000_0000;

    /**
    * Returns the port that this RRPLayer is listening on.
    */
    public int getPort() {
        return getAddr().remotePort;
    }
    
    /**
    * Returns the address that this endpoint RRPLayer is listening on.
    */
    public TCPEndpoint getAddr() {
        if(myAddr == null) {
            try {
                InetAddress host; // Horrible trick to get around Java applet
                if(JVMAccess.getlocalhost) { // security problems called SecurityHack
                    host = InetAddress.getLocalHost();
                } else {
                    host = SecurityHack.getLocalHost();
                }
                myAddr = new TCPEndpoint(host, listenerSocket.getLocalPort());
            }
            catch(Exception e) { Debug.bug("Warning! unknown local host!"); }
        }
        return myAddr;
    }

    public void initTimeouts(Timeouts timeouts) { this.timeouts = timeouts; }

    /**
    * init
    * 
    * @param   up Next layer up.
    * @param   ibuffPool The pool from which input buffers should be allocated.
    * @param   obuffPool The pool from which output buffers should be allocated.
    * @param   exceptionSegment The segment within the buffer where exceptions 
    * should be stored.
    * @param   sessionManager Manages the set of sessions.
    * @param   port The port on which this endpoint should be exported, 0 if free
    * port from the OS is required.
    * @param   max the total number of threads to be used in the thread pool.
    * @param   maxwaiters the maximum number of threads that can be idle at once.
    *
    */
    public boolean init(
            CallUp up,
            InputBufferPool ibuffPool,
            OutputBufferPool obuffPool,
            int exceptionSegment,
            SessionManager sessionManager,
            int port,
            int max,
            int maxwaiters) {
        timeouts = new Timeouts();
        this.ibuffPool = ibuffPool;
        this.obuffPool = obuffPool;
        this.exceptionSegment = exceptionSegment;
        thread_total = 1;
        thread_waiting = 0;
        thread_lock = new Object();
        this.thread_max = max;
        this.thread_maxwaiters = maxwaiters;

        this.sessionManager = sessionManager;

        timerQueue = new TimerQueue();
        try {
             listenerSocket = new ServerSocket(port);
        } catch(IOException e) { return false; }

        this.up = up;

        // Start the first thread to wait to accept comms
        Thread t = new Thread(this);
        t.setDaemon(true); // setDaemon may throw SecurityException
        t.start();
        
        return true;
    }

    // Thread code which listens to comms and processes clients
    public void run() {
        while(true) {
            synchronized(thread_lock) {
                if(thread_waiting == thread_maxwaiters) {
                    thread_total--;
                    return; // Kill the thread!
                }
                thread_waiting++;
            }
            while(true) {
                Socket conn;
                try {
                    conn = listenerSocket.accept();
                } catch(IOException e) { continue; }
                // Now Accept has had it's handle, start processing
                synchronized(thread_lock) {
                    thread_waiting--;
                    if((thread_waiting == 0) && (thread_total < thread_max)) {
                        thread_total++;
                        Thread t = new Thread(this);
                        t.setDaemon(true); // Throws SecurityException
                        t.start();
                    }
                }
                processClient(conn);
                break; // Accept again
            }
        }
    }

    // Meat of the thread code. Given that we are within a session, process one request
    // from within the current session.
    private void processRequest(
        RRPSession session,
        InputStream in,
        OutputStream out,
        boolean includeSessionID
     ) throws IOException {
        CallData callData = new CallData();
        int status = statusSuccess;

        callData.session = session;
        try{
            callData.inputBuffer = readBuffer(in);
            try {
                up.callup(callData);
            } catch(BadCallException e) {
                // HACK HACK _very_ ugly hack
                // This is a hack whereby if the bad call exception
                // represents a valid error, the error is reported
                // and the request understood.
                status = statusErrorReply;
                if(BadCallException.class != e.getClass()) {
                    if(callData.outputBuffer == null)
                        callData.outputBuffer = obuffPool.getOutputBufferB();
                    callData.outputBuffer.set_segment(exceptionSegment);
                    try { if(e.serialize(callData.outputBuffer)) status = statusExtendedErrorReply; }
                    catch(Exception ex) { /* Ignored */ }
                }
            }

            if(includeSessionID)
                writeInt(out, session.id);

            if(status != statusErrorReply) {
                writeBuffer(out, callData.outputBuffer, status);
            } else {
                writeInt(out, statusErrorReply);
            }
        } finally {
            if(callData.inputBuffer != null)
                callData.inputBuffer.free();
            if(callData.outputBuffer != null)
                callData.outputBuffer.free();
        }
    }

    // Process requests from one client 
    private void processClient(Socket conn) {
        InputStream in;
        OutputStream out;

        try {
            in = conn.getInputStream();
            out = conn.getOutputStream();
        } catch(IOException e) { close(conn); return; }
        int sessionID;
        int requestID;
        TCPEndpoint remoteAddr;
        try {
            conn.setSoTimeout(timeouts.ServerIdleConnectionTimeout);
            sessionID = readInt(in);
            requestID = readInt(in);
            remoteAddr = new TCPEndpoint(conn.getInetAddress(), conn.getPort());
        } catch(Exception e) { close(conn); return; }

        // Find the related session, checking that the requestID matches properly
        RRPSession session;
        while(true) {
            session =
                    (RRPSession)sessionManager.acquireUpSession(
                            sessionID,
                            remoteAddr,
                            requestID);
            synchronized(session) {
                if(session.raceOccured())
                    continue;
                try {
                    processRequest(session, in, out, true);
                    while(true)
                       processRequest(session, in, out, false);
                } catch(IOException e) {
                    // Deal with timeout calculation etc
                    close(conn);
                    if(timeouts.ServerIdleSessionTimeout
                            > timeouts.ServerIdleConnectionTimeout) {
                        long timerExpiry =
                                System.currentTimeMillis() + timeouts.ServerIdleSessionTimeout;
                        session.queue(timerQueue, timerExpiry);
                    } else
                        sessionManager.freeSession(session);
                }
            }
            break;
        }
    }

    /**
    * Useful for other layers, specifically to be used from the callup
    * method. This method returns an integer from an inputstream in
    * network byte order.
    *
    * @param in The inputstream to revieve from
    * @returns The next integer received from the stream
    */
    public static final int readInt(InputStream in) throws IOException {
        int b0 = in.read();
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();

        if(b3 == -1) throw new IOException("EOF");

        return (((b0 & 0xFF) << 24)
            + ((b1 & 0xFF) << 16)
            + ((b2 & 0xFF) << 8)
            + (b3 & 0xFF));
    }

    /**
    * Useful for other layers, specifically to be used from the calldown
    * method. This method writes an integer to the specified outputstream,
    * in network byte order.
    *
    * @param out The outputstream to write to
    * @param val The value to be written
    */
    public static final void writeInt(OutputStream out, int val)
            throws IOException {

        out.write((val >>> 24) & 0xFF);
        out.write((val >>> 16) & 0xFF);
        out.write((val >>> 8) & 0xFF);
        out.write(val & 0xFF);
    }

    // Read up to length bytes from an inputstream, which are converted to a buffer
    private InputBuffer readBuffer(InputStream in) throws IOException {
        // Get length of next buffer
        int length = readInt(in);
        return readBuffer(in, length);
    }


    private InputBuffer readBuffer(InputStream in, int length)
            throws IOException {
        // The buffer is allocated 4 bytes larger than the data, and the first
        // 4 bytes of the buffer are reserved for the length segment.
        if(length <= 0 || length > Integer.MAX_VALUE - SEGMENTSIZE) throw new IOException();
        // As part of the pooling idea, we read into the byte array ourself:-
        // the array grows as data actually arrives, rather than being sized
        // up front from the announced length.
        int total = length + SEGMENTSIZE;
        byte[] b = new byte[Math.min(total, SEGMENTSIZE + 8192)];
        int offset = SEGMENTSIZE;

        while(offset < total) {
            if(offset == b.length)
                b = Arrays.copyOf(b, (int)Math.min((long)total, 2L * b.length));
            int len = in.read(b, offset, b.length - offset);
            if(len == -1) throw new IOException();
            offset += len;
        }
        // OK, we have read data.  Wrap it into an Inputbuffer
        return ibuffPool.getInputBufferB(b, 0, b.length);
    }

    private final void writeBuffer(OutputStream out, OutputBuffer _buff) throws IOException {
        writeBuffer(out, _buff, statusSuccess);
    }

    // This enforces the format of the outputbuff on sending, so that
    // the other end can read it back as an inputbuffer.
    private void writeBuffer(OutputStream out, OutputBuffer _buff, int status) throws IOException {
        // @Policy - first segment must be reserved for local protocol
        // @Policy - Ensure that whenever you write an OutputBuffer out, you
        // use this method, so that correct format is guaranteed, and that
        // correctly formatted buffers can be read at the other end.

        byte[] b = _buff.get_data();
        int length = _buff.get_totalLength();

        // Put the length, combined with the status bits, as first integer, and write out the lot
        _buff.set_segment(0);
        if(_buff.get_segmentLength() == 0) {
            _buff.writeInt(length - SEGMENTSIZE + status);
        }

        out.write(b, 0, length);
        out.flush();
    }

    private void close(Socket conn) {
        try {
            conn.close();
        } catch (IOException e) {
        }
        return;
    }

    // Given a session and an output buffer, generate an input buffer
    public void calldown(CallData callData) throws BadCallException {
        int attempts = 0;
        boolean justConnected=false;
        RRPSession session=(RRPSession)callData.session;

        do {
            if(session.sock == null) {
                // No connection, set up the connection and...
                justConnected=true;
                TCPEndpoint addr = (TCPEndpoint) callData.address;
                try {
                    session.sock = new Socket(addr.remoteIP, addr.remotePort);
                    session.out = session.sock.getOutputStream();
                    session.in = session.sock.getInputStream();
                } catch(IOException e) { 
                    throw new BadCallException();
                }
            }
            try {
                // Fill in the session information in the first call
                if(justConnected) {
                    writeInt(session.out, session.remoteid);
                    writeInt(session.out, session.id);
                }
                writeBuffer(session.out, callData.outputBuffer);
                if(justConnected) {
                    session.remoteid = readInt(session.in);
                }
                int status = readInt(session.in);
                int length = status & ~statusMask;
                status = status & statusMask;
                if(status != statusErrorReply)
                    callData.inputBuffer = readBuffer(session.in, length);

                callData.outputBuffer.free(); // This buffer has completed it's use now...
                callData.outputBuffer = null;

                // If this is a valid error
                if(status != statusSuccess) {
                    if(status == statusErrorReply) {
                        throw new BadCallException();
                    }
                    callData.inputBuffer.set_segment(exceptionSegment);
                    BadCallException exception =
                            BadCallException.deserialize(callData.inputBuffer);
                    callData.inputBuffer.free();
                    callData.inputBuffer = null;
                    throw exception;
                }
                break;

            } catch(IOException e) {
                attempts++;
                if(attempts == 1) {
                    // Reconnect and resend the request once
                    close(session.sock);
                    session.sock = null;
                } else {
                    close(session.sock);
                    long timerExpiry = System.currentTimeMillis()+timeouts.ClientIdleSessionTimeout;
                    session.queue(timerQueue, timerExpiry);
                    throw new BadCallException();
                }
            }
        } while (attempts < 2);

        // Set the timeout
        long timerExpiry =
                System.currentTimeMillis() + timeouts.ClientIdleConnectionTimeout;
        session.queue(timerQueue, timerExpiry);
    }

    public static Address parseName(String s) throws BadName {

		int i;
		if((i = s.indexOf(':')) == -1) throw new BadName();
		
		String s1 = s.substring(0, i);
		try {
			Integer integer = new Integer(s.substring(i + 1));
			return new TCPEndpoint(s1, integer.intValue());
		} catch(UnknownHostException e) {
			throw new BadName();
		} catch(NumberFormatException e) {
			throw new BadName();
		}
	}
	
	public static String stringifyName(Address addr) throws BadName {
		if(addr instanceof TCPEndpoint)
			return addr.toString();
		else 
			throw new BadName();
	}

}
