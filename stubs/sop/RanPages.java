/*
 * Stand-in for the football pages of www.ran.de, and for the proxy in front of it, which sop.ran
 * direct and proxy read and which cannot be had here.
 */
package sop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * An HTTP/0.9 server on loopback that answers "GET /path" or "GET http://host/path" with a page body and closes. It serves 34
 * matchday pages /pub/db/51/spieltage/<d>-main.htm, each linking two match pages
 * /pub/db/51/daten/<d>-<m>.htm; matchdays 1 and 2 are played. Run: java sop.RanPages <port>
 * (prints each request line).
 */
public class RanPages implements Runnable {

  static final String[] N = {"Alpha", "Beta", "Gamma", "Delta"};
  static final int[][][] P = {{{0, 1}, {2, 3}}, {{3, 0}, {1, 2}}, {{0, 2}, {3, 1}}};
  // Score, then the goal runs, of the played matches by matchday and match.
  static final String[][] R = {
      {"2:1|Tor 1:0 von Elber (10.)|Tor 2:0 von Elber (80.)|Tor 2:1 von Preetz (85.)", "0:0"},
      {"0:3|Tor 0:1 von Elber (5.)|Tor 0:2 von Jancker (44.)|Tor 0:3 von Elber (90.)",
       "1:0|Tor 1:0 von Preetz (7.)"}};

  final ServerSocket server;
  static boolean log;

  RanPages(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  public static void main(String[] a) throws IOException {
    log = true;
    new RanPages(Integer.parseInt(a[0])).run();
  }

  public void run() {
    try {
      while (true) {
        try (Socket s = server.accept()) {
          String r = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
          if (log) System.out.println(r);
          s.getOutputStream().write(page(r.substring(4).replaceFirst("^http://[^/]*", "")).getBytes("UTF-8"));
        }
      }
    } catch (IOException e) {
      // closed
    }
  }

  static String page(String path) {
    String f = path.substring(path.lastIndexOf('/') + 1);
    int d = Integer.parseInt(f.substring(0, f.indexOf('-')));
    int[][] p = P[(d - 1) % 3];
    String s = "<HTML><BODY>\n";
    if (f.endsWith("-main.htm")) {
      s += "<H1>" + d + ". Spieltag</H1>\n<P>Aktualisiert 14.03.99, 17:25</P>\n";
      for (int m = 0; m < 2; m++)
        s += "<A HREF=\"/pub/db/51/daten/" + d + "-" + (m + 1) + ".htm\">" + N[p[m][0]] + " - "
            + N[p[m][1]] + "</A><BR>\n";
    } else {
      int m = f.charAt(f.indexOf('-') + 1) - '1';
      s += "<TABLE><TR class=\"vereine\"><TD>" + N[p[m][0]] + "</TD><TD>-</TD><TD>" + N[p[m][1]]
          + "</TD></TR>\n";
      String[] r = (d <= R.length ? R[d - 1][m] : "-:-").split("\\|");
      s += "<TR><TD>" + r[0] + "</TD></TR>\n<TR>";
      for (int i = 1; i < r.length; i++) s += "<TD>" + r[i] + "</TD>";
      s += "</TR></TABLE>\n";
    }
    return s + "</BODY></HTML>\n";
  }
}
