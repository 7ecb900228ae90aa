/*
 * Request asking the SecurityHack worker thread to send packet on socket.
 */
package UK.co.selvovia.flexinet.util.applet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

final class SendRequest extends Request
{
	DatagramSocket socket;
	DatagramPacket packet;
}
