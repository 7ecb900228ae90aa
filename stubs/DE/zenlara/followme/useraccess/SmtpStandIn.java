/*
 * Stand-in for the mail host that the mail device sends to (mail.mailhost, port 25), which cannot
 * be had here.
 */
package DE.zenlara.followme.useraccess;

import java.io.*;
import java.net.*;
import java.util.*;

/**
 * A small SMTP server on 127.0.0.1, by default on 25, the mail device's fixed port (so it needs
 * root). It takes bare LF line ends, as the device's SMTP sends them, and keeps what each DATA
 * held. Run: java DE.zenlara.followme.useraccess.SmtpStandIn [port] (prints each mail it takes).
 */
public class SmtpStandIn extends Thread
{
    final ServerSocket server;
    public final List<String> mails = Collections.synchronizedList(new ArrayList<String>());
    /** where each mail taken is printed, or null */
    final PrintStream echo;

    public SmtpStandIn() throws IOException
    {
        this(25, null);
    }

    public SmtpStandIn(int port, PrintStream echo) throws IOException
    {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        this.echo = echo;
        setDaemon(true);
        start();
    }

    public static void main(String[] a) throws Exception
    {
        new SmtpStandIn(a.length > 0 ? Integer.parseInt(a[0]) : 25, System.out).join();
    }

    public void run()
    {
        while (!server.isClosed())
            try (Socket s = server.accept())
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
                out.write("220 stand-in\r\n");
                out.flush();
                StringBuilder data = null;
                for (String l; (l = in.readLine()) != null; out.flush())
                    if (data != null && !l.equals("."))
                        data.append(l.startsWith(".") ? l.substring(1) : l).append('\n');
                    else if (data != null)
                    {
                        mails.add(data.toString());
                        if (echo != null)
                            echo.print("Mail " + mails.size() + ":\n" + data);
                        data = null;
                        out.write("250 ok\r\n");
                    }
                    else if (l.startsWith("DATA"))
                    {
                        data = new StringBuilder();
                        out.write("354 go on\r\n");
                    }
                    else if (l.startsWith("QUIT"))
                    {
                        out.write("221 bye\r\n");
                        out.flush();
                        break;
                    }
                    else if (l.length() > 0)
                        out.write("250 ok\r\n");
            }
            catch (IOException e)
            {
                // this mail only, or closed
            }
    }

    public void close() throws IOException
    {
        server.close();
    }
}
