package UK.co.selvovia.flexinet.giop;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.basecomms.buffer.BasicInputBufferPool;
import UK.co.selvovia.flexinet.basecomms.buffer.BasicOutputBufferPool;
import UK.co.selvovia.flexinet.core.buffer.InputBuffer;
import UK.co.selvovia.flexinet.core.call.ConnectionId;
import UK.co.selvovia.flexinet.core.call.ConnectionUp;
import UK.co.selvovia.flexinet.giop.binders.giop.GIOPname;
import UK.co.selvovia.flexinet.giop.binders.iiop.IIOPonlyTest;
import UK.co.selvovia.flexinet.giop.buffer.CDRInputBuffer;
import UK.co.selvovia.flexinet.giop.buffer.CDROutputBuffer;
import UK.co.selvovia.flexinet.giop.serialize.CDRDeSerializer;
import UK.co.selvovia.flexinet.giop.serialize.CDRSerializer;
import UK.co.selvovia.flexinet.giop.serialize.IDLmapperBasic;
import UK.co.selvovia.flexinet.tcp.layers.TCPEndpoint;
import UK.co.selvovia.flexinet.tcp.layers.TcpLayer;
import UK.co.selvovia.flexinet.test.RemoteCallTest;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.omg.CORBA.TCKind;
import org.junit.Test;

/**
 * Remote calls over IIOP across two JVMs, through RemoteCallTest's server and
 * client and the binder factories of giop.binders.iiop.
 */
public class IIOPCallTest
{
    static final String IIOP = "UK.co.selvovia.flexinet.giop.binders.iiop.";

    /** Serves a Calc with one binder, calls it from a client (<i>mode</i> client or many) with another; gives the name and what the client printed. */
    static String across(String serverBinder, String clientBinder, String mode) throws Exception
    {
        Process server = RemoteCallTest.java(IIOP + serverBinder, new String[0], "server");
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String name = null;
            for (String l; name == null && (l = in.readLine()) != null; )
                if (l.startsWith("name=")) name = l.substring(5);
            assertNotNull(name);
            Process client = RemoteCallTest.java(IIOP + clientBinder, new String[0], mode, name);
            assertTrue(client.waitFor(60, TimeUnit.SECONDS));
            return "name=" + name + "\n" + new String(client.getInputStream().readAllBytes());
        }
        finally
        {
            server.destroy();
        }
    }

    @Test
    public void callsOverIIOP() throws Exception
    {
        String out = across("IIOPonlyTest", "IIOPonlyTest", "client");
        assertTrue(out, out.startsWith("name=IOR:"));
        assertTrue(out, out.contains("add=5\nsplit=[a, b, c]\nhalf=10.5\n"));
        assertTrue(out, out.contains("void returned\nrefused=UK.co.selvovia.flexinet.test.Refused\n"));
        assertTrue(out, out.contains("crash=UK.co.selvovia.flexinet.core.FlexiException: org.omg.CORBA.UNKNOWN"));
    }

    @Test
    public void moreCallsThanTheReplyBufferPoolHolds() throws Exception
    {
        String out = across("IIOPonlyTest", "IIOPonlyTest", "many");
        assertTrue(out, out.contains("sum=20\n"));
    }

    @Test
    public void objectArgumentTravelsByValue() throws Exception
    {
        String out = across("IIOPobjByValueTest", "IIOPobjByValueTest", "client");
        assertTrue(out, out.contains("echo=3 p q null\n"));
    }

    @Test
    public void greenNameCallsThroughIIOPandGreen() throws Exception
    {
        String out = across("GreenAndIIOPTest", "IIOPandGreenTest", "client");
        assertTrue(out, out.startsWith("name=(green)"));
        assertTrue(out, out.contains("add=5\n"));
    }

    @Test
    public void iiopNameCallsThroughGreenAndIIOP() throws Exception
    {
        String out = across("IIOPandGreenTest", "GreenAndIIOPTest", "client");
        assertTrue(out, out.startsWith("name=(iiop)(IOR:"));
        assertTrue(out, out.contains("add=5\n"));
    }

    @Test
    public void parsesALittleEndianIOR() throws Exception
    {
        // flag 1 (little endian), type_id "IDL:x:1.0", no profiles
        String ior = "IOR:01000000" + "0a000000" + "49444c3a783a312e3000" + "0000" + "00000000";
        assertEquals("IDL:x:1.0", ((GIOPname) IIOPonlyTest.init().parseName(ior)).getIOR().type_id);
    }

    /** Serializable with no public fields, so its CDR value carries Java-serialized bytes. */
    public static class Stamp implements Serializable
    {
        private final long at;
        public Stamp() { this(0); }
        Stamp(long at) { this.at = at; }
    }

    /** Sent as a Stamp, but serializes itself as a Date. */
    public static class Impostor extends Stamp
    {
        Object writeReplace() { return new Date(7); }
    }

    /** Writes value as cls with a CDRSerializer; gives a CDRDeSerializer over what was written. */
    static CDRDeSerializer written(Object value, Class cls) throws Exception
    {
        CDROutputBuffer out = new CDROutputBuffer(new int[] { 2048 });
        new CDRSerializer(out, null).writeObject(value, cls);
        return new CDRDeSerializer((CDRInputBuffer) out.getInputBuffer(false), null);
    }

    /** A Stamp comes back; Java-serialized bytes of another class under a Stamp's id are refused. */
    @Test
    public void javaSerializedValueMustBeOfTheExpectedClass() throws Exception
    {
        assertEquals(42L, ((Stamp) written(new Stamp(42), Stamp.class).readObject(Stamp.class)).at);
        try
        {
            Object back = written(new Impostor(), Stamp.class).readObject(Stamp.class);
            fail("read back " + back);
        }
        catch (IOException e)
        {
            assertTrue(e.toString(), e.toString().contains("REJECTED"));
        }
    }

    /** A struct with Java int, long and short fields, as IDLmapperBasic describes it. */
    public static class Reading { public int count; public long total; public short step; }

    /** The TypeCode written ahead of an any gives Java int, long and short the signed IDL kinds. */
    @Test
    public void anyTypeCodeGivesJavaIntegersSignedKinds() throws Exception
    {
        CDROutputBuffer out = new CDROutputBuffer(new int[] { 2048 });
        CDRSerializer ser = new CDRSerializer(out, null);
        ser.setMapper(IDLmapperBasic.mapper);
        ser.writeObject(new Reading(), org.omg.CORBA.Any.class);
        org.omg.CORBA.TypeCode tc = ((CDRInputBuffer) out.getInputBuffer(false)).read_TypeCode();
        assertEquals(TCKind.tk_long, tc.member_type(0).kind());
        assertEquals(TCKind.tk_longlong, tc.member_type(1).kind());
        assertEquals(TCKind.tk_short, tc.member_type(2).kind());
    }

    /** Sending on a connection of the TCP layer under IIOP after closing it fails with an IOException. */
    @Test
    public void sendOnAClosedTcpConnectionIsAnIOException() throws Exception
    {
        int[] template = { 8 };
        ConnectionUp up = new ConnectionUp()
        {
            public void up(InputBuffer b, ConnectionId c) { }
            public void connectionOpened(ConnectionId c) { }
            public void connectionClosed(ConnectionId c) { }
        };
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            TcpLayer tcp = new TcpLayer();
            assertTrue(tcp.init(up, new BasicInputBufferPool(template), TcpLayer.NO_SERVER_SOCKET));
            ConnectionId c = tcp.establishConnection(new TCPEndpoint(InetAddress.getLoopbackAddress(), peer.getLocalPort()), false);
            tcp.closeConnection(c);
            try { tcp.down(new BasicOutputBufferPool(template).getOutputBufferB(), c); fail(); } catch (IOException e) { }
        }
    }
}
