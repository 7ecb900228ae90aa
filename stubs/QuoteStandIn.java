/*
 * Stand-in for the stock quote server (quote.yahoo.com) and the proxy that MyEvH asks it through
 * (MyEvH.ProxyURL, MyEvH.ProxyPort), which cannot be had here.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * An HTTP/0.9 server on loopback that answers "GET http://quote.yahoo.com/d/quotes.csv?s=<symbols>&..."
 * or "GET /d/quotes.csv?s=<symbols>&..." with the CSV line of each symbol asked for ('+' between
 * symbols) and closes. The lines come from a quotes file, a line a symbol, in the form MyEvH reads:
 * "ORCL",27.12,"12/16/1999","4:01PM",+0.56,26.75,27.50,26.50,1234567. A symbol that the file
 * lacks gets no line. Run: java QuoteStandIn <port> <quotes file> (prints each request line).
 */
public class QuoteStandIn implements Runnable {

  final ServerSocket server;
  final List<String> quotes;
  static boolean log;

  QuoteStandIn(int port, String file) throws IOException {
    quotes = Files.readAllLines(Paths.get(file));
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  public static void main(String[] a) throws IOException {
    log = true;
    new QuoteStandIn(Integer.parseInt(a[0]), a[1]).run();
  }

  public void run() {
    try {
      while (true) {
        try (Socket s = server.accept()) {
          String r = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
          if (log) System.out.println(r);
          s.getOutputStream().write(answer(r).getBytes("UTF-8"));
        }
      }
    } catch (IOException e) {
      // closed
    }
  }

  /** The quote lines for request line r; nothing for another path. */
  String answer(String r) throws IOException {
    String path = r == null ? "" : r.replaceFirst("^GET (http://[^/]*)?", "");
    if (!path.startsWith("/d/quotes.csv?")) return "";
    String a = "";
    for (String p : path.substring(path.indexOf('?') + 1).split("&")) {
      if (!p.startsWith("s=")) continue;
      for (String symbol : URLDecoder.decode(p.substring(2), "UTF-8").split("[ ,]+"))
        for (String q : quotes)
          if (q.split(",")[0].replace("\"", "").equalsIgnoreCase(symbol)) a += q + "\r\n";
    }
    return a;
  }
}
