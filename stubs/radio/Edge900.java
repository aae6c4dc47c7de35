/*
 * Stand-in for an Edge900 radio (a device; not rebuilt): its encrypted TCP configuration service,
 * as the suite's edge900_config.tcp_enc client speaks it. It keeps a configuration, pdata and a
 * received firmware image in memory, and computes every answer from the requests.
 *
 *   java -cp target/discovery-suite.jar radio.Edge900 ADDRESS PORT PASSPHRASE [SERIAL [RADIO_IP]]
 *
 * Packets: a 16-byte header (magic, padded length, raw length, command, version, error, CRC) and
 * a payload, zero-padded to 16 bytes and sent AES-256-ECB encrypted under a key drawn from the
 * passphrase. A client that logs in with another passphrase cannot read the handshake, and the
 * stand-in drops its first packet, which does not decrypt.
 */
package radio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves one client at a time from main: serve sends the handshake, then loops reading packets and
 * dispatching on the command byte, and closes on a packet that does not decrypt. Reads of config
 * (1, 2) and pdata (14, 15) answer a size and block length, then the whole data as one burst of
 * block packets. Put config (4 to 8) and firmware (9 to 13) share the rx buffer, which block
 * packets fill at the burst base plus block number times block length. A finish stores the data
 * and ends the session with a reset packet only when the size holds and, for config, the CRC, body
 * length and model hold; otherwise it answers an error and the session goes on.
 */
public class Edge900 {
    static final int MAGIC = 0xE57CF601;
    static final int ERR_NOT_RECEIVING = 10, ERR_CORRUPT_FILE = 18, ERR_DATA_ERROR = 23;
    static final int CFG_HDR_LEN = 45;
    /** the block size of a get config or pdata transfer */
    static final int BLOCK_LEN = 128;

    final long serial;
    final String model = "edge900";
    final Cipher enc, dec;
    byte[] config;
    final byte[] pdata;
    byte[] firmware = new byte[0];

    // transfer under way (put config or firmware)
    ByteArrayOutputStream rx = null;
    long rx_size;
    int rx_block_len;
    int rx_burst_base;

    public Edge900(String passphrase, long serial, String radio_ip) throws GeneralSecurityException {
        this.serial = serial;
        SecretKeySpec k = new SecretKeySpec(key(passphrase), "AES");
        enc = Cipher.getInstance("AES/ECB/NoPadding");
        enc.init(Cipher.ENCRYPT_MODE, k);
        dec = Cipher.getInstance("AES/ECB/NoPadding");
        dec.init(Cipher.DECRYPT_MODE, k);
        config = defaultConfig(radio_ip);
        String p = "serial=" + serial + "\nmodel=" + model + "\nhw_rev=3\ncal_offset=-8\n";
        pdata = p.getBytes(StandardCharsets.US_ASCII);
    }

    /** CRC-32, reflected polynomial 0xEDB88320, starting from 0 with no final inversion. */
    static int crc(byte[] b, int off, int len) {
        int c = 0;
        for (int i = off; i < off + len; i++) {
            c ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xEDB88320 : c >>> 1;
            }
        }
        return c;
    }

    /** The AES-256 key of a passphrase: a 64-bit LCG seeded with the CRC of the zero-padded text. */
    static byte[] key(String passphrase) {
        byte[] pp = new byte[64];
        byte[] t = passphrase.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, pp, 0, Math.min(t.length, 64));
        long state = crc(pp, 0, 64) & 0xFFFFFFFFL;
        byte[] key = new byte[32];
        for (int i = 0; i < 32; i++) {
            state = state * 0x5851F42D4C957F2DL + 1;
            long r = (state >>> 32) & 0x7FFFFFFF;
            key[i] = (byte) (r * 255);
        }
        return key;
    }

    // ---------------------------------------------------------------------------------------------
    // the configuration blob: 45-byte header (crc, body length, version, model), then items
    // {u16 id, u16 type, u16 len, value}; all numbers little-endian

    static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    static void item(ByteBuffer b, int id, int type, long v) {
        int len = (type == 0 || type == 1) ? 1 : (type == 2 || type == 3) ? 2 : 4;
        b.putShort((short) id).putShort((short) type).putShort((short) len);
        if (len == 1) {
            b.put((byte) v);
        } else if (len == 2) {
            b.putShort((short) v);
        } else {
            b.putInt((int) v);
        }
    }

    static void item(ByteBuffer b, int id, int type, byte[] v) {
        b.putShort((short) id).putShort((short) type).putShort((short) v.length).put(v);
    }

    static long ip(String s) {
        long v = 0;
        for (String o : s.split("\\.")) {
            v = (v << 8) | Integer.parseInt(o);
        }
        return v;
    }

    byte[] defaultConfig(String radio_ip) {
        ByteBuffer b = le(new byte[2048]);
        b.position(CFG_HDR_LEN);
        long addr = ip(radio_ip);
        item(b, 0, 4, addr);
        item(b, 1, 4, (addr & 0xFFFFFF00L) | 1);
        item(b, 2, 4, 0xFFFFFF00L);
        item(b, 3, 8, ("E900-" + serial % 1000000).getBytes(StandardCharsets.US_ASCII));
        long[][] nums = { {4, 5, 115200}, {5, 4, 10}, {6, 6, 3}, {7, 0, 1}, {8, 6, 1460}, {9, 6, 6144}, {10, 6, 0},
            {11, 6, 8}, {12, 6, 1} };
        for (long[] n : nums) {
            item(b, (int) n[0], (int) n[1], n[2]);
        }
        item(b, 13, 8, "radio-link".getBytes(StandardCharsets.US_ASCII));
        long[][] more = { {14, 0, 0}, {15, 5, 100000}, {16, 0, 0}, {17, 0, 0}, {18, 6, 1600} };
        for (long[] n : more) {
            item(b, (int) n[0], (int) n[1], n[2]);
        }
        item(b, 19, 7, new byte[384]);
        long[][] rf = { {20, 4, 8}, {21, 6, -85}, {22, 0, 1}, {23, 0, 1}, {24, 0, 0}, {25, 0, 1}, {26, 0, 3}, {27, 4, 9},
            {28, 4, 15}, {29, 2, 5000} };
        for (long[] n : rf) {
            item(b, (int) n[0], (int) n[1], n[2]);
        }
        item(b, 30, 7, new byte[200]);
        long[][] rest = { {31, 0, 0}, {32, 0, 1}, {33, 2, 512}, {34, 4, 30000}, {35, 4, 5}, {36, 0, 1}, {37, 0, 0},
            {38, 0, 0}, {39, 0, 0}, {40, 4, 10}, {41, 4, 1500}, {42, 0, 0} };
        for (long[] n : rest) {
            item(b, (int) n[0], (int) n[1], n[2]);
        }
        byte[] blob = Arrays.copyOf(b.array(), b.position());
        ByteBuffer h = le(blob);
        h.putInt(4, blob.length - CFG_HDR_LEN).putInt(8, 0).put(12, (byte) model.length());
        System.arraycopy(model.getBytes(StandardCharsets.US_ASCII), 0, blob, 13, model.length());
        h.putInt(0, crc(blob, 4, blob.length - 4));
        return blob;
    }

    /** A received blob is kept when its CRC, body length and model hold. */
    boolean validConfig(byte[] blob) {
        if (blob.length < CFG_HDR_LEN) {
            return false;
        }
        ByteBuffer h = le(blob);
        String m = new String(blob, 13, Math.min(h.get(12) & 0xFF, 32), StandardCharsets.US_ASCII);
        return h.getInt(0) == crc(blob, 4, blob.length - 4) && CFG_HDR_LEN + h.getInt(4) <= blob.length && m.equals(model);
    }

    // ---------------------------------------------------------------------------------------------
    // packets

    byte[] packet(int cmd, int error, byte[] payload) throws GeneralSecurityException {
        int raw = 16 + payload.length;
        byte[] p = new byte[(raw + 15) / 16 * 16];
        ByteBuffer b = le(p);
        b.putInt(MAGIC).putShort((short) p.length).putShort((short) raw).put((byte) cmd).putShort((short) 0).put((byte) error);
        System.arraycopy(payload, 0, p, 16, payload.length);
        b.putInt(12, crc(p, 0, p.length));
        return enc.doFinal(p);
    }

    void send(OutputStream out, int cmd, int error, byte[] payload) throws IOException, GeneralSecurityException {
        out.write(packet(cmd, error, payload));
        out.flush();
    }

    /** Reads one packet; null when it does not decrypt to a valid packet. */
    byte[] receive(DataInputStream in) throws IOException, GeneralSecurityException {
        byte[] h = new byte[16];
        in.readFully(h);
        h = dec.doFinal(h);
        ByteBuffer b = le(h);
        int len = b.getShort(4) & 0xFFFF;
        if (b.getInt(0) != MAGIC || len < 16 || len % 16 != 0) {
            return null;
        }
        byte[] p = Arrays.copyOf(h, len);
        in.readFully(p, 16, len - 16);
        System.arraycopy(dec.doFinal(p, 16, len - 16), 0, p, 16, len - 16);
        int sent_crc = b.getInt(12);
        le(p).putInt(12, 0);
        if (crc(p, 0, len) != sent_crc) {
            return null;
        }
        return Arrays.copyOf(p, b.getShort(6) & 0xFFFF);
    }

    static byte[] le(int... v) {
        ByteBuffer b = le(new byte[4 * v.length]);
        for (int x : v) {
            b.putInt(x);
        }
        return b.array();
    }

    /** Serves one client until it leaves, or until the radio resets after a transfer. */
    void serve(Socket s) throws IOException, GeneralSecurityException {
        s.setSoTimeout(120000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        ByteBuffer hs = le(new byte[5 + model.length() + 1]);
        hs.put((byte) 0).putInt((int) serial).put(model.getBytes(StandardCharsets.US_ASCII));
        send(out, 0, 0, hs.array());
        while (true) {
            byte[] p = receive(in);
            if (p == null) {
                System.out.println("edge900: a packet that does not decrypt, closing");
                return;
            }
            ByteBuffer b = le(p);
            int cmd = p[8] & 0xFF;
            System.out.println("edge900: command " + cmd);
            switch (cmd) {
                case 0:
                    break;
                case 1:
                case 14: {
                    byte[] data = (cmd == 1) ? config : pdata;
                    send(out, cmd, 0, le(data.length, BLOCK_LEN));
                    break;
                }
                case 2:
                case 15: {
                    byte[] data = (cmd == 2) ? config : pdata;
                    // the whole burst goes out at once, a block a packet
                    int blocks = (data.length + BLOCK_LEN - 1) / BLOCK_LEN;
                    for (int i = 0; i < blocks; i++) {
                        int n = Math.min(BLOCK_LEN, data.length - i * BLOCK_LEN);
                        ByteBuffer r = le(new byte[9 + n]);
                        r.put((byte) blocks).putInt(i).putInt(n).put(data, i * BLOCK_LEN, n);
                        out.write(packet(cmd, 0, r.array()));
                    }
                    out.flush();
                    break;
                }
                case 3:
                case 16:
                    break;
                case 4:
                case 9:
                    rx = new ByteArrayOutputStream();
                    rx_size = b.getInt(16) & 0xFFFFFFFFL;
                    rx_block_len = b.getShort(20) & 0xFFFF;
                    rx_burst_base = 0;
                    send(out, cmd, 0, new byte[0]);
                    break;
                case 7:
                case 10:
                    send(out, cmd, rx == null ? ERR_NOT_RECEIVING : 0, new byte[0]);
                    break;
                case 5:
                case 11:
                    if (rx != null) {
                        int block = p[16] & 0xFF;
                        int len = b.getShort(17) & 0xFFFF;
                        byte[] all = Arrays.copyOf(rx.toByteArray(), Math.max(rx.size(), rx_burst_base + block * rx_block_len + len));
                        System.arraycopy(p, 19, all, rx_burst_base + block * rx_block_len, len);
                        rx.reset();
                        rx.write(all);
                    }
                    break;
                case 6:
                case 12:
                    rx_burst_base = (rx == null) ? 0 : rx.size();
                    send(out, cmd, 0, new byte[0]);
                    break;
                case 8:
                case 13: {
                    byte[] got = (rx == null) ? null : rx.toByteArray();
                    rx = null;
                    int err;
                    if (got == null) {
                        err = ERR_NOT_RECEIVING;
                    } else if (got.length != rx_size) {
                        err = ERR_DATA_ERROR;
                    } else if (cmd == 8 && !validConfig(got)) {
                        err = ERR_CORRUPT_FILE;
                    } else {
                        err = 0;
                    }
                    send(out, cmd, err, new byte[0]);
                    if (err == 0) {
                        if (cmd == 8) {
                            config = got;
                        } else {
                            firmware = got;
                        }
                        System.out.printf("edge900: %s of %d bytes stored, MD5 %s; resetting%n", cmd == 8 ? "configuration" : "firmware",
                            got.length, md5(got));
                        send(out, 254, 0, le((int) serial));
                        return;
                    }
                    System.out.println("edge900: transfer refused, error " + err);
                    break;
                }
                default:
                    System.out.println("edge900: unknown command " + cmd);
            }
        }
    }

    static String md5(byte[] b) throws GeneralSecurityException {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: radio.Edge900 ADDRESS PORT PASSPHRASE [SERIAL [RADIO_IP]]");
            System.exit(2);
        }
        long serial = args.length > 3 ? Long.parseLong(args[3]) : 900123;
        Edge900 radio = new Edge900(args[2], serial, args.length > 4 ? args[4] : args[0]);
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 5, InetAddress.getByName(args[0]))) {
            System.out.println("edge900: serial " + serial + " listening on " + args[0] + ":" + args[1]);
            while (true) {
                try (Socket s = server.accept()) {
                    radio.serve(s);
                } catch (IOException e) {
                    System.out.println("edge900: connection ended (" + e + ")");
                }
            }
        }
    }
}
