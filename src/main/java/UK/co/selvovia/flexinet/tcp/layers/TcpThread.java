/*
 * Runs one handleConnection pass on its layer per runonce call; with a null connection the layer
 * first accepts an incoming socket.
 */
package UK.co.selvovia.flexinet.tcp.layers;

import UK.co.selvovia.flexinet.util.thread.ThreadResource;

/*
 * Thread for TCP messages and connections.
 *
 */
class TcpThread extends ThreadResource
{
    protected TcpConnection connection;	// null for a listener thread
    protected TcpLayer callback;

    public TcpThread(TcpLayer callback, TcpConnection conn)
    {
        init(callback, conn);
    }

    /**
     * Also called by the pool to rebind a recycled thread.
     */
    public void init(TcpLayer callback, TcpConnection conn)
    {
        this.callback = callback;
        this.connection = conn;
    }

    protected void runonce()
    {
        callback.handleConnection(connection);
    }
}
