/*
 * Stand-in for modbus4j (not served by the registry): the values a send read, by key.
 */
package com.serotonin.modbus4j;

import java.util.HashMap;
import java.util.Map;

public class BatchResults<K> {
	final Map<K, Object> values = new HashMap<K, Object>();

	public Object getValue(K id) {
		return values.get(id);
	}
}
