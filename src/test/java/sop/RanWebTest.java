package sop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.Assume;
import org.junit.Test;

/**
 * Runs "sop.ran direct" in a child JVM against the RanPages stand-in on loopback, then
 * "sop.ran localdisk" on the pages it saved, with the stand-in closed.
 */
public class RanWebTest {

  @Test
  public void directSavesMatchdaysAndLocaldiskReadsThemAgain() throws Exception {
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    File dir = Files.createTempDirectory("ranweb").toFile();
    new File(dir, "daten").mkdir();
    new File(dir, "Daten").mkdir();
    RanPages web = new RanPages(0);
    new Thread(web).start();
    String direct = RanLocalTest.child(dir, "direct", "-Dran.BaseURL=127.0.0.1",
        "-Dran.BasePort=" + web.server.getLocalPort());
    web.server.close(); // from here on only the saved pages are there to read
    String alles = new String(Files.readAllBytes(new File(dir, "daten/alles").toPath()), "UTF-8");
    // Alpha first: 2:1 at home, 3:0 away, Elber's goals in minutes 10, 80, 5, 90. Beta second:
    // 1:0 at home, 1:2 away, Preetz's goals in minutes 85 and 7.
    String a = "4 Alpha 1 2 1 1 1 0 0 3 0 1 1 0 0 2 Elber 4 10 80 5 90 ";
    String b = " Beta 2 1 0 1 1 0 0 1 2 1 0 0 1 1 Preetz 2 85 7 ";
    assertTrue(alles, alles.startsWith(a.replace(' ', '\n')));
    assertTrue(alles, alles.contains(b.replace(' ', '\n')));
    List<String> alle = Files.readAllLines(new File(dir, "Daten/alle").toPath());
    assertEquals(68, alle.size());
    assertEquals("" + new GregorianCalendar(1999, 2, 14, 17, 25).getTimeInMillis(), alle.get(67));
    assertTrue(direct, direct.contains("ran: 1., Alpha, 2, 6, 5, :1, 2, 0, 0, 1, 3, 2, :1"));
    String localdisk = RanLocalTest.child(dir, "localdisk");
    assertTrue(localdisk, localdisk.contains(direct.substring(direct.indexOf("ran: "))));
    assertEquals(alles,
        new String(Files.readAllBytes(new File(dir, "daten/alles").toPath()), "UTF-8"));
  }
}
