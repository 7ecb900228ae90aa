/*
 * Runs one SQL statement against a line-based query server over a socket and returns the result as
 * a table mapping each column name to a Vector of that column's values in row order. Host and port
 * come from the jdbc.host and jdbc.port system properties, with fixed defaults.
 */
package DE.zenlara.followme.pilotapplication.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class FMjdbc {
public FMjdbc() {
}

public Hashtable query(String sql) {
        Socket s = null;
        String result = "";
        Vector[] col = null;
        int columns;
        Vector anames = new Vector();
        Hashtable did = new Hashtable();
        int dsets = 0;
        Hashtable p = System.getProperties();
        String host = (String) p.get("jdbc.host");
        if (host==null) host = "203.0.113.67";
        int port;
        if (p.get("jdbc.port")==null) port = 7777;
        else port = new Integer((String) p.get("jdbc.port")).intValue();
        try {
            s = new Socket(host, port);
            String buf = "";
            PrintWriter o_stream = new PrintWriter(s.getOutputStream(), true);
            BufferedReader i_stream = new BufferedReader(new InputStreamReader(s.getInputStream()));
            o_stream.println(sql);
            o_stream.flush();
            buf = i_stream.readLine();
            // CLOSE alone answers SQL that failed or is no select: no columns
            if (buf.startsWith("CLOSE")) {
                s.close();
                return did;
            }
            columns = new Integer(buf.trim()).intValue();
            System.out.println(""+columns+" Columns");
            col = new Vector[columns];
            // The line after the column count is read and not used; the column names follow it.
            buf = i_stream.readLine();
            for (int i=0; i<columns; i++) {
                System.out.println("Field number "+i);
                col[i] = new Vector();
                anames.addElement(i_stream.readLine());
            }
            // Each row starts with one line, printed as the dataset number, followed by one line
            // per column, until a line reading CLOSE.
            while(!(buf = i_stream.readLine()).equals("CLOSE")) {
                System.out.println("Dataset number "+buf);
                for (int i=0; i<columns; i++) {
                    col[i].addElement(i_stream.readLine());
                }
            }
            s.close();
        } catch (IOException ioe) {System.out.println("Exception:"+ioe);}
        finally {
            if (s != null) try { s.close(); } catch (IOException e) {}
        }

        for (int i=0; i<anames.size(); i++) {
            System.out.println("Writing Column "+i);
            System.out.println("field:"+(String) anames.elementAt(i));
            System.out.println("result:"+col[i]);
            // Duplicate column names keep only the last column's values.
            did.put((String) anames.elementAt(i), col[i]);
            System.out.println("Column "+i+" written");
        }
        // After an I/O error, which is only printed, the table still holds every column whose name
        // was read before the failure.
        return did;
    }
}
