/*
 * Represents a remote UDP peer as an IP address and port. UdpLayer sends to it and creates one for
 * the sender of each received datagram. Equality and hashing use both fields, and toString renders
 * the address without any host-name prefix.
 */
package UK.co.selvovia.flexinet.udp.layers;

import UK.co.selvovia.flexinet.core.naming.Address;
import UK.co.selvovia.flexinet.util.applet.JVMAccess;
import UK.co.selvovia.flexinet.util.applet.SecurityHack;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Holds a (host IP, port) tuple. */
public class UDPEndpoint implements Address
{
    public Object getSessionEndpointIdentifier()
    {
        // Returns the endpoint itself, so its equals and hashCode decide identity.
        return this;
    }

    public InetAddress remoteIP;
    public int remotePort;

    public UDPEndpoint(InetAddress ip, int port)
    {
        remoteIP = ip;
        remotePort = port;
    }

    /** Create from hostname or IP address. */
    public UDPEndpoint(String host, int port) throws UnknownHostException
    {
        remoteIP = InetAddress.getByName(host);
        remotePort = port;
    }

    public UDPEndpoint()
    {
    }

    /** Return "IP-address:portnumber". Strips the leading host name if it exists. */
    public String toString()
    {
        String s;

        if (JVMAccess.iptostring)
        {
            s = remoteIP.toString();
        }
        else
        {
            s = SecurityHack.InetAddress_toString(remoteIP);
        }
        int i = s.indexOf('/');
        s = s.substring(i + 1);
        return s + ":" + remotePort;
    }

    public int hashCode()
    {
        return remoteIP.hashCode() ^ remotePort;
    }

    public boolean equals(Object rhso)
    {
        if (rhso instanceof UDPEndpoint)
        {
            UDPEndpoint rhs = (UDPEndpoint) rhso;
            return remotePort == rhs.remotePort && remoteIP.equals(rhs.remoteIP);
        }
        else
        {
            return false;
        }
    }
}
