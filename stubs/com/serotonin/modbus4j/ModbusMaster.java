/*
 * Stand-in for modbus4j (not served by the registry): a Modbus TCP (MBAP) master that reads
 * input registers (function 04). Without keepAlive each send opens its own connection and
 * closes it. A send fails on a timeout, a closed connection or an exception response, after
 * the retries set.
 */
package com.serotonin.modbus4j;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

import com.serotonin.modbus4j.ip.IpParameters;

/**
 * Reads a batch by one function 04 request per locator over a socket opened on first use, retrying
 * the whole batch after any IOException and closing the socket between tries. modbus4j can group
 * neighbouring locators into fewer requests and can speak RTU over TCP, which init here refuses.
 */
public class ModbusMaster {
	private final IpParameters params;
	private final boolean keepAlive;
	private int retries = 2;
	private int timeout = 500;
	private int transaction = 0;
	private Socket socket = null;
	private boolean initialized = false;

	ModbusMaster(IpParameters params, boolean keepAlive) {
		this.params = params;
		this.keepAlive = keepAlive;
	}

	public void setRetries(int retries) { this.retries = retries; }
	public void setTimeout(int timeout) { this.timeout = timeout; }

	public void init() throws IOException {
		if (params.isEncapsulated()) {
			throw new IOException("encapsulated (RTU over TCP) is not served");
		}
		initialized = true;
	}

	public void destroy() {
		close();
		initialized = false;
	}

	public <K> BatchResults<K> send(BatchRead<K> batch) throws IOException {
		if (!initialized) {
			throw new IOException("master not initialized");
		}
		IOException last = null;
		for (int tries = 0; tries <= retries; tries++) {
			try {
				BatchResults<K> br = new BatchResults<K>();
				for (Map.Entry<K, ModbusLocator> e : batch.locators.entrySet()) {
					ModbusLocator l = e.getValue();
					br.values.put(e.getKey(), l.decode(readInputRegisters(l.slaveId, l.offset, l.registers())));
				}
				if (!keepAlive) {
					close();
				}
				return br;
			} catch (IOException ex) {
				close();
				last = ex;
			}
		}
		throw last;
	}

	private int[] readInputRegisters(int slave, int first, int count) throws IOException {
		if (socket == null) {
			socket = new Socket();
			socket.connect(new InetSocketAddress(params.getHost(), params.getPort()), timeout);
			socket.setSoTimeout(timeout);
		}
		int id = (transaction++) & 0xFFFF;
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		out.writeShort(id);
		out.writeShort(0);
		out.writeShort(6);
		out.writeByte(slave);
		out.writeByte(4);
		out.writeShort(first);
		out.writeShort(count);
		out.flush();

		DataInputStream in = new DataInputStream(socket.getInputStream());
		int rid = in.readUnsignedShort();
		in.readUnsignedShort();
		int len = in.readUnsignedShort();
		byte[] pdu = new byte[len - 1];
		in.readUnsignedByte();
		in.readFully(pdu);
		if (rid != id) {
			throw new IOException("transaction id " + rid + " answers " + id);
		}
		if ((pdu[0] & 0x80) != 0) {
			throw new IOException("exception response " + (pdu.length > 1 ? pdu[1] : 0));
		}
		if (pdu.length < 2 + 2 * count || (pdu[1] & 0xFF) != 2 * count) {
			throw new IOException("short response");
		}
		int[] r = new int[count];
		for (int i = 0; i < count; i++) {
			r[i] = ((pdu[2 + 2 * i] & 0xFF) << 8) | (pdu[3 + 2 * i] & 0xFF);
		}
		return r;
	}

	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}
}
