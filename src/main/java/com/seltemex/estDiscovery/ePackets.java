package com.seltemex.estDiscovery;

import com.seltemex.estPcap.estPcapData;
import com.seltemex.estUtils.estUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.pcap4j.packet.Packet;

/**
 * The discovery protocol between the suite and the radios.
 * <p>
 * <b>Carriage.</b> A message travels either in a raw Ethernet frame of type 0x3842, or in
 * IPv4/UDP (the suite's UDP port, 14402 unless set otherwise, on both ends). Crash dump frames
 * use Ethernet type 0xDEAD. Every gen* builder returns a whole Ethernet frame whose MACs
 * estPcap.sendPacket overwrites (dest = info.mac() when an info is given), except that
 * payload_only returns the message alone, for a UDP socket.
 * <p>
 * <b>Byte order.</b> Every multi-byte number is little-endian (getShort/getInt/setShort/setInt),
 * except IPv4 addresses, which are 4 bytes, first octet first.
 * <p>
 * <b>Message</b> (at pos = end of the Ethernet, IPv4 and UDP headers):
 * <pre>
 * pos+0  0x38 0x42  magic
 * pos+2  u8   class: 0 discovery, 1 enc
 * pos+3  u8   type (DISCOVER_* or ENC_*)
 * pos+4  u8   flags: bit 0 set in a radio's reply
 * pos+5  u8   version, 0
 * pos+6  u16  length of what follows the 10-byte header
 * pos+8  u16  0
 * pos+10 payload; in every enc reply it starts with a status byte (eDisErr, 0 = ERR_SUCCESS)
 * </pre>
 * <b>Payloads</b> (request / reply; "-" = nothing):
 * <pre>
 * DISCOVER_BROADCAST  - / "name=value" texts, each ended by a NUL: model, model_display, model_raw,
 *                      mode, ip, ip_netmask, ip_gateway, rf_ssid, radio_id, version, serial_prefix
 * DISCOVER_CONFIG, DISCOVER_ETHONLY  ip[4] netmask[4] gateway[4] / -
 * DISCOVER_STATUS      - / u8 updating, u8 roam_ack, s16 signal dBm, bssid[6], modem id text NUL
 * DISCOVER_RSSI        - / s16 signal dBm, u8 has_lqi, u8 lqi, u8 lqi_crc_ok
 * DISCOVER_GETFLT      u8 bank / u8 bank, filters (eIPFilterInfo)
 * DISCOVER_SETFLT      u8 bank, filters / u8 bank
 * DISCOVER_CRASHDUMP   - / Ethernet type 0xDEAD frames (UDP datagrams for a UDP request), each
 *                      in place of the message: u32 frame number, u8 DEAD_CRASHDUMP,
 *                      u8 last (1 in the last frame), u16 data length, data
 * ENC_CFG, ENC_PDATA   - / status, u32 total length, u32 block length
 * ENC_CFG_BURST_SEND, ENC_PDATA_BURST_SEND  - / one reply a block: status, u8 block count,
 *                      u32 block number, u32 block length, data
 * ENC_CFG_BURST_ACK, ENC_PDATA_BURST_ACK  u8 count, count u8 block numbers / status
 * ENC_CFG_PUT_INIT     u32 total length, u16 block length / status
 * ENC_SWUPDATE_INIT    u32 total length, u16 block length, u8 n, model[n] / status
 * ENC_CFG_PUT_BURST_INIT, ENC_SWUPDATE_BURST_INIT  u8 block count / status
 * ENC_CFG_PUT_BURST, ENC_SWUPDATE_BURST  u8 block number, u16 length, data / -
 * ENC_CFG_BURST_DONE, ENC_SWUPDATE_BURST_DONE  - / status, u8 n, n u8 missing block numbers
 * ENC_CFG_PUT_TX_DONE, ENC_SWUPDATE_TX_DONE  MD5 of all data, 32 lower-case hex digits / status
 * ENC_IP_ACCESS_LIST   ip[4] / status
 * </pre>
 * The ENC_* numbers are those of the TCP form of the protocol (edge900_config.tcp_enc).
 */
public class ePackets
{
	public static final int ETHER_TYPE = 0x3842;
	public static final int ETHER_TYPE_DEAD = 0xDEAD;
	public static final int HDR_LEN = 10;
	public static final int CLASS_DISCOVER = 0;
	public static final int CLASS_ENC = 1;
	public static final int FLAG_REPLY = 1;

	public static final int DISCOVER_BROADCAST = 0;
	public static final int DISCOVER_CONFIG = 1;
	public static final int DISCOVER_ETHONLY = 2;
	public static final int DISCOVER_STATUS = 3;
	public static final int DISCOVER_RSSI = 4;
	public static final int DISCOVER_GETFLT = 5;
	public static final int DISCOVER_SETFLT = 6;
	public static final int DISCOVER_CRASHDUMP = 7;

	public static final int ENC_CFG = 1;
	public static final int ENC_CFG_BURST_SEND = 2;
	public static final int ENC_CFG_BURST_ACK = 3;
	public static final int ENC_CFG_PUT_INIT = 4;
	public static final int ENC_CFG_PUT_BURST = 5;
	public static final int ENC_CFG_BURST_DONE = 6;
	public static final int ENC_CFG_PUT_BURST_INIT = 7;
	public static final int ENC_CFG_PUT_TX_DONE = 8;
	public static final int ENC_SWUPDATE_INIT = 9;
	public static final int ENC_SWUPDATE_BURST_INIT = 10;
	public static final int ENC_SWUPDATE_BURST = 11;
	public static final int ENC_SWUPDATE_BURST_DONE = 12;
	public static final int ENC_SWUPDATE_TX_DONE = 13;
	public static final int ENC_PDATA = 14;
	public static final int ENC_PDATA_BURST_SEND = 15;
	public static final int ENC_PDATA_BURST_ACK = 16;
	public static final int ENC_IP_ACCESS_LIST = 17;

	public static final int DEAD_CRASHDUMP = 1;

	// ============================================================================================
	// numbers in buffers

	public static long getInt(byte[] b, int pos)
	{
		return (b[pos] & 0xFFL) | ((b[pos + 1] & 0xFFL) << 8) | ((b[pos + 2] & 0xFFL) << 16) | ((b[pos + 3] & 0xFFL) << 24);
	}

	public static int getShort(byte[] b, int pos)
	{
		return (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8);
	}

	public static int getByte(byte[] b, int pos)
	{
		return b[pos] & 0xFF;
	}

	/** The text from pos up to a NUL or the end of b. */
	public static String getString(byte[] b, int pos)
	{
		int end = pos;
		while (end < b.length && b[end] != 0) { end++; }
		return new String(b, pos, end - pos, StandardCharsets.UTF_8);
	}

	/** @return the bytes written, 4 */
	public static int setInt(byte[] b, int pos, int v)
	{
		b[pos] = (byte) v;
		b[pos + 1] = (byte) (v >> 8);
		b[pos + 2] = (byte) (v >> 16);
		b[pos + 3] = (byte) (v >> 24);
		return 4;
	}

	/** @return the bytes written, 2 */
	public static int setShort(byte[] b, int pos, short v)
	{
		b[pos] = (byte) v;
		b[pos + 1] = (byte) (v >> 8);
		return 2;
	}

	/** @return the bytes written, 1 */
	public static int setByte(byte[] b, int pos, byte v)
	{
		b[pos] = v;
		return 1;
	}

	public static boolean BinCompare(byte[] a, int a_pos, byte[] b, int b_pos, int len)
	{
		if (a == null || b == null || a_pos + len > a.length || b_pos + len > b.length) { return false; }
		for (int i = 0; i < len; i++)
		{
			if (a[a_pos + i] != b[b_pos + i]) { return false; }
		}
		return true;
	}

	/** The 6 bytes at pos as "XX:XX:XX:XX:XX:XX". */
	public static String getMac(byte[] mac, int pos)
	{
		return estUtils.mac2string(Arrays.copyOfRange(mac, pos, pos + 6));
	}

	// ============================================================================================
	// classifiers

	/**
	 * Where the message starts in a frame: after the Ethernet header for type 0x3842 or 0xDEAD,
	 * after the IPv4 and UDP headers for IPv4/UDP; -1 for any other frame.
	 */
	static int msgPos(byte[] raw)
	{
		if (raw.length < 14) { return -1; }
		int type = ((raw[12] & 0xFF) << 8) | (raw[13] & 0xFF);
		if (type == ETHER_TYPE || type == ETHER_TYPE_DEAD) { return 14; }
		if (type != 0x0800 || raw.length < 34) { return -1; }
		int ihl = (raw[14] & 0x0F) * 4;
		if ((raw[14] & 0xF0) != 0x40 || ihl < 20 || raw[23] != 17 || raw.length < 14 + ihl + 8) { return -1; }
		return 14 + ihl + 8;
	}

	private static boolean isEst(Packet p, int cls, int type, int reply)
	{
		if (p == null) { return false; }
		byte[] raw = p.getRawData();
		int pos = msgPos(raw);
		if (pos < 0 || pos == 14 && raw[12] != 0x38 || raw.length < pos + HDR_LEN) { return false; }
		if (raw[pos] != 0x38 || raw[pos + 1] != 0x42 || raw[pos + 2] != cls) { return false; }
		if (type >= 0 && (raw[pos + 3] & 0xFF) != type) { return false; }
		if (reply >= 0 && (raw[pos + 4] & FLAG_REPLY) != reply) { return false; }
		return pos + HDR_LEN + getShort(raw, pos + 6) <= raw.length;
	}

	/** A discovery message of that type; a radio's reply when reply is set, else a request. */
	public static boolean isEstPacket(Packet p, int type, boolean reply)
	{
		return isEst(p, CLASS_DISCOVER, type, reply ? 1 : 0);
	}

	/** Any enc message. */
	public static boolean isEstEncPacket(Packet p)
	{
		return isEst(p, CLASS_ENC, -1, -1);
	}

	public static boolean isEstEncPacket(Packet p, int type)
	{
		return isEst(p, CLASS_ENC, type, -1);
	}

	/**
	 * A crash dump of that type: an Ethernet type 0xDEAD frame, or a UDP datagram from a radio
	 * found over UDP, whose message is the dump frame itself (not the 0x3842 magic).
	 */
	public static boolean isDead(Packet p, int type)
	{
		if (p == null) { return false; }
		byte[] raw = p.getRawData();
		int pos = msgPos(raw);
		if (pos < 0 || raw.length < pos + 8 || (pos == 14 ? (raw[12] & 0xFF) != 0xDE : raw[pos] == 0x38 && raw[pos + 1] == 0x42)) { return false; }
		return (raw[pos + 4] & 0xFF) == type && pos + 8 + getShort(raw, pos + 6) <= raw.length;
	}

	// ============================================================================================
	// decoders

	/** The radio a discovery reply describes; null when the frame is no such reply. */
	public static eRadioDetails decodeBroadcastReply(Packet p, estPcapData pd)
	{
		if (!isEstPacket(p, DISCOVER_BROADCAST, true)) { return null; }
		byte[] raw = p.getRawData();
		int pos = msgPos(raw);
		int end = pos + HDR_LEN + getShort(raw, pos + 6);
		eRadioDetails rd = new eRadioDetails(p, pd);
		int i = pos + HDR_LEN;
		while (i < end)
		{
			int z = i;
			while (z < end && raw[z] != 0) { z++; }
			String s = new String(raw, i, z - i, StandardCharsets.UTF_8);
			int eq = s.indexOf('=');
			if (eq > 0) { rd.detail_set(s.substring(0, eq), s.substring(eq + 1)); }
			i = z + 1;
		}
		if (rd.detail_get_string("model").isEmpty()) { return null; }
		return rd;
	}

	public static eIPFilterInfo decodeGetFltReply(Packet p, estPcapData pd, byte[] mac)
	{
		byte[] raw = p.getRawData();
		int pos = msgPos(raw) + HDR_LEN;
		// the filters follow the bank number
		return new eIPFilterInfo(mac, raw, pos + 1);
	}

	public static eStatusInfo decodeStatusReply(Packet p, estPcapData pd, byte[] mac)
	{
		byte[] raw = p.getRawData();
		int pos = msgPos(raw) + HDR_LEN;
		byte[] msg = Arrays.copyOf(raw, pos + getShort(raw, pos - HDR_LEN + 6));
		return new eStatusInfo(msg[pos] != 0, msg[pos + 1] != 0, (short) getShort(msg, pos + 2), getMac(msg, pos + 4),
			getString(msg, pos + 10));
	}

	public static eRssiInfo decodeRssiReply(Packet p, estPcapData pd, byte[] mac)
	{
		byte[] raw = p.getRawData();
		int pos = msgPos(raw) + HDR_LEN;
		return new eRssiInfo((short) getShort(raw, pos), raw[pos + 2] != 0, raw[pos + 3] & 0xFF, raw[pos + 4] != 0);
	}

	// ============================================================================================
	// builders

	private static byte[] gen(ePktInfo info, int cls, int type, byte[] payload, boolean payload_only)
	{
		byte[] msg = new byte[HDR_LEN + payload.length];
		msg[0] = 0x38;
		msg[1] = 0x42;
		msg[2] = (byte) cls;
		msg[3] = (byte) type;
		setShort(msg, 6, (short) payload.length);
		System.arraycopy(payload, 0, msg, HDR_LEN, payload.length);
		if (payload_only) { return msg; }

		boolean udp = info != null && info.isUDP();
		byte[] f = new byte[14 + (udp ? 28 : 0) + msg.length];
		if (info != null)
		{
			System.arraycopy(info.mac(), 0, f, 0, 6);
			if (info.pd() != null && info.pd().pcapif != null && !info.pd().pcapif.getLinkLayerAddresses().isEmpty())
			{
				System.arraycopy(info.pd().pcapif.getLinkLayerAddresses().get(0).getAddress(), 0, f, 6, 6);
			}
		}
		System.arraycopy(msg, 0, f, f.length - msg.length, msg.length);
		if (!udp)
		{
			f[12] = 0x38;
			f[13] = 0x42;
			return f;
		}
		f[12] = 0x08;
		// IPv4
		f[14] = 0x45;
		int ip_len = 28 + msg.length;
		f[16] = (byte) (ip_len >> 8);
		f[17] = (byte) ip_len;
		f[22] = 64;
		f[23] = 17;
		System.arraycopy(info.local_ip(), 0, f, 26, 4);
		System.arraycopy(info.remote_ip(), 0, f, 30, 4);
		int sum = ~checksum(f, 14, 20, 0) & 0xFFFF;
		f[24] = (byte) (sum >> 8);
		f[25] = (byte) sum;
		// UDP
		int udp_len = 8 + msg.length;
		f[34] = (byte) (info.local_port() >> 8);
		f[35] = (byte) info.local_port();
		f[36] = (byte) (info.remote_port() >> 8);
		f[37] = (byte) info.remote_port();
		f[38] = (byte) (udp_len >> 8);
		f[39] = (byte) udp_len;
		int pseudo = checksum(f, 26, 8, 0) + 17 + udp_len;
		sum = ~checksum(f, 34, udp_len, pseudo) & 0xFFFF;
		if (sum == 0) { sum = 0xFFFF; }
		f[40] = (byte) (sum >> 8);
		f[41] = (byte) sum;
		return f;
	}

	/** One's-complement sum of len bytes from pos, added to start, folded to 16 bits. */
	private static int checksum(byte[] b, int pos, int len, int start)
	{
		long sum = start;
		for (int i = 0; i < len; i += 2)
		{
			sum += ((b[pos + i] & 0xFF) << 8) | (i + 1 < len ? b[pos + i + 1] & 0xFF : 0);
		}
		while ((sum >> 16) != 0) { sum = (sum & 0xFFFF) + (sum >> 16); }
		return (int) sum;
	}

	private static byte[] addresses(byte[] ip, byte[] netmask, byte[] gateway)
	{
		byte[] p = new byte[12];
		System.arraycopy(ip, 0, p, 0, 4);
		System.arraycopy(netmask, 0, p, 4, 4);
		System.arraycopy(gateway, 0, p, 8, 4);
		return p;
	}

	private static byte[] init(long total, int block_len, int extra)
	{
		byte[] p = new byte[6 + extra];
		setInt(p, 0, (int) total);
		setShort(p, 4, (short) block_len);
		return p;
	}

	private static byte[] burst(long block, byte[] data)
	{
		byte[] p = new byte[3 + data.length];
		p[0] = (byte) block;
		setShort(p, 1, (short) data.length);
		System.arraycopy(data, 0, p, 3, data.length);
		return p;
	}

	private static byte[] ack(int count, byte[] blocks)
	{
		byte[] p = new byte[1 + count];
		p[0] = (byte) count;
		if (count > 0) { System.arraycopy(blocks, 0, p, 1, count); }
		return p;
	}

	private static final byte[] NONE = new byte[0];

	public static byte[] genBroadcast(ePktInfo info, boolean payload_only) { return gen(info, CLASS_DISCOVER, DISCOVER_BROADCAST, NONE, payload_only); }
	public static byte[] genConfig(ePktInfo info, byte[] ip, byte[] netmask, byte[] gateway, boolean payload_only) { return gen(info, CLASS_DISCOVER, DISCOVER_CONFIG, addresses(ip, netmask, gateway), payload_only); }
	public static byte[] genEthOnly(ePktInfo info, byte[] ip, byte[] netmask, byte[] gateway, boolean payload_only) { return gen(info, CLASS_DISCOVER, DISCOVER_ETHONLY, addresses(ip, netmask, gateway), payload_only); }
	public static byte[] genStatus(ePktInfo info, boolean payload_only) { return gen(info, CLASS_DISCOVER, DISCOVER_STATUS, NONE, payload_only); }
	public static byte[] genRssi(ePktInfo info, boolean payload_only) { return gen(info, CLASS_DISCOVER, DISCOVER_RSSI, NONE, payload_only); }
	public static byte[] genGetFlt(ePktInfo info, byte bank, boolean payload_only) { return gen(info, CLASS_DISCOVER, DISCOVER_GETFLT, new byte[] { bank }, payload_only); }

	public static byte[] genSetFlt(ePktInfo info, byte bank, byte[] data, boolean payload_only)
	{
		byte[] p = new byte[1 + data.length];
		p[0] = bank;
		System.arraycopy(data, 0, p, 1, data.length);
		return gen(info, CLASS_DISCOVER, DISCOVER_SETFLT, p, payload_only);
	}

	public static byte[] genCrashdump(ePktInfo info, boolean payload_only) { return gen(info, CLASS_DISCOVER, DISCOVER_CRASHDUMP, NONE, payload_only); }

	public static byte[] genEncIpAccessList(ePktInfo info, String ip, boolean payload_only)
	{
		byte[] b = estUtils.atoip(ip);
		return gen(info, CLASS_ENC, ENC_IP_ACCESS_LIST, b == null ? new byte[4] : b, payload_only);
	}

	public static byte[] genEncCfg(ePktInfo info, boolean payload_only) { return gen(info, CLASS_ENC, ENC_CFG, NONE, payload_only); }
	public static byte[] genEncCfgBurstSend(ePktInfo info, boolean payload_only) { return gen(info, CLASS_ENC, ENC_CFG_BURST_SEND, NONE, payload_only); }
	public static byte[] genEncCfgBurstAck(ePktInfo info, int count, byte[] blocks, boolean payload_only) { return gen(info, CLASS_ENC, ENC_CFG_BURST_ACK, ack(count, blocks), payload_only); }
	public static byte[] genEncPdata(ePktInfo info, boolean payload_only) { return gen(info, CLASS_ENC, ENC_PDATA, NONE, payload_only); }
	public static byte[] genEncPdataBurstSend(ePktInfo info, boolean payload_only) { return gen(info, CLASS_ENC, ENC_PDATA_BURST_SEND, NONE, payload_only); }
	public static byte[] genEncPdataBurstAck(ePktInfo info, int count, byte[] blocks, boolean payload_only) { return gen(info, CLASS_ENC, ENC_PDATA_BURST_ACK, ack(count, blocks), payload_only); }

	public static byte[] genEncCfgPutInit(ePktInfo info, long total, int block_len, boolean payload_only) { return gen(info, CLASS_ENC, ENC_CFG_PUT_INIT, init(total, block_len, 0), payload_only); }
	public static byte[] genEncCfgPutBurstInit(ePktInfo info, long blocks, boolean payload_only) { return gen(info, CLASS_ENC, ENC_CFG_PUT_BURST_INIT, new byte[] { (byte) blocks }, payload_only); }
	public static byte[] genEncCfgPutBurst(ePktInfo info, long block, byte[] data, boolean payload_only) { return gen(info, CLASS_ENC, ENC_CFG_PUT_BURST, burst(block, data), payload_only); }
	public static byte[] genEncCfgPutBurstDone(ePktInfo info, boolean payload_only) { return gen(info, CLASS_ENC, ENC_CFG_BURST_DONE, NONE, payload_only); }
	public static byte[] genEncCfgPutTxDone(ePktInfo info, byte[] md5_hex, boolean payload_only) { return gen(info, CLASS_ENC, ENC_CFG_PUT_TX_DONE, md5_hex, payload_only); }

	public static byte[] genEncSwupdateInitPacket(ePktInfo info, long total, int block_len, byte[] model, boolean payload_only)
	{
		byte[] p = init(total, block_len, 1 + model.length);
		p[6] = (byte) model.length;
		System.arraycopy(model, 0, p, 7, model.length);
		return gen(info, CLASS_ENC, ENC_SWUPDATE_INIT, p, payload_only);
	}

	public static byte[] genEncSwupdateBurstInit(ePktInfo info, long blocks, boolean payload_only) { return gen(info, CLASS_ENC, ENC_SWUPDATE_BURST_INIT, new byte[] { (byte) blocks }, payload_only); }
	public static byte[] genEncSwupdateBurst(ePktInfo info, long block, byte[] data, boolean payload_only) { return gen(info, CLASS_ENC, ENC_SWUPDATE_BURST, burst(block, data), payload_only); }
	public static byte[] genEncSwupdateBurstDone(ePktInfo info, boolean payload_only) { return gen(info, CLASS_ENC, ENC_SWUPDATE_BURST_DONE, NONE, payload_only); }
	public static byte[] genEncSwupdateTxDone(ePktInfo info, byte[] md5_hex, boolean payload_only) { return gen(info, CLASS_ENC, ENC_SWUPDATE_TX_DONE, md5_hex, payload_only); }
}
