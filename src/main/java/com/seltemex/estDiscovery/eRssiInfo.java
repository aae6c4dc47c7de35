/*
 * Holds a radio's decoded RSSI reply as fixed values, set once by the constructor that
 * ePackets.decodeRssiReply calls.
 */
package com.seltemex.estDiscovery;

/**
 * A radio's answer to an RSSI request.
 */
public class eRssiInfo
{
	/**
	 * Signed 16-bit reply value in dBm; bytes B5 FF decode to -75.
	 */
	private final int signal;
	private final boolean has_lqi;
	/**
	 * 0 to 255, read as an unsigned byte.
	 */
	private final int lqi;
	private final boolean lqi_crc_ok;

	public eRssiInfo(int signal, boolean has_lqi, int lqi, boolean lqi_crc_ok)
	{
		this.signal = signal;
		this.has_lqi = has_lqi;
		this.lqi = lqi;
		this.lqi_crc_ok = lqi_crc_ok;
	}

	/** dBm */
	public int signal() { return signal; }
	public boolean has_lqi() { return has_lqi; }
	public int lqi() { return lqi; }
	public boolean lqi_crc_ok() { return lqi_crc_ok; }
}
