/*
 * Reads and writes a fixed 45-byte header: crc, length and version as 32-bit values, then a
 * one-byte model length and a 32-byte model field. decode clamps the length and keeps a string
 * copy, and encode writes the model from that string, so str_model must be set before encode.
 */
package edge900_config;

import com.seltemex.estDiscovery.ePackets;

public class cfg_hdr {

    public static int size() {
        return (4+4+4+1+32);
    }

    public void decode(final byte[] buf, int pos) {
        crc = (int) ePackets.getInt(buf, pos);
        pos += 4;

        len = ePackets.getInt(buf, pos);
        pos += 4;

        cfg_ver = ePackets.getInt(buf, pos);
        pos += 4;

        model_len = ePackets.getByte(buf, pos);
        pos += 1;

        // Clamped to 0..32 and to the bytes left in buf, so the copy cannot overrun; a length of
        // 40 with 50 bytes left becomes 32.
        model_len = Math.max(0, Math.min(model_len, Math.min(model.length, buf.length - pos)));

        System.arraycopy(buf, pos, model, 0, model_len);
        str_model = new String(buf, pos, model_len);
    }

    public int encode(byte[] buf, int pos) {
        pos += ePackets.setInt(buf, pos, crc);
        pos += ePackets.setInt(buf, pos, (int) len);
        pos += ePackets.setInt(buf, pos, (int) cfg_ver);

        pos += ePackets.setByte(buf, pos, (byte) (str_model.length() & 0xff));
        try {
            System.arraycopy(str_model.getBytes("UTF-8"), 0, buf, pos, str_model.length());
        } catch (Exception exc1) {
        }

        // Steps past the whole 32-byte field whatever the model length.
        pos += 32;

        return pos;
    }

    public void print() {

        System.out.printf("crc       : %08X\n", crc);
        System.out.printf("len       : %08X\n", len);
        System.out.printf("cfg_ver   : %08X\n", cfg_ver);
        System.out.printf("model_len : %08X\n", model_len);
        System.out.printf("model     : %s\n", str_model);

    }
    
    int crc;
    long len;
    long cfg_ver;

    int model_len;
    byte[] model = new byte[32];
    String str_model = null;
}
