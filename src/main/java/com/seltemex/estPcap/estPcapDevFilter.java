package com.seltemex.estPcap;

import org.pcap4j.core.PcapNetworkInterface;

/**
 * Chooses the devices to capture on.
 */
public interface estPcapDevFilter
{
	boolean validate(PcapNetworkInterface device);
}
