/*
 * Holds a radio's decoded status reply as fixed values that ePackets.decodeStatusReply reads from
 * the payload in order: two flag bytes, signed signal, BSSID and modem id.
 */
package com.seltemex.estDiscovery;

/**
 * A radio's answer to a status request.
 */
public class eStatusInfo
{
	private final boolean updating;
	private final boolean roam_ack;
	private final int signal;
	/**
	 * Six reply bytes as XX:XX:XX:XX:XX:XX.
	 */
	private final String bssid;
	/**
	 * Text up to a NUL or the message end, so it may be empty.
	 */
	private final String modemid;

	public eStatusInfo(boolean updating, boolean roam_ack, int signal, String bssid, String modemid)
	{
		this.updating = updating;
		this.roam_ack = roam_ack;
		this.signal = signal;
		this.bssid = bssid;
		this.modemid = modemid;
	}

	public boolean updating() { return updating; }
	public boolean roam_ack() { return roam_ack; }
	/** dBm */
	public int signal() { return signal; }
	public String bssid() { return bssid; }
	public String modemid() { return modemid; }
}
