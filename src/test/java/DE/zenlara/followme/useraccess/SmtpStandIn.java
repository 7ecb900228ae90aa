package DE.zenlara.followme.useraccess;

import java.io.*;
import java.net.*;
import java.util.*;

/**
 * A small SMTP server for tests on 127.0.0.1:25, the mail device's fixed port (so it needs root).
 * It takes bare LF line ends, as the device's SMTP sends them, and keeps what each DATA held.
 */
public class SmtpStandIn extends Thread
{
    final ServerSocket server;
    public final List<String> mails = Collections.synchronizedList(new ArrayList<String>());

    public SmtpStandIn() throws IOException
    {
        server = new ServerSocket(25, 5, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
        start();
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
                        data.append(l).append('\n');
                    else if (data != null)
                    {
                        mails.add(data.toString());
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
