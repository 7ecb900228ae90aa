/*
 * Makes stubs for test interfaces with Stub.stub and StubWriter, and routes their calls into Body,
 * a CallDown that records each CallData and computes the result. Tests cover argument boxing,
 * method signatures, declared and undeclared exceptions, concurrent generation, and a stub class
 * file written to disk and loaded by its own class loader. The last test uses ClassData and
 * ClassDataLoader to read, define and check a class whose constant pool holds a long and a double.
 */
package UK.co.selvovia.flexinet.stub;

import static org.junit.Assert.*;

import UK.co.selvovia.flexinet.core.FlexiException;
import UK.co.selvovia.flexinet.core.call.CallData;
import UK.co.selvovia.flexinet.core.call.CallDown;
import UK.co.selvovia.flexinet.core.naming.Name;
import UK.co.selvovia.flexinet.stub.bytecode.ClassData;
import UK.co.selvovia.flexinet.stub.bytecode.ClassDataLoader;
import UK.co.selvovia.flexinet.stub.generator.StubWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Generated stubs (v45.3 class files made by FlexiInterface) called through a fake CallDown. */
public class StubTest {

  /**
   * Covers primitive, array, Object and void results and a declared checked exception.
   */
  public interface Calc {
    int add(int a, int b);
    String[] split(String s, long limit);
    Object echo(Object o);
    void ping() throws IOException;
  }

  /** Answers as the target would; ping throws {@code thrown}. */
  static class Body implements CallDown {
    CallData seen;
    Throwable thrown;

    /**
     * Dispatches on method name with boxed arguments; split("a,b,c", 2L) unboxes Long 2 to an int
     * limit and gives ["a", "b,c"]. Any other method sets result to thrown and flags an exception
     * only when thrown is not null.
     */
    public void calldown(CallData d) {
      seen = d;
      String m = d.method.getName();
      if (m.equals("add")) d.result = (Integer) d.arg[0] + (Integer) d.arg[1];
      else if (m.equals("split")) d.result = ((String) d.arg[0]).split(",", (int) (long) (Long) d.arg[1]);
      else if (m.equals("echo")) d.result = d.arg[0];
      else { d.result = thrown; d.exceptionResult = thrown != null; }
    }
  }

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  Body body = new Body();
  /**
   * An empty anonymous Name, so only its identity is checked.
   */
  Name name = new Name() {};

  @Test
  public void generatedStubPassesCallsAndResults() throws Exception {
    Calc c = (Calc) Stub.stub(Calc.class, body, name);
    assertSame(name, ((FlexiStub) c).getName());
    assertEquals(5, c.add(2, 3));
    assertSame(name, body.seen.address);
    // "(II)I" is the JVM descriptor of add(int, int) returning int.
    assertEquals("(II)I", body.seen.method.getSig());
    assertArrayEquals(new String[] {"a", "b,c"}, c.split("a,b,c", 2L));
    assertEquals(Long.valueOf(2), body.seen.arg[1]);
    Object o = new Object();
    assertSame(o, c.echo(o));
    c.ping();
    assertEquals("ping", body.seen.method.getName());
  }

  @Test
  public void targetExceptionsComeBack() throws Exception {
    Calc c = (Calc) Stub.stub(Calc.class, body, name);
    assertArrayEquals(new Class[] {IOException.class}, c.getClass().getMethod("ping").getExceptionTypes());
    body.thrown = new IOException("declared");
    // A declared IOException reaches the caller as the same object; an undeclared one arrives as
    // the cause of a FlexiException.
    try { c.ping(); fail(); } catch (IOException e) { assertSame(body.thrown, e); }
    body.thrown = new IllegalStateException("undeclared");
    try { c.ping(); fail(); } catch (FlexiException e) { assertSame(body.thrown, e.getCause()); }
    // A stub with no body still fails with a FlexiException rather than returning.
    Calc unbound = (Calc) Stub.stub(Calc.class, null, null);
    try { unbound.add(1, 2); fail(); } catch (FlexiException e) { }
  }

  public interface Twice { int twice(int a); }

  @Test
  public void stubsMadeInManyThreadsAtOnce() throws Exception {
    ExecutorService ex = Executors.newFixedThreadPool(8);
    CyclicBarrier start = new CyclicBarrier(8);
    List<Future<Object>> stubs = new ArrayList<>();
    // The barrier releases all eight tasks together, so they ask for the same stub class at once;
    // each must give a Twice.
    for (int i = 0; i < 8; i++) stubs.add(ex.submit(() -> { start.await(); return Stub.stub(Twice.class, body, name); }));
    for (Future<Object> s : stubs) assertTrue(s.get() instanceof Twice);
    ex.shutdown();
  }

  @Test
  public void stubWriterWritesALoadableClassFile() throws Exception {
    File dir = new File(tmp.getRoot(), "stubs.v1");
    String stubName = Stub.stubname(Calc.class.getName());
    StubWriter.main(new String[] {"-dir", dir.getPath(), Calc.class.getName()});
    // The class file's path comes from the stub's name with dots turned into directories under
    // dir.
    File f = new File(dir, stubName.replace('.', '/') + ".class");
    assertTrue(f.exists());
    // read back (the reader checks every attribute length); the same size comes out again
    assertEquals(f.length(), new ClassData(f).toByteArray().length);
    try (URLClassLoader l = new URLClassLoader(new URL[] {dir.toURI().toURL()}, getClass().getClassLoader())) {
      FlexiStub s = (FlexiStub) l.loadClass(stubName).getDeclaredConstructor().newInstance();
      // The class must come from the written file through l, not from the parent loader.
      assertSame(l, s.getClass().getClassLoader());
      s.setBody(body);
      assertEquals(7, ((Calc) s).add(3, 4));
    }
  }

  /** A class file whose pool holds a long and a double is read, written back and loads. */
  @Test
  public void classWithLongConstantsReadsAndLoads() throws Exception {
    // Reads the compiled WideConstants from the test class path; in a class file each long and
    // double constant takes two pool slots, so WORD's entry follows them.
    ClassData cd = new ClassData(new File(WideConstants.class.getResource("WideConstants.class").toURI()));
    assertEquals(WideConstants.class.getName(), cd.className(true));
    assertEquals("java.lang.Object", cd.superClassName(true));
    Class<?> k = new ClassDataLoader().classFor(cd, true);
    // classFor defines a new class, so its static fields show what survived the read and write.
    assertNotSame(WideConstants.class, k);
    Field big = k.getDeclaredField("BIG"), half = k.getDeclaredField("HALF"), word = k.getDeclaredField("WORD");
    big.setAccessible(true);
    half.setAccessible(true);
    word.setAccessible(true);
    assertEquals(1234567890123L, big.getLong(null));
    assertEquals(0.5, half.getDouble(null), 0.0);
    assertEquals("after", word.get(null));
  }
}

/** A class whose constant pool holds a long and a double ahead of later entries. */
class WideConstants {
  /**
   * Package-private top-level class, so its class file sits beside StubTest's.
   */
  static final long BIG = 1234567890123L;
  static final double HALF = 0.5;
  static final String WORD = "after";
}
