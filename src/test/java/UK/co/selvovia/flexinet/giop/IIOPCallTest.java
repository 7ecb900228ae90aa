package UK.co.selvovia.flexinet.giop;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.giop.binders.giop.GIOPname;
import UK.co.selvovia.flexinet.giop.binders.iiop.IIOPonlyTest;
import UK.co.selvovia.flexinet.test.RemoteCallTest;
import java.io.*;
import java.util.concurrent.TimeUnit;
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
}
