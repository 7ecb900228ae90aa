/*
 * Writes a one-matchday league file for four clubs into a temporary folder and runs main in a
 * child JVM. The child starts ran in the given mode, clicks the first menu item and the matchday 1
 * button, then prints the text lines of each shown frame. The test searches that output for table,
 * club and matchday entries. child sends output to a log file, so what was printed survives even
 * if the child has to be killed.
 */
package sop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Assume;
import org.junit.Test;

/**
 * Runs "sop.ran local" in a child JVM whose working directory holds a hand-made daten/alles, so
 * that System.exit in the program cannot end the test runner. RanWebTest shares child().
 */
public class RanLocalTest {

  static final String[] N = {"Alpha", "Beta", "Gamma", "Delta"};
  // Platz, home and away totals after matchday 1: Alpha 2:1 Beta, Gamma 0:0 Delta.
  static final int[][] T = {{1, 2,1,1,1,0,0, 0,0,0,0,0,0}, {4, 0,0,0,0,0,0, 1,2,1,0,0,1},
                            {2, 0,0,1,0,1,0, 0,0,0,0,0,0}, {2, 0,0,0,0,0,0, 0,0,1,0,1,0}};
  /**
   * Goals on matchday 1, by club index; c ^ 1 pairs club 0 with 1 and club 2 with 3, so Alpha 2:1
   * Beta and Gamma 0:0 Delta.
   */
  static final int[] G = {2, 1, 0, 0};

  @Test
  public void localModeShowsTableClubAndMatchday() throws Exception {
    // The child opens AWT frames, so the test is skipped without a display.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    File dir = Files.createTempDirectory("ran").toFile();
    new File(dir, "daten").mkdir();
    // The file starts with the club count, 4.
    StringBuilder s = new StringBuilder("4\n");
    for (int c = 0; c < 4; c++) {
      s.append(N[c]).append('\n');
      for (int v : T[c]) s.append(v).append('\n');
      // Only Alpha gets a scorer, Elber with 2 goals in minutes 10 and 80, and every club then
      // gets 34 matchdays.
      s.append(c == 0 ? "1\nElber\n2\n10\n80\n" : "0\n").append("34\n");
      for (int d = 1; d <= 34; d++) {
        // Each matchday has its number, the place, the opponent, both scores (-1 when unplayed)
        // and a home flag. The flag makes even clubs home on odd days and odd clubs home on even
        // days, so on day 1 Alpha is home and Beta away.
        s.append(d + "\n" + T[c][0] + "\n" + N[c ^ 1] + "\n" + (d == 1 ? G[c] : -1) + "\n"
            + (d == 1 ? G[c ^ 1] : -1) + "\n" + ((c % 2 == 0) == (d % 2 == 1)) + "\n");
        // The same 12 totals from T are repeated after every matchday.
        for (int i = 1; i < 13; i++) s.append(T[c][i]).append('\n');
      }
    }
    Files.write(new File(dir, "daten/alles").toPath(), s.toString().getBytes("UTF-8"));
    String out = child(dir, "local");
    for (String want : new String[] {"ran: 1., Alpha", "4., Beta", "Alpha: 1., Alpha",
        "Elber, 2", "Alpha Statistik:", "Spieltag 1: Spieltag 1, Alpha - , Beta, 2:1"})
      assertTrue(want + " missing in:\n" + out, out.contains(want));
  }

  @Test
  public void unplayedMatchOfUnknownClubsIsSkipped() {
    Verein v = new Verein();
    // With scores -1 for clubs not yet known, the match is skipped and the count stays 0.
    v.addspt("Alpha", "Beta", -1, -1, true, 1);
    assertEquals(0, v.Anzahl);
  }

  /** Runs main below in a child JVM in dir, with the given settings, and returns its output. */
  static String child(File dir, String mode, String... settings) throws Exception {
    // Class path entries are made absolute because the child runs in dir, where relative entries
    // would resolve elsewhere.
    String cp = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
        .map(e -> new File(e).getAbsolutePath()).collect(Collectors.joining(File.pathSeparator));
    List<String> cmd = new ArrayList<>(
        Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", cp));
    cmd.addAll(Arrays.asList(settings));
    cmd.addAll(Arrays.asList(RanLocalTest.class.getName(), mode));
    File log = new File(dir, mode + ".txt");
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
        .redirectOutput(log).start();
    // The log still holds whatever the child printed before it was killed.
    if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly();
    return new String(Files.readAllBytes(log.toPath()), "UTF-8");
  }

  /** Child JVM: start as "sop.ran <mode>" does, then use the menu and the matchday button. */
  public static void main(String[] a) throws Exception {
    ran.main(a);
    ran r = (ran) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof ran).findFirst().get();
    MenuItem m = r.getMenuBar().getMenu(0).getItem(0);
    // invokeAndWait runs the click on the event thread and waits for it to finish before the
    // search below.
    EventQueue.invokeAndWait(() -> m.dispatchEvent(
        new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand())));
    Button b = null;
    // Every component two levels down must be a Button, or the cast throws.
    for (Component c : r.getComponents())
      for (Component k : ((Container) c).getComponents())
        if ("1".equals(((Button) k).getLabel())) b = (Button) k;
    Button one = b;
    EventQueue.invokeAndWait(() -> one.dispatchEvent(
        new ActionEvent(one, ActionEvent.ACTION_PERFORMED, one.getActionCommand())));
    for (Frame f : Frame.getFrames()) {
      if (!f.isShowing()) continue;
      // Frames of other types print only their title, followed by an empty list.
      MyText t = f instanceof ran ? ((ran) f).Texte : f instanceof VereinFrame
          ? ((VereinFrame) f).Texte : f instanceof SpieltagFrame ? ((SpieltagFrame) f).Texte : null;
      String name = f instanceof ran ? "ran" : f.getTitle();
      // Only the first Anzahl entries of Text are printed.
      System.out.println(name + ": " + (t == null ? "" : String.join(", ", Arrays.copyOf(t.Text, t.Anzahl))));
    }
    System.exit(0);
  }
}
