/*
 * Fixed 16-byte packet header: magic 4, enc_len 2, raw_len 2, cmd 1, version 2, error 1 and crc32
 * 4 bytes, giving 16, the value size() returns. decode and encode walk the fields in the same
 * order, and encode narrows each int to its field width.
 */
package edge900_config;

import com.seltemex.estDiscovery.ePackets;

public class tcp_enc_hdr {

	public int magic;
	public int enc_len;
	public int raw_len;
	public int cmd;
	public int version;
	public int error;
	public int crc32;

	public static int size()
	{
		return 16;
	}

	public void decode(byte[] buf, int pos)
	{
		magic = (int) ePackets.getInt(buf, pos);
		pos += 4;
		enc_len = ePackets.getShort(buf, pos);
		pos += 2;
		raw_len = ePackets.getShort(buf, pos);
		pos += 2;
		// Only cmd is masked to 0 to 255; error is stored as getByte returns it, and callers treat
		// any nonzero value as a failure.
		cmd = ePackets.getByte(buf, pos) & 0xFF;
		pos += 1;
		version = ePackets.getShort(buf, pos);
		pos += 2;
		error = ePackets.getByte(buf, pos);
		pos += 1;
		crc32 = (int) ePackets.getInt(buf, pos);
	}

	public void encode(byte[] buf, int pos) {
		ePackets.setInt(buf, pos, magic);
		pos += 4;
		ePackets.setShort(buf, pos, (short) enc_len);
		pos += 2;
		ePackets.setShort(buf, pos, (short) raw_len);
		pos += 2;
		ePackets.setByte(buf, pos, (byte) cmd);
		pos += 1;
		ePackets.setShort(buf, pos, (short) version);
		pos += 2;
		ePackets.setByte(buf, pos, (byte) error);
		pos += 1;
		ePackets.setInt(buf, pos, crc32);
	}

	public void print() {
		System.out.printf("magic  : %08X\n", magic);
		System.out.printf("enc_len: %08X\n", enc_len);
		System.out.printf("raw_len: %08X\n", raw_len);
		System.out.printf("cmd    : %08X\n", cmd);
		System.out.printf("version: %08X\n", version);
		System.out.printf("error  : %08X\n", error);
		System.out.printf("crc32  : %08X\n", crc32);
	}
}
