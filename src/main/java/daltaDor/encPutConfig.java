/*
 * Sends a configuration image to a device identified by MAC (and, for UDP sessions, source IP)
 * using a request/reply protocol of raw packets. Each device has one transferData node in a doubly
 * linked list that is guarded by a static lock, and the outer methods find a node by address and
 * delegate to it. The protocol runs init, then repeated bursts of up to 255 blocks of 1024 bytes,
 * each burst closed by a burst-done exchange that can request missing blocks, then a tx-done
 * carrying the MD5 hex of all acknowledged data. Each request is resent by a self-rescheduling
 * timer until its reply arrives or the node is flagged for cleanup. Callers must add a node, set
 * its progress panel, start it, and then feed replies to handle.
 */
package daltaDor;

import com.seltemex.estDiscovery.eDisErr;
import com.seltemex.estDiscovery.ePackets;
import com.seltemex.estDiscovery.ePktInfo;
import com.seltemex.estPcap.estPcap;
import com.seltemex.estPcap.estPcapData;
import com.seltemex.estTarFile.estTarFile;
import com.seltemex.estTimer.estTimer;
import com.seltemex.estUtils.estUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.TimerTask;
import java.util.zip.GZIPOutputStream;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.pcap4j.packet.EthernetPacket;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.Packet;
import org.pcap4j.packet.UdpPacket;

public class encPutConfig implements encTransferIface {

    /**
     * Static, so one monitor serializes list access across every encPutConfig instance, not just
     * this one.
     */
    private static final Object lock = new Object();
    
    /**
     * Sends its packet when it fires and then asks iface to schedule the next firing, so a request
     * repeats every delay ms until the node's clean_me is set or the iface declines to reschedule.
     */
    public class TransferTimer extends TimerTask {

        long delay;
        TransTimerIface iface;
        private final byte[] packet;

        transferData cd;

        public TransferTimer(final transferData cd, final byte[] packet, final TransTimerIface iface, final long delay) {
            this.packet = packet;
            this.iface = iface;
            this.delay = delay;
            this.cd = cd;
        }

        /**
         * The clean_me check stops every pending resend loop on the next tick once a transfer
         * ends, is cancelled or fails.
         */
        @Override
        public void run() {
            if (cd.clean_me) {
                return;
            } else {
                cd.parent.ep.sendPacket(cd.info.pd(), cd.info.mac(), packet);
                iface.setTimer(cd, packet, delay);
            }
        }
    }

    /**
     * Per-device transfer state and list node, where trans_pos only advances after a burst is
     * fully acknowledged, so a failed burst never moves the MD5 or the offset.
     */
    public class transferData {

        /**
         * trans_status_lock orders status changes between the packet handler and the timer
         * callbacks; blocks_lock guards trans_burst_blocks between the sender threads and the MD5
         * update.
         */
        private final Object trans_status_lock = new Object();
        private final Object blocks_lock = new Object();
        BufferedInputStream bis = null;
        public transferData next;
        public transferData prev;
        private estTimer timerTransInit;
        private estTimer timerTransBurstInit;
        private estTimer timerTransBurstDone;
        private estTimer timerTransDone;
        private daltaDor parent;
        private String model;
        private encTransferStatus pp;
        private long trans_len;
        /**
         * Offset in trans_data of the first byte of the current burst; all bytes before it were
         * acknowledged and fed into md.
         */
        private int trans_pos;
        private boolean clean_me;
        private int trans_status = TRANS_DEFAULT;
        private byte[] trans_burst_data;
        private long trans_burst_len;
        private long trans_burst_block_count;
        private byte[][] trans_burst_blocks;
        private DateTime trans_start;
        private long trans_delay;
        private MessageDigest md;
        /**
         * When true, block pacing uses half of the measured burst-init round trip; otherwise it
         * uses a fixed pause.
         */
        private boolean in_the_air = false;
        private int trans_burst_block_len;
        private byte[] trans_data;
        /**
         * Counts tx-done resends so iTransDone can give up after a fixed number.
         */
        private int TransDone;
        ePktInfo info;

        /**
         * Carries the node and, for resends, the list of missing block numbers; handle always
         * supplies an anonymous subclass that overrides run.
         */
        class ThreadTransfer implements Runnable {

            transferData td;
            int missing;
            byte[] missing_blocks;

            public ThreadTransfer(transferData td) {
                this.td = td;
            }

            public ThreadTransfer(transferData td, int missing, byte[] missing_blocks) {
                this.td = td;
                this.missing = missing;
                this.missing_blocks = missing_blocks;
            }

            @Override
            public void run() {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        }

        /**
         * Loads the payload into trans_data. On any read, tar, gzip or digest failure it returns
         * early with bis left null, and startTransfer then refuses to run.
         */
        public transferData(ePktInfo info, daltaDor parent,
                String model, String path_to_image, boolean in_the_air, boolean clone) {
            try {
                clean_me = false;
                next = null;
                prev = null;
                this.parent = parent;
                this.model = model;
                md = MessageDigest.getInstance("MD5");
                byte[] udata = null;
                trans_data = null;
                trans_burst_len = 0;
                trans_burst_data = null;
                trans_burst_len = 0;
                this.in_the_air = in_the_air;
                this.info = info;

                // For this model the file is sent raw. The loop keeps reading until the whole
                // length is in udata, and a short read (read <= 0) aborts with no payload.
                if (model.equals("edge900")) {
                    File f = new File(path_to_image);
                    FileInputStream fis;
                    try {
                        fis = new FileInputStream(f);
                    } catch (FileNotFoundException fnfe) {
                        return;
                    }
                    int flen, ben_read, read;
                    flen = (int) f.length();
                    udata = new byte[flen];
                    ben_read = 0;
                    read = 0;
                    while (ben_read != flen) {
                        read = fis.read(udata, ben_read, flen - ben_read);
                        if (read <= 0) {
                            fis.close();
                            return;
                        }
                        ben_read += read;
                    }
                    fis.close();
                } else {
                    // Other models send only the "config" entry from the tar archive,
                    // gzip-compressed after optional edits.
                    estTarFile tar = new estTarFile();
                    tar.open(path_to_image, true);
                    udata = tar.get_data("config");
                    tar.close();
                    // blank the interface MAC addresses unless the config is cloned
                    if (!clone) {
                        // Each of the four interface patterns is searched from offset 0, and on a
                        // hit the 17-character all-zero MAC is handed to binreplace at the offset
                        // just past the opening quote, so the device does not take the source MAC
                        // values.
                        byte[] pat = "eth0_HWADDR='".getBytes();
                        byte[] rep = "00:00:00:00:00:00".getBytes();
                        int mac_pos = estUtils.binfind(udata, 0, pat);
                        if (mac_pos >= 0) {
                            estUtils.binreplace(udata, mac_pos + pat.length, rep);
                        }
                        pat = "eth1_HWADDR='".getBytes();
                        rep = "00:00:00:00:00:00".getBytes();
                        mac_pos = estUtils.binfind(udata, 0, pat);
                        if (mac_pos >= 0) {
                            estUtils.binreplace(udata, mac_pos + pat.length, rep);
                        }
                        pat = "wlan0_HWADDR='".getBytes();
                        rep = "00:00:00:00:00:00".getBytes();
                        mac_pos = estUtils.binfind(udata, 0, pat);
                        if (mac_pos >= 0) {
                            estUtils.binreplace(udata, mac_pos + pat.length, rep);
                        }
                        pat = "wlan1_HWADDR='".getBytes();
                        rep = "00:00:00:00:00:00".getBytes();
                        mac_pos = estUtils.binfind(udata, 0, pat);
                        if (mac_pos >= 0) {
                            estUtils.binreplace(udata, mac_pos + pat.length, rep);
                        }
                    }
                    // The try-with-resources closes the GZIP stream before toByteArray, so the
                    // gzip trailer is included; trans_len is then the compressed size.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(udata.length);
                    try (GZIPOutputStream gos = new GZIPOutputStream(bos)) {
                        gos.write(udata);
                    }
                    udata = bos.toByteArray();
                }
                bis = new BufferedInputStream(new ByteArrayInputStream(udata));
                trans_len = udata.length;
                trans_pos = 0;
                trans_data = udata;
                // Fixed block size used by the burst math; with the 255-block cap a burst carries
                // at most 261120 bytes.
                trans_burst_block_len = 1024;
            } catch (IOException | NoSuchAlgorithmException ioe) {
                return;
            }
        }

        public void setProgressPanel(final encTransferStatus pp) {
            this.pp = pp;
        }

        public int trans_status() {
            synchronized (trans_status_lock) {
                return trans_status;
            }
        }

        /**
         * Needs setProgressPanel first, because a null pp throws here and the catch turns that
         * into false.
         */
        public boolean startTransfer() {
            try {
                trans_burst_len = 0;
                if (bis == null || trans_data == null || trans_data.length == 0) {
                    return false;
                }
                // Builds the init request announcing the total length and block size, then
                // schedules a 5000 ms resend loop before the first send, so a lost first packet is
                // still retried.
                final byte[] packet = ePackets.genEncCfgPutInit(info, trans_len, trans_burst_block_len, false);
                pp.startTimer(new DateTime());
                timerTransInit = new estTimer();
                timerTransInit.schedule(new TransferTimer(this, packet,
                        iTransInit, 5000L), 5000L);
                synchronized (trans_status_lock) {
                    trans_status = TRANS_STARTING;
                }
                parent.ep.sendPacket(info.pd(), info.mac(), packet);
            } catch (Exception ex) {
                return false;
            }
            return true;
        }

        /**
         * Matches on MAC alone unless the session is UDP, in which case the source IP must match
         * too.
         */
        boolean isMe(final byte[] mac, final byte[] ip) {
            if (ePackets.BinCompare(info.mac(), 0, mac, 0, info.mac().length)) {
                if (info.isUDP()) {
                    return ePackets.BinCompare(info.ip_src(), 0, ip, 0, info.ip_src().length);
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        /**
         * Sends a tx-done built from md's current digest, marks the transfer CANCELED and sets
         * clean_me so all resend timers stop on their next tick.
         */
        public void cancelTransfer() {
            byte[] md5 = md.digest();
            byte[] md5_str = new byte[md5.length * 2];
            byte[] b2;
            int bindex = 0;
            for (int i = 0; i < md5.length; i++) {
                b2 = String.format("%02x", (byte) 0xffffffff).getBytes();
                md5_str[bindex++] = b2[0];
                md5_str[bindex++] = b2[1];
            }
            byte[] packet = ePackets.genEncCfgPutTxDone(info, md5_str, false);
            parent.ep.sendPacket(info.pd(), info.mac(), packet);
            pp.setStatus("encputconfig canceled");
            pp.invalidate();
            pp.stopTimer();
            synchronized (trans_status_lock) {
                trans_status = TRANS_CANCELED;
            }
            clean_me = true;
        }

        /**
         * Polled by cleanTransfer to decide which nodes to unlink.
         */
        public boolean cleanMe() {
            return clean_me;
        }

        /**
         * Slices the next burst from trans_pos. Example: with 3000 bytes left, 2 full blocks plus
         * a remainder gives a count of 3, and since 3*1024 = 3072 exceeds 3000 the burst length is
         * 3000.
         */
        private byte[] getBurstInit(final Packet pl) {

            trans_burst_block_count = (trans_len - trans_pos) / trans_burst_block_len;
            trans_burst_block_count += (trans_len - trans_pos) % trans_burst_block_len == 0 ? 0 : 1;
            // The cap keeps block numbers within one byte, matching the one-byte block numbers in
            // the missing-block reply.
            if (trans_burst_block_count > 255) {
                trans_burst_block_count = 255;
            }

            if (trans_burst_block_count * trans_burst_block_len > trans_len - trans_pos) {
                trans_burst_len = trans_len - trans_pos;
            } else {
                trans_burst_len = trans_burst_block_count * trans_burst_block_len;
            }

            trans_burst_data = new byte[(int) trans_burst_len];

            System.arraycopy(trans_data, trans_pos, trans_burst_data, 0, (int) trans_burst_len);

            return ePackets
                    .genEncCfgPutBurstInit(info, trans_burst_block_count, false);
        }

        /**
         * Stamps the send time of a burst-init; the resend callback re-stamps it, so
         * calcTransDelay measures from the last send.
         */
        private void prepTransDelay() {
            trans_start = new DateTime();
        }

        /**
         * Time from the last burst-init send to its reply; transDelay paces the blocks from it.
         */
        private void calcTransDelay() {
            Interval inv = new Interval(trans_start.getMillis(),
                    (new DateTime()).getMillis());
            Duration dur = inv.toDuration();
            trans_delay = dur.getMillis();
        }

        /**
         * Any exception from the sleep is swallowed so pacing never aborts a burst. The in-air
         * value is trans_delay halved with integer division, then multiplied by 1000.
         */
        private void transDelay() {
            try {
                if (in_the_air) {
                    estPcap.pcapSleep(trans_delay / 2 * 1000);
                } else {
                    estPcap.pcapSleep(700);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Dispatches one received reply by its type and advances the state machine. It returns
         * false for packets that are not usable replies for this node and true once a known reply
         * type is consumed or deliberately ignored.
         */
        public boolean handle(final estPcapData pdata, final byte[] src,
                final Packet packet) {
            if (clean_me) {
                pp.stopTimer();
                return false;
            }
            int pos = 0;
            EthernetPacket.EthernetHeader hdrEth = null;
            IpV4Packet.IpV4Header hdrIp = null;
            UdpPacket.UdpHeader hdrUdp = null;

            if (packet == null) {
                return false;
            }

            // pos accumulates the Ethernet, IPv4 and UDP header lengths that are present, giving
            // the payload offset; a bad IPv4 or UDP checksum drops the packet.
            if (packet.contains(EthernetPacket.class)) {
                hdrEth = (packet.get(EthernetPacket.class)).getHeader();
                pos += hdrEth.length();
                if (packet.contains(org.pcap4j.packet.IpV4Packet.class)) {
                    hdrIp = packet.get(IpV4Packet.class).getHeader();
                    pos += hdrIp.length();
                    if (!hdrIp.hasValidChecksum(false)) {
                        return false;
                    }
                    if (packet.contains(org.pcap4j.packet.UdpPacket.class)) {
                        hdrUdp = packet.get(UdpPacket.class).getHeader();
                        pos += hdrUdp.length();
                        if (!packet.get(UdpPacket.class).hasValidChecksum(
                                hdrIp.getSrcAddr(), hdrIp.getDstAddr(), false)) {
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }

            final byte[] bytes = packet.getRawData();

            // The reply status sits at payload byte 10, so at least pos + 11 bytes are required.
            if (bytes == null || bytes.length <= pos + 10) {
                return false;
            }

            final String status = eDisErr.get_error(bytes[pos + 10]);

            final byte[] gen_packet;

            // An init reply in STARTED or any later state is a duplicate and is ignored, so a
            // resent init cannot restart the transfer.
            if (ePackets.isEstEncPacket(packet, ePackets.ENC_CFG_PUT_INIT)) {
                synchronized (trans_status_lock) {
                    if (trans_status >= TRANS_STARTED) {
                        return true;
                    }
                    timerTransInit.cancel();
                    if (!status.equals("ERR_SUCCESS")) {
                        pp.setStatus(status);
                        System.out.printf("%s\n", status);
                        trans_status = TRANS_ERROR;
                        clean_me = true;
                        gen_packet = null;
                    } else {
                        // The first burst-init is returned in gen_packet and sent by
                        // send_and_clean after the lock is released; its timestamp and a 2000 ms
                        // resend loop are set up first.
                        gen_packet = getBurstInit(packet);
                        prepTransDelay();
                        timerTransBurstInit = new estTimer();
                        timerTransBurstInit.schedule(new TransferTimer(this,
                                gen_packet, iTransBurstInit, 2000L),
                                2000L);
                        trans_status = TRANS_STARTED;
                    }
                }

            } else if (ePackets.isEstEncPacket(packet, ePackets.ENC_CFG_PUT_BURST_INIT)) {
                // Duplicates are dropped by the >= check. Because TRANSFERING_BLOCKS_DONE is
                // numerically below TRANSFERING_BLOCKS, the next burst's init reply still passes
                // after a completed burst.
                synchronized (trans_status_lock) {
                    if (trans_status >= TRANS_TRANSFERING_BLOCKS) {
                        return true;
                    }
                    trans_status = TRANS_TRANSFERING_BLOCKS;
                }
                timerTransBurstInit.cancel();
                // This must run before the burst thread starts, because transDelay reads
                // trans_delay.
                calcTransDelay();
                if (!status.equals("ERR_SUCCESS")) {
                    pp.setStatus(status);
                    System.out.printf("%s\n", status);
                    synchronized (trans_status_lock) {
                        trans_status = TRANS_ERROR;
                    }
                    clean_me = true;
                    gen_packet = null;
                } else {

                    // Blocks are cut and sent on a new thread so the receive path is not held
                    // during the pacing sleeps; blocks_lock keeps the burst-done path from reading
                    // half-built blocks.
                    Thread t = new Thread(new ThreadTransfer(this) {
                        @Override
                        public void run() {
                            synchronized (blocks_lock) {
                                long data_sent = 0;
                                trans_burst_blocks = new byte[(int) trans_burst_block_count][];
                                for (int i = 0; i < trans_burst_block_count; i++) {
                                    long block_copy_len;
                                    // A block that would run past trans_len gets the remainder.
                                    // Example: 3000 bytes from offset 0 give i=2 ending at 3072 >
                                    // 3000, so the block length is 3000 % 1024 = 952.
                                    if (trans_pos + ((trans_burst_block_len * i) + trans_burst_block_len)
                                            > trans_len) {
                                        block_copy_len = (trans_len - trans_pos) % trans_burst_block_len;
                                    } else {
                                        block_copy_len = trans_burst_block_len;
                                    }

                                    trans_burst_blocks[i] = new byte[(int) block_copy_len];

                                    System.arraycopy(trans_burst_data,
                                            trans_burst_block_len * i,
                                            trans_burst_blocks[i], 0, (int) block_copy_len);

                                    byte[] packet = ePackets.genEncCfgPutBurst(info,
                                            i, trans_burst_blocks[i], false);
                                    parent.ep.sendPacket(info.pd(), info.mac(), packet);

                                    transDelay();

                                    data_sent += block_copy_len;

                                    if (trans_pos + data_sent >= trans_len) {
                                        pp.setStatus("last block: " + block_copy_len);
                                    } else {
                                        pp.setStatus("bytes left to send: "
                                                + (trans_len - (trans_pos + data_sent)));
                                    }

                                    // This reduces to (trans_pos + 1024*i + block length) /
                                    // trans_len, so for the 3000-byte example the last block
                                    // reports (2048 + 952) / 3000 = 100%.
                                    double percent_done = (((double) trans_len - (trans_len - (trans_pos + block_copy_len + (trans_burst_block_len * i))))
                                            / (double) trans_len) * 100.0;
                                    pp.setPercentDone(percent_done);
                                    pp.invalidate();
                                }
                            }
                            // The burst-done resend loop is scheduled before the first burst-done
                            // is sent, so a lost reply is still retried.
                            byte[] packet = ePackets.genEncCfgPutBurstDone(info, false);
                            timerTransBurstDone = new estTimer();
                            timerTransBurstDone.schedule(new TransferTimer(td, packet,
                                    iTransBurstDone, 2000L),
                                    2000L);
                            // clean_me here is the node's field read when the thread reaches this
                            // point.
                            send_and_clean(packet, clean_me);
                        }
                    });
                    t.start();

                    gen_packet = null;
                }
            } else if (ePackets.isEstEncPacket(packet, ePackets.ENC_CFG_PUT_BURST)) {

                // Block packets need no reply handling; they are acknowledged in aggregate by
                // burst-done.
                gen_packet = null;
            } else if (ePackets.isEstEncPacket(packet, ePackets.ENC_CFG_BURST_DONE)) {
                // Burst-done layout after the status byte: byte 11 is the missing count, then one
                // byte per missing block number; a short packet is ignored.
                if (bytes.length < pos + 12) {
                    return true;
                }
                int missing = bytes[pos + 11] & 0xff;
                if (bytes.length < pos + 12 + missing) {
                    return true;
                }
                synchronized (trans_status_lock) {
                    // Burst-done is acted on only while blocks are in flight, which drops
                    // duplicates after the burst has been accepted.
                    if (trans_status != TRANS_TRANSFERING_BLOCKS) {
                        return true;
                    }
                    timerTransBurstDone.cancel();
                    if (status.equals("ERR_SUCCESS") && missing != 0) {
                        byte[] missing_blocks = new byte[missing];
                        byte[] block_data = Arrays.copyOfRange(bytes, pos + 12, pos + 12 + missing);
                        System.arraycopy(block_data, 0, missing_blocks, 0, missing);
                        // Resends only the listed blocks from the kept trans_burst_blocks,
                        // skipping numbers out of range, then repeats the burst-done exchange so
                        // the device can report again.
                        Thread t = new Thread(new ThreadTransfer(this, missing, missing_blocks) {
                            @Override
                            public void run() {
                                synchronized (blocks_lock) {
                                    for (int i = 0; i < missing; i++) {
                                        int block_num = missing_blocks[i] & 0xff;
                                        if (trans_burst_blocks == null
                                                || block_num >= trans_burst_blocks.length
                                                || trans_burst_blocks[block_num] == null) {
                                            continue;
                                        }
                                        byte[] packet = ePackets.genEncCfgPutBurst(info,
                                                block_num, trans_burst_blocks[block_num], false);
                                        parent.ep.sendPacket(info.pd(), info.mac(), packet);
                                        transDelay();
                                    }
                                }
                                byte[] packet = ePackets.genEncCfgPutBurstDone(info, false);
                                timerTransBurstDone = new estTimer();
                                timerTransBurstDone.schedule(new TransferTimer(td, packet,
                                        iTransBurstDone, 2000L),
                                        2000L);
                                send_and_clean(packet, clean_me);
                            }
                        });
                        t.start();
                        gen_packet = null;
                    } else if (status.equals("ERR_SUCCESS") && missing == 0) {
                        // Only a complete burst is added to the MD5 and advances trans_pos, so the
                        // digest covers acknowledged data in order.
                        synchronized (blocks_lock) {
                            for (int i = 0; i < trans_burst_block_count; i++) {
                                md.update(trans_burst_blocks[i]);
                            }
                        }
                        trans_pos += trans_burst_len;
                        trans_status = TRANS_TRANSFERING_BLOCKS_DONE;

                        // Another burst follows while data remains; otherwise the final MD5 is
                        // sent as lowercase hex, two ASCII characters per byte (32 for MD5), with
                        // a 1000 ms resend loop.
                        if (trans_len - trans_pos != 0) {
                            gen_packet = getBurstInit(packet);
                            prepTransDelay();
                            timerTransBurstInit = new estTimer();
                            timerTransBurstInit.schedule(new TransferTimer(this,
                                    gen_packet, iTransBurstInit, 2000L),
                                    2000L);
                        } else {
                            byte[] md5 = md.digest();
                            byte[] md5_str = new byte[md5.length * 2];
                            byte[] b2;
                            int bindex = 0;
                            for (int i = 0; i < md5.length; i++) {
                                b2 = String.format("%02x", md5[i]).getBytes();
                                md5_str[bindex++] = b2[0];
                                md5_str[bindex++] = b2[1];
                            }
                            gen_packet = ePackets.genEncCfgPutTxDone(info, md5_str, false);
                            // Resets the resend counter for this tx-done loop.
                            TransDone = 0;
                            timerTransDone = new estTimer();
                            timerTransDone.schedule(new TransferTimer(this,
                                    gen_packet, iTransDone, 1000L),
                                    1000L);
                        }
                    } else {
                        gen_packet = null;
                    }
                }

            } else if (ePackets.isEstEncPacket(packet, ePackets.ENC_CFG_PUT_TX_DONE)) {
                // Only the reply to the final tx-done is accepted. Success or error both end the
                // node and ask the parent to drop the radio by MAC and source IP.
                synchronized (trans_status_lock) {
                    if (trans_status != TRANS_TRANSFERING_BLOCKS_DONE) {
                        return true;
                    }
                    timerTransDone.cancel();
                    if (!status.equals("ERR_SUCCESS")) {
                        pp.setStatus(status);
                        System.out.printf("%s\n", status);
                        synchronized (trans_status_lock) {
                            trans_status = TRANS_ERROR;
                        }
                    } else {
                        pp.setStatus("put config done.  !!do not power modem off!!");
                        synchronized (trans_status_lock) {
                            trans_status = TRANS_FINISHED;
                        }
                    }
                    clean_me = true;
                    parent.removeRadio(info.mac(), info.ip_src());
                    gen_packet = null;
                }
            } else {
                return false;
            }

            // Sends whatever the branch prepared, and stops the progress timer if the transfer has
            // ended.
            send_and_clean(gen_packet, clean_me);
            return true;
        }

        /**
         * The flag is passed as a value, so the caller's reading at call time decides whether the
         * progress timer stops.
         */
        private void send_and_clean(final byte[] packet, final boolean clean_me) {
            if (packet != null) {
                parent.ep.sendPacket(info.pd(), info.mac(), packet);
            }
            if (clean_me) {
                pp.stopTimer();
            }
        }

        TransTimerIface iTransInit = new TransTimerIface() {
            @Override
            public void setTimer(final transferData cd, final byte[] packet, final long delay) {
                // Under the lock the init reply takes to cancel the timer: once it has come, the
                // init is not resent.
                synchronized (trans_status_lock) {
                    if (trans_status >= TRANS_STARTED) {
                        return;
                    }
                    timerTransInit = new estTimer();
                    timerTransInit.schedule(new TransferTimer(cd, packet,
                            iTransInit, delay), delay);
                }
            }
        };

        /**
         * Re-stamps trans_start before each resend so the measured delay reflects the attempt that
         * was answered.
         */
        TransTimerIface iTransBurstInit = new TransTimerIface() {
            @Override
            public void setTimer(final transferData cd, final byte[] packet, final long delay) {
                timerTransBurstInit = new estTimer();
                prepTransDelay();
                timerTransBurstInit.schedule(new TransferTimer(cd, packet,
                        iTransBurstInit, delay), delay);
            }
        };

        /**
         * Keeps resending burst-done every delay ms until a burst-done reply cancels the timer.
         */
        TransTimerIface iTransBurstDone = new TransTimerIface() {
            @Override
            public void setTimer(final transferData cd, final byte[] packet, final long delay) {
                timerTransBurstDone = new estTimer();
                timerTransBurstDone.schedule(new TransferTimer(cd, packet,
                        iTransBurstDone, delay), delay);
            }
        };

        TransTimerIface iTransDone = new TransTimerIface() {
            @Override
            public void setTimer(final transferData cd, final byte[] packet, final long delay) {
                // Example: TransDone is 0 at the first firing, so the twenty-first timed resend
                // sees 20 and cancels the transfer instead of rescheduling.
                if (TransDone >= 20) {
                    cancelTransfer();
                } else {
                    TransDone++;
                    timerTransDone = new estTimer();
                    timerTransDone.schedule(new TransferTimer(cd, packet,
                            iTransDone, delay), delay);
                }
            }
        };
    }

    /**
     * Unlinks every node whose clean_me is set and restarts the scan from the head after each
     * removal, so one call clears them all.
     */
    private void cleanTransfer() {
        synchronized (lock) {
            transferData next = fdatas;
            while (next != null) {
                if (next.cleanMe()) {
                    if (next.equals(fdatas)) {
                        if (next.next != null) {
                            fdatas = next.next;
                        } else {
                            fdatas = null;
                        }
                    } else {
                        if (next.prev != null) {
                            next.prev.next = next.next;
                        }
                        if (next.next != null) {
                            next.next.prev = next.prev;
                        }

                    }
                    next = fdatas;
                } else {
                    next = next.next;
                }
            }
        }
    }

    /**
     * Head of the node list; only read or changed under lock by the public methods.
     */
    private transferData fdatas = null;

    /**
     * Returns the first node matching by isMe, or null. It takes no lock itself and is only called
     * by methods that hold lock.
     */
    private transferData getTransfer(final byte[] mac, final byte[] ip) {
        if (fdatas != null) {
            transferData next = fdatas;
            while (next != null) {
                if (next.isMe(mac, ip)) {
                    return next;
                }
                next = next.next;
            }
        }
        return null;
    }

    /**
     * The numeric order matters because handlers compare with >=; note TRANSFERING_BLOCKS_DONE (4)
     * is below TRANSFERING_BLOCKS (5).
     */
    public static final int TRANS_DEFAULT = 1;
    public static final int TRANS_STARTING = 2;
    public static final int TRANS_STARTED = 3;
    public static final int TRANS_TRANSFERING_BLOCKS_DONE = 4;
    public static final int TRANS_TRANSFERING_BLOCKS = 5;
    public static final int TRANS_FINISHED = 6;
    public static final int TRANS_CANCELED = 7;
    public static final int TRANS_ERROR = 8;

    /**
     * Called by TransferTimer after each resend; the implementation decides whether and how to
     * schedule the next attempt.
     */
    public interface TransTimerIface {

        void setTimer(final transferData cd, final byte[] packet, final long delay);
    }

    /**
     * Purges finished nodes, then appends the new one at the tail. A node is added even if its
     * payload failed to load, so startTransfer is where that shows up.
     */
    public void addTransfer(final ePktInfo info, final daltaDor parent,
            final String model, final String path_to_image, final boolean in_the_air,
            final boolean clone) {
        cleanTransfer();
        synchronized (lock) {
            transferData fd = new transferData(info, parent, model, path_to_image, in_the_air, clone);

            if (fdatas != null) {
                transferData next = fdatas;
                while (next != null) {
                    if (next.next == null) {
                        next.next = fd;
                        fd.prev = next;
                        break;
                    }
                    next = next.next;
                }
            } else {
                fdatas = fd;
            }
        }
    }

    /**
     * Unlinks the first node matching the address; it does not set clean_me, so timers already
     * running for that node keep firing.
     */
    public void removeTransfer(final byte[] mac, final byte[] ip) {
        cleanTransfer();
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);
            if (fd != null) {
                if (fd.equals(fdatas)) {
                    if (fd.next != null) {
                        fdatas = fd.next;
                    } else {
                        fdatas = null;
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

    public void setProgressPanel(final byte[] mac, final byte[] ip, final encTransferStatus pp) {
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);
            if (fd != null) {
                fd.setProgressPanel(pp);
            }
        }
    }

    /**
     * Returns false when no node matches or when the node cannot start.
     */
    public boolean startTransfer(final byte[] mac, final byte[] ip) {
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);
            if (fd != null) {
                return fd.startTransfer();
            }
        }
        return false;
    }

    @Override
    public void cancelTransfer(final byte[] mac, final byte[] ip) {
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);
            if (fd != null) {
                fd.cancelTransfer();
            }
        }
    }

    /**
     * Routes a received packet to the node for this MAC and IP under the list lock; mac is passed
     * on as the source argument.
     */
    public boolean handle(final byte[] mac, 
            final byte[] ip, final estPcapData pdata, final Packet packet) {
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);
            if (fd != null) {
                return fd.handle(pdata, mac, packet);
            }
            return false;
        }
    }

}
