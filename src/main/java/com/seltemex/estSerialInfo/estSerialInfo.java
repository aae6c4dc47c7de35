package com.seltemex.estSerialInfo;

import com.seltemex.estUtils.estUtils;

/**
 * Serial number <-> interface MACs. Each serial owns four MACs from base_mac on (eth0, eth1,
 * wlan0, wlan1), serial base_serial owning the first four.
 */
public class estSerialInfo
{
	public static final long base_serial = 13424L;
	public static final long base_mac = 0x00043F000000L;
	public static final String INVALID = "invalid";

	public String serial_text = INVALID;
	public String mac_eth0_text = INVALID;
	public String mac_eth1_text = INVALID;
	public String mac_wlan0_text = INVALID;
	public String mac_wlan1_text = INVALID;

	/**
	 * From the serial when it is given, else from the MAC (any of the four). Text that is no
	 * serial or MAC of the range leaves the fields "invalid".
	 */
	public static estSerialInfo get_serial_info(String serial, String mac)
	{
		estSerialInfo esi = new estSerialInfo();
		long s = -1;
		if (serial != null)
		{
			try { s = Long.parseLong(serial.trim()); } catch (NumberFormatException e) { }
		}
		else if (mac != null)
		{
			byte[] b = estUtils.string2bmac(mac);
			long m = 0;
			for (int i = 0; b != null && i < 6; i++) { m = (m << 8) | (b[i] & 0xFF); }
			if (b != null && m >= base_mac) { s = base_serial + (m - base_mac) / 4; }
		}
		if (s < base_serial || base_mac + 4 * (s - base_serial) + 3 > 0xFFFFFFFFFFFFL) { return esi; }

		long eth0 = base_mac + 4 * (s - base_serial);
		esi.serial_text = Long.toString(s);
		esi.mac_eth0_text = long2mac(eth0);
		esi.mac_eth1_text = long2mac(eth0 + 1);
		esi.mac_wlan0_text = long2mac(eth0 + 2);
		esi.mac_wlan1_text = long2mac(eth0 + 3);
		return esi;
	}

	/** The serial of a MAC, as digits. */
	public static String m2s(String mac)
	{
		return get_serial_info(null, mac).serial_text;
	}

	private static String long2mac(long m)
	{
		return String.format("%02X:%02X:%02X:%02X:%02X:%02X", (m >> 40) & 0xFF, (m >> 32) & 0xFF, (m >> 24) & 0xFF,
			(m >> 16) & 0xFF, (m >> 8) & 0xFF, m & 0xFF);
	}
}
