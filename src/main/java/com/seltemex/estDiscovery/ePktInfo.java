package com.seltemex.estDiscovery;

import com.seltemex.estPcap.estPcapData;

import org.pcap4j.packet.EthernetPacket;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.Packet;
import org.pcap4j.packet.UdpPacket;

/**
 * Addressing of one exchange with a radio.
 * <p>
 * Built from a radio's captured reply (Packet, pd), it keeps that reply's view: mac() and
 * ip_src() are the radio's, ip_dst() the address the radio answered to, and ip() the local
 * address to send from (callers set it to ip_dst()). Frames built from it go back to mac(),
 * ip_src() and the reply's source port.
 * <p>
 * Built as (dest MAC, local IP, pd), it describes an outgoing frame: mac() is the destination
 * MAC, ip_src()/ip_dst() and the ports are set by the caller.
 */
public class ePktInfo
{
	private final boolean from_reply;
	private byte[] mac;
	private byte[] ip;
	private byte[] ip_src = new byte[4];
	private byte[] ip_dst = new byte[4];
	private int port_src = 0;
	private int port_dst = 0;
	private boolean udp = false;
	private final estPcapData pd;

	public ePktInfo(byte[] dest_mac, byte[] local_ip, estPcapData pd)
	{
		this.from_reply = false;
		this.mac = dest_mac;
		this.ip = local_ip;
		this.pd = pd;
	}

	public ePktInfo(Packet reply, estPcapData pd)
	{
		this.from_reply = true;
		this.pd = pd;
		EthernetPacket eth = reply.get(EthernetPacket.class);
		mac = eth.getHeader().getSrcAddr().getAddress();
		IpV4Packet ipv4 = reply.get(IpV4Packet.class);
		UdpPacket u = reply.get(UdpPacket.class);
		if (ipv4 != null && u != null)
		{
			udp = true;
			ip_src = ipv4.getHeader().getSrcAddr().getAddress();
			ip_dst = ipv4.getHeader().getDstAddr().getAddress();
			port_src = u.getHeader().getSrcPort().valueAsInt();
			port_dst = u.getHeader().getDstPort().valueAsInt();
		}
		ip = ip_dst;
	}

	public byte[] mac() { return mac; }
	public estPcapData pd() { return pd; }
	public boolean isUDP() { return udp; }
	public void isUDP(boolean b) { udp = b; }
	public byte[] ip() { return ip; }
	public void ip(byte[] b) { ip = b; }
	public byte[] ip_src() { return ip_src; }
	public void ip_src(byte[] b) { ip_src = b; }
	public byte[] ip_dst() { return ip_dst; }
	public void ip_dst(byte[] b) { ip_dst = b; }
	public int port_src() { return port_src; }
	public void port_src(int p) { port_src = p; }
	public int port_dst() { return port_dst; }
	public void port_dst(int p) { port_dst = p; }

	/** The IP a frame built from this info goes to. */
	byte[] remote_ip() { return from_reply ? ip_src : ip_dst; }
	/** The IP a frame built from this info comes from. */
	byte[] local_ip() { return from_reply ? ip : ip_src; }
	int remote_port() { return from_reply ? port_src : port_dst; }
	int local_port() { return from_reply ? port_dst : port_src; }
}
