/*
 * Stand-in for modbus4j (not served by the registry): makes Modbus TCP masters.
 */
package com.serotonin.modbus4j;

import com.serotonin.modbus4j.ip.IpParameters;

public class ModbusFactory {
	public ModbusMaster createTcpMaster(IpParameters params, boolean keepAlive) {
		return new ModbusMaster(params, keepAlive);
	}
}
