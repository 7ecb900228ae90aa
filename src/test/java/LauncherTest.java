import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.*;
import java.nio.file.Files;
import org.junit.*;

/**
 * LauncherFrame hosts the applet with script= and label=; the button runs
 * .pnuts from the working folder and then the script, under the wait cursor; a missing script
 * prints the FileNotFoundException; the cursor comes back either way.
 */
public class LauncherTest
{
    File init = new File(".pnuts");
    boolean made;

    /** Presses the applet's button as a click does; gives the applet's cursor afterwards. */
    static Cursor click(LauncherFrame f)
    {
        Button b = (Button) f.applet.getComponent(0);
        assertEquals("Go", b.getLabel());
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
        Cursor c = f.applet.getCursor();
        f.dispose();
        return c;
    }

    @Test
    public void buttonRunsPnutsThenTheScript() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Assume.assumeFalse(init.exists()); // not ours: leave it
        File dir = Files.createTempDirectory("launcher").toFile();
        File script = new File(dir, "go.pnuts"), out = new File(dir, "out.txt");
        Files.write(init.toPath(), "function write(name, text) { var w = new java.io.FileWriter(name); w.write(text); w.close(); }\n".getBytes());
        made = true;
        Files.write(script.toPath(), ("write('" + out.getPath().replace("\\", "\\\\") + "', applet.getParameter('label') + ' ' + applet.getCursor().getName());\n").getBytes());

        assertEquals(Cursor.DEFAULT_CURSOR, click(new LauncherFrame(new String[] {"script=" + script, "label=Go"})).getType());
        assertEquals("Go Wait Cursor", new String(Files.readAllBytes(out.toPath())));

        PrintStream err = System.err;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setErr(new PrintStream(b, true));
        try {
            assertEquals(Cursor.DEFAULT_CURSOR, click(new LauncherFrame(new String[] {"script=" + new File(dir, "nosuch.pnuts"), "label=Go"})).getType());
        } finally {
            System.setErr(err);
        }
        assertTrue(b.toString(), b.toString().startsWith("java.io.FileNotFoundException: " + new File(dir, "nosuch.pnuts")));
    }

    @Test
    public void wordWithoutEqualsIsSkipped()
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        LauncherFrame f = new LauncherFrame(new String[] {"go.pnuts", "label=Go"});
        f.dispose();
        assertEquals("Go", f.getParameter("label"));
    }

    @After
    public void removeInit()
    {
        if (made) init.delete();
    }
}
