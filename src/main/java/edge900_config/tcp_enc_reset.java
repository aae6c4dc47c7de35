/*
 * Decodes a reset message made of a tcp_enc_hdr followed by a 4-byte serial number read with
 * ePackets.getInt at the offset just past the header.
 */
package edge900_config;

import com.seltemex.estDiscovery.ePackets;

public class tcp_enc_reset{
	public tcp_enc_hdr hdr= new tcp_enc_hdr();
	long serial_number;

	public static int size(){
		return tcp_enc_hdr.size() + 4;
	}

	public void decode(byte[] buf, int pos){
		this.hdr.decode(buf, pos);
		pos += tcp_enc_hdr.size();

		this.serial_number = ePackets.getInt(buf, pos);
	}

	public void print(){
		this.hdr.print();
	}
};
