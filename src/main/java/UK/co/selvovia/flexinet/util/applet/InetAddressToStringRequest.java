/*
 * Request asking the SecurityHack worker to render ip as text into string.
 */
package UK.co.selvovia.flexinet.util.applet;

import java.net.InetAddress;

final class InetAddressToStringRequest extends Request
{
	InetAddress ip;
	String string;
}
