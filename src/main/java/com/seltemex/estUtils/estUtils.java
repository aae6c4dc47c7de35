package com.seltemex.estUtils;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Address, MAC and buffer helpers shared by the suite. IPv4 addresses travel as 4 bytes in
 * network order (first octet first) or as a long with the first octet in the high byte.
 */
public class estUtils
{
	public static boolean isWindows()
	{
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	/** "a.b.c.d" to 4 bytes, first octet first; null when the text is not a dotted quad. */
	public static byte[] atoip(String ip)
	{
		long l = atoip(ip, true);
		if (l < 0) { return null; }
		return new byte[] { (byte) (l >> 24), (byte) (l >> 16), (byte) (l >> 8), (byte) l };
	}

	/**
	 * "a.b.c.d" to a 32-bit value with the first octet in the high byte; -1 when the text is not
	 * a dotted quad, or is 0.0.0.0 and allow_zero is false.
	 */
	public static long atoip(String ip, boolean allow_zero)
	{
		if (ip == null) { return -1; }
		String[] s = ip.trim().split("\\.", -1);
		if (s.length != 4) { return -1; }
		long ret = 0;
		for (String o : s)
		{
			int v;
			try { v = Integer.parseInt(o); } catch (NumberFormatException e) { return -1; }
			if (o.isEmpty() || o.startsWith("+") || v < 0 || v > 255) { return -1; }
			ret = (ret << 8) | v;
		}
		if (ret == 0 && !allow_zero) { return -1; }
		return ret;
	}

	/** 4 bytes, first octet first, to "a.b.c.d"; null for null. */
	public static String iptoa(byte[] ip)
	{
		if (ip == null) { return null; }
		return String.format("%d.%d.%d.%d", ip[0] & 0xFF, ip[1] & 0xFF, ip[2] & 0xFF, ip[3] & 0xFF);
	}

	/** Swaps the byte order of a 32-bit value. */
	public static long htonl(long v)
	{
		return ((v & 0xFF) << 24) | ((v & 0xFF00) << 8) | ((v >> 8) & 0xFF00) | ((v >> 24) & 0xFF);
	}

	/** 6 bytes to "XX:XX:XX:XX:XX:XX". */
	public static String mac2string(byte[] mac)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) { sb.append(String.format(i == 0 ? "%02X" : ":%02X", mac[i] & 0xFF)); }
		return sb.toString();
	}

	/** "XX:XX:XX:XX:XX:XX" (':' or '-' between octets) to 6 bytes; null when it is no MAC. */
	public static byte[] string2bmac(String mac)
	{
		if (mac == null) { return null; }
		String[] s = mac.trim().split("[:-]", -1);
		if (s.length != 6) { return null; }
		byte[] ret = new byte[6];
		for (int i = 0; i < 6; i++)
		{
			if (s[i].length() < 1 || s[i].length() > 2) { return null; }
			try { ret[i] = (byte) Integer.parseInt(s[i], 16); } catch (NumberFormatException e) { return null; }
		}
		return ret;
	}

	/** Position of the first pat in buf at or after start, or -1. */
	public static int binfind(byte[] buf, int start, byte[] pat)
	{
		for (int i = start; i <= buf.length - pat.length; i++)
		{
			int j = 0;
			while (j < pat.length && buf[i + j] == pat[j]) { j++; }
			if (j == pat.length) { return i; }
		}
		return -1;
	}

	/** Overwrites buf from pos with rep, as far as buf reaches. */
	public static void binreplace(byte[] buf, int pos, byte[] rep)
	{
		System.arraycopy(rep, 0, buf, pos, Math.min(rep.length, buf.length - pos));
	}

	/** Writes data to the file at path, replacing it; a failure is printed. */
	public static void writeFile(String path, byte[] data)
	{
		try (FileOutputStream fos = new FileOutputStream(path))
		{
			fos.write(data);
		}
		catch (IOException e) { System.err.println("writeFile: " + e.getMessage()); }
	}

	/** Moves w onto the screen that holds the mouse pointer, centred there when center is set. */
	public static void showOnScreenOfMouse(Window w, boolean center)
	{
		PointerInfo pi = MouseInfo.getPointerInfo();
		if (pi == null) { return; }
		GraphicsDevice gd = pi.getDevice();
		Rectangle r = gd.getDefaultConfiguration().getBounds();
		if (center) { w.setLocation(r.x + (r.width - w.getWidth()) / 2, r.y + (r.height - w.getHeight()) / 2); }
		else { w.setLocation(r.x, r.y); }
	}
}
