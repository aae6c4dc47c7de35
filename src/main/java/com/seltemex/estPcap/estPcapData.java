package com.seltemex.estPcap;

import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.PcapNetworkInterface;

/**
 * One capture device: its names, interface, open handle, handler and capture thread.
 */
public class estPcapData<T>
{
	public String dev;
	public String readable_name;
	public boolean enabled;
	public PcapNetworkInterface pcapif;
	public PcapHandle pcap;
	public T data;
	public estPcapHandler<T> handler;
	public Thread task;
	public final Object lock = new Object();
}
