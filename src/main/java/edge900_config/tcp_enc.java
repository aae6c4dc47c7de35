/*
 * Runs an encrypted, packet-framed session over a TCP connection. connect sets the cipher key from
 * the passphrase and opens estTcpCom with the inner handler. The handler collects incoming bytes,
 * decrypts and checks each packet's header and CRC, then dispatches it by command to the handshake
 * and reset logic here or to one of the four transfer objects. Outgoing packets are built by
 * gen_packet and sent through send, so both directions share the crypto object and its key. Errors
 * are reported through status, and the connection is ended by scheduling disconnect on the Swing
 * event thread.
 */
package edge900_config;

import com.seltemex.estCRC.estCRC;
import com.seltemex.estDiscovery.ePackets;
import com.seltemex.estTcpCom.estTcpCom;
import com.seltemex.estTcpCom.estTcpComHandler;

import java.util.Arrays;

import javax.swing.SwingUtilities;

public class tcp_enc {
    public static final int TCP_ENC_MAGIC = 0xE57CF601;
    
    public static final int TCP_ENC_HANDSHAKE = 0;
    public static final int TCP_ENC_CFG = 1;
    public static final int TCP_ENC_CFG_BURST_SEND = 2;
    public static final int TCP_ENC_CFG_BURST_ACK = 3;
    public static final int TCP_ENC_CFG_PUT_INIT = 4;
    public static final int TCP_ENC_CFG_PUT_BURST = 5;
    public static final int TCP_ENC_CFG_BURST_DONE = 6;
    public static final int TCP_ENC_CFG_PUT_BURST_INIT = 7;
    public static final int TCP_ENC_CFG_PUT_TX_DONE = 8;
    public static final int TCP_ENC_SWUPDATE_INIT = 9;
    public static final int TCP_ENC_SWUPDATE_BURST_INIT = 10;
    public static final int TCP_ENC_SWUPDATE_BURST = 11;
    public static final int TCP_ENC_SWUPDATE_BURST_DONE = 12;
    public static final int TCP_ENC_SWUPDATE_TX_DONE = 13;
    public static final int TCP_ENC_PDATA = 14;
    public static final int TCP_ENC_PDATA_BURST_SEND = 15;
    public static final int TCP_ENC_PDATA_BURST_ACK = 16;
    public static final int TCP_ENC_RESET = 254;

    public static final int TCP_HANDSHAKE_SEND = 0;
    public static final int TCP_HANDSHAKE_REPLY = 1;

    public static final int TCP_MSS = 1460;
    /**
     * The room left after the header is rounded down to a multiple of 16 and the header is added
     * back; TCP_MAX_DATA_LEN is that room alone.
     */
    public static final int TCP_MAX_PACKET_LEN = (TCP_MSS- tcp_enc_hdr.size()) / 16 * 16 + tcp_enc_hdr.size();
    public static final int TCP_MAX_DATA_LEN = (TCP_MSS- tcp_enc_hdr.size()) / 16 * 16;
    public static final int TCP_MAX_BURST_SIZE = 255;
    public static final int TCP_CFG_REPLY_VERSION = 0;
    
    /**
     * Each transfer object receives the packets of its own command group from tcp_process_data and
     * is started by the matching start method.
     */
    tcp_enc_put_config putcfg = new tcp_enc_put_config();
    tcp_enc_get_config getcfg = new tcp_enc_get_config();
    tcp_enc_swupdate swupdate = new tcp_enc_swupdate();
    tcp_enc_get_pdata getpdata = new tcp_enc_get_pdata();
    
    /**
     * Filled from the device's handshake packet; model stays null and serial_number stays 0 until
     * one arrives.
     */
    public String model = null;
    public long serial_number;
    
    /**
     * Null until connect and again after disconnect; both send methods use it without a check, so
     * they need an open connection.
     */
    estTcpCom<tcp_enc> tcpcom = null;
    tcp_enc_crypto crypto = new tcp_enc_crypto();
    
    /**
     * A no-op default, so _setStatus can be called without null checks; the second constructor
     * replaces it only with a non-null listener.
     */
    tcp_enc_status status = new tcp_enc_status() {
        @Override
        public void _setStatus(String value) {}
    };
    public tcp_enc() {}
    
    public tcp_enc(tcp_enc_status status) {
        if (status != null) {
            this.status = status;
        }
    }
    
    
    /**
     * The reassembly state lives across handle calls: bytes pile up in tcp_enc_buf from position
     * 0, and tcp_enc_enc_len stays 0 until the current packet's header has been decrypted and
     * accepted.
     */
    estTcpComHandler<tcp_enc> handler = new estTcpComHandler<tcp_enc>() {
        
        // Twice the MSS, while one packet is capped at half the buffer, so a full packet plus the
        // start of the next one fit.
        byte []tcp_enc_buf = new byte[TCP_MSS*2];
        int tcp_enc_buf_pos = 0;
        int tcp_enc_enc_len = 0;
        int tcp_enc_raw_len = 0;
        int tcp_enc_raw_crc32 = 0;
        // Header of the packet being handled; set once its magic and length pass, and read by
        // tcp_process_data to pick the handler.
        tcp_enc_hdr hdr = null;
        // buf holds the decrypted packet from offset 0, header included, and buf_len is its
        // unpadded raw length. Returns -1 after scheduling a disconnect on a bad handshake or an
        // unknown command, which makes handle stop.
        int tcp_process_data(estTcpCom tc, tcp_enc tcpenc, byte buf[], int buf_len) {
            switch (hdr.cmd) {
                case TCP_ENC_HANDSHAKE: {
                    tcp_enc_handshake pkt = new tcp_enc_handshake();
                    pkt.decode(buf, 0);
                    
                    // Only a handshake sent by the device is accepted: it is answered with
                    // TCP_HANDSHAKE_REPLY, and the device's model and serial number are kept.
                    if (pkt.reply == TCP_HANDSHAKE_SEND) {
                        byte[] d = new byte[1];
                        d[0] = TCP_HANDSHAKE_REPLY;
                        send(TCP_ENC_HANDSHAKE, TCP_CFG_REPLY_VERSION, 0, d, d.length);
                        status._setStatus("Connected.");
                        model = pkt.model;
                        serial_number = pkt.serial_number;
                    } else {
                        status._setStatus("ERROR: Invalid handshake");
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                disconnect();
                            }
                        });
                        return -1;
                    }
                    break;
                }
                case TCP_ENC_CFG:
                case TCP_ENC_CFG_BURST_SEND:
                case TCP_ENC_CFG_BURST_ACK:
                    getcfg.handle(tcpenc, hdr, buf, buf_len);
                break;
                case TCP_ENC_CFG_PUT_INIT:
                case TCP_ENC_CFG_PUT_BURST:
                case TCP_ENC_CFG_BURST_DONE:
                case TCP_ENC_CFG_PUT_BURST_INIT:
                case TCP_ENC_CFG_PUT_TX_DONE:
                    putcfg.handle(tcpenc, hdr, buf, buf_len);
                break;
                case TCP_ENC_SWUPDATE_INIT:
                case TCP_ENC_SWUPDATE_BURST_INIT:
                case TCP_ENC_SWUPDATE_BURST:
                case TCP_ENC_SWUPDATE_BURST_DONE:
                case TCP_ENC_SWUPDATE_TX_DONE:
                    swupdate.handle(tcpenc, hdr, buf, buf_len);
                break;
                case TCP_ENC_PDATA:
                case TCP_ENC_PDATA_BURST_SEND:
                case TCP_ENC_PDATA_BURST_ACK:
                    getpdata.handle(tcpenc, hdr, buf, buf_len);
                break;
                case TCP_ENC_RESET: {
                    tcp_enc_reset pkt = new tcp_enc_reset();
                    pkt.decode(buf, 0);
                    // The device announced a reset, so the session is closed; the status text and
                    // the disconnect run together on the Swing event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            status._setStatus("Radio is resetting in about 2 seconds");
                            disconnect();
                        }
                    });
                    break;
                }
                default:
                    status._setStatus("ERROR: Invalid packet ID: " + hdr.cmd);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            disconnect();
                        }
                    });
                    return -1;
            }
            return 0;
        }
        
        // Returns a negative value when the connection should end; otherwise 0, or what
        // tcp_process_data returned for the last packet handled.
        public int handle(estTcpCom tc, tcp_enc tcpenc) {
            tcp_enc_hdr t = new tcp_enc_hdr();
            int ret = 0;
            // At most as many bytes as fit after tcp_enc_buf_pos are read; the rest stay in the
            // socket for the next call.
            int len = Math.min(tc.get_available(), tcp_enc_buf.length - tcp_enc_buf_pos);
            byte[] data = new byte[len];
            
            // A read error ends the connection; with nothing new to read, a packet already
            // buffered is still handled.
            if (len < 0) {
                return -1;
            }
            
            tc.recvPacket(data, 0, len);
            System.arraycopy(data, 0, tcp_enc_buf, tcp_enc_buf_pos, len);
 
            tcp_enc_buf_pos += len;
            
            // With fewer bytes than a header, they are kept and the next call adds to them.
            if (tcp_enc_buf_pos < tcp_enc_hdr.size()) {
                return 0;
            }
            
            // The header is decrypted in place only once per packet; on later calls for the same
            // packet tcp_enc_enc_len is already set, so this block is skipped and the header is
            // not decrypted twice.
            if (tcp_enc_enc_len == 0) {
                crypto.decrypt(tcp_enc_buf, 0, tcp_enc_buf, 0, tcp_enc_hdr.size());
                t.decode(tcp_enc_buf, 0);
                // A wrong passphrase decrypts to a header without the magic value, which is why
                // this is reported as a password error.
                if (t.magic != TCP_ENC_MAGIC) {
                    // the next connect starts from an empty buffer
                    tcp_enc_buf_pos = 0;
                    status._setStatus("ERROR: Invalid Login Password");
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                        disconnect();
                        }
                    });
                    return -1;
                }
                tcp_enc_enc_len = t.enc_len;
                // enc_len must be a whole number of 16-byte blocks, cover at least the header and
                // fit in half the buffer; for example 48 passes the block rule and 40 fails it.
                if(tcp_enc_enc_len % 16 != 0 || tcp_enc_enc_len < tcp_enc_hdr.size() || tcp_enc_enc_len > tcp_enc_buf.length /2 ) {
                    tcp_enc_buf_pos = tcp_enc_enc_len = 0;
                    status._setStatus("ERROR: Invalid packet size");
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            disconnect();
                        }
                    });
                    return -1;
                }
                tcp_enc_raw_len = t.raw_len;
                tcp_enc_raw_crc32 = t.crc32;
                // Zeroes the four bytes at offset 12 before the CRC check, matching gen_packet,
                // which computes the CRC while crc32 is encoded as 0.
                ePackets.setInt(tcp_enc_buf, 12, 0);
                hdr = t;
            }

            // Once the whole encrypted packet is buffered, the part after the header is decrypted,
            // and the CRC is taken over all enc_len bytes, padding included, the same range that
            // gen_packet covers.
            if( tcp_enc_buf_pos >= tcp_enc_enc_len) {
                crypto.decrypt(tcp_enc_buf, tcp_enc_hdr.size(), tcp_enc_buf, tcp_enc_hdr.size(), tcp_enc_enc_len-tcp_enc_hdr.size());
                if (tcp_enc_raw_crc32 != estCRC.crc32_range(0, tcp_enc_buf, 0, tcp_enc_enc_len)) {
                    return -1;
                }
                if ((ret = tcp_process_data(tc, tcpenc, tcp_enc_buf, tcp_enc_raw_len) )< 0) {
                    return ret;
                }
                // Bytes past this packet belong to the next one; they move to the front and the
                // per-packet state is cleared, so the next header is looked for at offset 0. For
                // example, pos 80 with enc_len 48 leaves 32 bytes at the front.
                System.arraycopy(tcp_enc_buf, tcp_enc_enc_len, tcp_enc_buf, 0, tcp_enc_buf_pos - tcp_enc_enc_len);
                tcp_enc_buf_pos -= tcp_enc_enc_len;
                tcp_enc_enc_len = 0;
                tcp_enc_raw_len = 0;
                tcp_enc_raw_crc32 = 0;
                // A following packet that came in the same read is handled now, as no more bytes
                // may arrive for it.
                if (tcp_enc_buf_pos >= tcp_enc_hdr.size()) {
                    return handle(tc, tcpenc);
                }
            }
            return ret;
        }
        
    };
    
    
    /**
     * Data is copied in after the header and the packet is zero-padded to a multiple of 16. For
     * example, a header plus data totalling 37 bytes gives alloc_size 48 and raw_len 37, so the
     * receiver can drop the padding.
     */
    public byte[] gen_packet (int cmd, int version, int error, byte[] data, int data_len) {
        tcp_enc_hdr enc = new tcp_enc_hdr();
        int total_size = tcp_enc_hdr.size() + data_len;
        int alloc_size = total_size/16*16 + (total_size%16!=0?16:0);
        byte []p = new byte[alloc_size];
        
        Arrays.fill(p, (byte)0);
        if (data != null && data_len != 0) {
            System.arraycopy(data, 0, p, tcp_enc_hdr.size(), data_len);
        }
        
        enc.magic = tcp_enc.TCP_ENC_MAGIC;
        enc.enc_len = alloc_size;
        enc.raw_len = total_size;
        enc.cmd = cmd;
        enc.version = version;
        enc.error = error;
        // The header is encoded twice: first with crc32 set to 0 so the CRC covers a zeroed field,
        // then again to store the computed value.
        enc.crc32 = 0;
        enc.encode(p, 0);
        enc.crc32 = estCRC.crc32_range(0, p, 0, alloc_size);
        enc.encode(p, 0);
        // The whole padded buffer, header included, is encrypted in place and returned.
        crypto.encrypt(p, 0, p, 0, p.length);
        return p;
    }
    
    /**
     * Sends bytes already built by gen_packet, while the other overload builds them first.
     */
    public boolean send (byte[] data) {
        return tcpcom.sendPacket(data);
    }
    
    public void send(int cmd, int version, int error, byte data[], int data_len) {
        tcpcom.sendPacket (gen_packet (cmd, version, error, data, data_len));
    }
    
    public boolean connect (String ip, String port, String passphrase) {
        // Any earlier session is closed first, and the key is set before the new connection
        // starts, so the first packets received are decrypted with it.
        disconnect();
        crypto.set_key(passphrase);
        tcpcom = new estTcpCom<>(ip, port, handler, this);
        return tcpcom.connect();
    }
    
    /**
     * Does nothing when no connection is open; tcpcom is cleared so the next connect creates a
     * fresh one.
     */
    public void disconnect () {
        if (tcpcom != null) {
            tcpcom.disconnect();
            tcpcom = null;
        }
    }
    
    /**
     * Each start method queues a transfer on its object and then starts it, returning what
     * startTransfer reports.
     */
    public boolean startPutConfig (Configure parent, String path_to_image, byte[] data) {
        putcfg.addTransfer(this, parent, path_to_image, data);
        return putcfg.startTransfer(this);
    }
    
    public boolean startGetConfig (Configure parent, String path_to_image, tcp_enc_get_config_interface config_done){
        getcfg.addTransfer(this, parent, path_to_image, config_done);
        return getcfg.startTransfer(this);
    }
    
    public boolean startSwUpdate (Configure parent, String path_to_image){
        swupdate.addTransfer(this, parent, path_to_image);
        return swupdate.startTransfer(this);
    }
    
    public boolean startGetPdata (Configure parent, String path_to_image){
        getpdata.addTransfer(this, parent, path_to_image);
        return getpdata.startTransfer(this);
    }
}
