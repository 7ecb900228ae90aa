/*
 * Stand-in for ser.nexus.ConformityException, which cannot be had. It is not the real product:
 * thrown when a style sheet is not of the rule dialect the stand-in XSLInterpreter reads.
 */
package ser.nexus;

public class ConformityException extends Exception {
    public ConformityException(String message) {
	super(message);
    }
}
