/*
 * Decodes the reply to a pdata request: the header, then a 4-byte total transfer size and a 4-byte
 * block size, which transferData uses to size its buffers.
 */
package edge900_config;

import com.seltemex.estDiscovery.ePackets;

public class tcp_enc_pdata {
	public tcp_enc_hdr hdr = new tcp_enc_hdr();
	long transfer_size = 0;
	long block_size = 0;

	public static int size() {
		int l = 0;

		l += tcp_enc_hdr.size(); // hdr
		l += 4; // transfer_size
		l += 4; // block_size

		return l;
	}

	public void decode(byte[] buf, int pos) {
		hdr.decode(buf, pos);
		pos += tcp_enc_hdr.size();

		transfer_size = ePackets.getInt(buf, pos);
		pos += 4;
		block_size = ePackets.getInt(buf, pos);
	}

	public void print() {
		hdr.print();
		System.out.printf("transfer_size : %08X\n", transfer_size);
		System.out.printf("block_size    : %08X\n", block_size);
	}
}
