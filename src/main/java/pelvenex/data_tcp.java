/*
 * Keeps one TCP connection to a set host and port, and opens it only when needed. handle_command
 * writes a command's bytes, and check_results reads up to 2048 bytes of reply. Either method opens
 * a new socket first when its streams are null. The streams and the connected flag are shared
 * state; closeAll and setIP clear them, so the next call reconnects.
 */
package pelvenex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class data_tcp {

	private Socket requestSocket;
	private OutputStream out;
	private InputStream in;
	private String tcp_ip_address;
	private String tcp_port;
	private boolean connected = false;

	public data_tcp(String host, String port) {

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

			// A null command forces a new connection even when the streams exist, so
			// handle_command(null) connects without sending anything.
			if (in == null || out == null || command == null) {

				requestSocket = new Socket();
				// Reads on this socket give up after 50 ms instead of blocking.
				requestSocket.setSoTimeout(50);
				// The port string is parsed here, so a non-numeric port throws
				// NumberFormatException; the catch then resets the streams and leaves the flag
				// false.
				requestSocket.connect(new InetSocketAddress(tcp_ip_address, Integer.valueOf(tcp_port)));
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
			e.printStackTrace();
		}
	}

	public void closeAll() {

		try {

			in.close();
		} catch (Exception e) {

		}

		try {

			out.close();
		} catch (Exception e) {

		}

		in = null;
		out = null;
		connected = false;
	}

	public String check_results() {

		String result = "";

		try {

			if (in == null || out == null) {

				requestSocket = new Socket();
				// Uses a 10 ms read timeout; a timed-out or failed read is swallowed and the empty
				// string is returned.
				requestSocket.setSoTimeout(10);
				requestSocket.connect(new InetSocketAddress(tcp_ip_address, Integer.valueOf(tcp_port)));
				out = requestSocket.getOutputStream();
				in = requestSocket.getInputStream();
			}

			byte[] b = new byte[2048];

			int len = in.read(b, 0, b.length);

			if (len > 0) {

				result = new String(b, 0, len);
			}
		} catch (Exception e) {

		}

		return result;
	}
}
