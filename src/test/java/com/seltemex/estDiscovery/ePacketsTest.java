/*
 * Checks the classifiers and decoders of ePackets, the row keys of eRadioDetails and the status
 * names of eDisErr against frames built byte by byte. message lays out a radio message and details
 * fills its payload. raw wraps the message in a bare Ethernet frame, and udp wraps it in a full
 * Ethernet, IPv4 and UDP frame. Both wrappers reparse their bytes with pcap4j, so the code under
 * test gets a parsed Packet as from a capture. The three tests share no state.
 */
package com.seltemex.estDiscovery;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltemex.estSerialInfo.estSerialInfo;
import com.seltemex.estUtils.estUtils;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;
import org.pcap4j.packet.EthernetPacket;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.IpV4Rfc791Tos;
import org.pcap4j.packet.Packet;
import org.pcap4j.packet.UdpPacket;
import org.pcap4j.packet.UnknownPacket;
import org.pcap4j.packet.namednumber.EtherType;
import org.pcap4j.packet.namednumber.IpNumber;
import org.pcap4j.packet.namednumber.IpVersion;
import org.pcap4j.packet.namednumber.UdpPort;
import org.pcap4j.util.MacAddress;

class ePacketsTest {

    /**
     * Source MAC of every built frame, and the MAC part expected in row keys.
     */
    static final String RADIO_MAC = "00:04:3F:00:09:00";
    static final String PC_MAC = "02:00:00:00:00:01";

    /** A message as a radio writes it: the layout at the top of ePackets. */
    static byte[] message(int cls, int type, boolean reply, byte[] payload, int claimedLength) {
        // Ten header bytes, then the payload; bytes 5, 8 and 9 stay zero. The claimed length is
        // written low byte first and need not match the payload: 200 gives m[6] = (byte) 200 and
        // m[7] = 0, even for a one-byte payload.
        byte[] m = new byte[10 + payload.length];
        m[0] = 0x38;
        m[1] = 0x42;
        m[2] = (byte) cls;
        m[3] = (byte) type;
        m[4] = (byte) (reply ? 1 : 0);
        m[6] = (byte) claimedLength;
        m[7] = (byte) (claimedLength >> 8);
        System.arraycopy(payload, 0, m, 10, payload.length);
        return m;
    }

    static Packet raw(int etherType, byte[] msg) throws Exception {
        // Fourteen-byte Ethernet header (destination PC, source radio, type big-endian in bytes 12
        // and 13) followed directly by the message, with no IP layer and no padding.
        byte[] f = new byte[14 + msg.length];
        System.arraycopy(estUtils.string2bmac(PC_MAC), 0, f, 0, 6);
        System.arraycopy(estUtils.string2bmac(RADIO_MAC), 0, f, 6, 6);
        f[12] = (byte) (etherType >> 8);
        f[13] = (byte) etherType;
        System.arraycopy(msg, 0, f, 14, msg.length);
        return EthernetPacket.newPacket(f, 0, f.length);
    }

    static Packet udp(String src, String dst, int sport, int dport, byte[] msg) throws Exception {
        InetAddress s = InetAddress.getByName(src);
        InetAddress d = InetAddress.getByName(dst);
        // Lengths and checksums are filled in at build time, so the reply's UDP and IPv4 checksums
        // are valid.
        UdpPacket.Builder u = new UdpPacket.Builder().srcPort(UdpPort.getInstance((short) sport))
                .dstPort(UdpPort.getInstance((short) dport)).srcAddr(s).dstAddr(d)
                .payloadBuilder(new UnknownPacket.Builder().rawData(msg))
                .correctChecksumAtBuild(true).correctLengthAtBuild(true);
        // The casts to Inet4Address mean src and dst must both be IPv4 addresses.
        IpV4Packet.Builder ip = new IpV4Packet.Builder().version(IpVersion.IPV4).tos(IpV4Rfc791Tos.newInstance((byte) 0))
                .ttl((byte) 64).protocol(IpNumber.UDP).srcAddr((java.net.Inet4Address) s).dstAddr((java.net.Inet4Address) d)
                .payloadBuilder(u).correctChecksumAtBuild(true).correctLengthAtBuild(true);
        // paddingAtBuild pads short frames up to the Ethernet minimum; reparsing the raw bytes
        // gives the packet in the form a capture would.
        byte[] f = new EthernetPacket.Builder().srcAddr(MacAddress.getByName(RADIO_MAC)).dstAddr(MacAddress.getByName(PC_MAC))
                .type(EtherType.IPV4).payloadBuilder(ip).paddingAtBuild(true).build().getRawData();
        return EthernetPacket.newPacket(f, 0, f.length);
    }

    static byte[] details(String... kv) {
        // Each string is written as UTF-8 and ended by a zero byte, the last one included: ("a=1",
        // "b") gives a=1\0b\0.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (String s : kv) {
            b.writeBytes(s.getBytes(StandardCharsets.UTF_8));
            b.write(0);
        }
        return b.toByteArray();
    }

    @Test
    void discoveryReplyBecomesTheTableRow() throws Exception {
        byte[] p = details("model=216a", "model_display=216A", "mode=AP", "ip=192.0.2.10", "ip_netmask=255.255.255.0",
                "ip_gateway=192.0.2.1", "rf_ssid=plant", "radio_id=pump 3", "version=201501011200", "serial_prefix=E-");
        Packet reply = udp("192.0.2.10", "192.0.2.1", 14402, 14402,
                message(ePackets.CLASS_DISCOVER, ePackets.DISCOVER_BROADCAST, true, p, p.length));

        // The true argument asks for the reply flag that message sets in byte 4.
        assertTrue(ePackets.isEstPacket(reply, ePackets.DISCOVER_BROADCAST, true));
        eRadioDetails rd = ePackets.decodeBroadcastReply(reply, null);
        // The key joins the frame's source MAC and the IP header's source address with a comma.
        assertEquals("00:04:3F:00:09:00,192.0.2.10", rd.detail_get_key());
        assertEquals(rd.detail_get_key(), eRadioDetails.static_detail_get_key(estUtils.string2bmac(RADIO_MAC),
                estUtils.atoip("192.0.2.10")));
        assertEquals("192.0.2.10", rd.detail_get_string("ip"));
        assertEquals("216A", rd.detail_get_string("model_display"));
        assertEquals("216a", rd.detail_base_model());
        // The expected serial joins the payload's serial_prefix with whatever m2s returns for the
        // decoded mac.
        assertEquals("E-14000", rd.detail_get_string("serial_prefix") + estSerialInfo.m2s(rd.detail_get_string("mac")));

        // a config sent from that row goes back to the radio's address and port, checksums valid
        ePktInfo info = new ePktInfo(rd.detail_get_pcap_packet(), rd.detail_get_pcap_device());
        info.ip(info.ip_dst());
        byte[] f = ePackets.genConfig(info, estUtils.atoip("192.0.2.20"), estUtils.atoip("255.255.0.0"),
                estUtils.atoip("192.0.2.1"), false);
        Packet sent = EthernetPacket.newPacket(f, 0, f.length);
        IpV4Packet ip = sent.get(IpV4Packet.class);
        assertEquals("192.0.2.10", ip.getHeader().getDstAddr().getHostAddress());
        assertEquals("192.0.2.1", ip.getHeader().getSrcAddr().getHostAddress());
        assertTrue(ip.getHeader().hasValidChecksum(false));
        assertTrue(sent.get(UdpPacket.class).hasValidChecksum(ip.getHeader().getSrcAddr(), ip.getHeader().getDstAddr(), false));
        assertTrue(ePackets.isEstPacket(sent, ePackets.DISCOVER_CONFIG, false));
        // The new address starts at offset 52: 14 Ethernet bytes, a 20-byte IPv4 header, 8 UDP
        // bytes and the 10-byte message header.
        assertArrayEquals(estUtils.atoip("192.0.2.20"), java.util.Arrays.copyOfRange(f, 52, 56));

        // a radio that answered in a raw frame is keyed by 0.0.0.0
        Packet rawReply = raw(0x3842, message(ePackets.CLASS_DISCOVER, ePackets.DISCOVER_BROADCAST, true, p, p.length));
        assertEquals("00:04:3F:00:09:00,0.0.0.0", ePackets.decodeBroadcastReply(rawReply, null).detail_get_key());
    }

    @Test
    void encReplyStatusIsNamed() throws Exception {
        // All three frames have the same class and type and differ only in their single payload
        // byte, the status of the reply.
        Packet ok = raw(0x3842, message(ePackets.CLASS_ENC, ePackets.ENC_SWUPDATE_INIT, true, new byte[] {0}, 1));
        Packet busy = raw(0x3842, message(ePackets.CLASS_ENC, ePackets.ENC_SWUPDATE_INIT, true, new byte[] {16}, 1));
        Packet odd = raw(0x3842, message(ePackets.CLASS_ENC, ePackets.ENC_SWUPDATE_INIT, true, new byte[] {(byte) 0xC8}, 1));
        assertTrue(ePackets.isEstEncPacket(busy, ePackets.ENC_SWUPDATE_INIT));
        // The type must match as well as the class.
        assertFalse(ePackets.isEstEncPacket(busy, ePackets.ENC_SWUPDATE_TX_DONE));
        // Offset 14 + 10 skips the Ethernet and message headers to reach that status byte; 0xC8
        // has no name and maps to UNKNOWN.
        assertEquals("ERR_SUCCESS", eDisErr.get_error(ok.getRawData()[14 + 10]));
        assertEquals("ERR_ALREADY_ON_IT", eDisErr.get_error(busy.getRawData()[14 + 10]));
        assertEquals("UNKNOWN", eDisErr.get_error(odd.getRawData()[14 + 10]));
    }

    @Test
    void classifiersRefuseOtherFrames() throws Exception {
        byte[] p = details("model=195m");
        byte[] msg = message(ePackets.CLASS_DISCOVER, ePackets.DISCOVER_BROADCAST, true, p, p.length);
        assertTrue(ePackets.isEstPacket(raw(0x3842, msg), ePackets.DISCOVER_BROADCAST, true));
        // another Ethernet type
        assertFalse(ePackets.isEstPacket(raw(0x0806, msg), ePackets.DISCOVER_BROADCAST, true));
        // a length past the end of the frame
        Packet longer = raw(0x3842, message(ePackets.CLASS_DISCOVER, ePackets.DISCOVER_BROADCAST, true, p, 200));
        // With 200 claimed, the decoder gives null for the frame as well.
        assertFalse(ePackets.isEstPacket(longer, ePackets.DISCOVER_BROADCAST, true));
        assertNull(ePackets.decodeBroadcastReply(longer, null));
        // a request is no reply, a discovery message no enc one
        assertFalse(ePackets.isEstPacket(raw(0x3842, message(0, 0, false, p, p.length)), ePackets.DISCOVER_BROADCAST, true));
        assertFalse(ePackets.isEstEncPacket(raw(0x3842, msg)));
        // crash dump frames only with type 0xDEAD
        byte[] dead = {1, 0, 0, 0, (byte) ePackets.DEAD_CRASHDUMP, 1, 2, 0, 'h', 'i'};
        assertTrue(ePackets.isDead(raw(0xDEAD, dead), ePackets.DEAD_CRASHDUMP));
        assertFalse(ePackets.isDead(raw(0x3842, dead), ePackets.DEAD_CRASHDUMP));
    }
}
