package UK.co.selvovia.flexinet.ssl;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.test.RemoteCallTest;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Remote calls across two JVMs over the Rose binder, with SSL off and on
 * (the children of RemoteCallTest, started with RoseTest as binder).
 */
public class RoseCallTest
{
    static final String ROSE = "UK.co.selvovia.flexinet.ssl.rex.binders.rose.RoseTest";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void callsOverRose() throws Exception
    {
        RemoteCallTest.check(RemoteCallTest.callsOver(ROSE));
    }

    @Test
    public void callsOverRoseWithSsl() throws Exception
    {
        // one self-signed key pair, used as key store and trust store on both sides
        String ks = new File(dir.getRoot(), "rose.p12").getPath();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "rose", "-keyalg", "RSA", "-dname", "CN=rose", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", ks, "-storepass", "changeit").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        String[] ssl = { "-Dflexinet.ssl=on", "-Djavax.net.ssl.keyStore=" + ks, "-Djavax.net.ssl.keyStorePassword=changeit",
            "-Djavax.net.ssl.trustStore=" + ks, "-Djavax.net.ssl.trustStorePassword=changeit" };

        RemoteCallTest.check(RemoteCallTest.callsOver(ROSE, ssl));

        // What a client sends is TLS: a handshake record (0x16 0x03 ...), not the plain frame header.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            s.setSoTimeout(30000);
            Process client = RemoteCallTest.java(ROSE, ssl, "client", "(127.0.0.1:" + s.getLocalPort() + ")(0)");
            try (Socket c = s.accept())
            {
                assertArrayEquals(new byte[] { 0x16, 0x03 }, c.getInputStream().readNBytes(2));
            }
            finally
            {
                client.destroy();
            }
        }
    }
}
