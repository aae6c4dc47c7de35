/*
 * Runs a sweep loop against a spectrum analyzer over TCP and pushes each trace to an
 * AnalyzerPanel. init opens the socket on port 12000. run then loops until setRunning(false): it
 * packs the current gain, detector, frequency, span, RBW and averaging into a 17-byte
 * little-endian command, reads back a 700-sample trace through get_trace and scales it for
 * display. The setters change both the values sent in the next command and the panel's display
 * settings. setGain and setExternAtten also change the offset used in scaling.
 */
package pelvenex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SAnalyzerTCP implements Runnable {

    private Socket s = null;
    private DataInputStream input = null;
    private DataOutputStream output = null;

    private AnalyzerPanel apanel;
    private int gain = 1;
    private int det_mode = 0;
    private float freq_mhz = 460.0000f;
    private float span_mhz = 20.0f;
    private float rbw_khz = 12.5f;
    private double extern_atten = 0.0;
    /**
     * Added to each sample during scaling; _updateGain sets it from gain.
     */
    private double offset = -8.0;
    private int trace_average = 1;
    private int model;
    /**
     * Volatile because setRunning is called from a thread other than the one in run; the loop
     * reads it once per sweep.
     */
    private volatile boolean running = true;

    public SAnalyzerTCP(AnalyzerPanel ap, int m) {
        apanel = ap;
        model = m;

    }

    public int getModel() {
        return model;
    }

    public void setModel(int m) {
        model = m;
    }

    public void checkModel(int model) {

        switch (model) {
            default:
                return;
        }
    }

    public void setCenterFreq(float f) {
        freq_mhz = f;
        apanel.setCenterFreqMHZ(freq_mhz);
    }

    public void setSpan(float s) {
        span_mhz = s;
        apanel.setSpanMHZ(span_mhz);
    }

    public void setRBW(float f) {
        rbw_khz = f;
        apanel.setRBWKHZ(f);
    }

    public void setDetMode(int det_mode) {
        this.det_mode = det_mode;
    }

    /**
     * Gain 1 uses offset -8 and a reference of -80 plus external attenuation. Gains 2 and 3 use
     * offset 35 with references -50 and -40, so gain 3 with 10 of attenuation gives -30. Any other
     * gain leaves offset and panel unchanged, though it is still sent in the command.
     */
    private void _updateGain() {
        switch (gain) {
            case 1:
                offset = -8.0;
                apanel.setReferenceLevel(-80.0 + extern_atten);
                apanel.setExternAtten(extern_atten);

                break;
            case 2:
                offset = 35.0;
                apanel.setReferenceLevel(-50.0 + extern_atten);
                apanel.setExternAtten(extern_atten);

                break;
            case 3:
                offset = 35.0;
                apanel.setReferenceLevel(-40.0 + extern_atten);
                apanel.setExternAtten(extern_atten);

                break;
            default:
                break;
        }
    }

    public void setGain(int g) {
        gain = g;
        _updateGain();
    }

    public void setExternAtten(double val) {
        extern_atten = val;
        _updateGain();
    }

    public void setTraceAverage(int avg) {
        trace_average = avg;
    }

    public AnalyzerPanel getAPanel() {
        return apanel;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void run() {
        while (running) {
            // Layout: "sw" (2 bytes), gain, detector mode, then three 4-byte floats for centre
            // MHz, span MHz and RBW kHz, then averaging: 2+1+1+12+1 = 17 bytes. Only the low byte
            // of each int is sent.
            byte[] sw_cmd = new byte[17];
            ByteBuffer bb = ByteBuffer.wrap(sw_cmd);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.put("sw".getBytes());

            bb.put((byte) (gain & 0xff));
            bb.put((byte) (det_mode & 0xff));
            bb.putFloat(freq_mhz);
            bb.putFloat(span_mhz);
            bb.putFloat(rbw_khz);
            bb.put((byte) (trace_average & 0xff));

            short[] trace = get_trace(sw_cmd);
            // Sample 0 is dropped, so the panel gets 699 values.
            double dbuffer[] = new double[trace.length - 1];
            // skip the first sample and scale the rest for display
            for (int i = 0; i < trace.length - 1; i++) {
                short val = trace[i + 1];
                double fval = val / 100.0;
                // Raw samples are in hundredths. For example, 12600 gives 126.0, and with gain 1
                // (offset -8) that maps to (0-8)*0.02+1.80 = 1.64.
                dbuffer[i] = ((fval - 126.0 + offset) * 0.02 + 1.80);
            }
            apanel.setSweepData(dbuffer);


            Thread.yield();

        }
        // Set back to true so a later run loops again. The socket is closed and the streams
        // dropped, so init must be called again first; close errors are ignored.
        running = true;

        try {

            s.close();
            s = null;
            input = null;
            output = null;
        } catch (Exception e) {
        }
    }

    public void init(String ip_add) {
        try {
            int serverPort = 12000; // the server port

            String ip = ip_add;

            // Connection errors are printed and leave the streams null; get_trace then fails on
            // its write and returns all zeros.
            s = new Socket(ip, serverPort);

            // stream to talk to server

            input = new DataInputStream(s.getInputStream());
            output = new DataOutputStream(s.getOutputStream());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public short[] get_trace(byte[] cmd) {
        // Reads 1401 bytes or until end of stream. Only the first 1400 are decoded, into 700
        // little-endian shorts, and the last byte is not used. A short read leaves the rest zero.
        byte buffer[] = new byte[2 * 700 + 1];
        short sbuffer[] = new short[700];


        try {
            output.write(cmd);

            //Wait for response
            int total_out = 0;
            while (total_out < buffer.length) {
                int n = input.read(buffer, total_out, buffer.length - total_out);
                if (n < 0) {
                    break;
                }
                if (n > 0) {
                    total_out += n;
                }
            }

            ByteBuffer bb = ByteBuffer.wrap(buffer);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            for (int i = 0; i < sbuffer.length; i++) {
                sbuffer[i] = bb.getShort();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbuffer;
    }
}
