package com.seltemex.estDiscovery;

import com.seltemex.estPcap.estPcapData;
import com.seltemex.estUtils.estUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.pcap4j.packet.EthernetPacket;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.Packet;

/**
 * One radio as its discovery reply describes it: the named details it sent, its MAC and the IP it
 * answered from, and the capture device and reply they came with. The key is "MAC,IP", where IP
 * is 0.0.0.0 for a radio that answered in a raw Ethernet frame.
 */
public class eRadioDetails implements Comparable<eRadioDetails>
{
	private final Map<String, String> details = new LinkedHashMap<String, String>();
	private Packet packet;
	private estPcapData pd;
	private byte[] mac;
	private byte[] ip;
	private int ascend = 1;
	private String compare_with = null;

	public eRadioDetails(Packet reply, estPcapData pd)
	{
		this.packet = reply;
		this.pd = pd;
		mac = reply.get(EthernetPacket.class).getHeader().getSrcAddr().getAddress();
		IpV4Packet ipv4 = reply.get(IpV4Packet.class);
		ip = (ipv4 != null) ? ipv4.getHeader().getSrcAddr().getAddress() : new byte[4];
		details.put("mac", estUtils.mac2string(mac));
	}

	public eRadioDetails(eRadioDetails o)
	{
		detail_update_all(o);
	}

	public static String static_detail_get_key(byte[] mac, byte[] ip)
	{
		return estUtils.mac2string(mac) + "," + estUtils.iptoa(ip == null ? new byte[4] : ip);
	}

	public String detail_get_key()
	{
		return static_detail_get_key(mac, ip);
	}

	/** The named detail, "" when the radio did not send it. */
	public String detail_get_string(String name)
	{
		String v = details.get(name);
		if (v == null)
		{
			if (name.equals("model_display")) { return detail_get_string("model").toUpperCase(); }
			if (name.equals("model_raw")) { return detail_get_string("model"); }
			return "";
		}
		return v;
	}

	public void detail_set(String name, String value)
	{
		details.put(name, value);
	}

	public void detail_update_all(eRadioDetails o)
	{
		details.clear();
		details.putAll(o.details);
		packet = o.packet;
		pd = o.pd;
		mac = o.mac;
		ip = o.ip;
	}

	/** The model without a variant suffix: "216a" for "216a-ap". */
	public String detail_base_model()
	{
		return detail_get_string("model").toLowerCase().split("[-_ ]")[0];
	}

	/** The model in the lower case the menus test. */
	public String detail_compatible_model()
	{
		return detail_get_string("model").toLowerCase();
	}

	public Packet detail_get_pcap_packet() { return packet; }
	public estPcapData detail_get_pcap_device() { return pd; }
	public byte[] detail_get_pcap_mac_bytes() { return mac; }
	public byte[] detail_get_ip_bytes() { return ip; }

	/** 1 sorts ascending, 0 descending. */
	public void Ascend(int a)
	{
		ascend = a;
	}

	/** The detail the radios are sorted by; null sorts by key. */
	public void CompareWith(String name)
	{
		compare_with = name;
	}

	@Override
	public int compareTo(eRadioDetails o)
	{
		int c = (compare_with == null) ? detail_get_key().compareTo(o.detail_get_key())
			: detail_get_string(compare_with).compareTo(o.detail_get_string(compare_with));
		return (ascend == 0) ? -c : c;
	}
}
