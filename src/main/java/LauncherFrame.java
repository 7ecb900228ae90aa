import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;

/**
 * The host's part for the Launcher applet, in place of an applet viewer: a Frame holding it, and
 * a stub that answers getParameter from the command line, given as name=value pairs, e.g.
 * <code>java LauncherFrame script=go.pnuts label=Go</code>.
 */
public class LauncherFrame extends Frame implements AppletStub{
  Hashtable params = new Hashtable();
  Launcher applet = new Launcher();

  public LauncherFrame(String[] args){
    super("Launcher");
    for(int i=0; i<args.length; i++){
      int eq = args[i].indexOf('=');
      if(eq < 0) continue;
      params.put(args[i].substring(0, eq), args[i].substring(eq+1));
    }
    addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        System.exit(0);
      }
    });
    applet.setStub(this);
    add(applet);
    applet.init();
    setSize(200, 100);
    setVisible(true);
    applet.start();
  }

  public static void main(String[] args){
    new LauncherFrame(args);
  }

  public String getParameter(String name){
    return (String)params.get(name);
  }

  public boolean isActive(){
    return true;
  }

  /** There is no page here. */
  public URL getDocumentBase(){
    return null;
  }

  public URL getCodeBase(){
    return null;
  }

  public AppletContext getAppletContext(){
    return null;
  }

  public void appletResize(int width, int height){
  }
}
