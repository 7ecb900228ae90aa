/*
 * Request asking the SecurityHack worker to look up the local host into addr.
 */
package UK.co.selvovia.flexinet.util.applet;

import java.net.InetAddress;

final class GetLocalHostRequest extends Request
{
	InetAddress addr;
}
