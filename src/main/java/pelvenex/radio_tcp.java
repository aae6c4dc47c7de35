package pelvenex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Configuration, AT commands over TCP Module
 * <p>
 * This class defines the TCP commands system for issuing AT
 * commands directly to a radio.
 * <p>
 * <h2>USAGE</h2>
 * (a) Create a "radio_tcp" object.<br>
 * (b) Establish a connection with the handle_command method<br>
 * <p>
 */
public class radio_tcp {

    private Socket requestSocket;	// socket connect to the server

    private OutputStream out;
    private InputStream in;

    private String tcp_ip_address;

    private String tcp_port;

    private boolean connected = false;

    /*
     * Constructor
     */
    public radio_tcp(String host, String port) {
        tcp_ip_address = host;
        tcp_port = port;
    }

    public void setIP(String ip) {
        closeAll();

        tcp_ip_address = ip;
    }

    public boolean isConnected() {
        return connected;
    }

    public void handle_command(String command) {
        try {
            if (in == null || out == null || command == null) {
                requestSocket = new Socket();
                requestSocket.setSoTimeout(50);

                SocketAddress sockaddr = new InetSocketAddress(tcp_ip_address, Integer.valueOf(tcp_port).intValue());
                requestSocket.connect(sockaddr);

                out = requestSocket.getOutputStream();
                in = requestSocket.getInputStream();
                connected = true;
            }

            if (command != null && command.length() > 0) {
                out.write(command.getBytes());
            }
        } catch (Exception e) {
            closeAll();
            connected = false;
        }
    }

    public void closeAll() {
        try {
            in.close();
        } catch (Exception e) {
        }  // INPUT STREAM
        try {
            out.close();
        } catch (Exception e) {
        }  // OUT STREAM

        /*
         * Local Variables
         */
        in = null;
        out = null;
        connected = false;
    }

    public String check_results() {

        String result = "";
        try {

            if (in == null || out == null) {

                /*
                 * Create New "Connection" if empty
                 */
                requestSocket = new Socket();
                requestSocket.setSoTimeout(10);

                SocketAddress sockaddr = new InetSocketAddress(tcp_ip_address, Integer.valueOf(tcp_port).intValue());
                requestSocket.connect(sockaddr);

                out = requestSocket.getOutputStream();
                in = requestSocket.getInputStream();
            }

            byte[] b = new byte[2048];
            int len = in.read(b, 0, b.length);

            if (len > 0) {
                result = (new String(b, 0, len));
            }

        } catch (Exception e) {
        }

        /*
         * Pass Back Result (if any)
         */
        return result;
    }
}
