/*
 * Listens for UDP datagrams on one local port with broadcast and address reuse enabled: open binds
 * a non-blocking channel, registers it with a selector and starts a thread that passes each
 * received datagram to the handler. One estUDPPacket attached to the selection key is reused for
 * every datagram, so a handler must copy what it keeps before returning. sendto sends through the
 * same channel and rebinds to the target port first when it differs from the bound one.
 */
package com.seltemex.estUDP;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class estUDP {
    DatagramChannel channel = null;
    Selector selector = null;
    SelectionKey selkey = null;
    boolean running = false;
    Thread thread = null;
    String ip = null;
    int port = 0;

    /**
     * Binds the port on all local addresses; setup errors are only printed, so the caller gets no
     * sign that open failed.
     */
    public void open(String ip, int port) {
        this.ip = ip;
        this.port = port;

        // Set before the thread starts so its loop runs from the first pass.
        running = true;

        try {
            selector = Selector.open();
            channel = DatagramChannel.open();
            channel.socket().setReuseAddress(true);
            channel.socket().setBroadcast(true);
            channel.socket().bind(new InetSocketAddress(port));
            channel.configureBlocking(false);
            selkey = channel.register(selector, SelectionKey.OP_READ);
            estUDPPacket upk = new estUDPPacket();
            selkey.attach(upk);

            thread = new Thread(new Runnable() {
                public void run() {

                    while (running) {

                        Iterator selectedKeys;

                        try {
                            // Blocks until the channel is readable or the selector is closed; once
                            // close has closed it, the next call throws, the catch continues and
                            // the loop sees running false and exits.
                            selector.select();

                            selectedKeys = selector.selectedKeys().iterator();
                        }
                        catch (Exception ex) {
                            continue;
                        }

                        while (selectedKeys.hasNext()) {
                            SelectionKey key = (SelectionKey) selectedKeys.next();

                            // The selector never removes keys from its selected set by itself, so
                            // each is removed here to avoid handling it twice.
                            selectedKeys.remove();

                            if (!key.isValid())
                                continue;

                            try {
                                if (key.isReadable()) {
                                    read(key);
                                } else if (key.isWritable()) {
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });
            thread.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each step has its own try so one failure, such as fields still null after a failed open,
     * does not skip the rest; it then polls every 10 ms until the reader thread has exited.
     */
    public void close() {
        running = false;

        try {
            selkey.cancel();
        } catch (Exception ex) {
        }
        try {
            channel.close();
        } catch (Exception ex) {
        }
        try {
            selector.close();
        } catch (Exception ex) {
        }
        try {
            while (thread.isAlive())
                Thread.sleep(10);
        } catch (Exception ex) {}
        selkey = null;
        channel = null;
        selector = null;
        thread = null;
    }

    public estUDP() {}

    /**
     * The default does nothing; set_handler(null) makes read skip the call.
     */
    estUDPHandler handler = new estUDPHandler() {
        @Override
        public void handle(estUDP device, estUDPPacket p) {}
    };

    public void set_handler(estUDPHandler h) {
        handler = h;
    }

    private void read(SelectionKey key) throws IOException {
        DatagramChannel chan = (DatagramChannel) key.channel();
        estUDPPacket pack = (estUDPPacket) key.attachment();

        // get in packet
        pack.data.clear();
        // A datagram longer than the 1500-byte buffer is cut off silently; receive returns null,
        // leaving size 0, when no datagram is waiting.
        pack.client = chan.receive(pack.data);
        pack.size = pack.data.position();

        if (handler != null)
            handler.handle(this, pack);
    }

    /**
     * Collects broadcast addresses of interfaces that are up and not loopback; addresses without
     * one, such as IPv6, are filtered out.
     */
    static List<InetAddress> listAllBroadcastAddresses() throws SocketException {
        List<InetAddress> broadcastList = new ArrayList<>();
        Enumeration<NetworkInterface> interfaces
                = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();

            if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                continue;
            }

            networkInterface.getInterfaceAddresses().stream()
                    .map(a -> a.getBroadcast())
                    .filter(Objects::nonNull)
                    .forEach(broadcastList::add);
        }
        return broadcastList;
    }
    /**
     * Switching to another port closes and reopens the channel bound to that port, so later
     * datagrams are received there. The channel is connected to the target only for this one send
     * and then disconnected; errors are printed, not reported.
     */
    public void sendto(byte[] data, String host, int port) {
        // for sending data. to a different port with the same host
        if (this.port != port) {
            if (channel != null)
                close();
            // now its closed, open the new link
            open(this.ip, port);
        }

        // write a packet to a fixed target (similar to TCP sock port.connect etc)
        try {
            InetSocketAddress dest = new InetSocketAddress(host, port);
            channel.connect(dest);
            ByteBuffer dat = ByteBuffer.wrap(data);
            channel.send(dat, dest);
            dat.clear();
            dat = null;
            channel.disconnect();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
        }
    };
}
