/*
 * Stand-in for modbus4j (not served by the registry): where a Modbus TCP master connects.
 * Members as the program calls them; written from fenvinex/wdsMonitor.java and
 * pelvenex/modbus_monitor.java.
 */
package com.serotonin.modbus4j.ip;

public class IpParameters {
	private String host;
	private int port = 502;
	private boolean encapsulated;

	public String getHost() { return host; }
	public void setHost(String host) { this.host = host; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	/** true would be RTU frames over TCP; this stand-in speaks plain Modbus TCP (MBAP) only. */
	public boolean isEncapsulated() { return encapsulated; }
	public void setEncapsulated(boolean encapsulated) { this.encapsulated = encapsulated; }
}
