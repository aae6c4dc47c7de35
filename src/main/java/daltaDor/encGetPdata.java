/*
 * Fetches a remote device's gzip-compressed data over raw Ethernet or UDP and saves it, together
 * with a build string, into a tar archive. Each transfer is a transferData node in a doubly linked
 * list headed by cdata. The outer methods find a node by MAC, and also by source IP for UDP, under
 * one static lock and forward the call to it. A node needs a progress panel first; startTransfer
 * then sends the request, and handle reads the size reply, asks for a burst, and collects numbered
 * blocks. On the last block it joins, inflates and writes them. Ended nodes are flagged and
 * unlinked on the next add or remove.
 */
package daltaDor;

import com.seltemex.estDiscovery.ePackets;
import com.seltemex.estDiscovery.ePktInfo;
import com.seltemex.estPcap.estPcapData;
import com.seltemex.estTarFile.estTarFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import org.joda.time.DateTime;
import org.pcap4j.packet.EthernetPacket;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.Packet;
import org.pcap4j.packet.UdpPacket;

public class encGetPdata implements encTransferIface {

    /**
     * The lock is static, so list changes and packet handling are serialized across every
     * encGetPdata instance, not just within one.
     */
    static private final Object lock = new Object();

    /**
     * Holds one device's transfer state and is also a list node, linked through next and prev.
     */
    public class transferData {

        private daltaDor parent;
        private encTransferStatus pp;
        /**
         * Bytes still expected. Each handled block's length is subtracted from it, and it drives
         * the status text and the percentage.
         */
        private long bytes_left;

        /**
         * Set once the transfer ends for any reason. cleanTransfer unlinks nodes with this flag
         * set, and handle refuses their packets.
         */
        private boolean clean_me;

        /**
         * Block size announced by the remote side. Together with data_len it fixes the block count
         * and the row length.
         */
        private long max_block_len;
        /**
         * Sum of accepted block lengths; the transfer is complete when it equals data_len.
         */
        private long data_in;
        private long data_len;
        /**
         * One row per block, each as long as one block. data_lens holds each block's received
         * length, where 0 means not yet received.
         */
        private byte data[][];
        private long data_lens[];
        private String build;

        /**
         * Holds the whole compressed payload, sized to data_len and filled only once every block
         * is in.
         */
        private byte[] gzdata = null;

        private BufferedInputStream bis = null;
        private GZIPInputStream gis = null;
        ByteArrayInputStream bais;

        /**
         * Output archive, created in the constructor and closed on completion or failure.
         */
        estTarFile tar;

        ePktInfo info;

        public transferData next;
        public transferData prev;

        // why the tar to save to could not be made, or null
        private String open_error = null;

        /**
         * Creates the tar at path_to_image straight away. If that throws, the message is kept in
         * open_error and the node still joins the list, so startTransfer can report it.
         */
        public transferData(ePktInfo info, daltaDor parent, String build, String path_to_image) {
            bais = null;
            tar = new estTarFile();
            try {
                clean_me = false;
                next = null;
                prev = null;
                this.parent = parent;
                this.build = build;
                this.info = info;
                tar.create(path_to_image);
                data_len = 0;
                max_block_len = 0;
            } catch (Exception e) {
                open_error = e.toString();
            }
        }

        /**
         * Must be called before startTransfer or handle, which use the panel without a null check.
         */
        public void setProgressPanel(encTransferStatus pp) {
            this.pp = pp;
        }

        // ask the remote side to send its config
        public boolean startTransfer() {
            try {
                if (open_error != null) {
                    // nothing is asked of the radio when its pdata cannot be saved
                    pp.setStatus("get pdata failed: " + open_error);
                    clean_me = true;
                    return false;
                }
                // Starts the panel timer, then sends the generated request to the device's MAC
                // through the parent's sender. Any exception here yields false.
                pp.startTimer(new DateTime());
                byte[] packet = ePackets.genEncPdata(info, false);
                parent.ep.sendPacket(info.pd(), info.mac(), packet);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Matches on the MAC first. For a UDP transfer the given ip must also equal the stored
         * source IP.
         */
        boolean isMe(byte[] mac, byte[] ip) {
            if (ePackets.BinCompare(info.mac(), 0, mac, 0, info.mac().length)) {
                if (info.isUDP()) {
                    return ePackets.BinCompare(info.ip_src(), 0, ip, 0, info.ip_src().length);
                }
                return true;
            }
            return false;
        }

        /**
         * Only flags the node; unlinking waits for the next cleanTransfer.
         */
        public void cancelTransfer() {
            pp.setStatus("getconfig canceled");
            pp.invalidate();
            pp.stopTimer();
            clean_me = true;
        }

        public boolean cleanMe() {
            return clean_me;
        }

        /**
         * Inflates a gzip array into memory one byte at a time. Returns an empty array when
         * nothing inflates, and null after printing the message when the input is not valid or is
         * cut short.
         */
        public byte[] get_raw_data(byte[] idata) {
            int c;

            try {
                ByteArrayOutputStream bb = new ByteArrayOutputStream();

                bais = new ByteArrayInputStream(idata);
                bis = new BufferedInputStream(bais);
                gis = new GZIPInputStream(bis);
                int flen = 0;
                while ((c = gis.read()) >= 0) {
                    bb.write(c);
                    flen++;
                }
                if (flen == 0) {
                    return new byte[0];
                }

                return bb.toByteArray();

            } catch (IOException e) {
                System.out.println(e.getMessage());
                System.out.println(e.getStackTrace());
                return null;
            }
        }

        // process a reply packet for this transfer
        public synchronized boolean handle(estPcapData pdata, byte[] src, Packet packet) {
            byte[] bytes;
            byte[] gen_packet;
            int pos;
            EthernetPacket.EthernetHeader hdrEth;
            IpV4Packet.IpV4Header hdrIp;
            UdpPacket.UdpHeader hdrUdp;

            // Packets for an ended node are refused, so a late reply cannot restart it.
            if (clean_me) {
                pp.stopTimer();
                return false;
            }

            // pos ends as the payload offset: the Ethernet header plus the IPv4 and UDP headers
            // when present. This lets the same offsets below serve both raw Ethernet and UDP
            // replies.
            pos = 0;
            hdrEth = null;
            hdrIp = null;
            hdrUdp = null;

            if (packet == null) {
                return false;
            }

            if (packet.contains(EthernetPacket.class)) {
                hdrEth = packet.get(EthernetPacket.class).getHeader();
                pos += hdrEth.length();

                if (packet.contains(IpV4Packet.class)) {
                    hdrIp = packet.get(IpV4Packet.class).getHeader();
                    pos += hdrIp.length();
                    // A bad IPv4 checksum, or for UDP a bad UDP checksum, drops the packet without
                    // touching any state.
                    if (hdrIp.hasValidChecksum(false) == false) {
                        return false;
                    }

                    if (packet.contains(UdpPacket.class)) {
                        hdrUdp = packet.get(UdpPacket.class).getHeader();
                        pos += hdrUdp.length();

                        if (packet.get(UdpPacket.class).hasValidChecksum(hdrIp.getSrcAddr(), hdrIp.getDstAddr(), false) == false) {
                            return false;
                        }
                    }
                }

                // Packets with no Ethernet layer skip all of this and get the final false.
                bytes = packet.getRawData();

                gen_packet = null;
                // Size reply. The byte 10 past pos is a status, and a nonzero value ends the
                // transfer. Otherwise the total length and the block size follow as two 4-byte
                // integers.
                if (ePackets.isEstEncPacket(packet, ePackets.ENC_PDATA)) {

                    // reply with file size and block size
                    if (bytes[pos + 10] != 0) {
                        pp.setStatus("error in getconfig 0x" + Integer.toHexString(bytes[pos + 10]));
                        clean_me = true;
                    } else {

                        // setup local variables
                        data_in = 0;

                        // get file size
                        pos += 11;
                        data_len = ePackets.getInt(bytes, pos);

                        pos += 4;
                        max_block_len = ePackets.getInt(bytes, pos);
                        pos += 4;

                        // Rejects lengths that cannot size a Java array, and zero or negative
                        // block sizes, which would divide by zero below.
                        if (data_len < 0 || data_len > Integer.MAX_VALUE || max_block_len <= 0) {
                            pp.setStatus("error in getconfig size " + data_len + "/" + max_block_len);
                            clean_me = true;
                        } else {
                            gzdata = new byte[(int) data_len];
                            bytes_left = data_len;

                            // setup array to get data
                            int blocks = (int) (data_len / max_block_len + ((data_len % max_block_len != 0) ? 1 : 0));
                            data_lens = new long[blocks];
                            for (int i = 0; i < data_lens.length; i++) {
                                data_lens[i] = 0;
                            }
                            data = new byte[blocks][(int) Math.min(max_block_len, data_len)];

                            // wait before sending the next packet
                            try {
                                // This pause runs inside the outer handle, so the static lock is
                                // held for the 800 ms and other transfers wait.
                                Thread.sleep(800);
                            }
                            catch(Exception e) {
                            }
                            // request the data blocks
                            gen_packet = ePackets.genEncPdataBurstSend(info, false);
                        }
                    }

                } else if (ePackets.isEstEncPacket(packet, ePackets.ENC_PDATA_BURST_ACK)) {
                } else if (ePackets.isEstEncPacket(packet, ePackets.ENC_PDATA_BURST_SEND)) {

                    // data block reply
                    if (bytes[pos + 10] != 0) {
                        pp.setStatus("error in config burst init 0x" + Integer.toHexString(bytes[pos + 10]));
                        clean_me = true;
                    } else {
                        // skip header and return code
                        pos += 11;

                        // get config index
                        ePackets.getByte(bytes, pos);

                        // get block and length
                        pos++;
                        long block = ePackets.getInt(bytes, pos);
                        pos += 4;
                        long block_len = ePackets.getInt(bytes, pos);
                        pos += 4;

                        // check for duplicate block
                        String failure = null;
                        try {
                            // A block is taken only if its index is in range, its length fits both
                            // its row and the packet, and its slot is still empty. Anything else
                            // is skipped without error, so a resent block is not counted twice.
                            if (data_lens != null && block >= 0 && block < data_lens.length
                                    && block_len >= 0 && block_len <= this.data[(int) block].length
                                    && pos + block_len <= bytes.length
                                    && data_lens[(int) block] == 0) {
                                data_lens[(int) block] = block_len;

                                data_in += block_len;
                                byte[] data1 = Arrays.copyOfRange(bytes, pos, pos+(int)block_len);

                                System.arraycopy(data1, 0, this.data[(int) block], 0, (int) block_len);

                                //check to see if done
                                if (data_in == data_len) {

                                    // consolidate the file blocks
                                    pos = 0;
                                    // Blocks are joined in index order at their received lengths.
                                    // With lengths 1000, 1000 and 500 they land at offsets 0, 1000
                                    // and 2000 of gzdata.
                                    for (int i = 0; i < data_lens.length; i++) {
                                        System.arraycopy(this.data[i], 0, gzdata, pos, (int) data_lens[i]);
                                        pos += (int) data_lens[i];
                                    }

                                    // unzip the data
                                    byte[] fdata;
                                    fdata = get_raw_data(gzdata);

                                    // The archive gets a "build" entry with the UTF-8 build
                                    // string, then a "config" entry with the inflated data, and is
                                    // then closed.
                                    tar.new_entry(tar.genEntry(build.getBytes("UTF-8"), "build"), build.getBytes("UTF-8"));
                                    tar.new_entry(tar.genEntry(fdata, "config"), fdata);

                                    tar.close();

                                    // A zero ack tells the remote side the burst is over, and the
                                    // node is flagged for removal.
                                    gen_packet = ePackets.genEncPdataBurstAck(info, 0, null, false);
                                    clean_me = true;
                                }
                            }
                        } catch (Exception e) {
                            // Reached by any exception while storing, joining, inflating or
                            // writing a block.
                            System.out.println("DC1: " + e.getMessage());
                            // the pdata did not unzip or save: the transfer ends as failed
                            tar.close();
                            failure = e.toString();
                            gen_packet = ePackets.genEncPdataBurstAck(info, 0, null, false);
                            clean_me = true;
                        }

                        // update status
                        bytes_left -= block_len;

                        // A failure message takes priority, then completion, otherwise the
                        // remaining byte count is shown.
                        if (failure != null) {
                            pp.setStatus("get pdata failed: " + failure);
                        } else if (data_in == data_len) {
                            pp.setStatus("Finished getting modem config");
                        } else {
                            pp.setStatus("bytes left to send: " + bytes_left);
                        }
                        // Example: data_len 2500 with bytes_left 1500 gives (2500 - 1500) / 2500 *
                        // 100 = 40 percent.
                        double percent_done = ((double) data_len - bytes_left) / data_len * 100;
                        pp.setPercentDone(percent_done);
                        pp.invalidate();
                    }
                } else {
                    // Any other packet kind returns false and leaves the state unchanged.
                    return false;
                }

                // Any reply is sent only after the state is updated, still under the node's own
                // monitor.
                if (gen_packet != null) {
                    parent.ep.sendPacket(info.pd(), info.mac(), gen_packet);
                }

                if (clean_me) {
                    // transfer finished, stop the timer
                    pp.stopTimer();
                }

                return true;
            }
            return false;
        }
    }

    /**
     * Head of the doubly linked transfer list; null when the list is empty.
     */
    private transferData cdata;

    public encGetPdata() {
        cdata = null;
    }

    /**
     * Unlinks every flagged node. After each removal the walk restarts at the head, so the scan
     * repeats until no flagged node remains.
     */
    private void cleanTransfer() {
        transferData slist;

        synchronized (lock) {

            slist = cdata;

            while (slist != null) {
                if (slist.cleanMe()) {
                    // remove fdata from list
                    if (slist.equals(cdata)) {
                        if (slist.next != null) {
                            cdata = slist.next;
                        } else {
                            cdata = null;
                        }
                    } else {
                        if (slist.prev != null) {
                            slist.prev.next = slist.next;
                        }
                        if (slist.next != null) {
                            slist.next.prev = slist.prev;
                        }
                    }
                    slist = cdata;
                } else {
                    slist = slist.next;
                }
            }
        }
    }

    /**
     * Returns the first node whose isMe matches, or null. It takes no lock itself, so callers hold
     * lock while it reads the list.
     */
    private transferData getTransfer(byte[] mac, byte[] ip) {

        if (cdata != null) {
            transferData slist;
            slist = cdata;

            while (slist != null) {
                if (slist.isMe(mac, ip)) {
                    return slist;
                } else {
                    slist = slist.next;
                }
            }
        }
        return null;
    }

    /**
     * Prunes ended nodes first, then appends the new one at the tail. A second node for the same
     * device is still appended, and lookups reach the earlier one first.
     */
    public void addTransfer(ePktInfo info, daltaDor parent, String build, String path_to_image) {
        transferData last;

        cleanTransfer();

        synchronized (lock) {
            transferData fd = new transferData(info, parent, build, path_to_image);

            if (cdata != null) {
                last = cdata;
                while (last != null) {
                    if (last.next == null) {
                        last.next = fd;
                        fd.prev = last;
                        break;
                    } else {
                        last = last.next;
                    }
                }
            } else {
                cdata = fd;
            }
        }
    }

    /**
     * Unlinks only the first node matching mac and ip; with no match it does nothing.
     */
    public void removeTransfer(byte[] mac, byte[] ip) {
        cleanTransfer();

        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);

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

    public void setProgressPanel(byte[] mac, byte[] ip, encTransferStatus pp) {
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);

            if (fd != null) {
                fd.setProgressPanel(pp);
            }
        }
    }

    /**
     * Returns false when no node matches or when the node's own start fails.
     */
    public boolean startTransfer(byte[] mac, byte[] ip) {
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);

            if (fd != null) {
                return fd.startTransfer();
            }
        }

        return false;
    }

    @Override
    public void cancelTransfer(byte[] mac, byte[] ip) {
        // Flags the matching node, if any. It stays listed until the next add or remove prunes it.
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);

            if (fd != null) {
                fd.cancelTransfer();
            }
        }
    }

    /**
     * Routes the packet to the first matching node, passing mac as its src argument. Holding the
     * static lock here serializes handling across all transfers.
     */
    public boolean handle(byte[] mac, byte[] ip, estPcapData data, Packet packet) {
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);
 
            if (fd != null) {
                return fd.handle(data, mac, packet);
            }
        }
        return false;
    }

}
