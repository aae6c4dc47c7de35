/*
 * Defines the configuration schema and converts between a cfgdb_cfg object and a flat byte image
 * protected by a CRC. The constructor fills a table of 43 entries, one per id, and gives each its
 * wire type and byte length. decode and the encode methods look up that table by id. encode writes
 * a header, then one type header plus payload per setting in id order, then stamps in the payload
 * length, the model name and a CRC32. decode checks the header and the CRC, walks the records,
 * checks each known id against the table, and copies values into a cfgdb_cfg when one is given.
 */
package edge900_config;

import com.seltemex.estCRC.estCRC;
import com.seltemex.estDiscovery.ePackets;

import java.io.UnsupportedEncodingException;

public class cfgdb {
	/**
	 * Setting ids. Each value is also the index of its entry in the entries table and its place in
	 * the order encode writes.
	 */
	public final static int CFGID_NET_IP = 0;
	public final static int CFGID_NET_GATEWAY = 1;
	public final static int CFGID_NET_NETMASK = 2;
	public final static int CFGID_RADIOID = 3;
	public final static int CFGID_SDI_BAUD = 4;
	public final static int CFGID_SDI_TERMTIMER = 5;
	public final static int CFGID_RF_RETRIES = 6;
	public final static int CFGID_NET_ARPPROXY = 7;
	public final static int CFGID_NET_TCP_MSS = 8;
	public final static int CFGID_NET_TCP_WINDOW = 9;
	public final static int CFGID_SDI_PARITY = 10;
	public final static int CFGID_SDI_DATABITS = 11;
	public final static int CFGID_SDI_STOPBITS = 12;
	public final static int CFGID_PASSPHRASE = 13;
	public final static int CFGID_RF_MODE = 14;
	public final static int CFGID_RF_DWELL_TIME = 15;
	public final static int CFGID_NET_MULTICAST = 16;
	public final static int CFGID_NET_NETBIOS = 17;
	public final static int CFGID_RF_FRAGMENTATION = 18;
	public final static int CFGID_NET_IP_ACCESS_LIST = 19;		/* ip_access_list_t entries */
	public final static int CFGID_RF_BUF_COUNT = 20;		/* 1 - 32*/
	public final static int CFGID_RF_CS_LEVEL = 21;		/* dbm, -130 - 0*/
	public final static int CFGID_RF_UNICAST_MODE = 22;		/* on/off*/
	public final static int CFGID_RF_CRYPTO = 23;
	public final static int CFGID_NET_TCP_KEEPALIVE_PROXY = 24;
	public final static int CFGID_RF_HOPPING = 25;			/* 0 (off),1 (on)*/
	public final static int CFGID_RF_CHANNEL = 26;			/* 1 - 13*/
	public final static int CFGID_RF_SLOTTIME = 27;
	public final static int CFGID_RF_BACKOFF = 28;
	public final static int CFGID_SDI_UDP_PORT = 29;
	public final static int CFGID_SDI_DEST_IPS = 30;		/* array(uint32_t)*/
	public final static int CFGID_SDI_ENABLED = 31;
	public final static int CFGID_SDI_HOPS = 32;			/* UDP hop count*/
	public final static int CFGID_SDI_MAX_PACKET_SIZET = 33;
	public final static int CFGID_RF_PEER_TIMEOUT = 34;
	public final static int CFGID_RF_PEER_DROP = 35;
	public final static int CFGID_RF_NETWORK_ID = 36;
	public final static int CFGID_DISCOVER_ONLY = 37;
	public final static int CFGID_NET_IP_ACCESS_LIST_ENABLE = 38;
	public final static int CFGID_NET_IPV6 = 39;
	public final static int CFGID_RF_DISTANCE	= 40;	/* 0 - 100 */
	public final static int CFGID_RF_ALIGNMENT_LEN = 41;	/* packet length, 128 - 1500 */
	public final static int CFGID_MODBUS_LITTLE_ENDIAN = 42;	/* modbus byte order */
	/**
	 * Count of ids. It sizes entries, and decode treats any record id at or above it as unknown
	 * and skips it by length.
	 */
	public final static int _CFGID_LEN_ = 43;
	
	/**
	 * Wire type codes carried in each record's type header. decode rejects a record whose code
	 * differs from the table's.
	 */
	public final static int CFGD_TYPE_UINT8 = 0;
	public final static int CFGD_TYPE_INT8 = 1;
	public final static int CFGD_TYPE_UINT16 = 2;
	public final static int CFGD_TYPE_INT16 = 3;
	public final static int CFGD_TYPE_UINT32 = 4;
	public final static int CFGD_TYPE_INT32 = 5;
	public final static int CFGD_TYPE_INT = 6;
	/**
	 * Buffer and string types have no fixed width, so their byte length comes from the table entry
	 * passed to add.
	 */
	public final static int CFGD_TYPE_UINT8_BUF = 7;
	public final static int CFGD_TYPE_STR = 8;
	
	/**
	 * Model name taken from the header after a decode that returns 0. It stays null until then.
	 */
	public String model = null;
	
	/**
	 * Next free slot in entries, advanced by add. Only the constructor calls add, so it ends at
	 * 43.
	 */
	int entry_pos = 0;
	/**
	 * Schema row for one id: wire type, byte length (fixed width for numbers, capacity for buffers
	 * and strings) and range bounds.
	 */
	public class cfg_entry {
		public int	id;
		public int	type;
		public int	len;
		public long	min;
		public long	max;
		
		void print() {
			System.out.printf("id   = %d ", id);			
			System.out.printf("type = %d ", type);			
			System.out.printf("len  = %d ", len);			
			System.out.printf("min  = %d ", min);			
			System.out.printf("max  = %d\n", max);			
		}
		
		/**
		 * Builds a new record header from this entry. encodeS and encodeB overwrite its len with
		 * the actual payload size, which leaves the table untouched because the object is new;
		 * encodeV keeps the fixed width.
		 */
		public cfg_data_type type() {
			cfg_data_type t = new cfg_data_type();
			t.id = id;
			t.len = len;
			t.type = type;			
			return t;
		}
	};
	
	/**
	 * Indexed by id. decode and the encoders look up entries[id], which matches only because the
	 * constructor adds entries in ascending id order with no gaps.
	 */
	cfg_entry[] entries = new cfg_entry[_CFGID_LEN_];
	
	/**
	 * Each add fills the next slot, so the calls must stay in id order. For string entries the
	 * length is a capacity that decode requires the record length to stay below: radioid at 12
	 * takes at most 11 bytes, passphrase at 65 at most 64. Buffer lengths must match exactly.
	 */
	public cfgdb() {
		// (id, type, data length for buffers/strings, min, max)
		add(CFGID_NET_IP, CFGD_TYPE_UINT32, 0, 0, 0xFFFFFFFEL);
		add(CFGID_NET_GATEWAY, CFGD_TYPE_UINT32, 0, 0, 0xFFFFFFFEL);
		add(CFGID_NET_NETMASK, CFGD_TYPE_UINT32, 0, 0, 0xFFFFFFFFL);
		add(CFGID_RADIOID, CFGD_TYPE_STR, 12, 0, 0);
		add(CFGID_SDI_BAUD, CFGD_TYPE_INT32, 0, 2400, 1000000);
		add(CFGID_SDI_TERMTIMER, CFGD_TYPE_UINT32, 0, 0, 5000);
		add(CFGID_RF_RETRIES, CFGD_TYPE_INT, 0, 0, 99);
		add(CFGID_NET_ARPPROXY, CFGD_TYPE_UINT8, 0, 0, 1);
		add(CFGID_NET_TCP_MSS, CFGD_TYPE_INT, 0, 128, 1460);
		add(CFGID_NET_TCP_WINDOW, CFGD_TYPE_INT, 0, 128, 6144);
		add(CFGID_SDI_PARITY, CFGD_TYPE_INT, 0, 0, 2);
		add(CFGID_SDI_DATABITS, CFGD_TYPE_INT, 0, 7, 8);
		add(CFGID_SDI_STOPBITS, CFGD_TYPE_INT, 0, 1, 2);
		add(CFGID_PASSPHRASE, CFGD_TYPE_STR, 65, 0, 0);
		add(CFGID_RF_MODE, CFGD_TYPE_UINT8, 0, 0, 3);
		add(CFGID_RF_DWELL_TIME, CFGD_TYPE_INT32, 0, 24000, 1000000);
		add(CFGID_NET_MULTICAST, CFGD_TYPE_UINT8, 0, 0, 1);
		add(CFGID_NET_NETBIOS, CFGD_TYPE_UINT8, 0, 0, 1);
		add(CFGID_RF_FRAGMENTATION, CFGD_TYPE_INT, 0, 128, 4000);
		add(CFGID_NET_IP_ACCESS_LIST, CFGD_TYPE_UINT8_BUF, 384, 0, 0);
		add(CFGID_RF_BUF_COUNT, CFGD_TYPE_UINT32, 0, 1, 32);
		add(CFGID_RF_CS_LEVEL, CFGD_TYPE_INT, 0, -130, 0);
		add(CFGID_RF_UNICAST_MODE, CFGD_TYPE_UINT8, 0, 0, 1);
		add(CFGID_RF_CRYPTO, CFGD_TYPE_UINT8, 0, 0, 1);
		add(CFGID_NET_TCP_KEEPALIVE_PROXY, CFGD_TYPE_UINT8, 0, 0, 1);
		add(CFGID_RF_HOPPING, CFGD_TYPE_UINT8, 0, 0, 1);
		add(CFGID_RF_CHANNEL, CFGD_TYPE_UINT8, 0, 1, 13);
		add(CFGID_RF_SLOTTIME, CFGD_TYPE_UINT32, 0, 0, 4294967295L);
		add(CFGID_RF_BACKOFF, CFGD_TYPE_UINT32, 0, 0, 4294967295L);
		add(CFGID_SDI_UDP_PORT, CFGD_TYPE_UINT16, 0, 1024, 65535);
		add(CFGID_SDI_DEST_IPS, CFGD_TYPE_UINT8_BUF, 200, 0, 0);
		add(CFGID_SDI_ENABLED, CFGD_TYPE_UINT8, 0, 0, 1);
		add(CFGID_SDI_HOPS, CFGD_TYPE_UINT8, 0, 1, 255);
		add(CFGID_SDI_MAX_PACKET_SIZET, CFGD_TYPE_UINT16, 0, 1, 1024);
		add(CFGID_RF_PEER_TIMEOUT, CFGD_TYPE_UINT32, 0, 0, 4294967295L);
		add(CFGID_RF_PEER_DROP, CFGD_TYPE_UINT32, 0, 0, 4294967295L);
		add(CFGID_RF_NETWORK_ID, CFGD_TYPE_UINT8, 0, 0, 255);
		add(CFGID_DISCOVER_ONLY, CFGD_TYPE_UINT8, 0, 0, 1);
		add(CFGID_NET_IP_ACCESS_LIST_ENABLE, CFGD_TYPE_UINT8, 0, 0, 1);
		add(CFGID_NET_IPV6, CFGD_TYPE_UINT8, 0, 0, 1);
		add(CFGID_RF_DISTANCE, CFGD_TYPE_UINT32, 0, 0, 100);
		add(CFGID_RF_ALIGNMENT_LEN, CFGD_TYPE_UINT32, 0, 128, 1500);
		add(CFGID_MODBUS_LITTLE_ENDIAN, CFGD_TYPE_UINT8, 0, 0, 1);
	}
	
	/**
	 * The len argument only matters for buffer and string types. Numeric types get their width
	 * here (1, 2 or 4 bytes) whatever was passed, which is why the constructor passes 0 for them.
	 * A call past the 43 slots of entries would throw.
	 */
	private void add(int id, int type, int len, long min, long max) {
		switch(type) {
		case CFGD_TYPE_UINT8:	len = 1; break;
		case CFGD_TYPE_INT8:	len = 1; break;
		case CFGD_TYPE_UINT16:	len = 2; break;
		case CFGD_TYPE_INT16:	len = 2; break;
		case CFGD_TYPE_UINT32:	len = 4; break;
		case CFGD_TYPE_INT32:	len = 4; break;
		case CFGD_TYPE_INT:		len = 4; break;
		}
		
		entries[entry_pos] = new cfg_entry();
		entries[entry_pos].id = id;
		entries[entry_pos].type = type;
		entries[entry_pos].len = len;
		entries[entry_pos].min = min;
		entries[entry_pos].max = max;
		entry_pos++;
	}
	
	/**
	 * Returns 0 on success, 1 for a bad header length or too-short input, 2 for a CRC mismatch, 5
	 * to 7 for a record that disagrees with the schema, and 8 when a record runs past the declared
	 * payload length. total_len must cover the whole image, since the CRC is computed from byte 4
	 * up to total_len. With a null cfg_out the records are only checked.
	 */
	public int decode(byte[] data, long total_len, cfgdb_cfg cfg_out) {
		int ret = 0;
		int ptr = 0;
		int pos = 0;
		
		cfg_hdr hdr = new cfg_hdr();
		hdr.decode(data, pos);		
		int 	orig_len = (int)(hdr.len & 0xFFFFFFFFL);		
		
		// orig_len is the payload length after the header. For example, 0 or 200000 fails here
		// with 1, since the limit is 131072.
		if(orig_len > 128*1024 || orig_len == 0 || total_len < cfg_hdr.size()) return 1;
		int data_crc = hdr.crc;
		
		//check CRC in-place:
		int check_crc  = estCRC.crc32_range(0, data, 4, (int)total_len - 4);
		hdr.crc = data_crc;
		// The CRC spans every byte from offset 4 up to total_len, so any change to the later
		// header fields, the records or trailing bytes shows up here.
		if (check_crc != data_crc) return 2;
		
		// Records start right after the header. pos counts bytes into the payload, and ptr + pos
		// is the absolute offset of the current record header.
		ptr = cfg_hdr.size();
		cfg_data_type t = new cfg_data_type();
		// Each pass reads one id/type/len header and then skips len payload bytes. Example: a
		// UINT16 record at pos 0 moves pos to 2 plus the record header size.
		while(pos < orig_len) {
			t.decode(data, ptr + pos);
			
			int id = t.id;
			int type = t.type;
			int len = t.len;
			
			// Ids from 43 up are not in the table, so they are stepped over by their own len
			// without checks.
			if(id < _CFGID_LEN_) {
				if(type != entries[id].type) return 5;
				// Numeric and buffer records must have exactly the table length, e.g. 4 for a
				// UINT32 or 384 for the access list. Strings must be shorter than their capacity.
				if(type != CFGD_TYPE_STR && len != entries[id].len) return 6;
				if(type == CFGD_TYPE_STR && len >= entries[id].len) return 7;
				
				//if you pass in a null structure, then you just want to just decode.
				if(cfg_out != null) {
					//SKiP over t or assign contents to cfg_out.
					long value = -1;
					byte[] bvalue = null;
					String svalue = null;
					
					// Numeric payloads are widened into a long. Unsigned types are masked, so a
					// UINT32 of all one bits gives 4294967295, and signed types keep their sign,
					// so an INT8 byte 0xFF gives -1. value stays -1 and svalue null for types that
					// do not set them.
					switch(entries[id].type) {
					case CFGD_TYPE_UINT8:	value = (ePackets.getByte(data, ptr + pos + cfg_data_type.size()) & 0xFF);	break;
					case CFGD_TYPE_INT8:	value = (byte)ePackets.getByte(data, ptr + pos + cfg_data_type.size());	break;
					case CFGD_TYPE_UINT16:	value = (ePackets.getShort(data, ptr + pos + cfg_data_type.size()) & 0xFFFF);	break;
					case CFGD_TYPE_INT16:	value = (short)ePackets.getShort(data, ptr + pos + cfg_data_type.size());	break;
					case CFGD_TYPE_UINT32:	value = (ePackets.getInt(data, ptr + pos + cfg_data_type.size()) & 0xFFFFFFFFL);	break;
					case CFGD_TYPE_INT32:	value = (int)ePackets.getInt(data, ptr + pos + cfg_data_type.size());	break;
					case CFGD_TYPE_INT:		value = (int)ePackets.getInt(data, ptr + pos + cfg_data_type.size());	break;
					case CFGD_TYPE_UINT8_BUF:
						bvalue = new byte[entries[id].len];
						System.arraycopy(data, ptr + pos + cfg_data_type.size(), bvalue, 0, entries[id].len);
						break;
					case CFGD_TYPE_STR:
						// bvalue takes the full table capacity of bytes after the record header,
						// while svalue takes only the record's own len bytes, read as UTF-8.
						bvalue = new byte[entries[id].len];
						System.arraycopy(data, ptr + pos + cfg_data_type.size(), bvalue, 0, entries[id].len);
						try {
							svalue = new String(data, ptr + pos + cfg_data_type.size(), len, "UTF-8");
						} catch (UnsupportedEncodingException e) {							
						}
						break;
					}
					
					// Routes the extracted value to the matching cfg_out field by id. String ids
					// store both the text and the raw bytes.
					switch(entries[id].id) {
					case CFGID_NET_IP:				cfg_out.net_ip = value; break;
					case CFGID_NET_GATEWAY:			cfg_out.net_gateway = value; break;
					case CFGID_NET_NETMASK:			cfg_out.net_netmask = value; break;
					case CFGID_RADIOID:				cfg_out.radioid = svalue; cfg_out.radioid_b = bvalue; break;
					case CFGID_SDI_BAUD:			cfg_out.sdi_baud = value; break;
					case CFGID_SDI_TERMTIMER:		cfg_out.sdi_termtimer = value; break;
					case CFGID_RF_RETRIES:			cfg_out.rf_retries = value; break;
					case CFGID_NET_ARPPROXY:		cfg_out.net_arpproxy = value; break;
					case CFGID_NET_TCP_MSS:			cfg_out.net_tcp_mss = value; break;
					case CFGID_NET_TCP_WINDOW:		cfg_out.net_tcp_window = value; break;
					case CFGID_SDI_PARITY:			cfg_out.sdi_parity = value; break;
					case CFGID_SDI_DATABITS:		cfg_out.sdi_databits = value; break;
					case CFGID_SDI_STOPBITS:		cfg_out.sdi_stopbits = value; break;
					case CFGID_PASSPHRASE:			cfg_out.passphrase = svalue; cfg_out.passphrase_b = bvalue;break;
					case CFGID_RF_MODE:				cfg_out.rf_mode = value; break;
					case CFGID_RF_DWELL_TIME:		cfg_out.rf_dwell_time = value; break;
					case CFGID_NET_MULTICAST:		cfg_out.net_multicast = value; break;
					case CFGID_NET_NETBIOS:			cfg_out.net_netbios = value; break;
					case CFGID_RF_FRAGMENTATION:	cfg_out.rf_fragmentation = value; break;
					// The 384-byte buffer is split into consecutive ip_access_list_t entries, one
					// per slot of cfg_out.ip_access_list, each advancing by
					// ip_access_list_t.size(). The array length times that size must fit in the
					// buffer.
					case CFGID_NET_IP_ACCESS_LIST:
						cfg_out.ip_access_list_b = bvalue;
						int wl_pos = 0;
						for(int i=0; i<cfg_out.ip_access_list.length; i++) {							
							ip_access_list_t wl = new ip_access_list_t();
							wl.decode(cfg_out.ip_access_list_b, wl_pos);
							wl_pos += ip_access_list_t.size();
							cfg_out.ip_access_list[i] = wl;
						}
						
						break;
					case CFGID_RF_BUF_COUNT:		cfg_out.rf_buf_count = value; break;
					case CFGID_RF_CS_LEVEL:			cfg_out.rf_cs_level = value; break;
					case CFGID_RF_UNICAST_MODE:		cfg_out.rf_unicast_mode = value; break;
					case CFGID_RF_CRYPTO:			cfg_out.rf_crypto = value; break;
					case CFGID_NET_TCP_KEEPALIVE_PROXY:	cfg_out.net_tcp_keepalive_proxy = value; break;
					case CFGID_RF_HOPPING:			cfg_out.rf_hopping = value; break;
					case CFGID_RF_CHANNEL:			cfg_out.rf_channel = value; break;
					case CFGID_RF_SLOTTIME:			cfg_out.rf_slottime = value; break;
					case CFGID_RF_BACKOFF:			cfg_out.rf_backoff = value; break;
					case CFGID_SDI_UDP_PORT:		cfg_out.sdi_udp_port = value; break;
					// The raw 200 bytes are kept and also read as 4-byte integers into
					// sdi_dest_ips, one per array slot, so the array can hold up to 50 addresses.
					case CFGID_SDI_DEST_IPS:
						cfg_out.sdi_dest_ips_b = bvalue;						
						int sdi_pos = 0;						
						for(int i=0; i<cfg_out.sdi_dest_ips.length; i++) {
							cfg_out.sdi_dest_ips[i] = ePackets.getInt(cfg_out.sdi_dest_ips_b, sdi_pos);
							sdi_pos+=4;
						}
						
						break;
					case CFGID_SDI_ENABLED:			cfg_out.sdi_enabled = value; break;
					case CFGID_SDI_HOPS:			cfg_out.sdi_hops = value; break;
					case CFGID_SDI_MAX_PACKET_SIZET:cfg_out.sdi_max_packet_size = value; break;
					case CFGID_RF_PEER_TIMEOUT:		cfg_out.rf_peer_timeout = value; break;
					case CFGID_RF_PEER_DROP:		cfg_out.rf_peer_drop = value; break;
					case CFGID_RF_NETWORK_ID:		cfg_out.rf_network_id = value; break;
					case CFGID_DISCOVER_ONLY:		cfg_out.discover_only = value; break;
					case CFGID_NET_IP_ACCESS_LIST_ENABLE: cfg_out.net_ip_access_list_enable = value; break;
					case CFGID_NET_IPV6:			cfg_out.net_ipv6 = value; break;
					case CFGID_RF_DISTANCE:			cfg_out.rf_distance = value; break;
					case CFGID_RF_ALIGNMENT_LEN:	cfg_out.rf_alignment_len = value; break;
					case CFGID_MODBUS_LITTLE_ENDIAN: cfg_out.modbus_little_endian = value; break;
					}
				}
			}
			
			// Advance past the record header and payload. A record that ends beyond orig_len stops
			// the decode with 8, while one ending exactly at orig_len ends the loop normally.
			pos += (len + cfg_data_type.size());
			if(pos > orig_len) return 8;
		}
		
		// ret is 0 on this path, so a completed decode always records the header's model name.
		if(ret==0) model = hdr.str_model;
		
		return ret;
	}
	
	//-------------------------------------------------------------------------
	public int encodeV(int id, byte[] buf, int pos, long v)
	{
		// Writes the record header with the table's fixed width, then the value cut to that width:
		// a long of 300 stored as UINT8 becomes the byte 44. Buffer and string ids get only a
		// header here. Returns the offset just after the record.
		pos = entries[id].type().encode(buf, pos);
		switch(entries[id].type) {
		case CFGD_TYPE_UINT8:	pos += ePackets.setByte(buf, pos, (byte)v); break;
		case CFGD_TYPE_INT8:	pos += ePackets.setByte(buf, pos, (byte)v);	break;
		case CFGD_TYPE_UINT16:	pos += ePackets.setShort(buf, pos, (short)v); break;
		case CFGD_TYPE_INT16:	pos += ePackets.setShort(buf, pos, (short)v);	break;
		case CFGD_TYPE_UINT32:	pos += ePackets.setInt(buf, pos, (int)v);	break;
		case CFGD_TYPE_INT32:	pos += ePackets.setInt(buf, pos, (int)v); break;
		case CFGD_TYPE_INT:		pos += ePackets.setInt(buf, pos, (int)v); break;
		}
				
		return pos;
	}
	
	public int encodeS(int id, byte[] buf, int pos, String sv, byte[] bv)
	{
		// The record length is the character count of sv, and that many bytes are copied from bv,
		// so bv must hold at least sv.length() bytes. decode accepts the record only when this
		// count is below the table capacity. A null sv throws.
		cfg_data_type t = entries[id].type();
		t.len = sv.length();
		
		//set header
		pos = t.encode(buf, pos);
		//set data
		System.arraycopy(bv, 0, buf, pos, t.len);
		pos += t.len;
		return pos;
	}
	
	public int encodeB(int id, byte[] buf, int pos, byte[] bv)
	{
		// The record length is the full length of bv. decode rejects the image with 6 unless it
		// equals the table length: 384 for the access list, 200 for the destination addresses.
		cfg_data_type t = entries[id].type();
		t.len = bv.length;
		
		//set header
		pos = t.encode(buf, pos);
		//set data
		System.arraycopy(bv, 0, buf, pos, t.len);
		pos += t.len;
		return pos;
	}
	
	public byte[] encode(cfgdb_cfg cfg_in) {
		// The buffer size comes from cfg_in.size(). The CRC below covers the whole buffer, so any
		// bytes left after the last record are included and must be part of total_len when
		// decoding.
		byte[] data = new byte[cfg_in.size()];
		// Records start after space left for the header, which is written last, once the payload
		// length is known.
		int pos = cfg_hdr.size();
		
		//set type headers and data in the buffer for each config item
		try {
			// Settings are written in id order, and each call continues at the offset the previous
			// one returned.
			pos = encodeV(CFGID_NET_IP, data, pos, cfg_in.net_ip);
			pos = encodeV(CFGID_NET_GATEWAY, data, pos, cfg_in.net_gateway);
			pos = encodeV(CFGID_NET_NETMASK, data, pos, cfg_in.net_netmask);
			pos = encodeS(CFGID_RADIOID, data, pos, cfg_in.radioid, cfg_in.radioid_b);
			pos = encodeV(CFGID_SDI_BAUD, data, pos, cfg_in.sdi_baud);
			pos = encodeV(CFGID_SDI_TERMTIMER, data, pos, cfg_in.sdi_termtimer);
			pos = encodeV(CFGID_RF_RETRIES, data, pos, cfg_in.rf_retries);		
			pos = encodeV(CFGID_NET_ARPPROXY, data, pos, cfg_in.net_arpproxy);
			pos = encodeV(CFGID_NET_TCP_MSS, data, pos, cfg_in.net_tcp_mss);
			pos = encodeV(CFGID_NET_TCP_WINDOW, data, pos, cfg_in.net_tcp_window);
			pos = encodeV(CFGID_SDI_PARITY, data, pos, cfg_in.sdi_parity);
			pos = encodeV(CFGID_SDI_DATABITS, data, pos, cfg_in.sdi_databits);
			pos = encodeV(CFGID_SDI_STOPBITS, data, pos, cfg_in.sdi_stopbits);
			pos = encodeS(CFGID_PASSPHRASE, data, pos, cfg_in.passphrase, cfg_in.passphrase_b);
			pos = encodeV(CFGID_RF_MODE, data, pos, cfg_in.rf_mode);
			pos = encodeV(CFGID_RF_DWELL_TIME, data, pos, cfg_in.rf_dwell_time);
			pos = encodeV(CFGID_NET_MULTICAST, data, pos, cfg_in.net_multicast);
			pos = encodeV(CFGID_NET_NETBIOS, data, pos, cfg_in.net_netbios);
			pos = encodeV(CFGID_RF_FRAGMENTATION, data, pos, cfg_in.rf_fragmentation);
			pos = encodeB(CFGID_NET_IP_ACCESS_LIST, data, pos, cfg_in.ip_access_list_b);		
			pos = encodeV(CFGID_RF_BUF_COUNT, data, pos, cfg_in.rf_buf_count);
			pos = encodeV(CFGID_RF_CS_LEVEL, data, pos, cfg_in.rf_cs_level);
			pos = encodeV(CFGID_RF_UNICAST_MODE, data, pos, cfg_in.rf_unicast_mode);		
			pos = encodeV(CFGID_RF_CRYPTO, data, pos, cfg_in.rf_crypto);
			pos = encodeV(CFGID_NET_TCP_KEEPALIVE_PROXY, data, pos, cfg_in.net_tcp_keepalive_proxy);
			pos = encodeV(CFGID_RF_HOPPING, data, pos, cfg_in.rf_hopping);
			pos = encodeV(CFGID_RF_CHANNEL, data, pos, cfg_in.rf_channel);		
			pos = encodeV(CFGID_RF_SLOTTIME, data, pos, cfg_in.rf_slottime);
			pos = encodeV(CFGID_RF_BACKOFF, data, pos, cfg_in.rf_backoff);
			pos = encodeV(CFGID_SDI_UDP_PORT, data, pos, cfg_in.sdi_udp_port);		
			pos = encodeB(CFGID_SDI_DEST_IPS, data, pos, cfg_in.sdi_dest_ips_b);
			pos = encodeV(CFGID_SDI_ENABLED, data, pos, cfg_in.sdi_enabled);
			pos = encodeV(CFGID_SDI_HOPS, data, pos, cfg_in.sdi_hops);
			pos = encodeV(CFGID_SDI_MAX_PACKET_SIZET, data, pos, cfg_in.sdi_max_packet_size);
			pos = encodeV(CFGID_RF_PEER_TIMEOUT, data, pos, cfg_in.rf_peer_timeout);
			pos = encodeV(CFGID_RF_PEER_DROP, data, pos, cfg_in.rf_peer_drop);
			pos = encodeV(CFGID_RF_NETWORK_ID, data, pos, cfg_in.rf_network_id);
			pos = encodeV(CFGID_DISCOVER_ONLY, data, pos, cfg_in.discover_only);
			pos = encodeV(CFGID_NET_IP_ACCESS_LIST_ENABLE, data, pos, cfg_in.net_ip_access_list_enable);
			pos = encodeV(CFGID_NET_IPV6, data, pos, cfg_in.net_ipv6);
			pos = encodeV(CFGID_RF_DISTANCE, data, pos, cfg_in.rf_distance);
			pos = encodeV(CFGID_RF_ALIGNMENT_LEN, data, pos, cfg_in.rf_alignment_len);
			pos = encodeV(CFGID_MODBUS_LITTLE_ENDIAN, data, pos, cfg_in.modbus_little_endian);
			
			//header
			cfg_hdr hdr = new cfg_hdr();
			// The header is encoded once with a zero CRC so its other fields are in place before
			// the checksum, then again with the computed CRC. hdr.len counts only the record
			// bytes, not the header.
			hdr.crc = 0;
			hdr.len = pos - cfg_hdr.size();
			hdr.cfg_ver = 0;
			hdr.str_model = "edge900";
			hdr.encode(data, 0);
					
			// Same range that decode checks: from byte 4 to the end of the buffer.
			hdr.crc = estCRC.crc32_range(0, data, 4, data.length - 4);
			hdr.encode(data, 0);
					
			return data;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}		
	}
}
