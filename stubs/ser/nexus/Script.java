/*
 * Stand-in for ser.nexus.Script, which cannot be had. It is not the real product: what the
 * stand-in XSLInterpreter asks of a script language.
 */
package ser.nexus;

import textuality.lark.Element;

public interface Script {
    public void init();

    /** Where the script's own files are looked for. */
    public void setSourcePath(String sourcePath);

    /** Evaluates expression against the current source element; null when it gives none. */
    public String evaluate(String expression, Element current);
}
