/*
 * Checks that an action event dispatched on a Button reaches a listener added through an
 * AWTEventSource, and records the thread group the listener ran in. It does this first for a
 * mobility Cluster made in a PlaceImp, then for a cluster from ClusterManagerImp.newUnwrapped; it
 * is skipped when headless.
 */
package UK.co.selvovia.flexinet.mobility;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.cluster.manager.ClusterManagerImp;
import UK.co.selvovia.flexinet.mobility.awt.AWTEventSource;
import UK.co.selvovia.flexinet.mobility.place.PlaceImp;
import java.awt.Button;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import org.junit.Assume;
import org.junit.Test;

/** Events of a local AWT component delivered into a cluster, for both cluster kinds. */
public class AwtEventTest
{
    /** Listens to a button given to init, inside its cluster. */
    public static class Listener extends Cluster implements ActionListener, Seen
    {
        public String last;

        /**
         * Registers through an event source bound to this cluster and returns this as Seen, so the
         * test reads last through the cluster's interface.
         */
        public Seen init(Button b) { new AWTEventSource(this).addActionListener(this, b); return this; }
        public void actionPerformed(ActionEvent e) { last = e.getActionCommand() + " in " + Thread.currentThread().getThreadGroup().getName(); }
        public String last() { return last; }
    }

    static void click(Button b, String command)
    {
        // Component.dispatchEvent hands the event to the button directly, not through the AWT
        // event queue.
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, command));
    }

    @Test
    public void listenerAddedThroughTheEventSourceGetsEventsInsideTheCluster() throws Exception
    {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("MOW.AWTenabled", "false");
        try
        {
            Button b = new Button();
            Seen seen = (Seen) new PlaceImp("awt").newCluster(Listener.class, new Object[] { b }).iface;
            click(b, "press");
            // The listener must have run in a thread group named "Cluster " plus digits, not in
            // the caller's group.
            assertTrue(seen.last(), seen.last().matches("press in Cluster \\d+"));
        }
        finally
        {
            System.clearProperty("MOW.AWTenabled");
        }

        Button b = new Button();
        String[] last = new String[1];
        // The cluster package's AWTEventSource with an unwrapped cluster named e6; the lambda must
        // run in a thread group named e6.
        new UK.co.selvovia.flexinet.cluster.awt.AWTEventSource(ClusterManagerImp.newUnwrapped("e6"))
            .addActionListener(e -> last[0] = e.getActionCommand() + " in " + Thread.currentThread().getThreadGroup().getName(), b);
        click(b, "push");
        assertEquals("push in e6", last[0]);
    }
}
