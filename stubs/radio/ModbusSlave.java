/*
 * Part of the radio stand-ins (devices; not rebuilt): a Modbus TCP slave that answers "read input
 * registers" (function 04) from a function of the register number, for the radios' Modbus port.
 */
package radio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.IntUnaryOperator;

/**
 * Serves one master at a time on a daemon thread, answering MBAP requests in a loop until the
 * master disconnects.
 */
public class ModbusSlave implements Runnable {
    final String address;
    final int port;
    final IntUnaryOperator registers;

    /** registers gives each input register's 16-bit value, or a negative number for none. */
    public ModbusSlave(String address, int port, IntUnaryOperator registers) {
        this.address = address;
        this.port = port;
        this.registers = registers;
    }

    public void start() {
        Thread t = new Thread(this, "modbus " + address);
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void run() {
        try (ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName(address))) {
            while (true) {
                try (Socket s = server.accept()) {
                    serve(s);
                } catch (IOException e) {
                    // the master closed the connection
                }
            }
        } catch (IOException e) {
            System.out.println("modbus: " + e);
        }
    }

    void serve(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        while (true) {
            int id = in.readUnsignedShort();
            in.readUnsignedShort();
            int len = in.readUnsignedShort();
            int unit = in.readUnsignedByte();
            byte[] pdu = new byte[len - 1];
            in.readFully(pdu);
            int first = ((pdu[1] & 0xFF) << 8) | (pdu[2] & 0xFF);
            int count = ((pdu[3] & 0xFF) << 8) | (pdu[4] & 0xFF);
            // The Modbus standard answers a quantity outside 1 to 125 with exception 03; this stub
            // checks no quantity.
            int[] values = new int[count];
            int error = (pdu[0] != 4) ? 1 : 0;
            for (int i = 0; i < count && error == 0; i++) {
                values[i] = registers.applyAsInt(first + i);
                if (values[i] < 0) {
                    error = 2;
                }
            }
            out.writeShort(id);
            out.writeShort(0);
            if (error != 0) {
                out.writeShort(3);
                out.writeByte(unit);
                out.writeByte(pdu[0] | 0x80);
                out.writeByte(error);
            } else {
                out.writeShort(3 + 2 * count);
                out.writeByte(unit);
                out.writeByte(4);
                out.writeByte(2 * count);
                for (int v : values) {
                    out.writeShort(v);
                }
            }
            out.flush();
        }
    }
}
