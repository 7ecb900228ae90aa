package DE.zenlara.followme.useraccess.device.maildevice;

import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.DeviceError;
import DE.zenlara.followme.useraccess.EventHandler;
import DE.zenlara.followme.useraccess.FollowMeOutputStream;
import DE.zenlara.followme.useraccess.FollowMeOutputStreamIface;
import DE.zenlara.followme.useraccess.FollowMeServletRequest;
import DE.zenlara.followme.useraccess.FollowMeServletResponse;
import DE.zenlara.followme.useraccess.QualityOfService;
import DE.zenlara.followme.useraccess.XMLXSLconverter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The MailConnection implements the interface Connection
 */

public class MailConnection implements Connection {

    /**
     * Set from the "mailhost" and "sender" pairs in init; they stay null if no such pair is given.
     */
    private String mailhost;
    private String sender;
    private String receiver;

    public MailConnection() {
    }

    /**
     * Ignored; send builds its own output streams for each call.
     */
    public void setFMOS(FollowMeOutputStreamIface fmos)
    {

    }

    /**
     * Reads parameter as name/value pairs: even index is the name, the next index its value.
     * Unknown names are skipped, and a later duplicate overwrites an earlier one. A null parameter
     * means none.
     */
    public void init(String user, String[] parameter) {

	int i;
        for(i=0;parameter != null && i<parameter.length;i=i+2)
        {
            if(parameter[i].equals("mailhost"))
                mailhost=parameter[i+1];
            if(parameter[i].equals("sender"))
                sender=parameter[i+1];

        }
        // The user string becomes the RCPT TO address, so it must be a mail address.
        receiver=user;
    }

    /**
     * the method handle calls de service-method of the application.
     * this returns an xml-document in an outputstream. the MailConnection transforms
     * this document with his stylesheet to an text document and sended it via smtp
     * to the receiver.
     *
     *@params String          path of the application to run
     *@params EventHandler    HTTP-Event
     *@params QoS             is ignored
     */
    public void send(String a, EventHandler h, QualityOfService q) throws DeviceError {

            // Fresh buffers on every call, so nothing carries over between sends.
            ByteArrayOutputStream byte_toMail = new ByteArrayOutputStream();
            FollowMeOutputStreamIface xml_fmos = new FollowMeOutputStream();
            FollowMeOutputStreamIface xsl_fmos = new FollowMeOutputStream();
            FollowMeServletRequest req = new FollowMeServletRequest();
            FollowMeServletResponse resp = new FollowMeServletResponse();


            // The same request and response objects serve both service calls. Only Name and the
            // output stream change between them.
            try {


                //send path to app, will be returned any xml
                req.setParameter("Name", a);
                // Captures the application's XML; the stylesheet path is parsed from it below, so
                // this call must come first.
                resp.setOutputStream(xml_fmos);
                h.service(req, resp);

                //send path to app, will be returned an xsl
                req.setParameter("Name", getXsl(xml_fmos.toByteArray()));
                // Redirects the second call's output so the stylesheet does not mix with the XML.
                resp.setOutputStream(xsl_fmos);
                h.service(req, resp);

                //now transform xml to text
                InputStream xml_stream = new ByteArrayInputStream(xml_fmos.toByteArray());
                InputStream xsl_stream = new ByteArrayInputStream(xsl_fmos.toByteArray());

                XMLXSLconverter conv = new XMLXSLconverter();
                // Output is ASCII text; this buffer becomes the mail body.
                if (!conv.process(xml_stream, xsl_stream, byte_toMail, "DE.zenlara.followme.useraccess.util.FollowMeASCII", null))
                    throw new DeviceError("Cannot render the mail");

                xml_stream.close();
                xsl_stream.close();
                System.out.println(byte_toMail.toString());
                // Mail goes out only after the transform succeeds. An exception from any step,
                // including SMTP, is reported to the caller as a DeviceError.
                sendmail(byte_toMail);
            }
            catch(Exception e)
            {
                throw new DeviceError("Cannot send the mail: " + e.getMessage());
            }
        }



    /**
     * No quality of service is kept; setQualityOfService stores nothing.
     */
    public QualityOfService getQualityOfService() {
        return null;
    }

    /**
     * scans the xml document <?xml-stylesheet href="..." type="text/xsl"?>
     * for the path to the xsl file.
     * @return String   path to xsl
     */
    private String getXsl(byte[] doc) throws IOException {

        // Decodes the bytes with the platform default charset.
        BufferedReader xml=new BufferedReader(new InputStreamReader(new ByteArrayInputStream(doc)));
        String line="";
        String xsl="";
        // Stops at the first match, or when the buffer has no bytes left; returns "" if no line
        // matches.
        while(xsl.equals("")&&(xml.ready()))
        {
            line=xml.readLine();
            // Prefix check ignores case but needs the tag at column 0, one space, and href first.
            // The prefix is 23 chars, so for <?xml-stylesheet href="style.xsl" type="text/xsl"?>
            // this yields style.xsl. The closing quote must be on the same line.
            if(line.toLowerCase().startsWith("<?xml-stylesheet href=\""))
                xsl=line.substring(23,line.substring(23).indexOf("\"")+23);
        }
        return xsl;
    }

    /**
     * creats the smtp connection and sends the mail
     */
    private void sendmail(ByteArrayOutputStream text) throws Exception{

        // One SMTP session per mail; connect, greet, header and body must run in this order.
        SMTP smtp=new SMTP();
        System.out.println("sendmail to "+mailhost);
        smtp.connect(mailhost);
        smtp.greet();
        smtp.header(sender, receiver);
        smtp.body(text.toString());

    }

    public void setQualityOfService(QualityOfService qos) {
    }

}
