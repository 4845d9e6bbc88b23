/*
 * Supplies network identifiers for this device: persistent UDN strings for a media server and a
 * media renderer, each kept in its own SharedPreferences file and created on first read. It also
 * provides the last two characters of the Wi-Fi MAC address and the IPv4 address. createUDN builds
 * those UDNs from the clock and a random value.
 */
package org.cybergarage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.cybergarage.net.HostInterface;

public class HomeMediaUtils {
	public String readMSUDN(Context context) {
		SharedPreferences preferences = context
				.getSharedPreferences("MediaServer.UDN",
						Context.MODE_PRIVATE);
		// A missing or empty stored value leads to a new UDN, and commit writes it synchronously
		// so later reads return the same string.
		String uuid = preferences.getString("UDN", "");
		if (uuid.length() == 0) {
			uuid = createUDN();
			preferences.edit().putString("UDN", uuid).commit();
		}
		return uuid;
	}

	public String MacAddress(Context context) {
		// get wifi manager
		WifiManager wifiMan = null;
		if (context != null) {
			wifiMan = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			String macAddr = wifiInf.getMacAddress();
			// Keeps only the last two characters, so "aa:bb:cc:dd:ee:ff" gives "ff".
			return macAddr == null ? null : macAddr
					.substring(macAddr.length() - 2);
		} else {
			return null;
		}
	}

	/** This device's IPv4 address on the network (the first interface not loopback), or null. */
	public String wifiAddress() {
		String address = HostInterface.getIPv4Address();
		return address.length() == 0 ? null : address;
	}

	public String readMRUDN(Context context) {
		SharedPreferences preferences = context
				.getSharedPreferences("MediaRender.UDN",
						Context.MODE_PRIVATE);
		String uuid = preferences.getString("UDN", "");
		if (uuid.length() == 0) {
			uuid = createUDN();
			preferences.edit().putString("UDN", uuid).commit();
		}
		return uuid;
	}

	/**
	 * Masks to the low 16 bits and left-pads the hex to four digits, so 0x1a3 gives "01a3".
	 */
	private String toUUID(int value) {
		String temp = Integer.toString(value & 0x0000ffff, 16);
		int len = temp.length();
		String s = "";
		for (int i = 0; i < 4 - len; i++) {
			s += "0";
		}
		s += temp;
		return s;
	}

	public String createUDN() {
		long lTime = System.currentTimeMillis();
		long lRand = (long) (System.currentTimeMillis() * Math.random());
		String s = "uuid:";
		String time0 = toUUID((int) (lTime & 0xFFFF));
		String rand0 = toUUID((int) (lRand & 0xFFFF));
		// OR with 0xa000 sets the group's high bits, so a zero high word still yields "a000".
		String time1 = toUUID((int) ((lTime >> 32) | 0xa000) & 0xFFFF);
		String rand1 = toUUID((int) (lRand & 0xFFFF));
		String rand2 = toUUID((int) ((lRand >> 32) | 0xe000) & 0xFFFF);
		String rand3 = toUUID((int) (lRand & 0xFFFF));
		String time2 = toUUID((int) ((lTime >> 32) | 0xa000) & 0xFFFF);
		String time3 = toUUID((int) (((lTime + lRand) >> 32) | 0xa000) & 0xFFFF);
		// Groups come to 8-4-4-4-12 hex digits, the usual UUID text layout.
		s += time0 + rand0 + "-" + time1 + "-" + rand1 + "-" + rand2 + "-"
				+ time2 + rand3 + time3;
		return s;
	}

}
