/*
 * Checked exception that carries only a message string.
 */
package UK.co.selvovia.flexinet.stub.bytecode;

public class CodeException extends Exception
{
  public CodeException(String message) { super(message); }
}
