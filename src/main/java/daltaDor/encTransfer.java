/*
 * Runs a block-based software-update transfer of a file image to one or more devices, keeping one
 * transferData per device in a doubly linked list headed by fdatas and guarded by a static lock.
 * The public methods find an entry by MAC, and also by source IP for UDP, then delegate to it.
 * Each transfer moves through these steps: an init packet, then a burst-init packet, then data
 * blocks sent on a worker thread, then a burst-done packet. The device's burst-done reply either
 * lists missing blocks, which are resent, or starts the next burst or the final TX-done carrying
 * the file's MD5 in hex. Every control packet is sent once and then resent by a self-rearming
 * timer until the matching reply cancels it or the transfer is marked for cleanup.
 * setProgressPanel must be called before startTransfer, because progress and status go through
 * that panel.
 */
package daltaDor;

import com.seltemex.estDiscovery.eDisErr;
import com.seltemex.estDiscovery.ePackets;
import com.seltemex.estDiscovery.ePktInfo;
import com.seltemex.estPcap.estPcap;
import com.seltemex.estPcap.estPcapData;
import com.seltemex.estTimer.estTimer;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.pcap4j.packet.EthernetPacket;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.Packet;
import org.pcap4j.packet.UdpPacket;

public class encTransfer implements encTransferIface {

    /**
     * Re-arm callback: each implementation replaces its own estTimer field with a new timer that
     * runs a TransferTimer with the same packet and delay.
     */
    public interface TransTimerIface {

        void setTimer(transferData cd, byte[] packet, long delay);
    }

    /**
     * Resends a packet until the transfer is cleaned up; each run re-arms itself through the given interface.
     */
    public class TransferTimer extends TimerTask {

        private final byte[] packet;
        TransTimerIface iface;
        long delay;
        transferData cd;

        public TransferTimer(transferData cd, byte[] packet, TransTimerIface iface, long delay) {
            this.packet = packet;
            this.iface = iface;
            this.delay = delay;
            this.cd = cd;
        }

        @Override
        public void run() {
            // Checked before each resend, so a cleaned-up transfer stops resending and its timer
            // is not re-armed again.
            if (cd.cleanMe()) {
                return;
            }
            cd.parent.ep.sendPacket(cd.info.pd(), cd.info.mac(), packet);
            iface.setTimer(cd, packet, delay);
        }
    }

    /**
     * Per-device transfer state: the whole file image, the current burst, the status, and four
     * resend timers, one per control packet. trans_pos moves forward only when a burst-done reply
     * reports no missing blocks.
     */
    public class transferData {

        /**
         * Carries the owning transfer into worker threads, and for resends also the missing count
         * and block indices; handle supplies anonymous subclasses that override run.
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
         * Any exception here, such as a missing image file, is swallowed, which leaves fis and the
         * other later fields unset.
         */
        public transferData(ePktInfo info, daltaDor parent, String model, String path_to_image, boolean in_the_air) {
            try {
                clean_me = false;
                next = null;
                prev = null;
                this.parent = parent;
                this.model = model;
                md = MessageDigest.getInstance("MD5");
                trans_data = null;
                trans_burst_len = 0;
                trans_burst_data = null;
                trans_burst_len = 0;
                this.in_the_air = in_the_air;
                this.info = info;
                fi = new File(path_to_image);
                fis = new FileInputStream(fi);
                // The total length is fixed here from the file size; each burst and the progress
                // figures are measured against it.
                trans_len = (int) fi.length();
                trans_pos = 0;
                // An edge900 model sends one 512-byte block per burst and always uses the
                // measured-delay pacing; any other model sends up to 255 blocks of 1024 bytes per
                // burst.
                if (model.contains("edge900")) {
                    trans_burst_max_blocks = 1;
                    this.in_the_air = true;
                } else {
                    trans_burst_max_blocks = 255;
                }
                if (model.contains("edge900")) {
                    trans_burst_block_len = 512;// bytes
                } else {
                    trans_burst_block_len = 1024;// bytes                
                }
            } catch (Exception ex) {
            }
        }

        public void setProgressPanel(encTransferStatus pp) {
            this.pp = pp;
        }

        public int trans_status() {
            synchronized (trans_status_lock) {
                return trans_status;
            }
        }

        /**
         * Reads the whole image in one read, then sends the init packet carrying the total length,
         * the block length and the model name. If pp is unset or anything else throws, the method
         * returns false.
         */
        public boolean startTransfer() {
            try {
                byte[] packet;
                trans_burst_len = 0;
                if (fis != null) {
                    trans_data = new byte[(int) fi.length()];
                    fis.read(trans_data);
                } else {
                    if (fis == null || trans_data == null || trans_data.length == 0) {
                        return false;
                    }
                }
                packet = ePackets.genEncSwupdateInitPacket(info, trans_len, trans_burst_block_len, model.getBytes("UTF-8"), false);
                pp.startTimer(new DateTime());
                timerTransInit = new estTimer();
                // The init timer is armed before the first send because the init reply handler
                // cancels timerTransInit; after that it resends every 5000 ms.
                timerTransInit.schedule(new TransferTimer(this, packet, iTransInit, 5000), 5000);
                synchronized (trans_status_lock) {
                    trans_status = TRANS_STARTING;
                }
                parent.ep.sendPacket(info.pd(), info.mac(), packet);
                return true;
            } catch (Exception ex) {
            }
            return false;

        }

        /**
         * Matches on MAC alone unless the transfer came over UDP, in which case the source IP must
         * also match.
         */
        boolean isMe(byte[] mac, byte[] ip) {
            if (ePackets.BinCompare(info.mac(), 0, mac, 0, info.mac().length)) {
                if (info.isUDP()) {
                    return ePackets.BinCompare(info.ip_src(), 0, ip, 0, info.ip_src().length);
                } else {
                    return true;
                }
            }
            return false;
        }

        /**
         * Sends a TX-done packet whose hex field is "ff" repeated 16 times, from formatting
         * (byte)-1, which is the same 32-byte length as a hex MD5. It then marks the transfer
         * canceled and flags it for cleanup. md.digest() also resets the running digest.
         */
        public void cancelTransfer() {
            byte b2[];
            byte[] md5 = md.digest();
            byte[] md5_str = new byte[md5.length * 2];
            int bindex = 0;
            for (int i = 0; i < md5.length; i++) {
                b2 = String.format("%02x", (byte) -1).getBytes();
                md5_str[bindex++] = b2[0];
                md5_str[bindex++] = b2[1];
            }
            byte[] packet = ePackets.genEncSwupdateTxDone(info, md5_str, false);
            parent.ep.sendPacket(info.pd(), info.mac(), packet);
            pp.setStatus("swupdate canceled");
            pp.invalidate();
            pp.stopTimer();
            synchronized (trans_status_lock) {
                trans_status = TRANS_CANCELED;
            }
            clean_me = true;
        }

        public boolean cleanMe() {
            return clean_me;
        }

        /**
         * Counts the blocks left with ceiling division, caps the count at trans_burst_max_blocks,
         * and copies that slice of the image. For example, with 3000 bytes left and 1024-byte
         * blocks: 2 blocks plus 1 for the remainder gives 3, and 3*1024=3072 exceeds 3000, so
         * trans_burst_len is 3000. For edge900 with 512-byte blocks the count is capped to 1, so
         * the burst is 512 bytes.
         */
        private byte[] getBurstInit() {
            trans_burst_block_count = (trans_len - trans_pos) / trans_burst_block_len;
            trans_burst_block_count += ((trans_len - trans_pos) % trans_burst_block_len != 0) ? 1 : 0;
            if (trans_burst_block_count > trans_burst_max_blocks) {
                trans_burst_block_count = trans_burst_max_blocks;
            }
            if ((trans_burst_block_count * trans_burst_block_len) > (trans_len - trans_pos)) {
                trans_burst_len = trans_len - trans_pos;
            } else {
                trans_burst_len = (trans_burst_block_count * trans_burst_block_len);
            }
            trans_burst_data = new byte[(int) trans_burst_len];
            System.arraycopy(trans_data, trans_pos, trans_burst_data, 0, (int) trans_burst_len);
            return ePackets.genEncSwupdateBurstInit(info, trans_burst_block_count, false);
        }

        private void prepTransDelay() {
            trans_start = new DateTime();
        }

        /**
         * Measures the time from the last prepTransDelay to this reply in milliseconds, capped at
         * 500; for example, 820 ms is stored as 500.
         */
        private void calcTransDelay() {
            Interval inv = new Interval(trans_start.getMillis(), new DateTime().getMillis());
            Duration dur = inv.toDuration();
            long delay = dur.getMillis();
            if (delay > 500) {
                delay = 500;
            }
            trans_delay = delay;
        }

        /**
         * For in-the-air links, half the measured delay times 1000 goes to pcapSleep; for example,
         * 300 ms gives 150000. Any other link uses a fixed 700.
         */
        private void transDelay() {
            try {
                if (in_the_air) {
                    estPcap.pcapSleep((trans_delay / 2) * 1000);
                } else {
                    estPcap.pcapSleep(700);
                }
            } catch (Exception ex) {
            }
        }

        /**
         * Dispatches a device reply by packet type and advances the state machine. It returns
         * false for packets it cannot parse or recognize, and true once a reply is consumed,
         * including stale duplicates.
         */
        public boolean handle(estPcapData pdata, byte[] src, Packet packet) {
            if (clean_me) {
                pp.stopTimer();
                return false;
            }

            // pos becomes the payload offset past the Ethernet, IPv4 and UDP headers that are
            // present; a bad IPv4 or UDP checksum drops the packet.
            int pos = 0;
            EthernetPacket.EthernetHeader hdrEth = null;
            IpV4Packet.IpV4Header hdrIp = null;
            UdpPacket.UdpHeader hdrUdp = null;
            if (null == packet) {
                return false;
            }
            if (packet.contains(EthernetPacket.class)) {
                hdrEth = packet.get(EthernetPacket.class).getHeader();
                pos += hdrEth.length();
                if (packet.contains(IpV4Packet.class)) {
                    hdrIp = packet.get(IpV4Packet.class).getHeader();
                    pos += hdrIp.length();
                    if (!hdrIp.hasValidChecksum(false)) {
                        return false;
                    }
                    if (packet.contains(UdpPacket.class)) {
                        hdrUdp = packet.get(UdpPacket.class).getHeader();
                        pos += hdrUdp.length();
                        if (!packet.get(UdpPacket.class).hasValidChecksum(hdrIp.getSrcAddr(), hdrIp.getDstAddr(), false)) {
                            return false;
                        }
                    }
                }
                byte[] bytes = packet.getRawData();
                String error;
                byte[] gen_packet = null;
                // The payload must reach at least offset 10, where the device's status byte sits;
                // eDisErr turns that byte into a name such as "ERR_SUCCESS".
                if (bytes.length <= pos + 10) {
                    return false;
                }
                error = eDisErr.get_error(bytes[pos + 10]);
                if (ePackets.isEstEncPacket(packet, ePackets.ENC_SWUPDATE_INIT)) {
                    synchronized (trans_status_lock) {
                        // A resent init may be answered more than once; once the status has
                        // reached TRANS_STARTED, later init replies are ignored.
                        if (trans_status >= TRANS_STARTED) {
                            return true;
                        }
                        timerTransInit.cancel();
                        // A failure aborts only for edge900 models; for other models any error
                        // still goes on to the first burst, and for edge900 "ERR_ALREADY_ON_IT"
                        // also goes on.
                        if (!error.equals("ERR_SUCCESS") && (model.contains("edge900")) && !error.equals("ERR_ALREADY_ON_IT")) {
                            pp.setStatus(error);
                            System.out.printf("%s\n", error);
                            trans_status = TRANS_ERROR;
                            clean_me = true;
                        } else {
                            // gen_packet is sent once at the end of handle; the timer armed here
                            // only resends it every 2000 ms.
                            gen_packet = getBurstInit();
                            prepTransDelay();
                            timerTransBurstInit = new estTimer();
                            timerTransBurstInit.schedule(new TransferTimer(this, gen_packet, iTransBurstInit, 2000), 2000);
                            trans_status = TRANS_STARTED;
                        }
                    }
                } else if (ePackets.isEstEncPacket(packet, ePackets.ENC_SWUPDATE_BURST_INIT)) {
                    synchronized (trans_status_lock) {
                        // The status values are ordered so that TRANS_TRANSFERING_BLOCKS_DONE (4)
                        // is below TRANS_TRANSFERING_BLOCKS (5). After a finished burst sets 4,
                        // the next burst-init reply passes this check and sets 5 again, while a
                        // duplicate reply during sending is ignored.
                        if (trans_status >= TRANS_TRANSFERING_BLOCKS) {
                            return true;
                        }
                        trans_status = TRANS_TRANSFERING_BLOCKS;
                    }
                    // Stopping the burst-init resends before timing the reply keeps the measured
                    // delay tied to the last send, which iTransBurstInit also resets through
                    // prepTransDelay.
                    timerTransBurstInit.cancel();
                    calcTransDelay();
                    if (!error.equals("ERR_SUCCESS")) {
                        pp.setStatus(error);
                        System.out.printf("%s\n", error);
                        synchronized (trans_status_lock) {
                            trans_status = TRANS_ERROR;
                        }
                        clean_me = true;
                    } else {
                        // Blocks are sent on their own thread so handle, which the outer lock
                        // holds, returns without waiting for the delay after each block.
                        Thread t = new Thread(new ThreadTransfer(this) {
                            @Override
                            public void run() {
                                long data_sent = 0;
                                byte[] packet;
                                synchronized (blocks_lock) {
                                    trans_burst_blocks = new byte[(int) trans_burst_block_count][];
                                    for (int i = 0; i < trans_burst_block_count; i++) {
                                        long block_copy_len;
                                        // Only a block that would run past the end of the file is
                                        // shortened to the remainder. For example, with 3000 bytes
                                        // at position 0, block 2 ends at 3072, which is past 3000,
                                        // so it copies 3000 % 1024 = 952 bytes.
                                        if ((trans_pos + (trans_burst_block_len * i + trans_burst_block_len)) > trans_len) {
                                            block_copy_len = (trans_len - trans_pos) % trans_burst_block_len;
                                        } else {
                                            block_copy_len = trans_burst_block_len;
                                        }
                                        trans_burst_blocks[i] = new byte[(int) block_copy_len];
                                        System.arraycopy(trans_burst_data, trans_burst_block_len * i, trans_burst_blocks[i], 0, (int) block_copy_len);
                                        packet = ePackets.genEncSwupdateBurst(info, i, trans_burst_blocks[i], false);
                                        parent.ep.sendPacket(info.pd(), info.mac(), packet);
                                        transDelay();
                                        data_sent += block_copy_len;
                                        if ((trans_pos + data_sent) >= trans_len) {
                                            pp.setStatus("last block: " + block_copy_len);
                                        } else {
                                            pp.setStatus("bytes left to send: " + (trans_len - (trans_pos + data_sent)));
                                        }
                                        // Simplifies to (trans_pos + i*block_len + block_copy_len)
                                        // / trans_len * 100; for example, (0 + 2048 + 952) / 3000
                                        // gives 100.
                                        double percent_done = ((double) trans_len - (trans_len - (trans_pos + block_copy_len + (trans_burst_block_len * i)))) / ((double) trans_len) * 100;
                                        pp.setPercentDone(percent_done);
                                        pp.invalidate();
                                    }
                                }
                                // The delay clock restarts here so the burst-done reply measures
                                // the round trip of the burst-done packet.
                                prepTransDelay();
                                packet = ePackets.genEncSwupdateBurstDone(info, false);
                                timerTransBurstDone = new estTimer();
                                timerTransBurstDone.schedule(new TransferTimer(td, packet, iTransBurstDone, 2000), 2000);
                                send_and_clean(packet, clean_me);
                            }
                        });
                        t.start();
                    }
                } else if (ePackets.isEstEncPacket(packet, ePackets.ENC_SWUPDATE_BURST)) {
                    // burst packets need no handling here
                } else if (ePackets.isEstEncPacket(packet, ePackets.ENC_SWUPDATE_BURST_DONE)) {
                    // Byte 11 holds the count of missing blocks and the indices follow from byte
                    // 12, one unsigned byte each. The 255-block cap keeps indices in the range 0
                    // to 254.
                    if (bytes.length < pos + 12) {
                        return false;
                    }
                    calcTransDelay();
                    int missing = bytes[pos + 11] & 0xff;
                    synchronized (trans_status_lock) {
                        // Only a reply during sending is acted on; once the burst completes and
                        // the status drops to 4, duplicate burst-done replies are ignored.
                        if (trans_status != TRANS_TRANSFERING_BLOCKS) {
                            return true;
                        }
                        timerTransBurstDone.cancel();
                        if (error.equals("ERR_SUCCESS") && missing != 0) {
                            byte[] missing_blocks = new byte[missing];
                            System.arraycopy(Arrays.copyOfRange(bytes, pos + 12, pos + 12 + missing), 0, missing_blocks, 0, missing);
                            Thread t = new Thread(new ThreadTransfer(this, missing, missing_blocks) {
                                @Override
                                public void run() {
                                    byte[] packet;
                                    synchronized (blocks_lock) {
                                        for (int i = 0; i < missing; i++) {
                                            int block_num = missing_blocks[i] & 0xff;
                                            // Indices outside the current burst are skipped.
                                            if (trans_burst_blocks == null || block_num >= trans_burst_blocks.length) {
                                                continue;
                                            }
                                            packet = ePackets.genEncSwupdateBurst(info, block_num, trans_burst_blocks[block_num], false);
                                            parent.ep.sendPacket(info.pd(), info.mac(), packet);
                                            transDelay();
                                        }
                                    }
                                    prepTransDelay();
                                    packet = ePackets.genEncSwupdateBurstDone(info, false);
                                    timerTransBurstDone = new estTimer();
                                    timerTransBurstDone.schedule(new TransferTimer(td, packet, iTransBurstDone, 2000), 2000);
                                    send_and_clean(packet, clean_me);
                                }
                            });
                            t.start();
                        } else if (error.equals("ERR_SUCCESS") && missing == 0) {
                            // The digest takes each burst only once the device has confirmed it
                            // whole, so it covers the image in order.
                            synchronized (blocks_lock) {
                                for (int i = 0; i < trans_burst_block_count; i++) {
                                    md.update(trans_burst_blocks[i]);
                                }
                            }
                            // trans_pos advances by the confirmed burst; any bytes left start a
                            // new burst-init cycle, and none left leads to TX-done.
                            trans_pos = (int) (trans_pos + trans_burst_len);
                            trans_status = TRANS_TRANSFERING_BLOCKS_DONE;
                            if (trans_len - trans_pos != 0) {
                                gen_packet = getBurstInit();
                                prepTransDelay();
                                timerTransBurstInit = new estTimer();
                                timerTransBurstInit.schedule(new TransferTimer(this, gen_packet, iTransBurstInit, 2000), 2000);
                            } else {
                                byte b2[];
                                byte[] md5 = md.digest();
                                byte[] md5_str = new byte[md5.length * 2];
                                int bindex = 0;
                                for (int i = 0; i < md5.length; i++) {
                                    // Each of the 16 MD5 bytes becomes two lowercase hex
                                    // characters, giving a 32-byte ASCII field.
                                    b2 = String.format("%02x", md5[i]).getBytes();
                                    md5_str[bindex++] = b2[0];
                                    md5_str[bindex++] = b2[1];
                                }
                                prepTransDelay();
                                gen_packet = ePackets.genEncSwupdateTxDone(info, md5_str, false);
                                // Resets the counter that iTransDone uses to give up after 20
                                // resends.
                                TransDone = 0;
                                timerTransDone = new estTimer();
                                timerTransDone.schedule(new TransferTimer(this, gen_packet, iTransDone, 1000), 1000);
                            }
                        }
                    }
                } else if (ePackets.isEstEncPacket(packet, ePackets.ENC_SWUPDATE_TX_DONE)) {
                    calcTransDelay();
                    synchronized (trans_status_lock) {
                        // Accepted only when the status is TRANS_TRANSFERING_BLOCKS_DONE. Success
                        // or failure both end the transfer and remove the radio from the parent.
                        if (trans_status != TRANS_TRANSFERING_BLOCKS_DONE) {
                            return true;
                        }
                        timerTransDone.cancel();
                        if (!error.equals("ERR_SUCCESS")) {
                            pp.setStatus(error);
                            System.out.printf("%s\n", error);
                            synchronized (trans_status_lock) {
                                trans_status = TRANS_ERROR;
                            }
                        } else {
                            pp.setStatus("Transfer done. !!do not power modem off!!");
                            synchronized (trans_status_lock) {
                                trans_status = TRANS_FINISHED;
                            }
                        }
                        clean_me = true;
                        parent.removeRadio(info.mac(), info.ip_src());
                    }
                } else {
                    return false;
                }

                // Sends the burst-init or TX-done packet built above, if there is one, and stops
                // the progress timer if the transfer was flagged for cleanup.
                send_and_clean(gen_packet, clean_me);

                return true;
            }
            return false;
        }

        private void send_and_clean(byte[] packet, boolean clean_me) {
            if (packet != null) {
                parent.ep.sendPacket(info.pd(), info.mac(), packet);
            }
            if (clean_me) {
                pp.stopTimer();
            }
        }

        /**
         * Links in the list headed by fdatas; the outer class changes them only while holding its
         * static lock.
         */
        public transferData next;
        public transferData prev;
        /**
         * Guards trans_status between packet handling, resend timers and callers of
         * trans_status().
         */
        private final Object trans_status_lock = new Object();
        /**
         * Guards trans_burst_blocks between the burst-sending thread, the resend thread and the
         * digest update.
         */
        private final Object blocks_lock = new Object();
        private daltaDor parent;
        private int trans_status = TRANS_DEFAULT;
        private encTransferStatus pp;
        private File fi;
        private FileInputStream fis;
        private String model;
        private MessageDigest md;
        private boolean clean_me;
        ePktInfo info;
        private int trans_burst_block_len;
        private long trans_delay;
        private DateTime trans_start;
        private int trans_pos;
        private long trans_len;
        private boolean in_the_air = false;
        private byte[] trans_data;
        private byte[] trans_burst_data;
        private long trans_burst_len;
        private long trans_burst_block_count;
        private long trans_burst_max_blocks;
        private byte[][] trans_burst_blocks;
        private estTimer timerTransInit;
        private estTimer timerTransBurstInit;
        private estTimer timerTransBurstDone;
        private estTimer timerTransDone;
        private int TransDone;

        TransTimerIface iTransInit = new TransTimerIface() {
            @Override
            public void setTimer(transferData cd, byte[] packet, long delay) {
                try {
                    timerTransInit.cancel();
                } catch (Exception ex) {
                }
                timerTransInit = new estTimer();
                timerTransInit.schedule(new TransferTimer(cd, packet, iTransInit, delay), delay);
            }
        };
        TransTimerIface iTransBurstInit = new TransTimerIface() {
            @Override
            public void setTimer(transferData cd, byte[] packet, long delay) {
                try {
                    timerTransBurstInit.cancel();
                } catch (Exception ex) {
                }
                timerTransBurstInit = new estTimer();
                // Restarts the delay clock on each resend, so the burst-init reply is timed from
                // the most recent send.
                prepTransDelay();
                timerTransBurstInit.schedule(new TransferTimer(cd, packet, iTransBurstInit, delay), delay);
            }
        };
        TransTimerIface iTransBurstDone = new TransTimerIface() {
            @Override
            public void setTimer(transferData cd, byte[] packet, long delay) {
                try {
                    timerTransBurstDone.cancel();
                } catch (Exception ex) {
                }
                timerTransBurstDone = new estTimer();
                timerTransBurstDone.schedule(new TransferTimer(cd, packet, iTransBurstDone, delay), delay);
            }
        };
        // gives up and cancels the transfer after 20 unanswered resends
        TransTimerIface iTransDone = new TransTimerIface() {
            @Override
            public void setTimer(transferData cd, byte[] packet, long delay) {
                try {
                    timerTransDone.cancel();
                } catch (Exception ex) {

                }
                // TransDone counts the resends since TX-done was first sent; it reaches 20 after
                // 20 resends.
                if (TransDone >= 20) {
                    cancelTransfer();
                } else {
                    TransDone++;
                    timerTransDone = new estTimer();
                    timerTransDone.schedule(new TransferTimer(cd, packet, iTransDone, delay), delay);
                }
            }
        };
    }
    /**
     * Head of the doubly linked list of transfers; null when there are none.
     */
    private transferData fdatas = null;
    private final static Object lock = new Object();

    /**
     * Unlinks every transfer flagged by cleanMe and starts again from the head after each removal,
     * since the links have just changed.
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
     * Linear search by MAC, and by IP for UDP; callers hold lock, and the first match wins.
     */
    private transferData getTransfer(byte[] mac, byte[] ip) {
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
     * Flagged transfers are pruned first, then the new one is appended at the tail. Adding the
     * same device again leaves the older entry first in the list, so it is the one that gets
     * found.
     */
    public void addTransfer(ePktInfo info, daltaDor parent, String model, String path_to_image, boolean in_the_air) {
        cleanTransfer();
        synchronized (lock) {
            final transferData fd = new transferData(info, parent, model, path_to_image, in_the_air);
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
     * Unlinks the first transfer matching the address, whatever its state; it does not stop any
     * timers or threads.
     */
    public void removeTransfer(byte[] mac, byte[] ip) {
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

    public void setProgressPanel(byte[] mac, byte[] ip, encTransferStatus pp) {
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);
            if (fd != null) {
                fd.setProgressPanel(pp);
            }
        }
    }

    public boolean startTransfer(byte[] mac, byte[] ip) {
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);
            if (fd != null) {
                return fd.startTransfer();
            }
        }
        return false;
    }

    /**
     * Returns one of the TRANS_ constants, or -1 when no transfer matches.
     */
    public int statusTransfer(byte[] mac, byte[] ip) {
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);
            if (fd != null) {
                return fd.trans_status();
            }
        }
        return -1;
    }

    @Override
    public void cancelTransfer(byte[] mac, byte[] ip) {
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);
            if (fd != null) {
                fd.cancelTransfer();
            }
        }
    }

    /**
     * mac is passed on as the source and is not checked against the packet's own header.
     */
    public boolean handle(byte[] mac, byte[] ip, estPcapData pdata, Packet packet) {
        synchronized (lock) {
            transferData fd = getTransfer(mac, ip);
            if (fd != null) {
                return fd.handle(pdata, mac, packet);
            }
        }
        return false;
    }

    /**
     * Status values; the handler compares them by size, so changing their order changes which
     * duplicate replies get ignored.
     */
    public static final int TRANS_DEFAULT = 0x01;
    public static final int TRANS_STARTING = 0x02;
    public static final int TRANS_STARTED = 0x03;
    public static final int TRANS_TRANSFERING_BLOCKS_DONE = 0x04;
    public static final int TRANS_TRANSFERING_BLOCKS = 0x05;
    public static final int TRANS_FINISHED = 0x06;
    public static final int TRANS_CANCELED = 0x07;
    public static final int TRANS_ERROR = 0x08;
}
