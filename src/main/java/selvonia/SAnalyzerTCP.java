/*
 * Drives a remote sweep over TCP and feeds each result to an AnalyzerPanel. init must open the
 * socket to port 12000 before run starts. run repeatedly encodes the current settings into a sweep
 * command, exchanges it through get_trace and scales the returned samples for display. Setters
 * change fields that the next loop iteration reads. The loop ends on setRunning(false) or when the
 * peer closes, and the socket is then closed.
 */
package selvonia;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SAnalyzerTCP implements Runnable {

	private Socket s = null;

	private DataInputStream input = null;
	private DataOutputStream output = null;

	private final AnalyzerPanel apanel;

	private float gain = 0.0f;
	private int det_mode = 0;
	private float freq_mhz = 915.0f;
	private float span_mhz = 30.0f;
	private float rbw_khz = 12.5f;
	private double extern_atten = 0.0;
	private double offset = -8.0;
	private int trace_average = 1;

	private boolean running = true;

	public SAnalyzerTCP(AnalyzerPanel apanel) {
		this.apanel = apanel;
	}

	public void setCenterFreq(float freq_mhz) {
		this.freq_mhz = freq_mhz;
		apanel.setCenterFreqMHZ(this.freq_mhz);
	}

	public void setSpan(float span_mhz) {
		this.span_mhz = span_mhz;
		apanel.setSpanMHZ(this.span_mhz);
	}

	public void setRBW(float rbw_khz) {
		this.rbw_khz = rbw_khz;
		apanel.setRBWKHZ(this.rbw_khz);
	}

	public void setDetMode(int det_mode) {
		this.det_mode = det_mode;
	}

	public void setGain(float gain) {
		this.gain = gain;
	}

	public void setExternAtten(double val) {
		this.extern_atten = val;
		apanel.setExternAtten(this.extern_atten);
	}

	public void setOffset(double val) {
		this.offset = val;
	}

	public void setTraceAverage(int trace_average) {
		this.trace_average = trace_average;
	}

	public AnalyzerPanel getAPanel() {
		return apanel;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {

		running = true;

		// sweep until stopped
		while (running) {

			// build the sweep command
			byte[] sw_cmd = new byte[20];
			// Exactly twenty bytes: 2 for "sw", four 4-byte floats and two single bytes, all
			// little-endian.
			ByteBuffer bb = ByteBuffer.wrap(sw_cmd);
			bb.order(ByteOrder.LITTLE_ENDIAN);

			bb.put("sw".getBytes());
			bb.putFloat(gain);
			bb.put((byte) (det_mode & 0xFF));
			bb.putFloat(freq_mhz);
			bb.putFloat(span_mhz);
			bb.putFloat(rbw_khz);
			bb.put((byte) (trace_average & 0xFF));

			// The reference level is gain plus external attenuation, so a gain of -40 and an
			// attenuation of 10 give -30.
			apanel.setReferenceLevel(gain + extern_atten);
			apanel.setExternAtten(extern_atten);

			// for test
			if (gain == -100.0 || gain == -80.0 || gain == -50.0 || gain == -40.0 || gain == 0.0) {
			}
			// end test

			// exchange data
			short[] trace = get_trace(sw_cmd);

			double[] dbuffer = new double[trace.length];

			for (int i = 0; i < trace.length; i++) {
				short val = trace[i];
				double fval = ((double) val) / 100.0;

				// Samples arrive in hundredths, so 12000 gives 120.0; with the default offset,
				// (120 - 126 - 8) * 0.02 + 1.8 = 1.52.
				dbuffer[i] = ((fval - 126.0 + offset) * 0.02) + 1.8;
			}
			apanel.setSweepData(dbuffer);

			Thread.yield();
		}// end loop

		running = true;
		try {
			// The streams are cleared as well, so init must be called again before another run.
			s.close();
			s = null;
			input = null;
			output = null;
		} catch (Exception e) {
		}

	}// end void run();

	public void init(String ip_add) {
		try {

			int serverPort = 12000;
			String ip = ip_add;

			// try to open the port
			s = new Socket(ip, serverPort);

			input = new DataInputStream(s.getInputStream());
			output = new DataOutputStream(s.getOutputStream());

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public short[] get_trace(byte[] cmd) {

		byte[] buffer = new byte[sanalyzerForm.TCP_PACKET_LEN];
		short[] sbuffer = new short[sanalyzerForm.SWEEP_LEN];

		try {

			output.write(cmd);

			// read until the whole packet has arrived
			int total_out = 0;
			// read may return fewer bytes than asked for, so the loop repeats until all
			// TCP_PACKET_LEN bytes are filled.
			while (total_out < buffer.length) {
				int n = input.read(buffer, total_out, buffer.length - total_out);
				// the radio closed the connection: end the sweep
				if (n < 0) {
					running = false;
					break;
				}
				if (n > 0) {
					total_out += n;
				}
			}

			ByteBuffer bb = ByteBuffer.wrap(buffer);
			bb.order(ByteOrder.LITTLE_ENDIAN);

			// Decodes SWEEP_LEN little-endian shorts from the start of the packet; bytes never
			// received read as zero, as do all values after an IOException.
			for (int i = 0; i < sbuffer.length; i++) {
				sbuffer[i] = bb.getShort();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return sbuffer;

	}

}// end SAnalyzerTCP class
