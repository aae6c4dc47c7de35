/*
 * Stand-in for modbus4j (not served by the registry): the values one send reads, by key.
 */
package com.serotonin.modbus4j;

import java.util.LinkedHashMap;
import java.util.Map;

public class BatchRead<K> {
	final Map<K, ModbusLocator> locators = new LinkedHashMap<K, ModbusLocator>();

	public void addLocator(K id, ModbusLocator locator) {
		locators.put(id, locator);
	}
}
