/*
 * Stand-in for modbus4j (not served by the registry): one value to read, as (slave id,
 * register range, first register, data type). Range 4 = input
 * registers (function 04) is served. Data types: 7 = 32-bit signed int, low word first;
 * 9 = 32-bit IEEE float, low word first.
 */
package com.serotonin.modbus4j;

public class ModbusLocator {
	public static final int RANGE_INPUT_REGISTER = 4;
	public static final int FOUR_BYTE_INT_SIGNED_SWAPPED = 7;
	public static final int FOUR_BYTE_FLOAT_SWAPPED = 9;

	final int slaveId;
	final int offset;
	final int dataType;

	public ModbusLocator(int slaveId, int range, int offset, int dataType) {
		if (range != RANGE_INPUT_REGISTER) {
			throw new IllegalArgumentException("register range " + range + " not served");
		}
		if (dataType != FOUR_BYTE_INT_SIGNED_SWAPPED && dataType != FOUR_BYTE_FLOAT_SWAPPED) {
			throw new IllegalArgumentException("data type " + dataType + " not served");
		}
		this.slaveId = slaveId;
		this.offset = offset;
		this.dataType = dataType;
	}

	/** Registers the value takes. */
	int registers() {
		return 2;
	}

	/** The value of the registers read, r[0] first. */
	Object decode(int[] r) {
		int v = (r[1] << 16) | (r[0] & 0xFFFF);
		if (dataType == FOUR_BYTE_FLOAT_SWAPPED) {
			return Float.intBitsToFloat(v);
		}
		return v;
	}
}
