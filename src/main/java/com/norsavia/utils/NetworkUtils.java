/*
 * Decides whether an address refers to this machine.
 */
package com.norsavia.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

public class NetworkUtils {

	/**
	 * True when the address is a loopback or wildcard address, or belongs to one of this
	 * machine's network interfaces
	 */
	public static boolean isThisLocalIpAddress(InetAddress addr)
	{
		if (addr.isAnyLocalAddress() || addr.isLoopbackAddress())
			return true;
		try
		{
			// getByInetAddress gives null when no local interface carries the address, and a
			// SocketException during the search counts as not local.
			return NetworkInterface.getByInetAddress(addr) != null;
		}
		catch (SocketException ex)
		{
			return false;
		}
	}
}
