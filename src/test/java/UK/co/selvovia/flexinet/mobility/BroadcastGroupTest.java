/*
 * Adds three Runnables to a BroadcastGroup and invokes Runnable.run on the group. The
 * ErrorListener's invokeComplete queues the call id, which is matched against the id invoke
 * returned. Members are compared as sets, so order is not assumed. After removeMember(b), a second
 * invoke must reach only a and c.
 */
package UK.co.selvovia.flexinet.mobility;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.core.naming.Tagged;
import UK.co.selvovia.flexinet.mobility.events.BroadcastGroup;
import UK.co.selvovia.flexinet.mobility.events.ErrorListener;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;

/** A call broadcast to the members of a group. */
public class BroadcastGroupTest
{
    @Test
    public void callReachesEveryMemberAndNotARemovedOne() throws Exception
    {
        // Members may add from threads other than the test's, so the list is synchronized.
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        BlockingQueue<Integer> done = new LinkedBlockingQueue<>();
        BroadcastGroup group = new BroadcastGroup(new ErrorListener() {
            public void invokeFailed(int id, Tagged dest) { got.add("failed " + dest); }
            public void invokeComplete(int id) { done.add(id); }
        });
        Runnable a = () -> got.add("a"), b = () -> got.add("b"), c = () -> got.add("c");
        group.addMember(a);
        group.addMember(b);
        group.addMember(c);
        Method run = Runnable.class.getMethod("run");

        // poll waits up to 10 seconds; if nothing arrives, the null fails the int cast with a
        // NullPointerException.
        assertEquals(group.invoke(run, new Object[0]), (int) done.poll(10, TimeUnit.SECONDS));
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), new HashSet<>(got));

        got.clear();
        group.removeMember(b);
        assertEquals(group.invoke(run, new Object[0]), (int) done.poll(10, TimeUnit.SECONDS));
        assertEquals(new HashSet<>(Arrays.asList("a", "c")), new HashSet<>(got));
    }
}
