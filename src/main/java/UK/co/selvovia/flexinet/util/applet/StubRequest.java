/*
 * Request asking the SecurityHack worker to build the stub class for cls into stub.
 */
package UK.co.selvovia.flexinet.util.applet;

final class StubRequest extends Request
{
	Class cls;		// skeleton klass
	Class stub;
}
