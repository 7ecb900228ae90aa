/*
 * Stand-in for the script interpreter sunj.peanut.Pnuts, which cannot be had. It is not the real
 * product: it hands the script files to the Rhino engine (org.mozilla:rhino), so the scripts are
 * JavaScript. All files share one global scope, in which "applet" is Pnuts.applet.
 */
package sunj.peanut;

import java.applet.Applet;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Pnuts {
    public static Applet applet;
    static Scriptable scope;

    /** Runs the script in file. */
    public static void load(String file) throws FileNotFoundException {
	Reader in = new FileReader(file);
	Context cx = Context.enter();
	try {
	    if (scope == null)
		scope = cx.initStandardObjects();
	    ScriptableObject.putProperty(scope, "applet", Context.javaToJS(applet, scope));
	    cx.evaluateReader(scope, in, file, 1, null);
	    in.close();
	}
	catch (IOException e) {
	    throw new RuntimeException(e.toString());
	}
	finally {
	    Context.exit();
	}
    }
}
