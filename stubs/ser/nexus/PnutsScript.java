/*
 * Stand-in for ser.nexus.PnutsScript, which cannot be had. It is not the real product: it hands
 * the expressions to the Rhino engine (org.mozilla:rhino), so they are JavaScript, and defines
 * attributeString(name), the attribute of the current source element (null when it has none).
 */
package ser.nexus;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import textuality.lark.Element;

public class PnutsScript implements Script {
    Scriptable scope;
    String sourcePath;

    /** Ready to use: XMLXSLconverter does not call init on a script named by its PI. */
    public PnutsScript() {
	init();
    }

    /** Starts a fresh global scope. */
    public void init() {
	Context cx = Context.enter();
	try {
	    scope = cx.initStandardObjects();
	    cx.evaluateString(scope,
			      "function attributeString(name) {"
			      + " var a = element.attribute(name);"
			      + " return a == null ? null : String(a.value()); }",
			      "PnutsScript", 1, null);
	}
	finally {
	    Context.exit();
	}
    }

    /** Kept for the scripts' own files; the expressions here load none. */
    public void setSourcePath(String sourcePath) {
	this.sourcePath = sourcePath;
    }

    public String evaluate(String expression, Element current) {
	Context cx = Context.enter();
	try {
	    ScriptableObject.putProperty(scope, "element", Context.javaToJS(current, scope));
	    Object r = cx.evaluateString(scope, expression, "expression", 1, null);
	    if (r == null || r instanceof Undefined)
		return null;
	    return Context.toString(r);
	}
	finally {
	    Context.exit();
	}
    }
}
