/*
 * Holds a six-byte record of three 16-bit fields, id, type and len, which decode reads from and
 * encode writes to a byte buffer at a given offset.
 */
package edge900_config;

import com.seltemex.estDiscovery.ePackets;

public class cfg_data_type {

    public static int size() {
        return 6;
    }

    public void decode(final byte[] buf, int pos) {
        id = ePackets.getShort(buf, pos);
        pos += 2;

        type = ePackets.getShort(buf, pos);
        pos += 2;

        // Unlike encode, decode returns no new offset; size() gives the six bytes it reads.
        len = ePackets.getShort(buf, pos);
    }

    public int encode(byte[] buf, int pos) {
        pos += ePackets.setShort(buf, pos, (short) (id & 0xffff));
        pos += ePackets.setShort(buf, pos, (short) (type & 0xffff));
        pos += ePackets.setShort(buf, pos, (short) (len & 0xffff));

        return pos;
    }

    public void print() {
        System.out.printf("id   : %08X\n", id);
        System.out.printf("type : %08X\n", type);
        System.out.printf("len  : %08X\n", len);
    }

    public int id;
    public int type;
    public int len;
}
