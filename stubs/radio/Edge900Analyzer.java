/*
 * Stand-in for an Edge900 radio's spectrum analyzer port (a device; not rebuilt). It answers each
 * sweep request of selvonia.SAnalyzerTCP ("sw", float reference dBm, u8 detector, float centre
 * MHz, float span MHz, float RBW kHz, u8 trace average; little-endian) with one sweep of SAMPLES
 * little-endian shorts at centre - span/2 + span * i / SAMPLES, each (dBm - reference + 94) * 100,
 * which the analyzer window shows at its dBm with its default -8 dB offset, computed from a noise
 * floor and one carrier.
 *
 *   java -cp target/discovery-suite.jar radio.Edge900Analyzer ADDRESS PORT CARRIER_MHZ CARRIER_DBM [NOISE_DBM]
 */
package radio;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class Edge900Analyzer {
    static final int SAMPLES = 300;

    final double carrier_mhz, carrier_dbm, noise_dbm;
    final Random jitter = new Random();

    Edge900Analyzer(double carrier_mhz, double carrier_dbm, double noise_dbm) {
        this.carrier_mhz = carrier_mhz;
        this.carrier_dbm = carrier_dbm;
        this.noise_dbm = noise_dbm;
    }

    /** The level at f: the noise floor within +-1 dB, and the carrier falling off over the RBW (or one bin). */
    double level(double f, double bin_mhz, double rbw_khz) {
        double width = Math.max(rbw_khz / 1000.0, bin_mhz);
        double d = (f - carrier_mhz) / width;
        double carrier = carrier_dbm - 3.0 * d * d;
        double noise = noise_dbm + jitter.nextDouble() * 2.0 - 1.0;
        return Math.max(carrier, noise);
    }

    byte[] sweep(double reference, double centre, double span, double rbw_khz) {
        ByteBuffer b = ByteBuffer.allocate(2 * SAMPLES).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < SAMPLES; i++) {
            double f = centre - span / 2 + span * i / SAMPLES;
            b.putShort((short) Math.round((level(f, span / SAMPLES, rbw_khz) - reference + 94.0) * 100.0));
        }
        return b.array();
    }

    void serve(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        byte[] req = new byte[20];
        while (true) {
            in.readFully(req);
            ByteBuffer r = ByteBuffer.wrap(req).order(ByteOrder.LITTLE_ENDIAN);
            if (req[0] != 's' || req[1] != 'w') {
                System.out.println("analyzer: not a sweep request, closing");
                return;
            }
            out.write(sweep(r.getFloat(2), r.getFloat(7), r.getFloat(11), r.getFloat(15)));
            out.flush();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: radio.Edge900Analyzer ADDRESS PORT CARRIER_MHZ CARRIER_DBM [NOISE_DBM]");
            System.exit(2);
        }
        Edge900Analyzer a = new Edge900Analyzer(Double.parseDouble(args[2]), Double.parseDouble(args[3]),
            args.length > 4 ? Double.parseDouble(args[4]) : -110.0);
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 5, InetAddress.getByName(args[0]))) {
            System.out.println("analyzer: carrier " + args[2] + " MHz " + args[3] + " dBm, listening on " + args[0] + ":" + args[1]);
            while (true) {
                try (Socket s = server.accept()) {
                    a.serve(s);
                } catch (IOException e) {
                    System.out.println("analyzer: connection ended (" + e + ")");
                }
            }
        }
    }
}
