/*
 * Decodes one burst-send block: the header, then a 1-byte count, a 4-byte block id and a 4-byte
 * size, followed by that many data bytes. size() leaves the data out, so a full packet spans
 * size() plus block_size bytes.
 */
package edge900_config;

import com.seltemex.estDiscovery.ePackets;

public class tcp_enc_pdata_burst_send {
	public tcp_enc_hdr hdr = new tcp_enc_hdr();
	int block_count = 0;
	long block_id = 0;
	long block_size = 0;
	byte[] data = null;

	public static int size() {
		int l = 0;

		l += tcp_enc_hdr.size(); // hdr
		l += 1; // block_count
		l += 4; // block_id
		l += 4; // block_size; the data itself is not counted

		return l;
	}

	public void decode(byte[] buf, int pos) {
		hdr.decode(buf, pos);
		pos += tcp_enc_hdr.size();

		block_count = ePackets.getByte(buf, pos);
		pos += 1;
		block_id = ePackets.getInt(buf, pos);
		pos += 4;
		block_size = ePackets.getInt(buf, pos);
		pos += 4;
		// The length comes from the packet itself; if the buffer holds fewer bytes, arraycopy
		// throws IndexOutOfBoundsException.
		data = new byte[(int) block_size];
		System.arraycopy(buf, pos, data, 0, (int) block_size);
	}

	public void print() {
		hdr.print();
		System.out.printf("transfer_size : %08X\n", block_count);
		System.out.printf("block_id      : %08X\n", block_id);
		System.out.printf("block_size    : %08X\n", block_size);
	}
}
