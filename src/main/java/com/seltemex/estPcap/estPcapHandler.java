package com.seltemex.estPcap;

import org.pcap4j.packet.Packet;

/**
 * Called from a device's capture thread for each packet it captures.
 */
public interface estPcapHandler<T>
{
	void handle(estPcapData<T> pd, Packet p, T data);
}
