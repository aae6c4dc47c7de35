/*
 * Reused holder for one received datagram: its bytes, length and sender.
 */
package com.seltemex.estUDP;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class estUDPPacket {
    public int size = 0;
    public ByteBuffer data = ByteBuffer.allocate(1500);
    public SocketAddress client = null;
}
