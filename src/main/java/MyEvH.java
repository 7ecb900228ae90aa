/*
 * Event handler that answers each request by its "Name" parameter. "orcl.xml" fetches a quote line
 * through an HTTP proxy and writes it as XML, "orcl.xsl" writes a stylesheet in HTML or plain-text
 * form, and "photo" streams the file photo.jpg. init must run before service, because it sets the
 * format flag that the stylesheet branch reads. A name matching none of these produces no output.
 */
import DE.zenlara.followme.useraccess.EventHandler;
import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;
import DE.zenlara.followme.useraccess.FollowMeServletRequest;
import DE.zenlara.followme.useraccess.FollowMeServletResponse;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;

public class MyEvH implements EventHandler {


public EventHandler MyEvH() {
return this;
}
/**
 * Set by init: false only for the exact type "ASCII", and true for anything else.
 */
private boolean html; //HTML- or ASCII-Format?
public void init(String type) {

if (type.equals("ASCII"))
html=false;
else html=true;


}
public void service(FollowMeServletRequest req, FollowMeServletResponse resp) {

// The quote proxy; the system properties MyEvH.ProxyURL and MyEvH.ProxyPort override these defaults.
String host=System.getProperty("MyEvH.ProxyURL","proxy.company.example");
// Integer.getInteger returns 8080 when the property is absent or not a number.
int port=Integer.getInteger("MyEvH.ProxyPort",8080).intValue();

System.out.println("Start EvH");
FollowMeOutputStreamIface out = resp.getOutputStream();

System.out.println("Request:" + req.getParameter("Name"));

/* fetch the stock quote through the proxy and write it as XML */

if (req.getParameter("Name").equals("orcl.xml")) {
Socket s = null;
try
{
	System.out.println("Open Socket");
        s = new Socket(host,port);
        PrintWriter data=new PrintWriter(s.getOutputStream(), true);
        BufferedReader server = new BufferedReader(new InputStreamReader(s.getInputStream()));

String input;
data.println("GET http://quote.yahoo.com/d/quotes.csv?s=ORCL&f=sl1d1t1c1ohgv&e=.csv");

data.println("GET /d/quotes.csv?s=ORCL&f=sl1d1t1c1ohgv&e=.csv");

input=server.readLine();

// The first reply line is split on commas, and its first two fields become name and value. For a
// line a,b,c that gives a and b. A line with fewer than two fields throws NoSuchElementException,
// which neither catch block handles.
StringTokenizer parse=new StringTokenizer(input);
String stockname=parse.nextToken(",");
String stockvalue=parse.nextToken(",");

out.println("<?xml version = \"1.0\"?>\n");
out.println("<?xml-stylesheet href=\"orcl.xsl\"?>");
out.println("<Oracle>\n");
out.println("<Stock>");
out.println(" <Name> ");
out.println(stockname);
out.println(" </Name>");
out.println(" <Value> ");
out.println(stockvalue);
out.println(" </Value>");
out.println("</Stock>\n");
out.println("</Oracle>");

}

catch(SecurityException e)
        {
        System.out.println("Security Exception:"+e);
        }
catch(IOException e)
        {
        System.out.println("IOException:"+e);
        }
finally
        {
        // The socket is closed here whatever the outcome; s stays null when the constructor
        // failed.
        if (s != null) {
          try { s.close(); } catch (IOException e) { System.out.println("IOException:"+e); }
        }
        }
}



/* write the XSL stylesheet */

if (req.getParameter("Name").equals("orcl.xsl")) {

out.println("<xsl>\n");

out.println("<rule>");
out.println("<root/>");
// In HTML mode the root rule wraps the children in a page with a two-column table; in text mode it
// emits only a header line.
if (html) {
  out.println("\t<HTML><HEAD><TITLE>FollowMe Oracle-Stock</TITLE></HEAD>");
  out.println("\t<BODY background=\"http://www.company.example/FollowMe/grafik/musterL.gif\">");
  out.println("\t<img src=\"http://www.company.example/FollowMe/grafik/followMe_LogoT.gif\"/>");
  out.println("\t<table table-width=\"60 mm\"><TR><TH>Name</TH><TH>Value</TH></TR>");
}
else {
  out.println("\tName Value\n");
}

out.println("\t<children/>");
if (html) {
  out.println("\t</table>");
  out.println("\t</BODY>");
  out.println("\t</HTML>");
}
out.println("\t</rule>\n");

// In HTML mode each Stock element becomes a table row, with Name in an italic cell and Value in a
// bold cell by the rules below.
out.println("<rule>");
out.println("<target-element type=\"Stock\"/>");
if (html) {
  out.println("\t<TR>");
}
out.println("\t<children/>");
if (html) {
  out.println("\t</TR>");
}
out.println("\t</rule>\n");

out.println("<rule>");
out.println("<target-element type=\"Name\"/>");

if (html) {
  out.println("\t<TD>");
  out.println("\t<I><children/></I>");
  out.println("\t</TD>");
}
else {
  out.println("\t<children/>");
}
out.println("\t</rule>\n");

out.println("<rule>");
out.println("<target-element type=\"Value\"/>");

if (html) {
  out.println("\t<TD>");
  out.println("\t<B><children/></B>");
  out.println("\t</TD>");
}
else {
  out.println("\t<children/>");
}
out.println("\t</rule>\n");

out.println("</xsl>");

}


if (req.getParameter("Name").equals("photo")) {

FileInputStream in = null;
try {

// count tallies the blocks read, and c is the byte count of the last read, so a final short block
// writes only c bytes.
int count=0,c;
in = new FileInputStream("photo.jpg");
byte b[]=new byte[256];
while ((c=in.read(b,0,b.length))!=-1) {
 System.out.println("count:"+count+",c:"+c);
 count++;
 out.write(b,0,c);
}
in.close();
}

catch (Exception e) {
System.out.println("Exception "+e);
}
finally {
if (in != null) {
  try { in.close(); } catch (IOException e) { System.out.println("Exception "+e); }
}
}

}


System.out.println("Fertig mit EvH");
}
public void eventReceiver(String event) {}
public void ConnectionClose() {}
public void TransmissionError() {}

}
