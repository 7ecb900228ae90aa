/*
 * Checks GlobalID's text form. main must print three lines whose values after '=' on the second
 * and third lines are equal. An id built from -2 and Long.MIN_VALUE must print as two 16-digit
 * unsigned hex words joined by ':' and parse back to an equal id.
 */
package UK.co.selvovia.flexinet.basecomms.layers.gname;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class GlobalIDTest
{
    @Test
    public void mainReparsesTheSecondId() throws Exception
    {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            GlobalID.main(new String[0]);
        }
        finally
        {
            System.setOut(old);
        }
        String[] lines = buf.toString().split("\n");
        assertEquals(3, lines.length);
        assertEquals(lines[1].substring(lines[1].indexOf('=') + 1).trim(),
                     lines[2].substring(lines[2].indexOf('=') + 1).trim());
    }

    @Test
    public void negativeHalvesPrintAndParseBack()
    {
        GlobalID g = new GlobalID(-2L, Long.MIN_VALUE);
        assertEquals("fffffffffffffffe:8000000000000000", g.toString());
        assertEquals(g, GlobalID.parse(g.toString()));
    }
}
