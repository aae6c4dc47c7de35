package edge900_config;

/**
 * An Edge900 configuration as cfgdb decodes and encodes it. IP addresses hold the first octet in
 * the high byte; the access list and destination IP arrays are sized to their buffers.
 */
public class cfgdb_cfg {
	public long net_ip;
	public long net_gateway;
	public long net_netmask;
	public String radioid = "";
	public byte[] radioid_b = new byte[12];
	public long sdi_baud;
	public long sdi_termtimer;
	public long rf_retries;
	public long net_arpproxy;
	public long net_tcp_mss;
	public long net_tcp_window;
	public long sdi_parity;
	public long sdi_databits;
	public long sdi_stopbits;
	public String passphrase = "";
	public byte[] passphrase_b = new byte[65];
	public long rf_mode;
	public long rf_dwell_time;
	public long net_multicast;
	public long net_netbios;
	public long rf_fragmentation;
	public byte[] ip_access_list_b = new byte[384];
	public ip_access_list_t[] ip_access_list = new ip_access_list_t[384 / 12];
	public long rf_buf_count;
	public long rf_cs_level;
	public long rf_unicast_mode;
	public long rf_crypto;
	public long net_tcp_keepalive_proxy;
	public long rf_hopping;
	public long rf_channel;
	public long rf_slottime;
	public long rf_backoff;
	public long sdi_udp_port;
	public byte[] sdi_dest_ips_b = new byte[200];
	public long[] sdi_dest_ips = new long[200 / 4];
	public long sdi_enabled;
	public long sdi_hops;
	public long sdi_max_packet_size;
	public long rf_peer_timeout;
	public long rf_peer_drop;
	public long rf_network_id;
	public long discover_only;
	public long net_ip_access_list_enable;
	public long net_ipv6;
	public long rf_distance;
	public long rf_alignment_len;
	public long modbus_little_endian;

	/**
	 * The size of an encoded configuration: room for every item at its largest (1066 bytes), and
	 * small enough to go to the radio in one put block.
	 */
	public int size() {
		return 1200;
	}
}
