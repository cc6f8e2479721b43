package us.ixtaro.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.Enumeration;

/**
 * Networking utilities.
 */
public class Utils {

	/**
	 * @return true if any of the three checks thinks there is some kind of
	 * connection. The connection could still be good or not.
	 */
	public static boolean isNetwork() {
		// The checks short-circuit, so check2 and check3 run only when the earlier checks return
		// false.
		if (check1() || check2() || check3())
			return true;
		return false;
	}

	/**
	 * @return true if the local host address is not "127.0.0.1", false if
	 * it is or an exception is thrown.
	 */
	private static boolean check1() {
		try {
			return !"127.0.0.1".equals(InetAddress.getLocalHost().getHostAddress());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * starts a non-blocking connect to a well known host and reports whether
	 * the channel is connected right away.
	 * @return most likely false, since the connect is non-blocking
	 */
	private static boolean check2() {
		String host = "www.google.com";

		// The InetSocketAddress constructor resolves the host name right away, before any connect.
		InetSocketAddress socketAddress = new InetSocketAddress(host, 80);
		try (SocketChannel channel = SocketChannel.open()) {
			channel.configureBlocking(false);
			channel.connect(socketAddress);
			// A non-blocking connect usually returns before the handshake finishes, so this is
			// typically false even with a working network.
			return channel.isConnected(); 
		} catch (IOException | UnresolvedAddressException ioex) {
			ioex.printStackTrace();
			return false;
		}
	}

	/**
	 * loop through the interfaces and their InetAddress objects. 
	 * @return true if a NetworkInterface has an InetAddress that is not a
	 * wildcard, loopback or site local address and whose host name resolves
	 */
	private static boolean check3() {
		Enumeration<NetworkInterface> eni = null;
		try {
			eni = NetworkInterface.getNetworkInterfaces();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		while (eni.hasMoreElements()) {
			NetworkInterface ni = eni.nextElement();
			Enumeration<InetAddress> eia = ni.getInetAddresses();
			while (eia.hasMoreElements()) {
				InetAddress ia = eia.nextElement();
				if (!ia.isAnyLocalAddress() && !ia.isLoopbackAddress()
						&& !ia.isSiteLocalAddress() && !ia.getHostName().equals(ia.getHostAddress())) {
					return true;
				}
			}
		}
		return false;
	}
}
