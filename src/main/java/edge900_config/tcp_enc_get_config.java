/*
 * Downloads a configuration from a device in blocks over a tcp_enc connection and keeps one
 * transfer per connection in a doubly linked list headed by cdata. The usual order is addTransfer,
 * then setProgressPanel if wanted, then startTransfer, which sends a TCP_ENC_CFG request. After
 * that, handle passes each incoming packet to the transfer for its connection. The CFG reply gives
 * the total and block sizes, and the code allocates buffers and asks for the burst. Each
 * BURST_SEND packet stores one block. When the stored bytes reach the total, the blocks are
 * joined, written to the file, acknowledged and passed to the callback. The transfer is then
 * marked for cleanup and unlinked at the next addTransfer or removeTransfer.
 */
package edge900_config;

import daltaDor.encTransferStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;

public class tcp_enc_get_config {

    /**
     * The lock is static and so shared by every instance, while the list head cdata belongs to
     * each instance.
     */
    private static final Object lock = new Object();

    /**
     * These three builders differ only in the command. Each passes zeros and null for the other
     * gen_packet arguments, so the request carries no payload.
     */
    public static byte[] tcp_enc_genEncCfg(tcp_enc tcpenc) {
        return tcpenc.gen_packet(tcp_enc.TCP_ENC_CFG, 0, 0, null, 0);
    }

    public static byte[] tcp_enc_genEncCfgBurstAck(tcp_enc tcpenc) {
        return tcpenc.gen_packet(tcp_enc.TCP_ENC_CFG_BURST_ACK, 0, 0, null, 0);
    }

    public static byte[] tcp_enc_genEncCfgBurstSend(tcp_enc tcpenc) {
        return tcpenc.gen_packet(tcp_enc.TCP_ENC_CFG_BURST_SEND, 0, 0, null, 0);
    }

    /**
     * Holds the state of one download: its buffers, output stream, progress panel, callback and
     * its links in the list.
     */
    public class transferData {
        private Configure                      parent           = null;
        private encTransferStatus         pp               = null;

        /**
         * Used only for progress text. Completion is judged by data_in.
         */
        private long                           bytes_left       = 0;
        private boolean                        clean_me         = false;

        /**
         * The block size from the CFG reply. Each row of data holds this many bytes.
         */
        private long                           max_block_len    = 0;
        /**
         * The sum of the lengths of distinct blocks stored so far. The download is complete when
         * it equals data_len.
         */
        private long                           data_in          = 0;
        private long                           data_len         = 0;
        private byte[][]                         data             = null;
        /**
         * The stored length of each block index. Zero means that block has not been stored yet.
         */
        private long[]                         data_lens        = null;
        private byte[]                           odata            = null;

        tcp_enc                                tcpenc           = null;
        tcp_enc_get_config_interface           config_done      = null;

        File                                   f                = null;
        private java.io.FileOutputStream fos;

        public transferData next;
        public transferData prev;

        /**
         * If path is given, any existing file is deleted and a new stream is opened. If opening
         * fails, the exception is swallowed and fos stays null. The download still runs but writes
         * no file. A null path also means no file.
         */
        public transferData(tcp_enc fc, Configure parent, String path, tcp_enc_get_config_interface done) {
            try {
                clean_me     = false;
                next         = null;
                prev         = null;
                this.parent  = parent;
                tcpenc      = fc;
                config_done = done;

                if (path != null) {
                    f = new File(path);

                    if (f.exists() == true) {
                        f.delete();
                    }

                    fos = new FileOutputStream(f);
                }

                data_len             = 0;
                max_block_len        = 0;
            } catch (FileNotFoundException e1) {
            }
        }

        public void setProgressPanel(encTransferStatus pp) {
            this.pp = pp;
        }

        /**
         * Starts the panel timer before sending, so the elapsed time includes the wait for the
         * first reply. Any exception, including a null connection, gives false.
         */
        public boolean startTransfer() {
            try {
                if(pp != null) {
                    pp.startTimer(new DateTime());
                }

                return tcpenc.send(tcp_enc_genEncCfg(tcpenc));
            } catch (Exception e) {
                return false;
            }
        }

        boolean isMe(tcp_enc fc) {
            return tcpenc.equals(fc);
        }

        /**
         * Only sets the mark. The next handle call returns false for this transfer, and a later
         * cleanTransfer unlinks it.
         */
        public void cancelTransfer() {
            parent.setStatus("Get configuration canceled");

            if (pp != null) {
                pp.setStatus("Get configuration canceled");
                pp.invalidate();

                pp.stopTimer();
            }

            clean_me = true;
        }

        public boolean cleanMe() {
            return clean_me;
        }

        /**
         * Returns false when the packet was not taken: the transfer is marked, the payload is
         * null, or the command is unknown.
         */
        public synchronized boolean handle(tcp_enc fc, tcp_enc_hdr hdr, byte[] data, int len) {
            // Once marked, for cancel, error or completion, every later packet is refused, so the
            // callback and ack cannot repeat.
            if (clean_me) {
                if (pp != null) {
                    pp.stopTimer();
                }

                return false;
            }

            byte[] gen_packet = null;
            tcp_enc_cfg pkt;

            if (data == null) {
                return false;
            }

            switch (hdr.cmd) {
            case tcp_enc.TCP_ENC_CFG:
                // A nonzero error code reports its name, marks the transfer and sends no reply.
                if (hdr.error != 0) {
                     parent.setStatus("ERROR: in get configuration " + tcp_enc_error.get_error(hdr.error));

                     if (pp != null) {
                         pp.setStatus("ERROR: in get configuration " + tcp_enc_error.get_error(hdr.error));
                     }

                     clean_me = true;

                     break;
                }

                data_in  = 0;

                pkt      = new tcp_enc_cfg();

                pkt.decode(data, 0);

                // Buffers are sized from the device's values. block_size must be nonzero, or the
                // divisions below throw ArithmeticException.
                data_len        = pkt.transfer_size;
                odata           = new byte[(int)data_len];
                bytes_left      = data_len;
                max_block_len   = pkt.block_size;

                // Rounds up. For a transfer_size of 10000 and a block_size of 4096 this gives 2 +
                // 1 = 3 blocks.
                data_lens = new long[(int)(data_len / max_block_len + (data_len % max_block_len != 0 ? 1 : 0))];

                for (int i = 0; i < data_lens.length; i++) {
                    data_lens[i] = 0;
                }

                // One full-size row per block. The last block may fill only part of its row.
                this.data = new byte[(int)(data_len / max_block_len + (data_len % max_block_len != 0 ? 1 : 0))][(int)max_block_len];

                gen_packet = tcp_enc_genEncCfgBurstSend(fc);

                break;
            case tcp_enc.TCP_ENC_CFG_BURST_SEND:
                if (hdr.error != 0) {
                     parent.setStatus("ERROR: in configuration burst init " + tcp_enc_error.get_error(hdr.error));

                     if (pp != null) {
                         pp.setStatus("ERROR: in configuration burst init " + tcp_enc_error.get_error(hdr.error));
                     }

                     clean_me = true;

                     break;
                }

                tcp_enc_cfg_burst_send pkt1 = new tcp_enc_cfg_burst_send();

                pkt1.decode(data, 0);

                long block     = pkt1.block_id;
                long block_len = pkt1.block_size;

                // An index outside the block table or a block longer than its row throws. The
                // exception is caught and printed with the DC1 prefix, and nothing is stored for
                // that packet.
                try {
                    // A block index seen before is skipped, so a resent block does not count twice
                    // toward data_in.
                    if (data_lens[(int)block] == 0) {
                        data_lens[(int)block] = block_len;

                        data_in += block_len;

                        System.arraycopy(pkt1.data, 0, this.data[(int)block], 0, (int)block_len);

                        if (data_in == data_len) {
                            // All blocks received; assemble them and write the file
                            int pos = 0;

                            // Joins the blocks in index order and skips empty entries. With
                            // lengths 4096, 4096 and 1808, they land at offsets 0, 4096 and 8192.
                            for (int i = 0; i < data_lens.length; i++) {
                                if (data_lens[i] != 0) {
                                    System.arraycopy(this.data[i], 0, odata, pos, (int)data_lens[i]);
                                    pos += data_lens[i];
                                }
                            }

                            // Write and close failures are ignored. The callback still receives
                            // odata.
                            if (fos != null) {
                                try {
                                    fos.write(odata);
                                } catch (IOException e) {
                                }

                                try {
                                    fos.close();
                                } catch (IOException e) {
                                }
                            }

                            // The ack is sent only once the whole configuration is held.
                            gen_packet = tcp_enc_genEncCfgBurstAck(fc);

                            clean_me = true;
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("DC1: " + ex.getMessage());
                }

                // The subtraction runs for every decoded packet, including repeated blocks and
                // blocks that failed to store.
                bytes_left -= block_len;

                if (pp != null) {
                    if (data_in == data_len) {
                        pp.setStatus("Finished getting configuration");
                    } else {
                        pp.setStatus("bytes left to get: " + bytes_left);
                    }

                    // For example, with a data_len of 10000 and a bytes_left of 5904, this gives
                    // 40.96 percent.
                    double percent_done = (((double)data_len - bytes_left) / data_len) * 100;

                    pp.setPercentDone(percent_done);
                    pp.invalidate();
                }

                if (data_in == data_len) {
                    parent.setStatus("Finished getting configuration");

                    if (config_done != null) {
                        config_done.config_get_done(odata);
                    }
                } else {
                    parent.setStatus("bytes left to get: " + bytes_left);
                }

                parent.invalidate();

                break;
            // Acks coming back from the device need no action.
            case tcp_enc.TCP_ENC_CFG_BURST_ACK:
                break;
            default:
                return false;
            }

            // The reply goes out only after the state above has been updated.
            if (gen_packet != null) {
                fc.send(gen_packet);
            }

            if (clean_me && (pp != null)) {
                pp.stopTimer();
            }

            return true;
        }
    }

    // Head of the list of active transfers
    private transferData                         cdata            = null;

    /**
     * Unlinks every marked transfer and restarts from the head after each removal, since the links
     * around the node have just changed.
     */
    private void cleanTransfer() {
        synchronized (lock) {
            transferData next = cdata;

            while (next != null) {
                if (next.cleanMe()) {
                    if (next.equals(cdata)) {
                        if (next.next != null) {
                            cdata = next.next;
                        } else {
                            cdata = null;
                        }
                    } else {
                        if (next.prev != null) {
                            next.prev.next = next.next;
                        }

                        if (next.next != null) {
                            next.next.prev = next.prev;
                        }
                    }

                    next = cdata;
                } else {
                    next = next.next;
                }
            }
        }
    }

    /**
     * Returns the first transfer whose connection equals fc. It does not lock, so callers hold
     * lock around it.
     */
    private transferData getTransfer(tcp_enc fc) {
        if (cdata != null) {
            transferData next = cdata;

            while (next != null) {
                if (next.isMe(fc)) {
                    return next;
                }

                next = next.next;
            }
        }

        return null;
    }

    /**
     * Clears marked transfers, then appends the new one at the tail. If a transfer for the same
     * connection is already listed, lookups keep finding the earlier one.
     */
    public void addTransfer(tcp_enc             fc,
                            Configure                            parent,
                            String                          path,
                            tcp_enc_get_config_interface  done) {

        cleanTransfer();

        synchronized (lock) {
            transferData fd = new transferData(fc, parent, path, done);

            if (cdata != null) {
                transferData next = cdata;

                while (next != null) {
                    if (next.next == null) {
                        next.next = fd;
                        fd.prev = next;
                        break;
                    }

                    next = next.next;
                }
            } else {
                cdata = fd;
            }
        }
    }

    /**
     * Unlinks the first transfer for this connection. Its output stream is left as it is.
     */
    public void removeTransfer(tcp_enc fc) {
        cleanTransfer();

        synchronized (lock) {
            transferData fd = getTransfer(fc);

            if (fd != null) {
                if (fd.equals(cdata)) {
                    if (fd.next != null) {
                        cdata = fd.next;
                    } else {
                        cdata = null;
                    }
                } else {
                    if (fd.prev != null) {
                        fd.prev.next = fd.next;
                    }
                    if (fd.next != null) {
                        fd.next.prev = fd.prev;
                    }
                }
            }
        }
    }

    /**
     * Does nothing if no transfer exists for the connection.
     */
    public void setProgressPanel(tcp_enc fc, encTransferStatus pp) {
        synchronized (lock) {
            transferData fd = getTransfer(fc);

            if (fd != null) {
                fd.setProgressPanel(pp);
            }
        }
    }

    /**
     * Returns false if no transfer exists for this connection.
     */
    public boolean startTransfer(tcp_enc fc) {
        synchronized (lock) {
            transferData fd = getTransfer(fc);

            if (fd != null) {
                return fd.startTransfer();
            }
        }

        return false;
    }

    public void cancelTransfer(tcp_enc fc) {
        synchronized (lock) {
            transferData fd = getTransfer(fc);

            if (fd != null) {
                fd.cancelTransfer();
            }
        }
    }

    /**
     * Holds the shared lock while the transfer handles the packet. Returns false if no transfer
     * matches this connection.
     */
    public boolean handle(tcp_enc fc, tcp_enc_hdr hdr, byte[] packet, int len) {
        synchronized (lock) {
            transferData fd = getTransfer(fc);

            if (fd != null) {
                return fd.handle(fc, hdr, packet, len);
            }
        }

        return false;
    }
}
