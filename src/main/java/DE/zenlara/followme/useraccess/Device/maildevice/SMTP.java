package DE.zenlara.followme.useraccess.device.maildevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
  This class is a reduced implementation of the SMTP-Protocol
  using the MAIL-Commands to send messages to other SMTP-Servers.
*/
class SMTP
{
  private Socket socket;
  /**
   * Always connects to port 25; no setter exists.
   */
  private short port = 25;
  private PrintWriter out;
  private BufferedReader in;

  public SMTP(){}

  /**
   * The first reply line must begin with code, else it throws with message and the reply.
   * Continuation lines such as "250-SIZE" are read until a line like "250 OK" ends the reply.
   */
  private void expect(String code, String message) throws Exception
  {
    System.out.println("Expect:"+code+","+message);
    String resp = in.readLine();
    System.out.println(resp);
    if (resp == null || !resp.startsWith(code))
    {
      socket.close();
      throw new Exception(message+":"+resp);
    }
    while(resp.startsWith(code+"-"))
	{
      resp = in.readLine();
      System.out.println(resp);
      if (resp == null)
      {
        socket.close();
        throw new Exception(message+":"+resp);
      }
    }
  }

  public void connect(String smtpserver)throws Exception
  {

    try
	{
      System.out.println("smtp connect("+smtpserver+","+port+")");
      socket = new Socket(smtpserver, port);
      System.out.println("smtp connect("+smtpserver+","+port+")");
   	  //get input and output streams to talk with the server
      out = new PrintWriter(socket.getOutputStream(),true);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }
    catch(SecurityException exc)
	{
      // The original exception is replaced; only host and port are reported.
      throw new Exception("SMTP.connect: security Exception at "+smtpserver+":"+port);
    }
    catch(IOException exc)
    {
      throw new Exception("SMTP.connect: IO Exception at "+smtpserver+":"+port);
    }
  }

  public void greet() throws Exception
  {
  	//get the first line, check for error.
    expect("220", "no greeting");
    String hostname = InetAddress.getLocalHost().toString();
    hostname = hostname.substring(0,hostname.indexOf('/'));
  	//tell them hello
    System.out.println("HELO "+hostname);
    out.println("HELO "+hostname);
    //check for error
    expect("250", "helo");
  }


  /**
   * Call after greet. Once DATA gets 354, every line written is message content, starting with
   * these From and To headers.
   */
  public void header(String from, String to) throws Exception
  {
	//who is sending the message
    System.out.println("MAIL FROM: <"+from+">");
    out.println("MAIL FROM: <"+from+">");
    expect("250","MAIL FROM");

	//who is getting it
    System.out.println("RCPT TO: <"+to+">");
    out.println("RCPT TO: <"+to+">");
    expect("250", "RCPT TO:");

	//send DATA command
    System.out.println("DATA");
    out.println("DATA");
    expect("354", "DATA");

	//send header
    System.out.println("From: "+from);
    out.println("From: "+from);
    System.out.println("To: "+to);
    out.println("To: "+to);
  }

  public void body(String text) throws Exception
  {
  	//send the text
    out.println();
    out.println(text.replaceAll("(?m)^\\.", ".."));
    //send the dot
    out.println(".");
    //check for error
    expect("250","end of data");
    //send quit
    System.out.println("QUIT\r\n");
    // The server must answer 221 or expect throws.
    out.println("QUIT\r\n");
    //check for serviceclosing
    expect("221", "quit");
    socket.close();
  }
}
