/*
 * Receives each incoming datagram together with the estUDP that read it.
 */
package com.seltemex.estUDP;

public interface estUDPHandler<T> {
    public void handle(estUDP device, estUDPPacket p);
}
