/*
 * Starts a trader child JVM through AgentTest.java, then builds places in this JVM against it. It
 * checks each place's name and AWT properties, whether a frame titled with the place name shows,
 * the trader in MOW.trader, and that parsing the place's interface name reaches the place again.
 */
package UK.co.selvovia.flexinet.mobility;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.mobility.place.PlaceImp;
import UK.co.selvovia.flexinet.trivtrader.FNetTrader;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import org.junit.Test;

/** A place started with a trader running, in this JVM. */
public class PlaceTest
{
    /**
     * Gives the showing Frame with that exact title, or null.
     */
    static Frame frame(String title)
    {
        for (Frame f : Frame.getFrames())
            if (f.getTitle().equals(title) && f.isShowing()) return f;
        return null;
    }

    @Test
    public void placeAnswersItsPropertiesAndShowsItsWindow() throws Exception
    {
        boolean headless = GraphicsEnvironment.isHeadless();
        String trader = AgentTest.await(AgentTest.java("UK.co.selvovia.flexinet.trivtrader.service.TrivTrader"), "flexinet.trader=");
        try
        {
            // When headless, AWT is switched off; otherwise the property stays unset and the place
            // is expected to report AWT enabled and show a frame.
            if (headless) System.setProperty("MOW.AWTenabled", "false");
            PlaceImp p = new PlaceImp("alpha", trader);
            assertEquals("alpha", p.getProperty("Place.name"));
            assertEquals(!headless, p.getProperty("MOW.AWTenabled"));
            assertEquals(!headless, frame("alpha") != null);

            FNetTrader t = (FNetTrader) p.getProperty("MOW.trader");
            t.put("alpha", "the place", String.class);
            assertEquals("the place", t.get("alpha"));
            // the place's own text name, parsed back, reaches it through the network
            assertEquals("alpha", PlaceImp.parseIfaceName(p.getIfaceName()).getProperty("Place.name"));

            // Set before beta is built, so beta must show no frame; alpha's frame is disposed so
            // it does not outlive the test.
            System.setProperty("MOW.AWTenabled", "false");
            new PlaceImp("beta", trader);
            assertNull(frame("beta"));
            if (!headless) frame("alpha").dispose();
        }
        finally
        {
            // Clears the property and stops the trader child started above.
            System.clearProperty("MOW.AWTenabled");
            for (Process p : AgentTest.started) p.destroy();
            AgentTest.started.clear();
        }
    }
}
