package DE.zenlara.followme.useraccess.device.maildevice;

import DE.zenlara.followme.useraccess.Connection;
import DE.zenlara.followme.useraccess.ConnectivityDescription;
import DE.zenlara.followme.useraccess.DeviceGateway;
import DE.zenlara.followme.useraccess.XMLXSLconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MailGateway implements DeviceGateway{

    /**
     * Holds only the most recently opened connection; each open replaces it.
     */
    MailConnection mc;
    /**
     * Reference kept from init and handed to every new connection; init must run before open; null
     * means no parameters.
     */
    String[] MailParameter;
    
    public MailGateway()
    {
        
    }

    /**
     * Opens a connectionto the device.
     */
    public Connection open(ConnectivityDescription cd)
    {
        System.out.println(cd.toString());
        mc=new MailConnection();      
        // The description's number is used as the mail receiver.
        mc.init(cd.getNumber(),MailParameter);
        return mc;
    }
    
    /**
     * The second gateway is ignored.
     */
    public Connection open(ConnectivityDescription cd, DeviceGateway dev)
    {
        return open(cd);
    }
    
    /**
     * Transforms an input stream "in" with an stylesheet  "cs" over
     * an output stream "out" to the device.
     */
    public void process(InputStream in, InputStream cs,
                        OutputStream out) 
    {
        XMLXSLconverter conv = new XMLXSLconverter();
        conv.process(in, cs, out, "DE.zenlara.followme.useraccess.util.FollowMeASCII", null);
    }
    
    public String getType()
    {
        return "Mail-Gateway";
    }
    
    /**
     * s holds name/value pairs, so it needs an even length when not null. The array is stored as
     * given, not copied.
     */
    public DeviceGateway init(String[] s) throws IOException
    {
        // init Mail-Gateway with an array of name-value pairs
        // in the String[] s
        if (s!=null)
            for(int i=0;i<s.length;i=i+2)
                System.out.println("Name:"+s[i]+"="+s[i+1]);
        //...and return a DeviceGateway
        MailParameter=s;
        return this;
    }
    
    public void AddConnection()
    {
        
    }
    
    public void RemoveConnection()
    {
        
    }
    
    public void destroy()
    {
        
    }
    
}
